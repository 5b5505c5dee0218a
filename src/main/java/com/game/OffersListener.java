/*
 * Neutral button of the points dialog; it opens the AppConnect offer list, where the user can earn
 * points toward the purchase of 100.
 */
package com.game;

import android.content.DialogInterface;

import com.waps.AppConnect;

final class OffersListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	OffersListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppConnect.getInstance(activity).showOffers(activity);
	}
}
