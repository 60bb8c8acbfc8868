/*
 * Opens ActivityListApp and the screens it leads to against LocalServer, checking rows, headers
 * and started intents. Each list kind is picked by the list_type extra from list, plus
 * kind-specific extras. open builds the activity and idles the main looper for 200 ms, then tests
 * wait with LocalServer.idleUntil for rows or header views. rows and row convert between adapter
 * positions and data rows by skipping headers. next consumes the next recorded intent, so it must
 * follow the click that starts it.
 */
package com.alrolix.market.activity.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alrolix.game.R;
import com.alrolix.market.model.Asset;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.test.LocalServer;

/** Issue 5: the app lists of the home tabs, their headers and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListAppTest {

	/**
	 * Runs before every test; the failure test calls start again itself once it has refused the
	 * server.
	 */
	@Before
	public void setUp() {
		LocalServer.start();
	}

	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		// The 200 ms idle runs work posted during setup before the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return a;
	}

	public static Intent list(String type) {
		return new Intent(RuntimeEnvironment.getApplication(), ActivityListApp.class).putExtra("list_type", type);
	}

	public static ListView listView(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Rows of the list without its header and footer. */
	public static int rows(Activity a) {
		ListView l = listView(a);
		// With no adapter yet the count is 0, so a condition like rows(a) > 0 stays false until
		// the list is bound. For example, 29 adapter items with one header and one footer give 27
		// rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	public static Asset row(Activity a, int i) {
		// Data index i sits at adapter position header count + i; the cast fails for an item that
		// is not an Asset.
		return (Asset) listView(a).getItemAtPosition(listView(a).getHeaderViewsCount() + i);
	}

	public static Intent next() {
		// Returns null when nothing was started, and removes the intent it returns, so two calls
		// never see the same start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static Intent feature() {
		// Each call builds a fresh intent: the feature list with from_page Featured,
		// contain_banner true and an empty parent_type.
		return list("feature").putExtra("from_page", "Featured").putExtra("contain_banner", true).putExtra("parent_type", "");
	}

	@Test
	public void featureFeedShowsHeaderAppsAndTopicRowsThenOpensThem() {
		ActivityListApp a = open(ActivityListApp.class, feature());
		ViewFlipper banner = (ViewFlipper) a.findViewById(R.id.banner_component);
		View card = a.findViewById(R.id.tyactivity_layout);
		// One wait covers rows, banner, card and the first topic slot's label together, so none of
		// the later assertions runs before its part has loaded.
		LocalServer.idleUntil(() -> rows(a) > 0 && banner.getChildCount() > 0 && card.getVisibility() == View.VISIBLE
				&& "必备装机".contentEquals(((TextView) a.findViewById(R.id.advert_tvzero)).getText()));
		// all 25 apps of the server's total (the list has ended), two inner topics spliced in at 5 and 11
		assertEquals(27, rows(a));
		// row counts data rows past the header, so indexes 5 and 11 are the spliced topic rows.
		assertEquals("必备装机", row(a, 5).topicName);
		assertEquals("社交影音", row(a, 11).topicName);
		assertEquals(2, banner.getChildCount());
		assertEquals("新年下载赢好礼", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());

		// a topic row, a topic slot, the fixed slot and the card open their screens
		listView(a).performItemClick(null, listView(a).getHeaderViewsCount() + 5, 0);
		// The clicked view is null and the id 0; only the position, header count + 5, picks the
		// topic row, which opens ActivityAdvert with topic_id 1.
		Intent topic = next();
		assertEquals(ActivityAdvert.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, topic.getIntExtra("topic_id", 0));
		// The fixed slot passes topic_type 253, and the card opens ActivityTyactivityDetail with
		// tyactivityId 1.
		a.findViewById(R.id.advert_tvthree).performClick();
		assertEquals(253, next().getIntExtra("topic_type", 0));
		card.performClick();
		Intent detail = next();
		assertEquals(ActivityTyactivityDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("tyactivityId", 0));
		// a banner tap (down and up on one spot) opens the shown banner's topic or app
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(next().getComponent() != null);
		// an app row opens the app's detail page, with its gift bags (the row's mark)
		listView(a).performItemClick(null, listView(a).getHeaderViewsCount(), 0);
		Intent opened = next();
		assertEquals(row(a, 0).pkgName, opened.getStringExtra("package_name"));
		// The row's intent is replayed into a real detail page; the wait for exactly two gift rows
		// is the whole check, with no assertion after it.
		TableLayout gifts = (TableLayout) open(ActivityAppDetail.class, opened).findViewById(R.id.giftbag_tablelayout);
		LocalServer.idleUntil(() -> gifts.getChildCount() == 2);
	}

	@Test
	public void featureFeedRetriesAfterAFailureAndShowsItsCacheFirst() throws Exception {
		// Refusing before open makes the first load fail into the retry layout.
		LocalServer.refuse();
		ActivityListApp a = open(ActivityListApp.class, feature());
		View retry = a.findViewById(R.id.retry_layout);
		LocalServer.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
		// the first load's other requests use up their own retries (1 s apart) before the server is back
		for (int i = 0; i < 10; i++) {
			// Each pass moves the looper one second and sleeps 50 ms of real time, so background
			// work can run between posted retries. Ten passes cover ten seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50);
		}
		LocalServer.start();
		a.findViewById(R.id.retry_button).performClick();
		LocalServer.idleUntil(() -> rows(a) > 0);
		assertEquals(View.GONE, retry.getVisibility());

		// the next open shows the cached page before any answer
		LocalServer.refuse();
		// Opened while the server refuses, so the 20 or more rows can only come from the cache
		// written by the earlier successful load.
		ActivityListApp again = open(ActivityListApp.class, feature());
		assertTrue(rows(again) >= 20);
		LocalServer.start();
	}

	@Test
	public void gameListHasItsBannerAndRankListIsByDownloads() {
		// EXTRA_SHOW_GAME_BANNER adds the two-child banner to the game list.
		ActivityListApp game = open(ActivityListApp.class, list("app.list.game").putExtra("EXTRA_SHOW_GAME_BANNER", true));
		ViewFlipper banner = (ViewFlipper) game.findViewById(R.id.banner_component);
		LocalServer.idleUntil(() -> rows(game) > 0 && banner.getChildCount() > 0);
		assertEquals(2, banner.getChildCount());
		// 13 games (the e-book is in the games' group) with the two game topics spliced in
		assertEquals(15, rows(game));

		// The weekly game rank lists the 13 games without topic rows, led by 坦克前线.
		ActivityListApp rank = open(ActivityListApp.class, list("app.list.rank").putExtra("rank_type", "game")
				.putExtra("rank_period", "week").putExtra("from_page", "Rank").putExtra("parent_type", "14"));
		LocalServer.idleUntil(() -> rows(rank) > 0);
		assertEquals(13, rows(rank));
		assertEquals("坦克前线", row(rank, 0).name);
	}

	@Test
	public void otherListKinds() {
		// the manifest hands a showlist link to this screen
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://showlist?distinctId=9301&from_page=Push"));
		// Resolving the link shows which activity the manifest gives it, and those names are set
		// on the intent before it is built.
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
		ActivityListApp show = open(ActivityListApp.class, link.setClassName(target.packageName, target.name));
		LocalServer.idleUntil(() -> rows(show) > 0);
		assertEquals(20, rows(show));

		ActivityListApp fast = open(ActivityListApp.class, list("app.list.fast"));
		LocalServer.idleUntil(() -> rows(fast) > 0);
		assertEquals(20, rows(fast));

		ActivityListApp latest = open(ActivityListApp.class, list("app.list.category").putExtra("list_id", 1)
				.putExtra("rank_type", "time").putExtra("from_page", "Category"));
		LocalServer.idleUntil(() -> rows(latest) > 0);
		// Category 1 sorted by time answers four rows; the score sort of the same category is led
		// by 水果连连看.
		assertEquals(4, rows(latest));
		// the time order kept for "time" is not shown for another sort
		ActivityListApp best = open(ActivityListApp.class, list("app.list.category").putExtra("list_id", 1)
				.putExtra("rank_type", "score").putExtra("from_page", "Category"));
		LocalServer.idleUntil(() -> rows(best) > 0);
		assertEquals("水果连连看", row(best, 0).name);

		// guess: with no installed app nothing matches and the list says so
		ActivityListApp none = open(ActivityListApp.class, list("app.list.guess"));
		// With no installed package, the guess list ends up empty and shows list_empty.
		LocalServer.idleUntil(() -> none.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
		// apps of the installed apps' categories
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.sample.bubblepop";
		// Unlike install in ActivityAppDetailTest, this package gets an ApplicationInfo carrying
		// the same name.
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		// Opened after the install, so the guess is built with bubblepop present and returns three
		// apps.
		ActivityListApp guess = open(ActivityListApp.class, list("app.list.guess"));
		LocalServer.idleUntil(() -> rows(guess) > 0);
		assertEquals(3, rows(guess));

		// two columns: 20 apps in 10 rows
		ActivityListApp twoColumns = open(ActivityListApp.class, list("app.list.fast").putExtra("column_style", 2));
		LocalServer.idleUntil(() -> rows(twoColumns) > 0);
		assertEquals(10, rows(twoColumns));
	}

	public static View rowView(Activity a, int i, int id) {
		// getChildAt takes an index among laid-out children, so the adapter position (headers + i)
		// is shifted by getFirstVisiblePosition. A row that is not laid out gives null, and
		// findViewById then throws.
		return listView(a).getChildAt(listView(a).getHeaderViewsCount() + i - listView(a).getFirstVisiblePosition()).findViewById(id);
	}

	@Test
	public void rowButtonDownloadsTheAppThenOffersInstall() throws Exception {
		// External storage is reported mounted before any download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a category of the 分类 tab
		ActivityListApp a = open(ActivityListApp.class, list("app.list.category.ty").putExtra("ty_category_id", 13)
				.putExtra("ty_title", "影音").putExtra("parent_type", "14"));
		// Also waits for laid-out children, because rowView reads views, not adapter data.
		LocalServer.idleUntil(() -> rows(a) > 0 && listView(a).getChildCount() > 0);
		String pkg = row(a, 0).pkgName;
		assertEquals("安装", ((TextView) rowView(a, 0, R.id.operation)).getText().toString());
		rowView(a, 0, R.id.operation).performClick();
		// During the download the label ends in % and the progress bar shows.
		LocalServer.idleUntil(() -> ((TextView) rowView(a, 0, R.id.operation)).getText().toString().endsWith("%")
				&& rowView(a, 0, R.id.progress_bar).getVisibility() == View.VISIBLE);
		// Done means the provider holds a downloaded APK for the package and the label is back to
		// 安装.
		LocalServer.idleUntil(() -> PackageInfos.getPackageInfo(a.getContentResolver(), pkg).getDownloadedApk(a.getContentResolver()) != null
				&& "安装".contentEquals(((TextView) rowView(a, 0, R.id.operation)).getText()));
		assertEquals(View.GONE, rowView(a, 0, R.id.progress_bar).getVisibility());
		// the server's APK (a zip) is in the app's storage
		try (FileInputStream in = new FileInputStream(PackageInfos.getPackageInfo(a.getContentResolver(), pkg)
				.getDownloadedApk(a.getContentResolver()))) {
			// The first two bytes, P then K, are the zip signature every APK starts with.
			assertEquals('P', in.read());
			assertEquals('K', in.read());
		}
	}

	@Test
	public void topicAndActivityScreensShowWhatTheyAreHanded() {
		// The screen is handed its topic id, name and type directly; the header shows the handed
		// name, and the list has 8 rows.
		ActivityAdvert topic = open(ActivityAdvert.class, new Intent().putExtra("topic_id", 4)
				.putExtra("topic_name", "社交影音").putExtra("topic_type", 251));
		LocalServer.idleUntil(() -> rows(topic) > 0);
		assertEquals(8, rows(topic));
		assertEquals("社交影音", ((TextView) topic.findViewById(R.id.header_title_tv)).getText().toString());

		// launch starts ActivityNewEventDetail from the topic screen; next picks that intent up,
		// and the web view must have loaded the given url.
		ActivityNewEventDetail.launch(topic, 0, "微博", "http://127.0.0.1:18765/u/1");
		ActivityNewEventDetail event = open(ActivityNewEventDetail.class, next());
		assertEquals("微博", ((TextView) event.findViewById(R.id.header_title_tv)).getText().toString());
		assertEquals("http://127.0.0.1:18765/u/1", shadowOf((WebView) event.findViewById(R.id.webview)).getLastLoadedUrl());

		ActivityListTyactivity all = open(ActivityListTyactivity.class, new Intent());
		LocalServer.idleUntil(() -> rows(all) > 0);
		// Position 1 opens the activity with tyactivityId 2, whose detail text is waited for
		// before it is compared.
		listView(all).performItemClick(null, 1, 0);
		Intent one = next();
		assertEquals(2, one.getIntExtra("tyactivityId", 0));
		ActivityTyactivityDetail detail = open(ActivityTyactivityDetail.class, one);
		TextView content = (TextView) detail.findViewById(R.id.tv_content);
		LocalServer.idleUntil(() -> content.length() > 0);
		assertEquals("连续签到送积分。", content.getText().toString());
	}
}
