/*
 * Tests ActivityMainV2: switching tabs by tap and swipe, the header buttons, the message badge,
 * the service started when it is destroyed, and exiting with two back presses. The static shows
 * helper walks the view tree of a window and reports whether a shown TextView reads a given text.
 * ActivitySplashTest and AccountJobsTest also use it to wait for content loaded from the server.
 * Each test gets a freshly built main screen.
 */
package com.alrolix.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.account.TYActivityAccountCenter;
import com.alrolix.market.activity.manage.ActivityManageTools;
import com.alrolix.market.iu.util.MessageUtil;
import com.alrolix.market.service.WlanLeisureDownloadService;
import com.alrolix.market.test.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen (issue 4): tabs, header buttons, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	/**
	 * The main screen, built again before each test with FLAG_ACTIVITY_NEW_TASK.
	 */
	private ActivityMainV2 mMain;

	/** Whether a shown TextView of the activity's window reads text. */
	static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Depth first: a view that is not shown returns false before its children are visited.
	 * contentEquals compares any CharSequence, so styled text with the same characters still
	 * matches.
	 */
	private static boolean shows(View v, String text) {
		if (!v.isShown()) {
			return false;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Before
	public void setUp() {
		LocalServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMainV2.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mMain = Robolectric.buildActivity(ActivityMainV2.class, intent).setup().get();
	}

	private void idle() {
		// The clock moves 300 ms and the delayed main-looper work due in that time runs, such as a
		// pager scroll or a posted page switch.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void tabsSwitchByTapAndSwipe_rankReplacesItsLoadingPage() {
		// Before tab 1 is chosen, the "hot" page holds an ActivityLoading placeholder; choosing it
		// replaces the placeholder with the rank page.
		assertTrue(mMain.getLocalActivityManager().getActivity("hot") instanceof ActivityLoading);
		mMain.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		idle();
		assertEquals(1, mMain.mPager.getCurrentItem());
		Activity rank = mMain.getLocalActivityManager().getActivity("hot");
		assertTrue(rank instanceof ActivityTab2Rank);
		LocalServer.idleUntil(() -> shows(rank, "坦克前线"));

		// The swipe is built from raw events: DOWN (action 0) near the right edge, MOVE (2) steps
		// of 30 px every 10 ms, and UP (1) at x 10.
		int w = mMain.mPager.getWidth(), y = mMain.mPager.getHeight() / 2;
		long t = 0;
		mMain.mPager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, w - 10, y, 0));
		// For a pager 480 px wide, x runs from 440 down to 20 in 15 moves, a leftward drag that
		// moves page 1 to page 2.
		for (int x = w - 40; x > 10; x -= 30) {
			t += 10;
			mMain.mPager.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t, 2, x, y, 0));
		}
		mMain.mPager.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t + 10, 1, 10, y, 0));
		idle();
		assertEquals(2, mMain.mPager.getCurrentItem());
		// The tab host follows the pager, so a swipe changes the current tab as well.
		assertEquals(2, mMain.mTabHost.getCurrentTab());
	}

	@Test
	public void headerButtonsOpenSearchAndManagement() {
		mMain.findViewById(R.id.banner_start_search).performClick();
		assertEquals(ActivityTab4Search.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
		mMain.findViewById(R.id.download_tips).performClick();
		assertEquals(ActivityManageTools.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void warningBadgeAndAccountButton() {
		ContentValues message = new ContentValues();
		message.put("id", 1);
		message.put("type", 1);
		message.put("seen", 0);
		// An unseen type-1 message is stored, and the broadcast makes the screen re-read messages,
		// which turns on the manage icon's badge drawable.
		mMain.getContentResolver().insert(MessageUtil.CONTENT_URI, message);
		mMain.sendBroadcast(new Intent("action_warning_update"));
		idle();
		ImageView tips = mMain.findViewById(R.id.download_tips);
		assertEquals(R.drawable.btn_manage_on_normal, shadowOf(tips.getDrawable()).getCreatedFromResId());

		mMain.findViewById(R.id.id_thumbnail_icon).performClick();
		assertEquals(TYActivityAccountCenter.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheMainScreenStartsTheWlanIdleDownloads() {
		// A second instance is built and destroyed, so the destruction happens while mMain is
		// still alive.
		Robolectric.buildActivity(ActivityMainV2.class, mMain.getIntent()).setup().destroy();
		Intent started;
		// Started services are drained in order until WlanLeisureDownloadService appears or none
		// are left; null means it was never started.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (started != null && !WlanLeisureDownloadService.class.getName().equals(started.getComponent().getClassName()));
		assertTrue(started != null);
	}

	@Test
	public void backTwiceExits() {
		// The first back press only shows exit_msg. The 300 ms idle between the presses stays
		// within the time in which a second press exits.
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(mMain.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(mMain.isFinishing());
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mMain.isFinishing());
		// Exiting finishes the activity and also kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
