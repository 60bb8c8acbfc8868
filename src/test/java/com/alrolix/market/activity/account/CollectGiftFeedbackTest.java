/*
 * Drives the market app's favourites page, gift-bag pages, feedback form and gift-address form
 * under Robolectric against an in-process local server, checking what each screen shows, starts,
 * copies or stores. Before each test the server is set up again and the static Account instance is
 * cleared, so no account object carries over between tests. Several tests edit the app list
 * returned by LocalServer.start().apps() in place before opening a page, and rely on the server
 * answering from that same list. Server work finishes in the background, so the tests wait with
 * LocalServer.idleUntil instead of asserting at once.
 */
package com.alrolix.market.activity.account;

import static com.alrolix.market.activity.account.AccountJobsTest.next;
import static com.alrolix.market.activity.account.AccountJobsTest.oneKeyLogin;
import static com.alrolix.market.activity.account.AccountJobsTest.start;
import static com.alrolix.market.activity.account.AccountJobsTest.text;
import static com.alrolix.market.activity.account.AccountJobsTest.toast;
import static com.alrolix.market.activity.account.AccountJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import com.alrolix.game.R;
import com.alrolix.market.activity.ActivityCollect;
import com.alrolix.market.activity.ActivityFankui;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.provider.CollectAppInfo;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.widget.DialogWarning;
import com.alrolix.market.activity.gift.FragementMyGiftbag;
import com.alrolix.market.activity.gift.MyGiftBagDetail;
import com.alrolix.market.model.GiftBagItemBean;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.model.account.AccountInfo;
import com.alrolix.market.test.LocalServer;
import com.alrolix.market.util.PreferenceUtil;

import server.MarketApi;
import server.MarketServer;

