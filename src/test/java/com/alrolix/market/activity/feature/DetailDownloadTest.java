/*
 * Drives the app detail screen under Robolectric against the local test server and follows the
 * states of its start/cancel button by reading the button's tag after each click. The first test
 * takes a package that is not installed through download, pause, resume, the install intent, a
 * simulated PACKAGE_ADDED and the open state. It then checks that the destroyed page no longer has
 * its progress observer on the download URI. The second test installs an older version first, so
 * the button offers an update, and a click leaves the package in the update-wait state.
 */
package com.alrolix.market.activity.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.ProgressBar;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.game.R;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.test.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailDownloadTest {

	@Test
	public void detailButtonDownloadsPausesResumesInstallsThenOpens() {
		LocalServer.start();
		// External storage is marked mounted before the page is built, so the page sees it from
		// the first state it works out.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAppDetail.class);
		intent.putExtra("package_name", "com.sample.spaceshooter");
		intent.putExtra("asset_title", "太空射击");
		intent.putExtra("parent_type", "13");
		ActivityController<ActivityAppDetail> page = Robolectric.buildActivity(ActivityAppDetail.class, intent).setup();
		ActivityAppDetail detail = page.get();
		Button button = detail.findViewById(R.id.ty_btn_start_cancel);
		ProgressBar bar = detail.findViewById(R.id.pgb_download);
		// The test waits on the tag rather than the text because the same label is asserted both
		// here and in the later wait-to-install state.
		LocalServer.idleUntil(() -> "normal_go_download".equals(button.getTag()));
		assertEquals("安装", button.getText().toString());

		button.performClick();
		// Waiting for progress above zero makes the next click a pause in the middle of the
		// transfer, not a cancel before any bytes arrive.
		LocalServer.idleUntil(() -> "downloading".equals(button.getTag()) && bar.getProgress() > 0);
		assertTrue(button.getText().toString().endsWith("%"));
		// The download URI is read while the download is running and kept, so the end of the test
		// can check the observers that are still registered on it.
		Uri download = PackageInfos.getPackageInfo(detail.getContentResolver(), "com.sample.spaceshooter").getDownloadUri();
		button.performClick();
		LocalServer.idleUntil(() -> "download_paused".equals(button.getTag()));
		assertEquals("继续", button.getText().toString());
		// The progress at the pause is kept so that the resume can be shown to carry it on to 100.
		int stopped = bar.getProgress();

		button.performClick();
		LocalServer.idleUntil(() -> "wait_to_install".equals(button.getTag()));
		assertEquals("安装", button.getText().toString());
		// A stop value below 100 proves that the pause really came before completion and that the
		// second click resumed the download.
		assertTrue(stopped < 100 && bar.getProgress() == 100);

		button.performClick();
		// The shadow records the started activity instead of launching it, so the install is
		// checked through its ACTION_VIEW action and the path of the apk.
		Intent install = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("com.sample.spaceshooter.apk"));
		// the system installs it and tells the market
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.sample.spaceshooter";
		installed.versionCode = 18;
		// The package goes into the shadow package manager first, and then the receiver is called
		// directly, so its handling runs at once within the test.
		shadowOf(detail.getPackageManager()).installPackage(installed);
		new DownloadManager.PackageReceiver().onReceive(detail,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.sample.spaceshooter")));
		LocalServer.idleUntil(() -> "openapp".equals(button.getTag()));
		assertEquals("打开", button.getText().toString());

		// the closed page no longer follows the download
		page.pause().stop().destroy();
		// Other observers may stay on this URI; only the page's own progress observer must be gone
		// after destroy.
		for (Object observer : shadowOf(detail.getContentResolver()).getContentObservers(download)) {
			assertFalse(observer instanceof ActivityAppDetail.DownloadProgressObserver);
		}
	}

	@Test
	public void installedOlderVersionShowsUpdateAndDownloadsTheNewApk() {
		LocalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo old = new PackageInfo();
		old.packageName = "com.sample.towerguard";
		old.versionCode = 2;
		// The older versionCode of 2 is in place before the activity starts, so the first state
		// the page works out is update.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAppDetail.class);
		intent.putExtra("package_name", "com.sample.towerguard");
		intent.putExtra("parent_type", "13");
		ActivityAppDetail detail = Robolectric.buildActivity(ActivityAppDetail.class, intent).setup().get();
		Button button = detail.findViewById(R.id.ty_btn_start_cancel);
		LocalServer.idleUntil(() -> "update".equals(button.getTag()));
		assertEquals("更新", button.getText().toString());

		button.performClick();
		LocalServer.idleUntil(() -> "wait_to_update".equals(button.getTag()));
		assertEquals("更新", button.getText().toString());
		// The label is the same before and after the click, so the stored package state is what
		// shows the update download was queued.
		assertEquals(PackageState.UPDATE_WAIT, PackageInfos.getPackageState(detail, "com.sample.towerguard"));
	}
}
