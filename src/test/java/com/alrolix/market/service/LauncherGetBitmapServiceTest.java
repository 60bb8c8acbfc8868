/*
 * Uses LauncherGetBitmapService only through the binder that onBind returns, as a launcher would.
 * It fetches an image from the local server into a callback, then pauses, continues and deletes a
 * download that DownloadManager scheduled, reading the PackageInfos state after each step.
 */
package com.alrolix.market.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherVolleyCallBack;
import android.content.pm.MarketVolleySer;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.alrolix.game.R;
import com.alrolix.market.activity.manage.ActivityDownloadHistory;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.test.LocalServer;
import com.alrolix.downloads.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherGetBitmapServiceTest {

	/** The launcher's part: it binds the service and asks through the AIDL interface. */
	@Test
	public void launcherGetsImagesAndDrivesDownloads() throws Exception {
		LocalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		MarketVolleySer market = MarketVolleySer.Stub.asInterface(
				Robolectric.setupService(LauncherGetBitmapService.class).onBind(new Intent()));

		// got[1] serves as the done flag, since the id is set whenever the callback runs. The id
		// must come back as 7, unchanged.
		final Object[] got = new Object[2];
		market.getBitmap(MarketServer.url("/art/icon1.png"), 7, new LauncherVolleyCallBack.Stub() {
			@Override
			public void onResult(Bitmap bitmap, int id) {
				got[0] = bitmap;
				got[1] = id;
			}
		});
		LocalServer.idleUntil(() -> got[1] != null);
		assertNotNull(got[0]);
		assertEquals(7, got[1]);

		String pkg = "com.sample.fruitlink";
		Asset asset = new Asset();
		asset.pkgName = pkg;
		asset.apkUrl = MarketServer.url("/apk/" + pkg + ".apk");
		DownloadManager.getInstance(context).scheduleDownload(asset);
		market.pauseDownloadTask(pkg);
		// This is asserted without waiting, so the pause changes the state before the call
		// returns.
		assertEquals(PackageState.DOWNLOADING_PAUSED, PackageInfos.getPackageState(context, pkg));
		// offline, then without the storage card, continuing only says why
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		// The active network is kept so that it can be restored once the two refusals have been
		// checked.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		market.continueDownloadTask(pkg);
		assertEquals(context.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With the network and the storage both missing, the latest toast is the storage message.
		market.continueDownloadTask(pkg);
		assertEquals("存储卡不可用，无法下载", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		market.continueDownloadTask(pkg);
		// Waits until the state counts as installable, that is, until the continued download has
		// finished.
		LocalServer.idleUntil(() -> PackageInfos.isStatusCanInstall(PackageInfos.getPackageState(context, pkg)));
		market.deleteDownloadTask(pkg);
		// Deleting the task removes the package's PackageInfos row entirely, not just its state.
		assertNull(PackageInfos.getPackageInfo(context.getContentResolver(), pkg));
		// the download history no longer lists it
		ActivityDownloadHistory history = Robolectric.buildActivity(ActivityDownloadHistory.class,
				new Intent().putExtra("parent_type", "07")).setup().get();
		// The history is opened with parent_type "07", and the visible retry layout is the sign
		// awaited here.
		LocalServer.idleUntil(() -> history.findViewById(R.id.retry_layout).getVisibility() == View.VISIBLE);
	}
}
