/*
 * Runs a game page in a full-screen landscape WebView and limits use with launch counters kept in
 * SharedPreferences. onCreate reads Adkey2 and then runs a trial countdown in Adkey, a paid
 * countdown in Adkey1, or a reset, and it leaves the result in adStage. When adStage is 0 the
 * points dialog appears: first from PointsHandler five seconds after start, then on each resume
 * and on each cancelled quit. Balances come in through the UpdatePointsNotifier callbacks and feed
 * both that dialog and BuyPointsListener.
 */
package com.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.util.Iterator;

/**
 * 主活动类。全屏横屏显示。
 */
public class MainActivity extends Activity implements UpdatePointsNotifier {
	private WebView webView;// Web浏览控件

	private int adLimit = 8;
	private int pointsPrice = 100;

	private int pendingCount = 0;

	/**
	 * Launch state from onCreate. 0 means the trial or paid launches are used up, and 100 is set
	 * after a purchase in this session. Other values are remaining counts, or 5 carried over from
	 * Adkey2.
	 */
	public int adStage = 0;
	/**
	 * Balance from the latest getUpdatePoints call; BuyPointsListener compares it with 100.
	 */
	int points = 0;
	public boolean purchased  = false;
	public boolean adFree = false;
	/**
	 * PointsHandler clears this after its first prompt; until then onResume leaves prompting to
	 * the delayed message.
	 */
	public boolean firstRun = true;

	private MenuItem helpMenuItem, offerMenuItem;

	/**
	 * Lets onPrepareOptionsMenu add the offer item at most once.
	 */
	private boolean offerMenuPending = true;
	private boolean offerMenuEnabled = true;

	/**
	 * Built along with the activity, so its messages and posted runnables run on the UI thread.
	 */
	Handler handler = new PointsHandler(this);

	/**
	 * Started at the end of onCreate.
	 */
	private Thread timerThread = new Thread(new DelayedMessageRunnable(this));

	/**
	 * Shows managed dialog 1; onPrepareDialog writes its message from pointsText as it is at that
	 * moment.
	 */
	public final void showPointsDialog() {
		AppConnect.getInstance(this).getPoints(this);
		showDialog(1);
	}

	private String pointsText;

	@Override
	public void getUpdatePoints(String currencyName, int totalPoints) { // 获取当前用户的积分余额
		// Both callbacks only store values; the dialog text picks them up the next time dialog 1
		// is prepared.
		pointsText = "积分" + ":" + totalPoints;
		points = totalPoints;
	}

	@Override
	public void getUpdatePointsFailed(String error) { // 获取当前用户的积分余额失败
		pointsText = "积分" + ":" + error;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		setContentView(R.layout.main);
		AppConnect.getInstance(this);
		AppConnect.getInstance(this).getPoints(this);
		SharedPreferences settings2 = getSharedPreferences("Adkey2",	Context.MODE_PRIVATE);
		// Adkey2 selects the mode: 0 is trial and 1 to 4 is paid. 5 keeps adStage at 5 with no
		// countdown, and any other value resets both keys to 0.
		adStage = settings2.getInt("Adkey2", 0);
		// 判断广告显示策略
		if (adStage == 0) {
			SharedPreferences settings = getSharedPreferences("Adkey",Context.MODE_PRIVATE);
			// Trial example: with nothing stored, the default 8 becomes 7 and is saved, and later
			// launches give 6, 5 and so on. Once 0 is stored, the else branch keeps every later
			// launch at 0.
			adStage = settings.getInt("Adkey", adLimit);
			if (adStage > 0 && adStage <= adLimit) {// 剩余试用次数减一
				adStage -= 1;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Adkey", adStage);
				editor.commit();
			} else {// 试用次数已用完
				adStage = 0;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Adkey", adStage);
				editor.commit();
			}
		} else if (adStage > 0 && adStage <= 4) {
			adFree = true;
			SharedPreferences settings = getSharedPreferences("Adkey1", Context.MODE_PRIVATE);
			// Paid example: after a purchase wrote 100, this launch saves 99. When the stored
			// count reaches 0, adStage is 0 and the points prompt returns while adFree stays true.
			adStage = settings.getInt("Adkey1", 100);
			if (adStage > 0 && adStage <= 100) {// 剩余次数减一
				adStage -= 1;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Adkey1", adStage);
				editor.commit();
			} else {// 次数已用完
				adStage = 0;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Adkey1", adStage);
				editor.commit();
			}
		} else if (adStage != 5) {
			// An Adkey2 outside 0 to 5, negatives included, resets both Adkey2 and Adkey to 0 and
			// puts this launch into the expired state.
			adStage = 0;
			SharedPreferences.Editor editor = settings2.edit();
			editor.putInt("Adkey2", adStage);
			editor.commit();
			SharedPreferences settings = getSharedPreferences("Adkey",Context.MODE_PRIVATE);
			SharedPreferences.Editor editorT = settings.edit();
			editorT.putInt("Adkey", adStage);
			editorT.commit();
		}
		// 网页显示
		webView = findViewById(R.id.webView01);// 从XML获取WebView组件
		webView.getSettings().setJavaScriptEnabled(true);// 启用JS
		webView.getSettings().setPluginsEnabled(true);// 启用插件
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setOnTouchListener(new TouchFilterListener(this));
		webView.loadUrl("file:///android_asset/game/index.html");
		// Push ads are requested only when adStage is 3 or below.
		if(adStage<=3) AppConnect.getInstance(this).getPushAd();
		timerThread.start();
	}

