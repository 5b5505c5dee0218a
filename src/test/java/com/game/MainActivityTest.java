/*
 * Drives MainActivity under Robolectric and checks its visible effects: the trial count kept in
 * SharedPreferences, the points dialog, the menu, the back key, touch handling and teardown. Each
 * test seeds the Adkey, Adkey1 and Adkey2 preferences and the AppConnect balance, launches a fresh
 * activity, and then reads those values back. Dialog tests use awaitPointsDialog to wait out the
 * five-second timer, and click to press a button and drain the main looper before asserting. Offer
 * and push-ad requests are checked through AppConnect's log lines, since AppConnect only logs
 * them.
 */
package com.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.waps.AppConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The same page that the first test opens from the assets as game/index.html.
	 */
	private static final String GAME = "file:///android_asset/game/index.html";

	@Before
	public void freshBalance() {
		// getInstance ignores its context, so null is allowed. finalize on the current instance
		// clears the static field, so the next getInstance builds an instance with a zero balance
		// and no points carry over from another test.
		AppConnect.getInstance(null).finalize();
	}

	/**
	 * Each key has its own preferences file named after the key, so store and stored only meet
	 * when both use the same name.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void store(String key, int value) {
		// commit writes synchronously, so the value is in place before the activity launches and
		// reads it.
		prefs(key).edit().putInt(key, value).commit();
	}

	private static int stored(String key) {
		// -1 marks a key that was never written, which shows that a launch left the key alone.
		return prefs(key).getInt(key, -1);
	}

	private static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Launches on the last trial with the given balance. */
	private static ActivityController<MainActivity> launchLastTrial(int points) {
		// With one trial left, the launch spends it and leaves 0, which makes the points dialog
		// due once the timer runs out.
		store("Adkey", 1);
		// This credits the singleton that freshBalance reset, so the dialog shows exactly this
		// balance.
		AppConnect.getInstance(null).awardPoints(points);
		return launch();
	}

	/** Lets the 5-second timer run out and the main looper deliver its message. */
	private static AlertDialog awaitPointsDialog(MainActivity activity) throws InterruptedException {
		// The loop runs at most 200 passes of 50 ms each, about 10 s, against a 5 s timer, and
		// stops once firstRun turns false. Each pass idles the main looper so that any message
		// already posted is delivered.
		for (int i = 0; i < 200 && activity.firstRun; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		// The result is not checked to be the points dialog, so callers assert its title or
		// message themselves.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs whatever the button handler posted, such as a dismiss or a toast, before the
		// caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static boolean logged(String what) {
		// AppConnect logs "showOffers asked" or "getPushAd asked" under this tag. ShadowLog keeps
		// earlier lines of the same test until it is cleared.
		return ShadowLog.getLogsForTag("AppConnect").stream().anyMatch(log -> log.msg.contains(what));
	}

	@Test
	public void startShowsTheGamePageFullScreenInLandscape() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.game");
		// Resolving the launcher intent from the manifest proves that MainActivity is the entry
		// point.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity activity = launch().get();
		WebView webView = activity.findViewById(R.id.webView01);
		assertEquals(GAME, webView.getUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(WebSettings.PluginState.ON, webView.getSettings().getPluginState());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// FLAG_FULLSCREEN is a single bit of the flags mask, so the test masks it out instead of
		// comparing for equality.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		try (InputStream page = activity.getAssets().open("game/index.html")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("id=\"game\""));
		}
	}

	@Test
	public void eachLaunchTakesOneTrialAndAsksPushAdsFromThreeDown() {
		launch();
		// On empty preferences, the first launch writes 7 and asks for no push ad.
		assertEquals(7, stored("Adkey"));
		assertFalse(logged("getPushAd"));
		store("Adkey", 4);
		launch();
		// Seeded with 4, the launch leaves 3 and only now logs a push-ad request. The earlier
		// false result shows that the first launch asked for none.
		assertEquals(3, stored("Adkey"));
		assertTrue(logged("getPushAd"));
	}

	@Test
	public void storedTrialOutsideRangeBecomesZeroAndDuesTheDialog() throws Exception {
		// Out of range, 9 is expected to become 0, the same state as using the last trial, so the
		// points dialog follows.
		store("Adkey", 9);
		MainActivity activity = launch().get();
		assertEquals(0, stored("Adkey"));
		assertEquals(0, activity.adStage);
		assertEquals(activity.getString(R.string.prompt), shadowOf(awaitPointsDialog(activity)).getTitle());
	}

	@Test
	public void pointsDialogShowsFiveSecondsAfterTheLastTrialAndOnEachResume() throws Exception {
		ActivityController<MainActivity> controller = launchLastTrial(30);
		MainActivity activity = controller.get();
		// Right after launch the latest dialog is the Flash prompt, so the balance dialog must
		// wait for the timer.
		assertFalse(message(ShadowAlertDialog.getLatestAlertDialog()).contains("当前用户"));
		AlertDialog dialog = awaitPointsDialog(activity);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.prompt), shadowOf(dialog).getTitle());
		assertTrue(message(dialog).startsWith("当前用户积分:30。"));
		assertEquals(activity.getString(R.string.buy), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(activity.getString(R.string.down), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals(activity.getString(R.string.quit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		// Pause and then resume shows the same dismissed dialog instance again.
		controller.pause().resume();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void buyWithHundredPointsSpendsThemAndClosesTheDialog() throws Exception {
		MainActivity activity = launchLastTrial(150).get();
		AlertDialog dialog = awaitPointsDialog(activity);
		// With 150 points, Buy spends 100 and leaves 150 − 100 = 50. It records 1 in Adkey2 and
		// 100 in Adkey1.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, stored("Adkey2"));
		assertEquals(100, stored("Adkey1"));
		assertEquals(50, activity.points);
		// A dismissed dialog's decor view leaves the window, so that is checked here.
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
		store("Adkey2", 3);
		// With Adkey2 at 3, a second Buy is expected to show the thanks toast instead of spending.
		// Adkey2 is written back to 1 and the balance stays 50.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("感谢使用本软件", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored("Adkey2"));
		assertEquals(50, activity.points);
	}

	@Test
	public void buyWithFewerPointsKeepsTheDialogUntilDownAndQuitEnds() throws Exception {
		ActivityController<MainActivity> controller = launchLastTrial(99);
		MainActivity activity = controller.get();
		AlertDialog dialog = awaitPointsDialog(activity);
		// 99 is one short of 100, so spendPoints reports failure. The shortage toast appears, the
		// dialog stays attached, and Adkey2 stays unwritten.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("积分不够，请下载推荐应用免费获取积分！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		assertEquals(-1, stored("Adkey2"));
		assertEquals(99, activity.points);
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
		controller.pause().resume();
		assertTrue(dialog.isShowing());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paidLaunchCountsDownAdkey1InsteadOfTheTrial() {
		// Here the launch writes 99 to an unset Adkey1 and never writes Adkey, so no trial is
		// taken and no push ad is asked.
		store("Adkey2", 2);
		MainActivity activity = launch().get();
		assertEquals(99, stored("Adkey1"));
		assertEquals(-1, stored("Adkey"));
		assertTrue(activity.adFree);
		assertFalse(logged("getPushAd"));
	}

	@Test
	public void adkey2FiveStaysFreeAndOtherValuesReset() throws Exception {
		store("Adkey2", 5);
		// Adkey2 at 5 becomes adStage 5 and writes neither counter.
		assertEquals(5, launch().get().adStage);
		assertEquals(-1, stored("Adkey"));
		assertEquals(-1, stored("Adkey1"));
		// Adkey2 at 6 resets both Adkey2 and Adkey to 0, and the points dialog follows.
		store("Adkey2", 6);
		MainActivity activity = launch().get();
		assertEquals(0, stored("Adkey2"));
		assertEquals(0, stored("Adkey"));
		assertEquals(activity.getString(R.string.prompt), shadowOf(awaitPointsDialog(activity)).getTitle());
	}

	@Test
	public void downButtonAndOfferItemOpenTheOffers() throws Exception {
		MainActivity activity = launchLastTrial(0).get();
		click(awaitPointsDialog(activity), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(logged("showOffers"));
		ShadowLog.clear();
		// Menu item id 1 reaches showOffers, just as the Down button does.
		shadowOf(activity).clickMenuItem(1);
		assertTrue(logged("showOffers"));
	}

	@Test
	public void offerItemIsAddedOnceAndOnlyWithPurchaseOrLowCount() {
		MainActivity activity = launch().get();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// After a plain launch, which leaves Adkey at 7, no offer item is added.
		assertNull(menu.findItem(1));
		activity.adFree = true;
		activity.onPrepareOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.offer), menu.findItem(1).getTitle());
		// Two prepares with adFree set still leave two items, so the offer is added only once.
		assertEquals(2, menu.size());
	}

	@Test
	public void withoutFlashTheInstallPromptOpensTheDownloadPageOrQuits() {
		MainActivity activity = launch().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(prompt).startsWith("Adobe Flash Player"));
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the scheme of the download intent is checked.
		assertEquals("http", browser.getData().getScheme());
		// The prompt stays usable after opening the browser, and its negative button finishes the
		// activity.
		click(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withFlashInstalledThereIsNoPrompt() {
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		// Registering a package with this name in the shadow package manager is enough to make the
		// activity skip the install prompt.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAsksToQuitAndCancelReopensThePointsDialog() throws Exception {
		MainActivity activity = launchLastTrial(0).get();
		AlertDialog points = awaitPointsDialog(activity);
		click(points, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(points.isShowing());
		// Back is consumed and opens a confirmation whose message is quit_desc.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.quit_desc), message(prompt));
		click(prompt, AlertDialog.BUTTON_NEGATIVE);
		// Cancelling shows the points dialog again and keeps the activity running.
		assertTrue(points.isShowing());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void longPressOnMenuIsConsumed() {
		MainActivity activity = launch().get();
		// A repeat count of 1 with FLAG_LONG_PRESS makes this a long press of the Menu key.
		KeyEvent longPress = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, longPress));
	}

	@Test
	public void helpItemShowsTheDetailUntilConfirmed() {
		MainActivity activity = launch().get();
		shadowOf(activity).clickMenuItem(0);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.detail), message(help));
		assertEquals(activity.getString(R.string.confirm), help.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		click(help, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(help.isShowing());
	}

	@Test
	public void moveEventsAreSwallowedAndTapsPassThrough() {
		View webView = launch().get().findViewById(R.id.webView01);
		View.OnTouchListener listener = shadowOf(webView).getOnTouchListener();
		// ACTION_MOVE is consumed, while ACTION_DOWN returns false so taps reach the WebView.
		assertTrue(listener.onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0)));
		assertFalse(listener.onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
	}

	@Test
	public void finishingBlanksThePageAndDestroyFinalizesAppConnect() {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		WebView webView = activity.findViewById(R.id.webView01);
		// A pause and resume while the activity is not finishing must keep the game page loaded.
		controller.pause().resume();
		assertEquals(GAME, webView.getUrl());
		AppConnect connect = AppConnect.getInstance(activity);
		activity.finish();
		controller.pause().stop().destroy();
		assertEquals("about:blank", webView.getUrl());
		assertNull(webView.getParent());
		// getInstance only builds a new instance after finalize has run on the current one, so
		// destroy must have released it.
		assertTrue(connect != AppConnect.getInstance(activity));
	}
}
