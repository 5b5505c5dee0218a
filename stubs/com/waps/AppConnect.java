// Stand-in for the WAPS offer-wall SDK. There is no ad network here: offers and push ads are
// only logged, and the points balance starts at 0 on every start (unpaid).
package com.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
	private static final String TAG = "AppConnect";
	private static final String CURRENCY = "积分";
	private static AppConnect instance;

	private int points = 0;

	public static AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed("积分不足");
			return;
		}
		points -= amount;
		notifier.getUpdatePoints(CURRENCY, points);
	}

	/** Only tests call this, to credit points that offers would earn. */
	public void awardPoints(int amount) {
		points += amount;
	}

	public void showOffers(Context context) {
		Log.i(TAG, "showOffers asked");
	}

	public void getPushAd() {
		Log.i(TAG, "getPushAd asked");
	}

	/** Releases the instance. The JVM may also call this on an old instance, which must not release the current one. */
	@Override
	public void finalize() {
		if (instance == this)
			instance = null;
	}
}
