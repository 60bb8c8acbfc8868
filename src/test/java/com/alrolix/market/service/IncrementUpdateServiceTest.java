/*
 * Checks the patch-based update path against the in-JVM market server. setUp installs build 11 of
 * one sample package, runs UpdatePackagesServices so that the package's IgnoredPkgsInfo row shows
 * the catalogue's version 12, and leaves the IncrementUpdateService intent it started waiting to
 * be run. Each test first runs that service through check(), then reads the columns it wrote
 * through row(). From there the tests drive the updates list or the detail screen and compare
 * downloads and reports with what the server's IuApi recorded. check() must come before anything
 * that reads to_md5, iu_size or iu_url, since only the service fills them.
 */
package com.alrolix.market.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.alrolix.downloads.Downloads;
import com.alrolix.game.R;
import com.alrolix.market.activity.ActivityMainV2;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.activity.manage.ActivityListAppManage;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.test.LocalServer;

import server.DownloadApi;
import server.IuApi;
import server.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class IncrementUpdateServiceTest {
	/**
	 * The package must be in the server's catalogue, because app() has no other way out of its
	 * loop.
	 */
	private static final String PKG = "com.sample.fruitlink";
	private Application mContext;
	private MarketServer mServer;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mServer = LocalServer.start();
		// Mounted storage and a connected Wi-Fi network are set before any service runs, since the
		// later downloads write to storage over that network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the version before the catalogue's, as the server built it
		install(PKG, 11, DownloadApi.build(PKG, app(PKG), 11));
		// the main screen's update check fills the update table, then starts the patch check
		Robolectric.buildService(UpdatePackagesServices.class).create().startCommand(0, 1);
		// The update check answers asynchronously. peek leaves the started intent in place for
		// check() to take, and waiting for it means the row exists before version_code is read.
		LocalServer.idleUntil(() -> shadowOf(mContext).peekNextStartedService() != null);
		// 12 is the catalogue's version, one above the 11 installed just before.
		assertEquals("12", row(PKG, "version_code"));
	}

	/**
	 * Scans the catalogue by index until pkgName matches. The loop has no end test, so for an
	 * unknown package it stops only when getJSONObject throws a JSONException past the last index.
	 */
	private JSONObject app(String pkg) throws Exception {
		for (int i = 0;; i++) {
			if (mServer.apps().getJSONObject(i).getString("pkgName").equals(pkg)) {
				return mServer.apps().getJSONObject(i);
			}
		}
	}

	/**
	 * Registers the package with the shadow PackageManager, with sourceDir pointing at the given
	 * file, so any code that opens the installed APK opens that file.
	 */
	private void install(String pkg, int versionCode, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(mContext.getPackageManager()).installPackage(info);
	}

	/**
	 * Returns one column of the package's row as text, or null when there is no row. Numeric
	 * columns come back as strings, which is why the asserts compare with "12" or "0".
	 */
	private String row(String pkg, String column) {
		Cursor c = mContext.getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI,
				new String[] { column }, "pkgname = ?", new String[] { pkg }, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/** Runs the service as the update check starts it, until both of its loops end. */
	private void check() {
		Intent started = shadowOf(mContext).getNextStartedService();
		assertEquals(IncrementUpdateService.class.getName(), started.getComponent().getClassName());
		// Reset before building, so that a true value left over from an earlier run cannot end the
		// wait at once.
		IncrementUpdateService.sendEntryMD5End = false;
		// Only create() is called, so the wait below passes only if creating the service is enough
		// to run both loops to their flags.
		Robolectric.buildService(IncrementUpdateService.class, started).create();
		LocalServer.idleUntil(() -> IncrementUpdateService.reachEnd && IncrementUpdateService.sendEntryMD5End);
	}

	private ActivityAppDetail openDetail() {
		Asset asset = new Asset();
		asset.pkgName = PKG;
		Intent intent = new Intent("with_asset").putExtra("asset_object", asset).putExtra("package_name", PKG);
		ActivityAppDetail detail = Robolectric.buildActivity(ActivityAppDetail.class, intent).setup().get();
		TextView size = (TextView) detail.findViewById(R.id.app_size);
		// The size label starts with the increment tag only once the screen knows of the patch, so
		// this wait shows that the recorded patch reached the detail screen.
		LocalServer.idleUntil(() -> size.getText().toString().startsWith(mContext.getString(R.string.increment_update_tag)));
		return detail;
	}

	/** The patch is found, shown in the updates list, downloaded by the row's button and merged into the new APK. */
	@Test
	public void patchIsRecordedShownDownloadedAndMerged() throws Exception {
		check();
		// Builds version 12 the way the server does, which gives the exact bytes the merge must
		// produce.
		File apk = DownloadApi.build(PKG, app(PKG), 12);
		// to_md5 is the hash of the APK that the merge has to reach, not the hash of the patch.
		assertEquals(IuApi.md5(apk), row(PKG, "to_md5"));
		long patchSize = Long.parseLong(row(PKG, "iu_size"));
		// The patch must be under a tenth of the full APK. For example, a 1,000,000-byte APK needs
		// a patch of at most 99,999 bytes.
		assertTrue(patchSize > 0 && patchSize < apk.length() / 10);
		// The service's last report to the server is about this package.
		assertEquals(PKG, IuApi.entries.getJSONObject(IuApi.entries.length() - 1).getString("pkgName"));

		Intent list = new Intent(mContext, ActivityListAppManage.class).putExtra("list_type", "updateList");
		ListView updates = Robolectric.buildActivity(ActivityListAppManage.class, list).setup().get().findViewById(android.R.id.list);
		// populateItems lays the rows out, so that getChildAt(0) returns a view.
		shadowOf(updates).populateItems();
		// The row shows the patch size after the tag, not the size of the full APK.
		assertEquals(mContext.getString(R.string.increment_update_tag) + Formatter.formatFileSize(mContext, patchSize),
				((TextView) updates.getChildAt(0).findViewById(R.id.size)).getText().toString());
		updates.getChildAt(0).findViewById(R.id.operation).performClick();
		LocalServer.idleUntil(() -> PackageInfos.getPackageState(mContext, PKG) == PackageState.UPDATE_WAIT);
		PackageInfos info = PackageInfos.getPackageInfo(mContext.getContentResolver(), PKG);
		Cursor download = mContext.getContentResolver().query(ContentUris.withAppendedId(Downloads.CONTENT_URI,
				info.getLong("download_id")), new String[] { Downloads.URI }, null, null, null);
		download.moveToFirst();
		// The download fetched the patch URL, so the merge below was built from the patch.
		assertEquals(row(PKG, "iu_url"), download.getString(0));
		download.close();
		File merged = info.getDownloadedApk(mContext.getContentResolver());
		// A byte-for-byte match with the server's build 12 proves the merge.
		assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(merged.toPath())));
	}

	/** More updates than a page: the pages go out one after another until the last, whose patch is kept. */
	@Test
	public void updatesGoOutPageByPage() {
		// Copies PKG's row and drops _id, so that reinserting it gives it a fresh id after the
		// fillers.
		Cursor c = mContext.getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, null,
				"pkgname = ?", new String[] { PKG }, null);
		c.moveToFirst();
		ContentValues last = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, last);
		c.close();
		last.remove("_id");
		mContext.getContentResolver().delete(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, "pkgname = ?", new String[] { PKG });
		// Twenty rows for packages the catalogue does not hold are put ahead of PKG, so PKG ends
		// up last, beyond the first page.
		for (int i = 0; i < 20; i++) {
			ContentValues other = new ContentValues();
			other.put("pkgname", "com.sample.gone" + i);
			mContext.getContentResolver().insert(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, other);
		}
		mContext.getContentResolver().insert(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, last);
		check();
		// A non-zero size means the answer for the last page was stored.
		assertTrue(Long.parseLong(row(PKG, "iu_size")) > 0);
	}

	/** A patch that does not fit the installed APK is reported to the server, and the next try takes the whole APK. */
	@Test
	public void failedMergeIsReported() throws Exception {
		check();
		// the installed APK changes after the check
		File other = new File(mContext.getCacheDir(), "other.apk");
		// Three bytes whose MD5 cannot match the hash the patch was made for.
		Files.write(other.toPath(), new byte[] { 1, 2, 3 });
		install(PKG, 11, other);
		// Failure reports made before this point are counted, so the new report is the one at this
		// index.
		int reports = IuApi.failures.length();
		ActivityAppDetail detail = openDetail();
		// The main screen is built before the click, because it is the one that sends the report
		// to the server.
		Robolectric.buildActivity(ActivityMainV2.class).setup();
		detail.findViewById(R.id.ty_btn_start_cancel).performClick();
		// the main screen hands the report on to the server
		LocalServer.idleUntil(() -> IuApi.failures.length() > reports);
		JSONObject report = IuApi.failures.getJSONObject(reports);
		assertEquals(row(PKG, "to_md5"), report.getString("to_md5"));
		assertEquals(IuApi.md5(other), report.getString("md5"));
		assertEquals(PackageState.DOWNLOAD_FAILED, PackageInfos.getPackageState(mContext, PKG));
		// The size is reset to 0, so the next try downloads the whole APK.
		assertEquals("0", row(PKG, "iu_size"));
	}
}
