/*
 * Positive button of the missing-Flash dialog. It opens a fixed download page in whatever app
 * handles ACTION_VIEW for web addresses, usually a browser.
 */
package com.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenDownloadListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	OpenDownloadListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("http://www.mumayi.com/android-28957.html");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);// 用于通过Intent直接启动浏览器进行下载
		activity.startActivity(intent);
	}
}
