/*
 * Drives the download manager end to end under Robolectric against a local server. The tests cover
 * downloads with progress redraws, notifications, pause and resume, failure and retry, installs,
 * updates and removals, signer checks and wifi-idle updates. Each test schedules work through
 * DownloadManager and waits on package state with LocalServer.idleUntil. It then checks the
 * download row, the saved APK, the button info from NormalDownloadBtnInfoCache, and the intents or
 * notifications that Robolectric's shadows recorded. setUp starts the server before every test;
 * asset, bytes and served build the inputs and read back the results.
 */
package com.alrolix.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.alrolix.market.AsyncTaskNotifier;
import com.alrolix.market.NormalDownloadBtnInfoCache;
import com.alrolix.market.NormalDownloadHandler;
import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.NormalDownBtnHandler;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.install.ActivityAppPermissions;
import com.alrolix.market.install.InstallAppProgress;
import com.alrolix.market.iu.util.InstallUtil;
import com.alrolix.market.log.Page;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.widget.DialogWarning;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.provider.LocalInstalledAppInfo;
import com.alrolix.market.service.MiniSpiritService;
import com.alrolix.market.service.WlanLeisureDownloadService;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.util.ApkInspector;
import com.alrolix.market.test.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import server.MarketServer;

/**
 * Robolectric supplies the Application and shadowed system services, so started activities,
 * notifications and installed packages are recorded rather than real.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/**
	 * The package used by the first two tests. The other tests name their own package, so each one
	 * reads its own download row.
	 */
	private static final String PKG = "com.sample.bubblepop";
	private Application mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// Runs before every test. failedDownloadShowsFailureAndRetries refuses connections and
		// then starts the server again within the test.
		LocalServer.start();
	}

	/**
	 * Builds a fresh Asset on each call. The tests call it again with the same package and version
	 * to query the button cache for the same app; asset(PKG, 11), for example, downloads from
	 * /apk/com.sample.bubblepop.apk.
	 */
	static Asset asset(String pkg, int versionCode) {
		Asset asset = new Asset();
		asset.pkgName = pkg;
		asset.name = pkg;
		asset.versionCode = versionCode;
		asset.apkUrl = MarketServer.url("/apk/" + pkg + ".apk");
		return asset;
	}

	/**
	 * Polls through LocalServer.idleUntil until the package row reaches the given state.
	 */
	static void waitState(Context context, String pkg, PackageState state) {
		LocalServer.idleUntil(() -> PackageInfos.getPackageState(context, pkg) == state);
	}

	/**
	 * Returns {current bytes, total bytes} of the package's download. Call it only after the
	 * package has a download row, because an empty cursor would fail at getLong.
	 */
	private long[] bytes(String pkg) {
		PackageInfos info = PackageInfos.getPackageInfo(mContext.getContentResolver(), pkg);
		Cursor c = mContext.getContentResolver().query(info.getDownloadUri(),
				new String[] { Downloads.CURRENT_BYTES, Downloads.TOTAL_BYTES }, null, null, null);
		c.moveToFirst();
		long[] b = { c.getLong(0), c.getLong(1) };
		c.close();
		return b;
	}

	/** The server's own copy of the APK. */
	static File served(String pkg, int versionCode) {
		// For example, chessmaster version 19 maps to market-apks/com.sample.chessmaster-19.apk
		// under the JVM temp directory. The tests compare this file byte for byte with the
		// download.
		return new File(System.getProperty("java.io.tmpdir"), "market-apks/" + pkg + "-" + versionCode + ".apk");
	}

	@Test
	public void downloadsTheApkWithProgressThenNotifies() throws Exception {
		// A one-element array lets the anonymous Handler increment a count declared in the
		// enclosing method.
		int[] redraws = { 0 };
		Handler rows = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				redraws[0]++;
			}
		};
		// Each message this Handler receives counts as one row redraw.
		NormalDownloadHandler.registerContentDownloadObserver(mContext, rows);
		DownloadManager.getInstance(mContext).scheduleDownload(asset(PKG, 11));
		// Waiting for DOWNLOADING with some bytes written catches the download mid-transfer, when
		// the button must offer pause.
		LocalServer.idleUntil(() -> PackageInfos.getPackageState(mContext, PKG) == PackageState.DOWNLOADING
				&& bytes(PKG)[0] > 0);
		assertEquals("pause", NormalDownloadBtnInfoCache.getInstance().get(mContext, asset(PKG, 11)).action);
		waitState(mContext, PKG, PackageState.INSTALL_WAIT);
		// Unregistering before the assertion keeps late messages from changing the count. More
		// than two means at least three redraws.
		NormalDownloadHandler.unregisterContentDownloadObserver(mContext, rows);
		assertTrue(redraws[0] > 2);

		File apk = PackageInfos.getPackageInfo(mContext.getContentResolver(), PKG).getDownloadedApk(mContext.getContentResolver());
		// The saved APK must equal the server's copy exactly.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(served(PKG, 11).toPath()), Files.readAllBytes(apk.toPath())));
		NormalDownloadBtnInfoCache.BtnInfo btn = NormalDownloadBtnInfoCache.getInstance().get(mContext, asset(PKG, 11));
		assertEquals("install", btn.action);
		assertEquals("安装", btn.text);

		long id = PackageInfos.getPackageInfo(mContext.getContentResolver(), PKG).getLong("download_id");
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the download id plus a fixed offset, so a download_id of 3 gives
		// 10000014.
		android.app.Notification n = shadowOf(nm).getNotification((int) id + 10000011);
		// Tapping the notification must open the downloaded APK with ACTION_VIEW.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(apk.getPath(), open.getData().getPath());
	}

	@Test
	public void downloadNoticesStayWhenTheMiniServiceStops() {
		DownloadManager manager = DownloadManager.getInstance(mContext);
		manager.scheduleDownload(asset(PKG, 11));
		manager.scheduleDownload(asset("com.sample.fruitlink", 12));
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		LocalServer.idleUntil(() -> shadowOf(nm).size() == 2);
		// Creating, starting and destroying MiniSpiritService must leave both download
		// notifications in place.
		Robolectric.buildService(MiniSpiritService.class).create().startCommand(0, 1).destroy();
		assertEquals(2, shadowOf(nm).size());
	}

	@Test
	public void pausedDownloadGoesOnFromWhereItStopped() throws Exception {
		String pkg = "com.sample.chessmaster";
		DownloadManager manager = DownloadManager.getInstance(mContext);
		manager.scheduleDownload(asset(pkg, 19));
		LocalServer.idleUntil(() -> PackageInfos.getPackageState(mContext, pkg) == PackageState.DOWNLOADING
				&& bytes(pkg)[0] > 0);
		// pause(pkg, true) must move the row to DOWNLOADING_PAUSED and the button to resume.
		manager.pause(pkg, true);
		waitState(mContext, pkg, PackageState.DOWNLOADING_PAUSED);
		assertEquals("resume", NormalDownloadBtnInfoCache.getInstance().get(mContext, asset(pkg, 19)).action);
		// The 300 ms wait lets writes already in flight finish, so the byte count read next is the
		// settled paused position, strictly between 0 and the total.
		Thread.sleep(300);
		long stopped = bytes(pkg)[0];
		assertTrue(stopped > 0 && stopped < bytes(pkg)[1]);

		// Scheduling the same asset again resumes it.
		manager.scheduleDownload(asset(pkg, 19));
		long lowest = Long.MAX_VALUE;
		// Samples the current byte count until the download finishes. Had the transfer restarted
		// from zero, lowest would fall below stopped.
		while (PackageInfos.getPackageState(mContext, pkg) != PackageState.INSTALL_WAIT) {
			lowest = Math.min(lowest, bytes(pkg)[0]);
			// Between samples, idleUntil runs with a condition that is already true, and the
			// thread sleeps 20 ms.
			LocalServer.idleUntil(() -> true);
			Thread.sleep(20);
		}
		assertTrue(lowest >= stopped);
		File apk = PackageInfos.getPackageInfo(mContext.getContentResolver(), pkg).getDownloadedApk(mContext.getContentResolver());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(served(pkg, 19).toPath()), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void failedDownloadShowsFailureAndRetries() {
		String pkg = "com.sample.goboard";
		// With the server refusing connections, the download must end as DOWNLOAD_FAILED and offer
		// resume.
		LocalServer.refuse();
		DownloadManager.getInstance(mContext).scheduleDownload(asset(pkg, 22));
		waitState(mContext, pkg, PackageState.DOWNLOAD_FAILED);
		assertEquals("resume", NormalDownloadBtnInfoCache.getInstance().get(mContext, asset(pkg, 22)).action);
		LocalServer.start();
		// Once the server is back, restrartAllResumed(pkg) must finish the failed download.
		DownloadManager.getInstance(mContext).restrartAllResumed(pkg);
		waitState(mContext, pkg, PackageState.INSTALL_WAIT);

		// downloading it again starts from the first byte
		DownloadManager.getInstance(mContext).scheduleDownload(asset(pkg, 22));
		waitState(mContext, pkg, PackageState.INSTALL_WAIT);
		// After the repeat download, the current byte count must equal the full APK size.
		assertEquals(served(pkg, 22).length(), bytes(pkg)[0]);
	}

	@Test
	public void backgroundDownloadsOffPausesRunningOnesAtStart() {
		String pkg = "com.sample.videoplayer";
		DownloadManager.getInstance(mContext).scheduleDownload(asset(pkg, 32));
		LocalServer.idleUntil(() -> PackageInfos.getPackageState(mContext, pkg) == PackageState.DOWNLOADING);
		// Turning the background-download preference off and running MarketApplication.onCreate
		// again must pause a download that is already running.
		PreferenceUtil.putBoolean(mContext, "checkbox_download_in_background", false);
		((MarketApplication) mContext).onCreate();
		waitState(mContext, pkg, PackageState.DOWNLOADING_PAUSED);
	}

	@Test
	public void downloadedApkGoesToTheInstallerThenOpens() {
		String pkg = "com.sample.ninjarun";
		DownloadManager.getInstance(mContext).scheduleDownload(asset(pkg, 17));
		waitState(mContext, pkg, PackageState.INSTALL_WAIT);
		File apk = PackageInfos.getPackageInfo(mContext.getContentResolver(), pkg).getDownloadedApk(mContext.getContentResolver());
		// Without the install permission, clicking install hands the APK to the system installer:
		// ACTION_VIEW with the package-archive MIME type and the APK's path.
		NormalDownBtnHandler.handleListItemBtnClick(mContext, null, asset(pkg, 17), "install", 0, new Page(), "");
		Intent install = shadowOf(mContext).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// a market that may install packages installs them itself
		shadowOf(mContext).grantPermissions("android.permission.INSTALL_PACKAGES");
		// With INSTALL_PACKAGES granted, the request starts InstallAppProgress instead of a system
		// intent.
		InstallUtil.addDownloadAndInstallRequest(mContext, asset(pkg, 17));
		Intent silent = shadowOf(mContext).getNextStartedActivity();
		assertEquals(InstallAppProgress.class.getName(), silent.getComponent().getClassName());
		InstallAppProgress progress = Robolectric.buildActivity(InstallAppProgress.class, silent).setup().get();
		// Idling the main looper for two seconds lets the install attempt run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// this host has no hidden installPackage: the install fails
		assertEquals("安装失败", ((TextView) progress.findViewById(R.id.center_text)).getText().toString());

		// Fakes the app as installed, with versionCode 17 and INSTALL_LOCATION_AUTO; this is the
		// state the package-added broadcast below reacts to.
		PackageInfo installed = new PackageInfo();
		installed.packageName = pkg;
		installed.versionCode = 17;
		installed.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = pkg;
		installed.applicationInfo.nonLocalizedLabel = "忍者快跑";
		shadowOf(mContext.getPackageManager()).installPackage(installed);
		// Makes a set-up Activity MarketApplication's current context before the broadcast
		// arrives.
		MarketApplication.setCurrentContext(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		// Registers a launcher activity, pkg.Main, so the later open click has something to start.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = pkg;
		main.activityInfo.name = pkg + ".Main";
		shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(launcher, main);
		new DownloadManager.PackageReceiver().onReceive(mContext,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		// installed in the phone's memory: the move-to-SD hint shows
		LocalServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogWarning);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		NormalDownloadBtnInfoCache.BtnInfo btn = NormalDownloadBtnInfoCache.getInstance().get(mContext, asset(pkg, 17));
		assertEquals("open", btn.action);

		// Clicking the open button must start pkg.Main.
		NormalDownBtnHandler.handleListItemBtnClick(mContext, null, asset(pkg, 17), btn.action, 0, new Page(), "");
		assertEquals(pkg + ".Main", shadowOf(mContext).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void permissionsScreenListsTheAppsPermissions() {
		String pkg = "com.sample.qrscanner";
		Intent intent = new Intent(mContext, ActivityAppPermissions.class).putExtra("package_name", pkg)
				.putExtra(ActivityAppPermissions.EXTRA_DOWNLOAD_URL, MarketServer.url("/apk/" + pkg + ".apk"))
				.putExtra(ActivityAppPermissions.EXTRA_PERMISSIONS,
						new String[] { "android.permission.CAMERA", "android.permission.INTERNET" });
		ActivityAppPermissions screen = Robolectric.buildActivity(ActivityAppPermissions.class, intent).setup().get();
		android.view.ViewGroup list = screen.findViewById(R.id.security_settings_list);
		// The two permissions passed in the intent must give two rows inside the list's first
		// child.
		assertEquals(2, ((android.view.ViewGroup) list.getChildAt(0)).getChildCount());
	}

	@Test
	public void installedOlderVersionUpdatesThenOpens() throws Exception {
		String pkg = "com.sample.tankfront";
		PackageInfo old = new PackageInfo();
		old.packageName = pkg;
		old.versionCode = 3;
		shadowOf(mContext.getPackageManager()).installPackage(old);
		// Version 3 installed, below the offered version 16, makes the button show update before
		// anything downloads.
		assertEquals("update", NormalDownloadBtnInfoCache.getInstance().get(mContext, asset(pkg, 16)).action);

		DownloadManager.getInstance(mContext).scheduleDownload(asset(pkg, 16));
		// With an older version installed, the finished download waits as UPDATE_WAIT instead of
		// INSTALL_WAIT, and the button offers install with the update label.
		waitState(mContext, pkg, PackageState.UPDATE_WAIT);
		NormalDownloadBtnInfoCache.BtnInfo btn = NormalDownloadBtnInfoCache.getInstance().get(mContext, asset(pkg, 16));
		assertEquals("install", btn.action);
		assertEquals("更新", btn.text);
		File apk = PackageInfos.getPackageInfo(mContext.getContentResolver(), pkg).getDownloadedApk(mContext.getContentResolver());
		// A non-null signer hash shows that the downloaded APK carries a signature; compare
		// unsignedApkHasNoSignerHash.
		assertNotNull(ApkInspector.getCertHash(apk.getPath()));

		// the system installs it
		PackageInfo updated = new PackageInfo();
		updated.packageName = pkg;
		updated.versionCode = 16;
		updated.applicationInfo = new ApplicationInfo();
		updated.applicationInfo.sourceDir = apk.getPath();
		// Installing version 16 from the downloaded file and broadcasting PACKAGE_ADDED must have
		// four results. The row resets to INITIAL, the button offers open, the APK is deleted, and
		// the app is listed in LocalInstalledAppInfo.
		shadowOf(mContext.getPackageManager()).installPackage(updated);
		new DownloadManager.PackageReceiver().onReceive(mContext,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		// Idles the main looper so that main-thread work queued by the receiver runs before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageState.INITIAL, PackageInfos.getPackageState(mContext, pkg));
		assertEquals("open", NormalDownloadBtnInfoCache.getInstance().get(mContext, asset(pkg, 16)).action);
		assertFalse(apk.exists());
		Cursor c = LocalInstalledAppInfo.getAllLocalApp(mContext.getContentResolver(), false, null);
		assertTrue(c.moveToFirst());
		assertEquals(pkg, c.getString(c.getColumnIndex("package_name")));
		c.close();

		// removing it redraws the rows that show it
		int[] redraws = { 0 };
		Handler rows = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				redraws[0]++;
			}
		};
		NormalDownloadHandler.registerContentDownloadObserver(mContext, rows);
		new DownloadManager.PackageReceiver().onReceive(mContext,
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
		NormalDownloadHandler.unregisterContentDownloadObserver(mContext, rows);
		// The removal must cause exactly one redraw and leave the local installed list empty.
		assertEquals(1, redraws[0]);
		assertFalse(LocalInstalledAppInfo.getAllLocalApp(mContext.getContentResolver(), false, null).moveToFirst());
	}

	@Test
	public void unsignedApkHasNoSignerHash() throws Exception {
		// A zip whose only entry is a one-byte AndroidManifest.xml has no signature files, so
		// getCertHash must return null.
		File f = File.createTempFile("plain", ".apk");
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(f))) {
			z.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
			z.write(1);
		}
		assertNull(ApkInspector.getCertHash(f.getPath()));
	}

	@Test
	public void wifiIdleDownloadsQueuedUpdatesAndNotifies() {
		String pkg = "com.sample.flashlight";
		ContentValues update = new ContentValues();
		update.put("pkgname", pkg);
		update.put("name", "手电筒");
		update.put("apk_url", MarketServer.url("/apk/" + pkg + ".apk"));
		update.put("version_code", 25);
		// Queues flashlight version 25 in the IgnoredPkgsInfo table; this is the row the test
		// expects WlanLeisureDownloadService to download.
		mContext.getContentResolver().insert(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, update);
		PreferenceUtil.putBoolean(mContext, "checkbox_wlan_leisure", true);
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Turns on wlan-idle downloads and fakes a connected wifi network before the service
		// starts.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Robolectric.buildService(WlanLeisureDownloadService.class).create().startCommand(0, 1);
		waitState(mContext, pkg, PackageState.INSTALL_WAIT);
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		LocalServer.idleUntil(() -> shadowOf(nm).getNotification(AsyncTaskNotifier.NOTIFY_ID_WLAN_LEISURE) != null);
		// Exactly one notification must be posted, and it has the wlan-idle id.
		assertEquals(1, shadowOf(nm).size());
		// a tap opens the app's detail page
		mContext.sendBroadcast(shadowOf(shadowOf(nm).getNotification(AsyncTaskNotifier.NOTIFY_ID_WLAN_LEISURE).contentIntent).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		ActivityAppDetail detail = Robolectric.buildActivity(ActivityAppDetail.class,
				shadowOf(mContext).getNextStartedActivity()).setup().get();
		// Polls until the detail page's title text matches.
		LocalServer.idleUntil(() -> "手电筒  Flash Light".contentEquals(((TextView) detail.findViewById(R.id.asset_info_title)).getText()));
	}

	@Test
	public void apkSignedByAnotherKeyFirstUninstallsTheInstalledApp() throws Exception {
		String pkg = "com.sample.cardduel";
		DownloadManager.getInstance(mContext).scheduleDownload(asset(pkg, 21));
		waitState(mContext, pkg, PackageState.INSTALL_WAIT);
		File apk = PackageInfos.getPackageInfo(mContext.getContentResolver(), pkg).getDownloadedApk(mContext.getContentResolver());
		// the installed copy is signed by someone else
		File other = File.createTempFile("other", ".apk");
		File keystore = new File(other.getPath() + ".ks");
		// Makes a new RSA key with keytool and signs the served APK with it using jarsigner; both
		// tools must be on the PATH.
		run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "other1", "-keypass", "other1",
				"-alias", "o", "-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=Other");
		run("jarsigner", "-keystore", keystore.getPath(), "-storepass", "other1", "-signedjar", other.getPath(),
				served(pkg, 21).getPath(), "o");
		PackageInfo installed = new PackageInfo();
		installed.packageName = pkg;
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = pkg;
		installed.applicationInfo.sourceDir = other.getPath();
		shadowOf(mContext.getPackageManager()).installPackage(installed);

		// With a copy signed by a different key installed, starting the install must first ask the
		// system to delete the package. It must also keep the downloaded APK's path for use after
		// the removal.
		GlobalUtil.startInstall(mContext, pkg);
		Intent delete = shadowOf(mContext).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + pkg, delete.getDataString());
		assertEquals(apk.getPath(), ((MarketApplication) mContext).removeSignatureUninstallApp(pkg).apkFilePath);
		// once it is removed, the install goes on
		InstallUtil.realStartInsatll(mContext, pkg, pkg, apk, true);
		// The install then goes to the system installer as ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, shadowOf(mContext).getNextStartedActivity().getAction());
	}

	private static void run(String... cmd) throws Exception {
		// Merges stderr into stdout, waits for the process, and fails the test unless it exits
		// with 0.
		assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor());
	}
}
