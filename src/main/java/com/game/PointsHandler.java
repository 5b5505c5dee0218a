/*
 * Receives the delayed message 1 on the UI thread. The first time, if adStage is 0, it shows the
 * points dialog and clears firstRun so that onResume handles later prompts.
 */
package com.game;

import android.os.Handler;
import android.os.Message;

final class PointsHandler extends Handler {
	private MainActivity activity;

	PointsHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			if (activity.firstRun&& activity.adStage == 0) {
				activity.showPointsDialog();
				activity.firstRun=false;
			}
			break;
		}
	}
}
