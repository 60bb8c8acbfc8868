/*
 * Tests the search tab, whose pages (hot words, results and web search) are embedded activities
 * looked up by id in its LocalActivityManager. Searches come in two ways. Typing and tapping the
 * search button uses the main search, while a "broadcast_search_request" broadcast carries a
 * keyword and a search type. The static ActivityTab4Search.sSearchTab shows which page is active:
 * 0 for hot words, 1 for results and 2 for the web page. Row counts and suggestions come from the
 * local server, so checks wait through LocalServer.idleUntil.
 */
package com.alrolix.market.activity;

import static com.alrolix.market.activity.feature.ActivityListAppTest.next;
import static com.alrolix.market.activity.feature.ActivityListAppTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.feature.ActivityListApp;
import com.alrolix.market.activity.feature.ActivityQiuQiu;
import com.alrolix.market.test.LocalServer;

/** Issue 6: the search screen, its hot words, each search type and the web search page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTab4SearchTest {
	/**
	 * The search screen, opened again before each test so that every test starts on a fresh one.
	 */
	private ActivityTab4Search mSearch;

	@Before
	public void setUp() {
		LocalServer.start();
		mSearch = open(ActivityTab4Search.class, new Intent());
	}

	/** A page of the search screen. Robolectric's getParent() answers null for an embedded activity: set it. */
	private Activity page(String id) {
		// Pages are created by the search screen, so a page id is valid only after setUp has
		// opened it.
		Activity page = mSearch.getLocalActivityManager().getActivity(id);
		shadowOf(page).setParent(mSearch);
		return page;
	}

	private ListView results() {
		return (ListView) page("search_result").findViewById(android.R.id.list);
	}

	/**
	 * Counts result rows without footers, such as a paging footer. A missing adapter or a hidden
	 * list counts as zero, so an empty-result state reads as 0 rows.
	 */
	private int rows() {
		ListView l = results();
		return l.getAdapter() == null || l.getVisibility() != View.VISIBLE ? 0
				: l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	private void search(String keyword) {
		((EditText) mSearch.findViewById(R.id.search_text)).setText(keyword);
		mSearch.findViewById(R.id.do_search).performClick();
	}

	private void broadcast(String keyword, int type) {
		// The broadcast path lets a test pick a search_type that the typed search does not choose.
		mSearch.sendBroadcast(new Intent("broadcast_search_request").putExtra("keyword", keyword).putExtra("search_type", type));
	}

	@Test
	public void hotWordsAndHintThenAHotWordShowsItsGames() {
		Activity hot = page("search_hot");
		TextView first = (TextView) hot.findViewById(R.id.search_tv_00);
		EditText box = (EditText) mSearch.findViewById(R.id.search_text);
		// The hot words and the hint come from separate answers, so the wait covers both before
		// either is checked.
		LocalServer.idleUntil(() -> first.length() > 0 && box.getHint() != null);
		assertEquals("泡泡", first.getText().toString());
		assertEquals("扫描", ((TextView) hot.findViewById(R.id.search_tv_33)).getText().toString());
		// The hint is one of two fixed strings; either one is accepted.
		assertTrue(Arrays.asList("搜索游戏", "搜索应用").contains(box.getHint().toString()));

		first.performClick();
		LocalServer.idleUntil(() -> rows() > 0);
		// A hot word switches the screen to the results page, index 1, and copies the word into
		// the search box.
		assertEquals(1, ActivityTab4Search.sSearchTab);
		assertEquals(1, rows());
		assertEquals("泡泡", box.getText().toString());
		// Clicking row 0 with a null view opens the detail of that result's package.
		results().performItemClick(null, 0, 0);
		assertEquals("com.sample.bubblepop", next().getStringExtra("package_name"));
	}

	@Test
	public void typedKeywordPagesBy20AndNoMatchShowsTheSuggestion() {
		// a search typed while the last one is still on its way shows its own apps
		search("com.sample");
		// The second search is issued before the first one's answer arrives; only its single match
		// may be shown.
		search("泡泡");
		LocalServer.idleUntil(() -> rows() > 0);
		assertEquals(1, rows());
		// the list's own first load, 150 ms after it opened, is past before the next search
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

		// "com.sample" matches more than 20 apps. The first page holds 20, and selecting row 19,
		// the last one, loads the next page, for 24 in all.
		search("com.sample");
		LocalServer.idleUntil(() -> rows() == 20);
		ListView list = results();
		list.setSelection(19);
		LocalServer.idleUntil(() -> rows() == 24);

		// A keyword with no match hides the list and shows the search_list_empty suggestion
		// instead.
		search("no such app");
		View empty = page("search_result").findViewById(R.id.search_list_empty);
		LocalServer.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void otherSearchTypesReachTheirRequests() {
		// The results page is made active first, so that the broadcast searches land on it.
		mSearch.switchActivity(1);
		// type 2 pages by page number over a GET URL: the space reaches the server intact
		broadcast("bubble pop", 2);
		LocalServer.idleUntil(() -> rows() == 1);
		// type 4 answers are not parsed: the list stays empty
		broadcast("bubble", 4);
		View empty = page("search_result").findViewById(R.id.search_list_empty);
		LocalServer.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void webSearchFollowsDownloadLinksAndGoesBack() {
		search("泡泡 & 射击");
		mSearch.switchActivity(2);
		ActivityQiuQiu web = (ActivityQiuQiu) page("search_web");
		WebView view = (WebView) web.findViewById(R.id.mm_zone);
		// The web page receives the keyword percent-encoded in its word parameter, with the space
		// as %20 and the ampersand as %26.
		assertEquals(web.getString(R.string.HOST_QIUQIU_URI) + "?word=%E6%B3%A1%E6%B3%A1%20%26%20%E5%B0%84%E5%87%BB",
				shadowOf(view).getLastLoadedUrl());

		// an APK link before any download page names no app
		String apk = "http://127.0.0.1:18765/apk/com.sample.bubblepop.apk?res.qiuqiu.so/s/apk/";
		// The WebViewClient is called directly, as a tap on a link would; idling then runs the
		// posted toast.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, apk);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("包信息有错！", ShadowToast.getTextOfLatestToast());

		String page = "http://127.0.0.1:18765/wap/download/1/com.sample.bubblepop/%E6%B3%A1%E6%B3%A1%E6%B6%88%E9%99%A4/1123457";
		// A download page URL is loaded in the view, and it names the package that the later APK
		// link is tied to.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, apk);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("开始下载！", ShadowToast.getTextOfLatestToast());

		// back goes back a page, then to the hot words
		shadowOf(view).setCanGoBack(true);
		// With history present, back stays on page 2 and calls goBack once.
		mSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(2, ActivityTab4Search.sSearchTab);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		shadowOf(view).setCanGoBack(false);
		// Without history, back returns to the hot-words page, index 0.
		mSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, ActivityTab4Search.sSearchTab);
	}
}
