/*
 * Negative button of the back-key quit dialog. Instead of quitting, it brings back the points
 * prompt when adStage is 0.
 */
package com.game;

import android.content.DialogInterface;

final class CancelQuitListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	CancelQuitListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.adStage == 0)
			activity.showPointsDialog();
	}
}
