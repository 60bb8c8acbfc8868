/*
 * Exercises the management screens under Robolectric by seeding the shadow package manager with
 * install(), letting LocalServer answer, and reading the results from views, started intents,
 * broadcasts, preferences and the ignored-packages table. updates() gives the pending update count
 * as the number of rows in that table with flg and xpk both 0. row() lays out the list's items
 * through the shadow before it takes a child, because the adapter's rows change between checks.
 * Services are never run by Robolectric on their own, so each test that needs one builds it and
 * calls startCommand itself.
 */
package com.alrolix.market.activity.manage;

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
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.game.R;
import com.alrolix.market.AsyncTaskNotifier;
import com.alrolix.market.activity.ActivitySplash;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.DownloadedPkgInfo;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.service.ClearUpdateTipService;
import com.alrolix.market.service.DealUninstalledExceptionService;
import com.alrolix.market.service.UpdatePackagesServices;
import com.alrolix.market.test.LocalServer;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.UpdateUtil;
import com.zcw.togglebutton.ToggleButton;

import server.MarketServer;

/** The management screens against the local server: tools, updates, installed apps, downloads, settings. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {
	/**
	 * The table that the update check fills and that updates(), the tools badge and the updates
	 * list all read.
	 */
	private static final Uri UPDATES = IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI;
	private Application mContext;

	@Before
	public void setUp() {
		// Each test gets the Robolectric application afresh, with an empty package manager and an
		// empty table.
		mContext = RuntimeEnvironment.getApplication();
		// Tests that call LocalServer.refuse() start the server again themselves before they need
		// answers.
		LocalServer.start();
	}

	/**
	 * Fills in applicationInfo with the same package name as well as the top-level field, so code
	 * that reads either one finds the package.
	 */
	private void install(String pkg, int versionCode, String versionName) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionCode = versionCode;
		p.versionName = versionName;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		shadowOf(mContext.getPackageManager()).installPackage(p);
	}

	private int updates() {
		// Only rows with flg = 0 and xpk = 0 count, so setting flg to 1 on every row in the tools
		// test brings this from 1 to 0.
		Cursor c = mContext.getContentResolver().query(UPDATES, null, "flg = 0 AND xpk = 0", null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** As the main screen starts it, with the notification asked for. */
	private void checkUpdates() {
		// startCommand(0, 1) gives one start with flags 0 and start id 1; the extra asks for the
		// update-count notification that the tools test waits for.
		Robolectric.buildService(UpdatePackagesServices.class, new Intent().putExtra("update_notification_show", true))
				.create().startCommand(0, 1);
	}

	private static View row(ListView list, int position) {
		// populateItems is called again on each lookup so that a row reflects the adapter after a
		// table change or an ignore.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void toolsScreenShowsTheServersUpdateCount() {
		install("com.sample.bubblepop", 5, "1.0.5");
		install("com.sample.fruitlink", 12, "1.2.0");
		checkUpdates();
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted only once the server has answered, so its presence marks the
		// end of the check before the table is counted.
		LocalServer.idleUntil(() -> shadowOf(nm).getNotification(AsyncTaskNotifier.NOTIFY_ID_UPDATE_NUM) != null);
		// Of the two installed packages, exactly one has a newer version on the server.
		assertEquals(1, updates());
		// the update check has started the patch check
		shadowOf(mContext).clearStartedServices();
		// a tap starts the splash as a view with the mode, which opens the main screen
		mContext.sendBroadcast(shadowOf(shadowOf(nm).getNotification(AsyncTaskNotifier.NOTIFY_ID_UPDATE_NUM).contentIntent).getSavedIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent tap = shadowOf(mContext).getNextStartedActivity();
		assertEquals(ActivitySplash.class.getName(), tap.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(4, tap.getIntExtra("msg.notification.mode", -1));

		ActivityManageTools tools = Robolectric.buildActivity(ActivityManageTools.class).setup().get();
		ListView list = tools.findViewById(R.id.manage_list);
		// The badge appears only after the count is loaded, so the test waits for it before
		// reading row 1.
		LocalServer.idleUntil(() -> row(list, 1).findViewById(R.id.manage_item_count).getVisibility() == View.VISIBLE);
		// Row 1 is the update row, row 3 opens the installed list and row 6 carries the client
		// version and the upgrade check.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("应用更新", text(row(list, 1), R.id.manage_item_title));
		assertEquals("1", text(row(list, 1), R.id.manage_item_count));
		assertEquals("当前版本：1.0", text(row(list, 6), R.id.manage_item_version));
		// the tools screen takes the notification away
		Intent clear = shadowOf(tools).getNextStartedService();
		assertEquals(ClearUpdateTipService.class.getName(), clear.getComponent().getClassName());
		// The clear service is only recorded as started, so it is run here and the notification is
		// checked as gone afterwards.
		Robolectric.buildService(ClearUpdateTipService.class, clear).create().startCommand(0, 1);
		assertNull(shadowOf(nm).getNotification(AsyncTaskNotifier.NOTIFY_ID_UPDATE_NUM));

		// a change of the table counts again: no update, no badge
		ContentValues ignored = new ContentValues();
		ignored.put("flg", 1);
		// A null selection sets flg on every row; the screen sees the table change and hides the
		// badge as INVISIBLE, not GONE.
		mContext.getContentResolver().update(UPDATES, ignored, null, null);
		LocalServer.idleUntil(() -> row(list, 1).findViewById(R.id.manage_item_count).getVisibility() == View.INVISIBLE);

		// The click goes to the row's content layout, and the started intent must name the updates
		// list by its list_type extra.
		row(list, 1).findViewById(R.id.manage_content_layout).performClick();
		Intent open = shadowOf(tools).getNextStartedActivity();
		assertEquals(ActivityListAppManage.class.getName(), open.getComponent().getClassName());
		assertEquals("updateList", open.getStringExtra("list_type"));
		row(list, 3).findViewById(R.id.manage_content_layout).performClick();
		assertEquals(TYActivityInstalled.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updatesListDownloadsAnUpdateIgnoresOneAndUpdatesAll() {
		install("com.sample.sudokudaily", 2, "1.0.2");
		install("com.sample.jigsawgarden", 3, "1.0.3");
		install("com.sample.bubblepop", 5, "1.0.5");
		checkUpdates();
		// All three installed versions are older than the server's, so the check writes three
		// update rows.
		LocalServer.idleUntil(() -> updates() == 3);
		Intent intent = new Intent(mContext, ActivityListAppManage.class).putExtra("list_type", "updateList")
				.putExtra("parent_type", "07");
		ActivityListAppManage screen = Robolectric.buildActivity(ActivityListAppManage.class, intent).setup().get();
		ListView list = screen.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// as the screen lays it out, the size stays clear of the ignore button
		View first = list.getChildAt(0);
		assertTrue(first.findViewById(R.id.size).getRight() <= first.findViewById(R.id.operation_left).getLeft());
		View sudoku = row(list, 0);
		assertEquals("每日数独", text(sudoku, R.id.title));
		assertEquals("版本 V1.3.0", text(sudoku, R.id.id_brief));
		assertEquals("更新", text(sudoku, R.id.operation));

		// Clicking the update button on the first row queues that package's download, which shows
		// as UPDATE_WAIT.
		sudoku.findViewById(R.id.operation).performClick();
		LocalServer.idleUntil(() -> PackageInfos.getPackageState(mContext, "com.sample.sudokudaily") == PackageState.UPDATE_WAIT);

		// The left button of the second row ignores that update: the list drops from 3 to 2,
		// updates() follows, and the first row is still the same app.
		row(list, 1).findViewById(R.id.operation_left).performClick();
		LocalServer.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, updates());
		assertEquals("每日数独", text(row(list, 0), R.id.title));

		// update all: the rest, not the ignored one, and the download history hears of it
		screen.findViewById(R.id.btnRight).performClick();
		assertTrue(shadowOf(mContext).getBroadcastIntents().stream().anyMatch(i -> "update_all_download_btn".equals(i.getAction())));
		LocalServer.idleUntil(() -> PackageInfos.getPackageState(mContext, "com.sample.bubblepop") == PackageState.UPDATE_WAIT);
		assertNull(PackageInfos.getPackageState(mContext, "com.sample.jigsawgarden"));
	}

	@Test
	public void installedAppsOpenDetailUninstallAndLeave() {
		install("com.sample.skyraider", 15, "1.0.0");
		install("com.sample.tankfront", 16, "1.1.0");
		// This package is installed but unknown to the server, so the list shows only 2 of the 3
		// installed packages.
		install("org.elsewhere.notes", 1, "0.1");
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = "com.sample.skyraider";
		main.activityInfo.name = "com.sample.skyraider.Main";
		// The launcher intent for the package must resolve to this ResolveInfo, so a tap on the
		// row can start its main activity.
		shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.sample.skyraider"), main);
		Intent intent = new Intent(mContext, TYActivityInstalled.class).putExtra("list_type", "installedList")
				.putExtra("parent_type", "07");
		TYActivityInstalled screen = Robolectric.buildActivity(TYActivityInstalled.class, intent).setup().get();
		ListView list = screen.findViewById(android.R.id.list);
		// the app that the server does not know stays out
		LocalServer.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
		// The test does not rely on row order; it picks the row by its title.
		View sky = text(row(list, 0), R.id.title).equals("天空突击") ? row(list, 0) : row(list, 1);
		assertEquals("天空突击", text(sky, R.id.title));
		assertEquals("版本 V1.0.0", text(sky, R.id.id_brief));
		assertFalse(text(sky, R.id.size).isEmpty());
		assertNotNull(((android.widget.ImageView) sky.findViewById(R.id.thumbnail)).getDrawable());

		// The row, its thumbnail and its operation button each start something different: the
		// app's main activity, the detail screen with an Asset extra, and an ACTION_DELETE for the
		// package.
		sky.performClick();
		assertEquals("com.sample.skyraider.Main", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		sky.findViewById(R.id.thumbnail).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityAppDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.sample.skyraider", ((Asset) detail.getSerializableExtra("asset_object")).pkgName);
		sky.findViewById(R.id.operation).performClick();
		Intent uninstall = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.sample.skyraider", uninstall.getDataString());

		// The package stays in the shadow package manager, so the list shrinks from the
		// PACKAGE_REMOVED broadcast alone once the main looper has run the receiver.
		mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.sample.skyraider")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("坦克前线", text(row(list, 0), R.id.title));
	}

	@Test
	public void installedAppsOfferRetryWhenTheServerFails() {
		install("com.sample.skyraider", 15, "1.0.0");
		// The server refuses before the screen starts, so its first request fails; the retry
		// layout shows and the full-screen loading indicator is gone.
		LocalServer.refuse();
		Intent intent = new Intent(mContext, TYActivityInstalled.class).putExtra("list_type", "installedList");
		TYActivityInstalled screen = Robolectric.buildActivity(TYActivityInstalled.class, intent).setup().get();
		View retry = screen.findViewById(R.id.retry_layout);
		LocalServer.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.asset_list_fullscreen_loading_indicator).getVisibility());
		// The server is started again before the retry click, so the second request succeeds and
		// lists the one known package.
		LocalServer.start();
		retry.findViewById(R.id.retry_button).performClick();
		ListView list = screen.findViewById(android.R.id.list);
		LocalServer.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * Builds the smallest Asset the download manager is given here: package, name and an apk URL
	 * of the form /apk/<package>.apk on the local server.
	 */
	private static Asset asset(String pkg, String name) {
		Asset asset = new Asset();
		asset.pkgName = pkg;
		asset.name = name;
		asset.apkUrl = MarketServer.url("/apk/" + pkg + ".apk");
		return asset;
	}

	@Test
	public void downloadHistoryShowsStatesAndInstallsOrOffersRetryOffline() {
		DownloadManager manager = DownloadManager.getInstance(mContext);
		manager.scheduleDownload(asset("com.sample.spaceshooter", "太空射手"));
		// The first download must finish before the second is scheduled, so the history holds one
		// finished entry and one paused one.
		LocalServer.idleUntil(() -> PackageInfos.getPackageState(mContext, "com.sample.spaceshooter") == PackageState.INSTALL_WAIT);
		manager.scheduleDownload(asset("com.sample.podcasthub", "播客"));
		// The second download is paused right after scheduling, so its row shows as paused with
		// its progress bar still visible.
		manager.pause("com.sample.podcasthub", true);
		Intent intent = new Intent(mContext, ActivityDownloadHistory.class).putExtra("list_type", "downloadedList")
				.putExtra("parent_type", "07");
		ActivityController<ActivityDownloadHistory> history = Robolectric.buildActivity(ActivityDownloadHistory.class, intent).setup();
		ActivityDownloadHistory screen = history.get();
		ListView list = screen.findViewById(R.id.id_downloading_list);
		// The adapter is null until the history has loaded, hence the null check before the count.
		LocalServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View paused = row(list, 0);
		assertEquals("已暂停", text(paused, R.id.id_brief));
		assertEquals(View.VISIBLE, paused.findViewById(R.id.progress_bar).getVisibility());
		View done = row(list, 1);
		assertEquals("太空射手", text(done, R.id.title));
		assertEquals("已下载", text(done, R.id.id_brief));
		assertEquals("安装", text(done, R.id.operation));
		done.findViewById(R.id.operation).performClick();
		Intent install = shadowOf(mContext).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// leaving the screen lets go of its observers
		history.pause().stop().destroy();
		// After destroy, no observers at all are left on the downloaded-packages URI.
		assertTrue(shadowOf(mContext.getContentResolver()).getContentObservers(DownloadedPkgInfo.CONTENT_URI).isEmpty());

		// A null active network makes the new screen show the retry layout straight away, with no
		// idling and the loading indicator gone.
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityDownloadHistory offline = Robolectric.buildActivity(ActivityDownloadHistory.class, intent).setup().get();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.retry_layout).getVisibility());
		assertEquals(View.GONE, offline.findViewById(R.id.asset_list_fullscreen_loading_indicator).getVisibility());
	}

	@Test
	public void settingsKeepEachSwitchAndTheirReadersFollow() {
		TYActivitySettings settings = Robolectric.buildActivity(TYActivitySettings.class).setup().get();
		ListView list = settings.getListView();
		// Clearing the started services means only services started by the switch clicks are read
		// below.
		shadowOf(mContext).clearStartedServices();
		// Each of the first five switches is clicked once; every preference read below uses the
		// opposite of its asserted value as the default, so each assertion proves that the key was
		// written.
		for (int i = 0; i < 5; i++) {
			row(list, i).findViewById(R.id.id_switch).performClick();
		}
		assertFalse(PreferenceUtil.getBoolean(mContext, "checkbox_download_only_wifi", true));
		assertTrue(PreferenceUtil.getBoolean(mContext, "checkbox_display_icons", false));
		assertFalse(PreferenceUtil.getBoolean(mContext, "checkbox_push_update_available", true));
		assertFalse(PreferenceUtil.getBoolean(mContext, "checkbox_install_complete_auto_delete", true));
		assertTrue(UpdateUtil.isWlanLeisureSwitchOpen(mContext));
		// save-data mode off Wi-Fi loads no icons; update notices off clears the notice
		assertFalse(((com.alrolix.market.MarketApplication) mContext).getImageDownloader().isAllowImage());
		// Turning update notices off starts the service that clears the update notification.
		assertEquals(ClearUpdateTipService.class.getName(), shadowOf(mContext).getNextStartedService().getComponent().getClassName());

		// A second click on row 3 turns that switch back, and the service it starts is the update
		// check rather than the clearing one.
		row(list, 3).findViewById(R.id.id_switch).performClick();
		assertEquals(UpdatePackagesServices.class.getName(), shadowOf(mContext).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void checkForUpgradeSaysNewestVersion() {
		ActivityManageTools tools = Robolectric.buildActivity(ActivityManageTools.class).setup().get();
		ListView list = tools.findViewById(R.id.manage_list);
		// Row 6 runs the upgrade check; with nothing newer on the server, a toast is shown and the
		// latest dialog must exist but already be dismissed.
		row(list, 6).findViewById(R.id.manage_content_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("当前为最新版本！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void uninstalledAppsLeaveTheUpdateTable() {
		install("com.sample.bubblepop", 5, "1.0.5");
		// One package is installed and one is not; the service must delete the row of the missing
		// package and keep the other.
		for (String pkg : new String[] { "com.sample.bubblepop", "com.sample.gone" }) {
			ContentValues row = new ContentValues();
			row.put("pkgname", pkg);
			mContext.getContentResolver().insert(UPDATES, row);
		}
		// The service is run by hand, and the test waits on the table because the removal
		// completes asynchronously.
		Robolectric.buildService(DealUninstalledExceptionService.class).create().startCommand(0, 1);
		LocalServer.idleUntil(() -> updates() == 1);
		Cursor c = mContext.getContentResolver().query(UPDATES, new String[] { "pkgname" }, null, null, null);
		c.moveToFirst();
		assertEquals("com.sample.bubblepop", c.getString(0));
		c.close();
	}
}
