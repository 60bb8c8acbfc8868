/*
 * Tests the category tab's grid, its retry area, a category's app list and the sub-category list,
 * all filled from the local server. It uses the open, next and rows helpers from
 * ActivityListAppTest to build activities, read the next started intent and count list rows.
 * Expected counts and titles, such as five grid cells and four rows in the first category, come
 * from the server's data. One test stops the server to reach the failure path and starts it again
 * before retrying.
 */
package com.alrolix.market.activity;

import static com.alrolix.market.activity.feature.ActivityListAppTest.next;
import static com.alrolix.market.activity.feature.ActivityListAppTest.open;
import static com.alrolix.market.activity.feature.ActivityListAppTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.account.TYActivityGiftAddress;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.activity.feature.ActivityListApp;
import com.alrolix.market.test.LocalServer;

/** Issue 5: the category grid, its retry area, a category's list and the sub-category list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTab3CategoryTest {

	@Before
	public void setUp() {
		// Each test needs the server running, because the grid's adapter is set only after the
		// category request returns.
		LocalServer.start();
	}

	@Test
	public void gridOpensACategoryListWithItsTitle() {
		ActivityTab3Category a = open(ActivityTab3Category.class, new Intent());
		GridView grid = (GridView) a.findViewById(R.id.ty_sub_category_listview_game);
		// getAdapter stays null until the category answer has been parsed, so its presence marks
		// the grid as loaded.
		LocalServer.idleUntil(() -> grid.getAdapter() != null);
		ListAdapter cells = grid.getAdapter();
		// The server's category data yields five cells: three ordinary ones and, at positions 3
		// and 4, the ring and e-book cells.
		assertEquals(5, cells.getCount());
		// a recycled cell gets back the dividers its earlier position dropped
		View right = cells.getView(1, null, grid);
		// Cell 1's view is passed back as convertView for position 2; right_line must be visible
		// again even if position 1 hid it.
		assertEquals(View.VISIBLE, cells.getView(2, right, grid).findViewById(R.id.right_line).getVisibility());

		cells.getView(0, null, grid).findViewById(R.id.category_asset_item).performClick();
		Intent intent = next();
		assertEquals("app.list.category.ty", intent.getStringExtra("list_type"));
		// Clicking cell 0 opens the category list type with parent_type "15", the first category's
		// value in the server data.
		assertEquals("15", intent.getStringExtra("parent_type"));
		ActivityListApp list = open(ActivityListApp.class, intent);
		LocalServer.idleUntil(() -> rows(list) > 0);
		assertEquals(4, rows(list));
		// The list's header shows the clicked category's name, and the left header button finishes
		// the list.
		assertEquals("休闲益智", ((TextView) list.findViewById(R.id.header_title_tv)).getText().toString());
		list.findViewById(R.id.header_left_btn).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void specialCategoriesOpenTheRingFormAndTheEbookDetail() {
		ActivityTab3Category a = open(ActivityTab3Category.class, new Intent());
		GridView grid = (GridView) a.findViewById(R.id.ty_sub_category_listview_game);
		LocalServer.idleUntil(() -> grid.getAdapter() != null);
		// Cell 3 does not open a list: it starts TYActivityGiftAddress with the ring title as
		// asset_title.
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.category_asset_item).performClick();
		Intent ring = next();
		assertEquals(TYActivityGiftAddress.class.getName(), ring.getComponent().getClassName());
		assertEquals(a.getString(R.string.ring), ring.getStringExtra("asset_title"));
		// Cell 4 opens the detail of one fixed e-book package instead of a list.
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.category_asset_item).performClick();
		Intent ebook = next();
		assertEquals(ActivityAppDetail.class.getName(), ebook.getComponent().getClassName());
		assertEquals("com.chineseall.tianyu.singlebook", ebook.getStringExtra("package_name"));
		ActivityAppDetail detail = open(ActivityAppDetail.class, ebook);
		TextView title = (TextView) detail.findViewById(R.id.asset_info_title);
		// The detail title arrives from the server as the Chinese name, two spaces, then the
		// English name.
		LocalServer.idleUntil(() -> "电子书  E-Book".contentEquals(title.getText()));
	}

	@Test
	public void offlineOrFailedGridShowsTheRetryArea() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored below, after the offline part of
		// the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityTab3Category a = open(ActivityTab3Category.class, new Intent());
		// With no network, the retry area is shown from the start, before any request is made.
		assertEquals(View.VISIBLE, a.findViewById(R.id.retry_layout).getVisibility());
		a.findViewById(R.id.retry_button).performClick();
		// Retrying while still offline only toasts retry_failed.
		assertEquals(a.getString(R.string.retry_failed), ShadowToast.getTextOfLatestToast());

		// online, but the request fails: the retry area, and a retry once the server answers fills the grid
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network restored but the server refusing, the request fails, and the retry area
		// appears only once that failure is handled.
		LocalServer.refuse();
		ActivityTab3Category failed = open(ActivityTab3Category.class, new Intent());
		View retry = failed.findViewById(R.id.retry_layout);
		LocalServer.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
		// Once the failure shows, the loading indicator must be hidden so it does not sit over the
		// retry area.
		assertEquals(View.GONE, failed.findViewById(R.id.category_http_loading).getVisibility());
		// The server is started before the retry click, so that retry is answered and fills the
		// grid.
		LocalServer.start();
		failed.findViewById(R.id.retry_button).performClick();
		// The retry area hides once the grid is filled, and the second load gives the same five
		// cells.
		LocalServer.idleUntil(() -> retry.getVisibility() == View.GONE);
		assertEquals(5, ((GridView) failed.findViewById(R.id.ty_sub_category_listview_game)).getAdapter().getCount());
	}

	@Test
	public void subCategoriesListTheGroupAndOpenOne() {
		// Two groups are given; index 1 selects "应用", whose list has two entries with ids 11 and
		// 12, while the empty first group is skipped.
		String json = "{\"groups\":[{\"name\":\"游戏\",\"list\":[]},{\"name\":\"应用\",\"list\":["
				+ "{\"id\":11,\"name\":\"系统工具\",\"iconUrl\":\"\",\"type\":1},{\"id\":12,\"name\":\"社交通讯\",\"iconUrl\":\"\",\"type\":1}]}]}";
		ActivitySubCategory a = open(ActivitySubCategory.class, new Intent().putExtra("json", json)
				.putExtra("title", "应用").putExtra("index", 1));
		ListView list = (ListView) a.findViewById(R.id.ty_sub_category_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("应用", ((TextView) a.findViewById(R.id.header_title_tv)).getText().toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.category_asset_item).performClick();
		Intent intent = next();
		assertEquals("app.list.category.ty", intent.getStringExtra("list_type"));
		// Clicking row 0 opens the category list for that entry's id, 11, rather than for its
		// position.
		assertEquals(11, intent.getIntExtra("ty_category_id", 0));

		// Without the json, title and index extras, the screen toasts the parameter error and
		// finishes at once.
		ActivitySubCategory empty = open(ActivitySubCategory.class, new Intent());
		assertEquals("参数不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
	}
}
