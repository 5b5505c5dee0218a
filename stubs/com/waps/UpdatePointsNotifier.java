// Stand-in for the WAPS offer-wall SDK: the callback that AppConnect reports a points balance to.
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int totalPoints);

	void getUpdatePointsFailed(String error);
}
