/*
 * Touch filter set on the game WebView in onCreate. Only ACTION_MOVE is consumed; every other
 * action returns false, so taps, presses and releases still reach the page.
 */
package com.game;

import android.view.MotionEvent;
import android.view.View;

final class TouchFilterListener implements View.OnTouchListener {
	private MainActivity activity;

	TouchFilterListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// 拦截滑动事件，禁止 WebView 滚动
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		else
			return false;
	}
}