/** Issue 11: favourites, gift bags, feedback and the gift address against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CollectGiftFeedbackTest {
	/**
	 * The Robolectric application, fetched again in each setUp; its content resolver, package
	 * manager and system services are where favourites, installs, network state and the clipboard
	 * are set up or read.
	 */
	private Application app;

	@Before
	public void setUp() {
		LocalServer.refuse();
		LocalServer.start();
		// Nulls the private static singleton by reflection, so the next Account.getInstance call
		// cannot return an object left by an earlier test.
		ReflectionHelpers.setStaticField(Account.class, "accountInstance", null);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a new gift page on each call, taken through setup and visible so its lists lay out
	 * real rows; the "16" parent_type extra is passed the same way by every test here.
	 */
	static MyGiftBagDetail gifts() {
		return Robolectric.buildActivity(MyGiftBagDetail.class, new Intent().putExtra("parent_type", "16")).setup().visible().get();
	}

	/** Rows of a gift list, without its footer. */
	static int rows(ListView lv) {
		// A ListView with a footer counts the footer in its adapter, so a page of 15 gifts plus a
		// loading footer gives 16 - 1 = 15; a list with no adapter yet counts as 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** A favourite as the detail page's star keeps it (its "version" holds the APK's URL). */
	static void favour(Application app, JSONObject a) throws Exception {
		// Writes the row straight into the CollectAppInfo provider, with no detail page involved;
		// for pkgName "x" the version column gets MarketServer.url("/apk/x.apk").
		ContentValues v = new ContentValues();
		v.put("app_id", a.getInt("id"));
		v.put("app_name", a.getString("name"));
		v.put("package_name", a.getString("pkgName"));
		v.put("version", MarketServer.url("/apk/" + a.getString("pkgName") + ".apk"));
		app.getContentResolver().insert(CollectAppInfo.CONTENT_URI, v);
	}

	@Test
	public void favouritesAreListedOpenTheirDetailOrShowTheEmptyView() throws Exception {
		// Opened before any favourite exists, so the empty layout and its hint must show.
		ActivityCollect empty = start(ActivityCollect.class, null);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_lay).getVisibility());
		assertEquals(empty.getString(R.string.collect_list_empty), text(empty, R.id.tv_empty_hint));
		JSONArray apps = LocalServer.start().apps();
		favour(app, apps.getJSONObject(0));
		favour(app, apps.getJSONObject(1));
		ActivityCollect c = start(ActivityCollect.class, null);
		ListView lv = (ListView) c.findViewById(R.id.lv);
		// Two inserted favourites give exactly two rows, the first named after apps[0].
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(apps.getJSONObject(0).getString("name"), text(lv.getAdapter().getView(0, null, lv), R.id.app_name).getText());
		// A row click must start the app detail page; only the class name suffix of the started
		// component is checked.
		shadowOf(lv).performItemClick(0);
		assertTrue(shadowOf(c).getNextStartedActivity().getComponent().getClassName().endsWith("ActivityAppDetail"));
	}

	@Test
	public void installAllDownloadsThenPausesAndHidesWhenAllAreInstalled() throws Exception {
		JSONArray apps = LocalServer.start().apps();
		String[] pkgs = { apps.getJSONObject(0).getString("pkgName"), apps.getJSONObject(1).getString("pkgName") };
		favour(app, apps.getJSONObject(0));
		favour(app, apps.getJSONObject(1));
		// External storage is reported mounted before the page starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityCollect c = start(ActivityCollect.class, null);
		TextView all = (TextView) c.findViewById(R.id.install_all_btn);
		assertEquals(c.getString(R.string.install_all), all.getText());
		// on mobile data the Wi-Fi-only setting asks first
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		all.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogWarning);
		// Confirming the warning starts the downloads and turns the button's label to
		// inner_result.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_1).performClick();
		assertEquals(c.getString(R.string.inner_result), all.getText());
		// Waits until both packages have a download state; the second click then pauses them and
		// restores the install_all label.
		LocalServer.idleUntil(() -> PackageInfos.getPackageState(app, pkgs[0]) != null && PackageInfos.getPackageState(app, pkgs[1]) != null);
		all.performClick();
		assertEquals(c.getString(R.string.install_all), all.getText());

		// Registering both packages with the shadow package manager, version code 1, makes them
		// count as installed, so a freshly started page hides the button.
		for (String pkg : pkgs) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionCode = 1;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		assertEquals(View.GONE, start(ActivityCollect.class, null).findViewById(R.id.install_all_btn).getVisibility());
	}

	@Test
	public void giftBagsPageBy15ToTheTrueEndAndSendLoggedOutUsersToLogin() throws Exception {
		// 16 apps with gift bags: the second page holds only the last
		JSONArray apps = LocalServer.start().apps();
		// n starts at 6 and stops at 16, so ten apps without gifts each get one gift (id 900 plus
		// the app's index) and the list needs a second page.
		for (int i = 0, n = 6; n < 16; i++) {
			if (!apps.getJSONObject(i).has("gifts")) {
				apps.getJSONObject(i).put("gifts", new JSONArray().put(new JSONObject().put("id", 900 + i).put("desc", "礼包").put("num", 3)));
				n++;
			}
		}
		MyGiftBagDetail d = gifts();
		ListView all = (ListView) d.findViewById(R.id.all_giftbag_lv);
		LocalServer.idleUntil(() -> rows(all) == 15);
		// Selecting row 14 scrolls to the end of the first page, which loads the next one; 16 rows
		// and no footer afterwards show that the end was reached.
		all.setSelection(14);
		LocalServer.idleUntil(() -> rows(all) == 16);
		assertEquals(0, all.getFooterViewsCount());

		// Drawing while logged out must open the login page; so must the login button on the
		// my-gifts side, which shows the logged-out layout.
		all.getAdapter().getView(0, null, all).findViewById(R.id.btn_draw_giftbag).performClick();
		next(d, TYActivityLogin.class);
		assertEquals(View.VISIBLE, d.findViewById(R.id.unlogin_layout).getVisibility());
		d.findViewById(R.id.mygiftbag_no_login_btn).performClick();
		next(d, TYActivityLogin.class);

		// logged in, a gift the server does not stock: its message, and the row can be drawn again
		oneKeyLogin();
		ListView again = (ListView) gifts().findViewById(R.id.all_giftbag_lv);
		LocalServer.idleUntil(() -> rows(again) == 15);
		again.setSelection(3);
		// getChildAt counts visible children, so once row 3 is the first visible one, child 0 is
		// row 3.
		LocalServer.idleUntil(() -> again.getFirstVisiblePosition() == 3);
		again.getChildAt(0).findViewById(R.id.btn_draw_giftbag).performClick();
		waitToast("礼包不存在");
		// After the refusal the row's draw button is enabled again and the account is still logged
		// in.
		LocalServer.idleUntil(() -> again.getChildAt(0).findViewById(R.id.btn_draw_giftbag).isEnabled());
		assertTrue(Account.getInstance(app).isWhichLogin());
	}

	@Test
	public void drawnGiftShowsItsCodeAndMineListsItForCopying() throws Exception {
		// one app keeps its gifts: the list is shorter than the screen
		JSONArray apps = LocalServer.start().apps();
		// kept++ > 0 is false only for the first app that has gifts, so that app keeps them and
		// every later one loses them, leaving one row.
		for (int i = 0, kept = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).has("gifts") && kept++ > 0) {
				apps.getJSONObject(i).remove("gifts");
			}
		}
		oneKeyLogin();
		MyGiftBagDetail d = gifts();
		ListView all = (ListView) d.findViewById(R.id.all_giftbag_lv);
		LocalServer.idleUntil(() -> rows(all) > 0);
		all.getAdapter().getView(0, null, all).findViewById(R.id.btn_draw_giftbag).performClick();
		GiftBagItemBean first = (GiftBagItemBean) all.getAdapter().getItem(0);
		// Drawing is asynchronous; the code appears in the row's bean first, then in its rebuilt
		// view.
		LocalServer.idleUntil(() -> first.listdata.get(0).code != null);
		String code = first.listdata.get(0).code;
		assertEquals(code, text(all.getAdapter().getView(0, null, all), R.id.giftbag_giftcode_tv).getText().toString());

		// the detail page asks and draws by the account's tyid and token (its uid is empty): the same codes
		ActivityAppDetail.launch(d, first.mAsset, "", "");
		// The detail page is started from the intent that launch queued, and its gift table must
		// show the same two gifts: the first already drawn, the second drawn here.
		TableLayout table = (TableLayout) start(ActivityAppDetail.class, next(d, ActivityAppDetail.class)).findViewById(R.id.giftbag_tablelayout);
		LocalServer.idleUntil(() -> table.getChildCount() == 2);
		assertEquals(code, text(table.getChildAt(0), R.id.giftbag_giftcode_tv).getText().toString());
		table.getChildAt(1).findViewById(R.id.btn_draw_giftbag).performClick();
		LocalServer.idleUntil(() -> table.getChildAt(1).findViewById(R.id.giftbag_hasdraw_layout).getVisibility() == View.VISIBLE);

		MyGiftBagDetail again = gifts();
		ListView mine = (ListView) again.findViewById(R.id.my_giftbag_lv);
		ListView allAgain = (ListView) again.findViewById(R.id.all_giftbag_lv);
		// A fresh gift page must now list the one app in both tabs.
		LocalServer.idleUntil(() -> rows(mine) == 1 && rows(allAgain) == 1);
		// both lists, loaded on resume with their icons at hand, draw
		mine.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		allAgain.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// The second gift, drawn on the detail page, must appear with the same code in the
		// my-gifts bean.
		assertEquals(text(table.getChildAt(1), R.id.giftbag_giftcode_tv).getText().toString(),
				((GiftBagItemBean) mine.getAdapter().getItem(0)).listdata.get(1).code);
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.giftbag_copy_btn).performClick();
		// The copy button on the first row puts the first gift's code on the clipboard.
		assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// a token that the market login did not give is refused: the gift centre logs out
		PreferenceUtil.putString(app, "ty_token", "forged");
		MyGiftBagDetail forged = gifts();
		LocalServer.idleUntil(forged::isFinishing);
		assertFalse(Account.getInstance(app).isWhichLogin());
	}

	@Test
	public void myGiftsReloadOverTheEmptyViewPageBy15AndUpdateInPlace() throws Exception {
		oneKeyLogin();
		// The controller is kept so the page can be paused and resumed later without building a
		// new one.
		ActivityController<MyGiftBagDetail> c = Robolectric.buildActivity(MyGiftBagDetail.class, new Intent().putExtra("parent_type", "16")).setup().visible();
		c.get().findViewById(R.id.tab2).performClick();
		ListView mine = (ListView) c.get().findViewById(R.id.my_giftbag_lv);
		// The empty view is looked up under the list's parent, the one that belongs to the
		// my-gifts tab.
		View empty = ((View) mine.getParent()).findViewById(R.id.empty_lay);
		LocalServer.idleUntil(() -> empty.getVisibility() == View.VISIBLE);

		// 16 gifts drawn meanwhile: back on the page, the list shows over no empty view, to its last gift
		JSONArray apps = LocalServer.start().apps();
		Map<Integer, String> drawn = new HashMap<Integer, String>();
		// Each pass gives app i a gift if it has none (id 9000 + i) and then records its first
		// gift id as drawn with code "G" + i, until 16 gifts are recorded.
		for (int i = 0; drawn.size() < 16; i++) {
			if (!apps.getJSONObject(i).has("gifts")) {
				apps.getJSONObject(i).put("gifts", new JSONArray().put(new JSONObject().put("id", 9000 + i).put("desc", "礼包").put("num", 3)));
			}
			drawn.put(apps.getJSONObject(i).getJSONArray("gifts").getJSONObject(0).getInt("id"), "G" + i);
		}
		// Keyed by the logged-in account's TYID, so the server reports these gifts as that
		// account's drawn ones.
		MarketApi.sInstance.drawn.put(Account.getInstance(app).getTYID(), drawn);
		c.pause().resume();
		LocalServer.idleUntil(() -> rows(mine) == 15);
		assertEquals(View.GONE, empty.getVisibility());
		mine.setSelection(14);
		LocalServer.idleUntil(() -> rows(mine) == 16);
		assertEquals(0, mine.getFooterViewsCount());

		// update() empties the shown list and tells it so: a drag before the reload answers holds
		((FragementMyGiftbag) c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1")).update();
		long t = SystemClock.uptimeMillis();
		// Touches down at y 50, moves from 70 to 290 in steps of 20 and lifts at 300, a downward
		// drag on the emptied list before the reload answers; the list must still come back with
		// 15 rows.
		mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 70; y <= 300; y += 20) {
			mine.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		mine.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 100, 300, 0));
		LocalServer.idleUntil(() -> rows(mine) == 15);
	}

	@Test
	public void badAccountAnswerLogsOutAndCloses() {
		// An account holding only a nickname, logged in locally; the server's answer for it makes
		// the page finish with result code 11 and log the account out.
		AccountInfo info = new AccountInfo();
		info.nickName = "Ann";
		Account.getInstance(app).login(info);
		MyGiftBagDetail d = gifts();
		LocalServer.idleUntil(d::isFinishing);
		assertEquals(11, shadowOf(d).getResultCode());
		assertFalse(Account.getInstance(app).isAccountLogin());
	}

	@Test
	public void feedbackIsCheckedSentAndAnswered() {
		ActivityFankui f = start(ActivityFankui.class, null);
		EditText content = (EditText) f.findViewById(R.id.et_content);
		EditText email = (EditText) f.findViewById(R.id.et_email);
		// Each check is tried in turn: empty content, then an email with no domain, then no
		// network, each read from its toast.
		f.findViewById(R.id.tv_tijiao).performClick();
		assertEquals("请输入反馈内容", toast());
		content.setText("很好用");
		email.setText("ann@");
		f.findViewById(R.id.tv_tijiao).performClick();
		assertEquals("请正确输入邮箱地址", toast());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept and put back, so the later submissions reach the server.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		f.findViewById(R.id.tv_tijiao).performClick();
		assertEquals("网络无连接，请您检查后重试", toast());
		shadowOf(cm).setActiveNetworkInfo(network);

		email.setText("ann@example.com");
		// Content of only spaces ends in the submit-failure toast, which is waited for rather than
		// read at once.
		content.setText("  ");
		f.findViewById(R.id.tv_tijiao).performClick();
		waitToast("提交失败，请稍后再试");
		content.setText("很好用");
		f.findViewById(R.id.tv_tijiao).performClick();
		waitToast("反馈提交成功");
		assertTrue(f.isFinishing());
		// The server's first stored feedback entry must carry the submitted content.
		assertEquals("很好用", MarketApi.sInstance.feedback.optJSONObject(0).optString("content"));
	}

	@Test
	public void giftAddressOffersLoginThenChecksAndKeepsTheAddress() {
		Intent intent = new Intent().putExtra("asset_title", "铃声");
		TYActivityGiftAddress g = start(TYActivityGiftAddress.class, intent);
		assertEquals("铃声", text(g, R.id.header_title_tv));
		// Logged out, the page shows its login layout, whose button opens the login page.
		assertEquals(View.VISIBLE, g.findViewById(R.id.address_no_login_layout).getVisibility());
		g.findViewById(R.id.address_no_login_btn).performClick();
		next(g, TYActivityLogin.class);

		oneKeyLogin();
		g = start(TYActivityGiftAddress.class, intent);
		assertEquals(View.GONE, g.findViewById(R.id.address_no_login_layout).getVisibility());
		int[] ids = { R.id.address_username_et, R.id.address_phone_et, R.id.address_province_et, R.id.address_detail_et,
				R.id.address_postalcode_et };
		// The phone "1380000" has 7 digits and is rejected with address_phone_error; an 11-digit
		// number is then accepted and the page finishes.
		String[] values = { "Ann", "1380000", "北京", "长安街1号", "100000" };
		for (int i = 0; i < ids.length; i++) {
			((EditText) g.findViewById(ids[i])).setText(values[i]);
		}
		g.findViewById(R.id.address_commit_btn).performClick();
		assertEquals(g.getString(R.string.address_phone_error), toast());
		((EditText) g.findViewById(R.id.address_phone_et)).setText("13800000000");
		g.findViewById(R.id.address_commit_btn).performClick();
		assertTrue(g.isFinishing());
		// A new page opened with the same intent must show the phone number that was saved.
		assertEquals("13800000000", text(start(TYActivityGiftAddress.class, intent), R.id.address_phone_et));
	}
}
