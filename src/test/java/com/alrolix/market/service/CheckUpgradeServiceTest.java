/*
 * Runs the upgrade check that the splash starts against the client record in the local server's
 * data, and follows what it leads to: the forced-upgrade dialog on the main screen, the download
 * and install of the new apk, the splash image, and the lead screen. setUp edits mClient in place,
 * sets endTime one day ahead, mounts external storage and reports a connected Wi-Fi network.
 * tearDown puts back versionCode 1, no force and the loading image. check() builds the splash,
 * skips started services until it reaches CheckUpgradeService's intent, and runs the service with
 * that intent.
 */
package com.alrolix.market.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.alrolix.game.R;
import com.alrolix.market.activity.ActivityLead;
import com.alrolix.market.activity.ActivityMainV2;
import com.alrolix.market.activity.ActivitySplash;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.test.LocalServer;
import com.alrolix.market.util.PreferenceUtil;

import server.DownloadApi;
import server.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class CheckUpgradeServiceTest {
	private Application mContext;
	private JSONObject mClient;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		MarketServer server = LocalServer.start();
		mClient = server.data.getJSONObject("client");
		// 86400000 ms is one day; the splash test later waits until the stored splashEnd equals
		// this value.
		mClient.put("endTime", System.currentTimeMillis() + 86400000L);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() throws Exception {
		mClient.put("versionCode", 1);
		mClient.remove("force");
		mClient.put("loadingImg", "banner1.png");
	}

	/** Runs the check that the splash starts. */
	private void check() {
		Robolectric.buildActivity(ActivitySplash.class).setup();
		Intent intent;
		// The splash may start other services first, so intents are consumed until the check
		// service comes up.
		do {
			intent = shadowOf(mContext).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(CheckUpgradeService.class.getName()));
		Robolectric.buildService(CheckUpgradeService.class, intent).create().startCommand(0, 1);
	}

	/** A newer, forced client on the server: the main screen offers it with its version and date, its button downloads and installs it; the splash image comes too. */
	@Test
	public void newerClientIsOfferedDownloadedAndInstalled() throws Exception {
		// A versionCode of 2 with force set makes the server's client newer than the app and
		// mandatory.
		mClient.put("versionCode", 2).put("force", true);
		check();
		ActivityMainV2 main = Robolectric.buildActivity(ActivityMainV2.class).setup().get();
		LocalServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本：1.0\n更新时间：2026-03-01\n发现新版本 1.0\n", ((TextView) dialog.findViewById(R.id.dlg_msg)).getText().toString());
		// Because the upgrade is forced, the second button shows the exit label.
		assertEquals(mContext.getString(R.string.upgrade_exit), ((TextView) dialog.findViewById(R.id.dlg_btn_2)).getText().toString());

		dialog.findViewById(R.id.dlg_btn_1).performClick();
		String self = mContext.getPackageName();
		// The wait lasts until the app's own package reaches a state that allows installing, which
		// marks the end of the download.
		LocalServer.idleUntil(() -> PackageInfos.isStatusCanInstall(PackageInfos.getPackageState(mContext, self)));
		File apk = PackageInfos.getPackageInfo(mContext.getContentResolver(), self).getDownloadedApk(mContext.getContentResolver());
		// The downloaded file must match byte for byte what DownloadApi builds for version 2 of
		// this client.
		assertTrue(Arrays.equals(Files.readAllBytes(DownloadApi.build(self, mClient, 2).toPath()), Files.readAllBytes(apk.toPath())));
		main.showDialog(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_1).performClick();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// the session's splash image, fetched on Wi-Fi, shows on the next splash
		LocalServer.idleUntil(() -> PreferenceUtil.getLong(mContext, "splashEnd", 0) == mClient.optLong("endTime"));
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		assertNotNull(((ImageView) splash.findViewById(R.id.splash_bg)).getDrawable());
	}

	/** With no upgrade, a first start that the server allows opens the lead screen. */
	@Test
	public void noUpgradeOpensTheLead() {
		check();
		LocalServer.idleUntil(() -> {
			Intent next = shadowOf(mContext).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(ActivityLead.class.getName());
		});
		// The lead is started from the service, so its intent must carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((shadowOf(mContext).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** Counts the lead screens that the check has opened since the last count. */
	private int leads() {
		int n = 0;
		// Every started activity is drained, so each lead is counted only once, and callers add
		// the results into a running total.
		for (Intent next; (next = shadowOf(mContext).getNextStartedActivity()) != null;) {
			n += next.getComponent().getClassName().equals(ActivityLead.class.getName()) ? 1 : 0;
		}
		return n;
	}

	/** The session is asked again while the network refuses it, and while its answer lacks a splash: the lead opens once. */
	@Test
	public void failedSessionIsAskedAgainAndEndsOnce() throws Exception {
		// A one-element array lets the lambdas below add to the count.
		int[] leads = new int[1];
		LocalServer.refuse();
		check();
		// past the request's own retries, so that only the service asks again
		long later = SystemClock.uptimeMillis() + 7000;
		LocalServer.idleUntil(() -> SystemClock.uptimeMillis() > later);
		// start() returns the server the service will reach next, so mClient is read again from
		// its data before the next edit.
		mClient = LocalServer.start().data.getJSONObject("client");
		LocalServer.idleUntil(() -> (leads[0] += leads()) > 0);

		// Without a loading image the answer lacks a splash, which makes the service ask again
		// while the check is still running.
		mClient.remove("loadingImg");
		check();
		LocalServer.idleUntil(() -> (leads[0] += leads()) > 1);
		// Idling one more second gives any extra lead a chance to appear before the final count of
		// exactly 2, one per check.
		long settle = SystemClock.uptimeMillis() + 1000;
		LocalServer.idleUntil(() -> SystemClock.uptimeMillis() > settle);
		assertEquals(2, leads[0] + leads());
	}
}