	// 对话框提示信息
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		// The points prompt. setCancelable(false) leaves only its three buttons to close it, and
		// the buy button keeps it open unless the purchase goes through.
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false).setTitle(R.string.prompt)
					.setPositiveButton(R.string.buy, new BuyPointsListener(this))
					.setNeutralButton(R.string.down, new OffersListener(this))
					.setNegativeButton(R.string.quit, new QuitListener(this))
					.setMessage("当前用户积分：\n下载推荐应用免费获取积分。试用期已到，仅需100积分即可继续使用！");
			dialog = builder.create();
			break;
		// Shown from onResume while the Flash player package is not installed.
		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false).setTitle(R.string.prompt)
					.setPositiveButton(R.string.flash_down, new OpenDownloadListener(this))
					.setNegativeButton(R.string.quit, new ExitClickListener(this))
					.setMessage("Adobe Flash Player没有安装，无法运行该程序。是否现在安装？");
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	// ----菜单事件响应
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		helpMenuItem = menu.add(0, 0, 0, R.string.help);
		helpMenuItem.setIcon(android.R.drawable.ic_menu_help);// 定义显示图标和文字
		return true;
	}

	@Override
	protected void onDestroy() {
		AppConnect.getInstance(this).finalize();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never exits directly: confirming finishes the activity, while cancelling brings
			// back the points prompt if adStage is 0.
			new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.prompt)
					.setMessage(R.string.quit_desc).setNegativeButton(R.string.cancel, new CancelQuitListener(this))
					.setPositiveButton(R.string.confirm, new ConfirmQuitListener(this)).show();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Help dialog; its one button only closes it.
			builder.setCancelable(false).setTitle(R.string.prompt).setNeutralButton(R.string.confirm, new NoOpClickListener(this));
			builder.setMessage(R.string.detail);
			builder.show();
			break;
		// Item 1 exists only after onPrepareOptionsMenu has added the offer item.
		case 1:
			AppConnect.getInstance(this).showOffers(this);
			break;
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.pauseTimers();
		// When finishing, the page is blanked and replaced by an empty layout, so the page and its
		// plugin content stop before the activity goes away.
		if (isFinishing()) {
			webView.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			((AlertDialog) dialog).setMessage("当前用户" + pointsText + "。\n下载推荐应用免费获取积分。\n试用期已到，仅需100积分即可继续使用！");
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The offer item is added at the first preparation where adFree is set or adStage is 3 or
		// below, or at once when offerMenuEnabled is false.
		if (offerMenuPending) {
			if (offerMenuEnabled) {
				if (adFree) {
					offerMenuItem = menu.add(0, 1, 0, R.string.offer);
					offerMenuItem.setIcon(android.R.drawable.ic_menu_info_details);
					offerMenuPending = false;
				} else if (adStage <= 3) {
					offerMenuItem = menu.add(0, 1, 0, R.string.offer);
					offerMenuItem.setIcon(android.R.drawable.ic_menu_info_details);
					offerMenuPending = false;
				}
			} else {
				offerMenuItem = menu.add(0, 1, 0, R.string.offer);
				offerMenuItem.setIcon(android.R.drawable.ic_menu_info_details);
				offerMenuPending = false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.resumeTimers();
		boolean hasFlash = false;
		// Checks every installed package for the Flash player, ignoring case, and shows dialog 2
		// on each resume while it is missing.
		Iterator<ApplicationInfo> iter = getPackageManager()
				.getInstalledApplications(0).iterator();
		while (iter.hasNext()) {
			ApplicationInfo a = iter.next();
			if (a.packageName.equalsIgnoreCase("com.adobe.flashplayer")) {
				hasFlash = true;
				break;
			}
		}
		if (!hasFlash) {
			showDialog(2);
		}
		// Once the first delayed prompt has run, each return to the activity shows the points
		// dialog again while adStage is 0.
		if(!firstRun&&adStage==0) showPointsDialog();
	}

}
