/*
 * Positive button of the back-key quit dialog; it finishes MainActivity with no further checks.
 */
package com.game;

import android.content.DialogInterface;

final class ConfirmQuitListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	ConfirmQuitListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
