/*
 * Drives ActivitySplash from launcher and link intents through the consent screen, the guide and
 * the main screen, with the local server answering requests. The launch helper builds the splash
 * and idles the main looper so its next started activity can be read. The open helper first checks
 * that an intent names the expected class, then builds that activity from it. Tests set the
 * "guideVersion" and "ty_usingdataflowtip_ifshow" preferences to start past the steps they do not
 * cover.
 */
package com.alrolix.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;

import com.alrolix.game.R;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.activity.warning.ActivityWarningDataFlow;
import com.alrolix.market.test.LocalServer;
import com.alrolix.market.util.FileUtil;
import com.alrolix.market.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The start (issue 4): launcher intent through the splash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitySplashTest {

	/**
	 * The application context, set before each test and used for preferences, the package manager
	 * and system services.
	 */
	private Context mApp;

	@Before
	public void setUp() {
		LocalServer.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup runs the activity up to resumed; idling the main looper then runs work the splash
	 * posted, so the intent it starts can be read.
	 */
	private ActivitySplash launch(Intent intent) {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return splash;
	}

	private Intent launcherIntent() {
		return mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
	}

	/**
	 * Checking the component first makes a wrong next screen fail with both class names rather
	 * than inside buildActivity.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void freshStartGoesThroughConsentAndGuideToMainTabs_secondStartSkipsBoth() {
		ActivitySplash splash = launch(launcherIntent());
		Intent consent = shadowOf(splash).getNextStartedActivity();
		ActivityWarningDataFlow warning = open(ActivityWarningDataFlow.class, consent);
		warning.findViewById(R.id.btn_dataflow_agree).performClick();
		// Robolectric does not deliver activity results on its own, so the warning screen's result
		// code is handed to the splash explicitly.
		shadowOf(splash).receiveResult(consent, shadowOf(warning).getResultCode(), null);
		ShadowLooper.idleMainLooper();

		ActivityGuide guide = open(ActivityGuide.class, shadowOf(splash).getNextStartedActivity());
		guide.findViewById(R.id.btn_startmain).performClick();
		ActivityMainV2 main = open(ActivityMainV2.class, shadowOf(guide).getNextStartedActivity());
		assertEquals(3, main.mTabHost.getTabWidget().getTabCount());
		// The main screen fills from the server asynchronously, so the test waits until a shown
		// view reads the sample game's name.
		LocalServer.idleUntil(() -> MainScreenTest.shows(main, "泡泡消除"));

		// Consent and guide were completed above, so a second launcher start must go straight to
		// ActivityMainV2.
		splash = launch(launcherIntent());
		assertEquals(ActivityMainV2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineStartToastsAndStillOpensMain() throws Exception {
		// Here guideVersion 5 is set and the consent preference is not, yet the splash is expected
		// to go straight to the main screen while offline.
		PreferenceUtil.putInt(mApp, "guideVersion", 5);
		// A null active network makes the app see no connection, which triggers the offline_mode
		// toast.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// a splash image stored by an earlier session, until its end time
		Files.copy(new File("stubs/server/art/banner1.png").toPath(), new File(FileUtil.getSplashCacheDir(mApp), "splash_bg").toPath());
		// splashEnd is a minute ahead, so the stored image is still inside its display window and
		// must be shown.
		PreferenceUtil.putLong(mApp, "splashEnd", System.currentTimeMillis() + 60000);
		ActivitySplash splash = launch(launcherIntent());
		assertNotNull(((ImageView) splash.findViewById(R.id.splash_bg)).getDrawable());
		assertEquals(mApp.getString(R.string.offline_mode), ShadowToast.getTextOfLatestToast());
		open(ActivityMainV2.class, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void refusingConsentClosesTheApp() {
		ActivitySplash splash = launch(launcherIntent());
		Intent consent = shadowOf(splash).getNextStartedActivity();
		ActivityWarningDataFlow warning = open(ActivityWarningDataFlow.class, consent);
		// The list of started activities is cleared so that the final null check sees only what
		// the refusal starts.
		shadowOf(splash).clearNextStartedActivities();
		warning.findViewById(R.id.btn_dataflow_refuse).performClick();
		shadowOf(splash).receiveResult(consent, shadowOf(warning).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void linksOpenTheirAppsDetailOrTheMainScreenThroughTheSplash() {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("alrolix://link?page=detail&package_name=com.sample.bubblepop&asset_title=泡泡消除"));
		// The manifest's handler for the link is resolved and set as the component, because
		// buildActivity needs an explicit class.
		ActivityInfo target = mApp.getPackageManager().resolveActivity(link, 0).activityInfo;
		link.setClassName(target.packageName, target.name);
		ActivitySplash splash = launch(link);
		// For a detail link the splash finishes at once and opens ActivityAppDetail for a result,
		// carrying the package name from the link.
		assertTrue(splash.isFinishing());
		ActivityAppDetail detail = open(ActivityAppDetail.class, shadowOf(splash).getNextStartedActivityForResult().intent);
		LocalServer.idleUntil(() -> MainScreenTest.shows(detail, "泡泡消除  Bubble Pop"));

		// a link to another page, past the consent and the guide, opens the main screen
		PreferenceUtil.putInt(mApp, "guideVersion", 5);
		// Both preferences mark the guide and the consent as done, so a page the splash does not
		// route directly ends on the main screen.
		PreferenceUtil.putBoolean(mApp, "ty_usingdataflowtip_ifshow", true);
		splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("alrolix://link?page=topic")).setClassName(target.packageName, target.name));
		assertEquals(ActivityMainV2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
