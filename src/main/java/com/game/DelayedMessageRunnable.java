/*
 * Background task started from onCreate. It waits five seconds and then sends message 1 to
 * MainActivity's handler.
 */
package com.game;

import android.os.Message;

final class DelayedMessageRunnable implements Runnable {
	private MainActivity activity;

	DelayedMessageRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// An interrupt during the wait skips sending the message.
			Thread.sleep(5000);
			Message message = new Message();
			message.what = 1;
			activity.handler.sendMessage(message);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
