/*
 * Negative button of the points dialog; the only way past the prompt without buying is to finish
 * the activity.
 */
package com.game;

import android.content.DialogInterface;

final class QuitListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	QuitListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
