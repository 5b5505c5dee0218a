/*
 * Quit button of the missing-Flash dialog; it finishes MainActivity instead of opening the
 * download.
 */
package com.game;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
	  private MainActivity activity;

	  ExitClickListener(MainActivity activity) {
		    this.activity = activity;
	  }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
