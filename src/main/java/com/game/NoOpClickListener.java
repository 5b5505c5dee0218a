/*
 * Button handler that does nothing, so the help dialog just closes through the default button
 * behavior.
 */
package com.game;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	  private MainActivity activity;

	  NoOpClickListener(MainActivity activity) {
		    this.activity = activity;
	  }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
