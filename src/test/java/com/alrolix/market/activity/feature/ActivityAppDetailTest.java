/*
 * Drives the app detail screen end to end under Robolectric against LocalServer, reaching
 * ActivityAppDetail through each of its entries: ActivityAppDetail.launch from a list row,
 * pushLaunch from a push, or a VIEW link built on the scheme the manifest's intent filter
 * declares. The helpers chain together. openFromList builds a bare Asset and calls launch, start
 * turns the intent recorded on the application into a running activity, and loaded waits until the
 * asset's details have arrived. Each test then waits with LocalServer.idleUntil for asynchronous
 * answers before checking views, toasts, dialogs, the clipboard, the favourites provider or the
 * next started intent. Switching LocalServer between refuse and start exercises failures and
 * recovery, and install registers fake packages to reach the installed states.
 */
package com.alrolix.market.activity.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.account.AccountJobsTest;
import com.alrolix.market.activity.account.CommentDialog;
import com.alrolix.market.activity.comment.ActivityCommentsReply;
import com.alrolix.market.activity.comment.ActivityListReplay;
import com.alrolix.market.activity.share.ActivityAppShareChoiceDialog;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.account.AccountInfo;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.provider.CollectAppInfo;
import com.alrolix.market.test.LocalServer;
import com.alrolix.market.widget.DialogWarning;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail page's jobs, each from its real entry against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAppDetailTest {

	/**
	 * Used to read the intents started through it and to reach the package manager and the content
	 * resolver.
	 */
	private Application mApp;
	/** The screen a list, a link or a push starts the page from. */
	private Activity mCaller;

	/**
	 * Runs before every test, so each test begins with the server answering; tests that call
	 * refuse call start again before they need answers.
	 */
	@Before
	public void setUp() {
		LocalServer.start();
		mApp = RuntimeEnvironment.getApplication();
		// A plain Activity, set up by Robolectric, is the context handed to
		// ActivityAppDetail.launch.
		mCaller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Opens the page as a list row does: ActivityAppDetail.launch with the row's asset. */
	private ActivityAppDetail openFromList(int id, String pkg, boolean hasGiftBag) {
		Asset asset = new Asset();
		asset.id = id;
		asset.pkgName = pkg;
		asset.hasGiftBag = hasGiftBag;
		ActivityAppDetail.launch(mCaller, asset, "Featured", "");
		return loaded(start(ActivityAppDetail.class));
	}

	/**
	 * Takes the next intent recorded on the shadow application, so it must run after the call that
	 * started the activity and before anything else consumes that intent. The class-name check
	 * turns a wrong launch into a clear failure; with no intent at all, getComponent throws
	 * instead.
	 */
	private <T extends Activity> T start(Class<T> type) {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * A non-null mAsset alone is not enough to wait on, because the row asset built in
	 * openFromList never sets description; the wait holds until a described asset is in place.
	 */
	private static ActivityAppDetail loaded(ActivityAppDetail a) {
		LocalServer.idleUntil(() -> a.mAsset != null && a.mAsset.description != null);
		return a;
	}

	/**
	 * The cast accepts any TextView, including Button; an id absent from the layout makes
	 * findViewById return null and the call throw.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Registers only a package name and a versionCode. downloadButtonShowsInstallOpenOrUpdate uses
	 * different codes (17 and 1) to reach the 打开 and 更新 labels.
	 */
	private static void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void showsDetailsWithDescriptionAndPermissions() {
		ActivityAppDetail a = openFromList(1, "com.sample.bubblepop", false);
		assertEquals("泡泡消除  Bubble Pop", text(a, R.id.asset_info_title));
		assertEquals(5, ((LinearLayout) a.findViewById(R.id.comment_star)).getChildCount());
		assertEquals(3, ((GridView) a.findViewById(R.id.gallery)).getNumColumns());
		assertTrue(text(a, R.id.tv_description_update).startsWith("版本1.1.0"));
		View all = a.findViewById(R.id.description_container);
		// The full description starts hidden; clicking the tail shows it and switches the toggle
		// label to 收起.
		assertEquals(View.GONE, all.getVisibility());
		a.findViewById(R.id.layout_descriptionTail).performClick();
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals("收起", text(a, R.id.tv_more));
		LinearLayout permissions = (LinearLayout) a.findViewById(R.id.permissions_container);
		// Only the first permission child is checked: it is gone until permissions_lay is clicked.
		assertEquals(View.GONE, permissions.getChildAt(0).getVisibility());
		a.findViewById(R.id.permissions_lay).performClick();
		assertEquals(View.VISIBLE, permissions.getChildAt(0).getVisibility());
	}

	@Test
	public void unknownAppClosesWithToast() {
		// Built directly with only a package_name extra, bypassing launch, for a package the
		// server does not list. The page finishes itself, so the wait is on isFinishing and the
		// toast is checked afterwards.
		ActivityAppDetail a = Robolectric.buildActivity(ActivityAppDetail.class,
				new Intent(mApp, ActivityAppDetail.class).putExtra("package_name", "com.sample.none")).setup().get();
		LocalServer.idleUntil(a::isFinishing);
		assertTrue(ShadowToast.showedToast("该应用没有被游戏中心收录"));
	}

	@Test
	public void failedRequestShowsRetryAndRetryLoads() {
		// With the server refused, the first request fails and the retry layout appears. The
		// server is started again only after that, so the retry click is what loads the page.
		LocalServer.refuse();
		Intent push = new Intent().putExtra("package_name", "com.sample.fruitlink").putExtra("asset_title", "水果连连看");
		ActivityAppDetail.pushLaunch(mApp, push, true);
		ActivityAppDetail a = start(ActivityAppDetail.class);
		View retry = a.findViewById(R.id.retry_layout);
		LocalServer.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
		LocalServer.start();
		a.findViewById(R.id.retry_button).performClick();
		loaded(a);
		assertEquals("水果连连看  Fruit Link", text(a, R.id.asset_info_title));
		// 15938 downloads count in units of ten thousand
		assertEquals("1万次下载", text(a, R.id.tv_downloadCountValue));
	}

	@Test
	public void screenshotTapOpensViewerAtThatShot() {
		ActivityAppDetail a = openFromList(1, "com.sample.bubblepop", false);
		GridView gallery = (GridView) a.findViewById(R.id.gallery);
		// a finger tap on the second shot (200 dp each), through the window
		int[] at = new int[2];
		gallery.getLocationInWindow(at);
		float density = a.getResources().getDisplayMetrics().density;
		View window = a.getWindow().getDecorView();
		// Positions are in window pixels: the gallery's window offset plus 250 dp across, which
		// falls inside the second 200 dp cell spanning 200 to 400, and 100 dp down, each scaled by
		// density. A down and an up at one point, 10 ms apart, form a tap.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 250 * density, at[1] + 100 * density, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0] + 250 * density, at[1] + 100 * density, 0));
		// Advancing the main looper lets the click, posted after ACTION_UP, run so the viewer's
		// start is recorded before start reads it.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ActivityDetailScreenshot shots = start(ActivityDetailScreenshot.class);
		ViewPager pager = (ViewPager) shots.findViewById(R.id.viewPager);
		// The viewer opens on index 1, the tapped second shot, and can page to the last of three.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void giftBagAsksForLoginShowsAndCopiesTheCodeAndKeepsTheLoginWhenSoldOut() throws Exception {
		// hasGiftBag is true on the row asset, and the wait for a first table row precedes every
		// click.
		ActivityAppDetail a = openFromList(3, "com.sample.sudokudaily", true);
		TableLayout gifts = (TableLayout) a.findViewById(R.id.giftbag_tablelayout);
		LocalServer.idleUntil(() -> gifts.getChildCount() > 0);
		View row = gifts.getChildAt(0);
		assertTrue(((TextView) row.findViewById(R.id.giftbagnum)).getText().toString().startsWith("剩余"));
		// Before any login, a draw click shows DialogWarning rather than contacting the server.
		row.findViewById(R.id.btn_draw_giftbag).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogWarning);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		AccountInfo info = new AccountInfo();
		info.nickName = "tester";
		info.uid = "detail-test";
		// After this login, the same row-0 button gets past the warning to a real draw.
		Account.getInstance(a).login(info);
		gifts.getChildAt(0).findViewById(R.id.btn_draw_giftbag).performClick();
		LocalServer.idleUntil(() -> gifts.getChildAt(0).findViewById(R.id.giftbag_hasdraw_layout).getVisibility() == View.VISIBLE);
		TextView code = (TextView) gifts.getChildAt(0).findViewById(R.id.giftbag_giftcode_tv);
		// The drawn code begins with G, and the copy button must put exactly that text on the
		// clipboard.
		assertTrue(code.getText().toString().startsWith("G"));
		gifts.getChildAt(0).findViewById(R.id.giftbag_copy_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code.getText().toString(), clipboard.getText().toString());

		// others draw the last of the second gift: its row says so and stays drawable, still logged in
		for (int i = 0; AccountJobsTest.cs(new JSONObject().put("type", "app.list.getgift").put("giftid", 302).put("uid", "u" + i))
				.getInt("result") == 1; i++) {
		}
		// The empty loop above draws gift 302 for uids u0, u1, … directly through
		// AccountJobsTest.cs until result is no longer 1. The row-1 click then meets a sold-out
		// gift: it must toast 礼包已领完 while keeping the login and the enabled button.
		gifts.getChildAt(1).findViewById(R.id.btn_draw_giftbag).performClick();
		LocalServer.idleUntil(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Account.getInstance(a).isAccountLogin());
		assertTrue(gifts.getChildAt(1).findViewById(R.id.btn_draw_giftbag).isEnabled());

		// a draw that cannot reach the server leaves the row drawable
		LocalServer.refuse();
		// With the server refused, the draw ends in the no-network toast, and the button keeps
		// both its enabled state and its 领取 label.
		gifts.getChildAt(1).findViewById(R.id.btn_draw_giftbag).performClick();
		LocalServer.idleUntil(() -> "网络无连接，无法领取礼包".equals(ShadowToast.getTextOfLatestToast()));
		TextView draw = (TextView) gifts.getChildAt(1).findViewById(R.id.btn_draw_giftbag);
		assertTrue(draw.isEnabled());
		assertEquals("领取", draw.getText().toString());
	}

	@Test
	public void commentButtonOnInstalledAppSendsAComment() {
		// Version code 14 makes jigsawgarden count as installed, which is what separates this test
		// from commentButtonOnAppNotInstalledToasts.
		install("com.sample.jigsawgarden", 14);
		ActivityAppDetail a = openFromList(4, "com.sample.jigsawgarden", false);
		a.findViewById(R.id.tab_comment).performClick();
		Button button = (Button) a.findViewById(R.id.ty_btn_start_cancel);
		assertEquals("我要评论", button.getText().toString());
		button.performClick();
		// The cast fails if any dialog other than CommentDialog is the latest one shown.
		CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ty_inputcomment_content)).setText("拼图很棒");
		dialog.findViewById(R.id.ty_send_comment).performClick();
		LocalServer.idleUntil(() -> ShadowToast.showedToast("评论成功"));

		// A second page is opened from the list so the comment is read back from the server's
		// answer, not from the first page's state.
		ActivityAppDetail again = openFromList(4, "com.sample.jigsawgarden", false);
		ListView list = (ListView) again.findViewById(R.id.ty_comment_lists);
		LocalServer.idleUntil(() -> list.getCount() > 0); // newest first
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("拼图很棒", ((TextView) item.findViewById(R.id.ty_commentcontent)).getText().toString());
	}

	@Test
	public void commentButtonOnAppNotInstalledToasts() {
		ActivityAppDetail a = openFromList(2, "com.sample.fruitlink", false);
		a.findViewById(R.id.tab_comment).performClick();
		a.findViewById(R.id.ty_btn_start_cancel).performClick();
		assertEquals("安装后才能评论哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyFromCommentsTabIsListedWithItsComment() {
		ActivityAppDetail a = openFromList(1, "com.sample.bubblepop", false);
		ListView list = (ListView) a.findViewById(R.id.ty_comment_lists);
		LocalServer.idleUntil(() -> list.getCount() > 0);
		// getView builds row 0 outside the list's layout; its reply button still starts
		// ActivityCommentsReply, which start builds from the recorded intent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_reply).performClick();
		ActivityCommentsReply reply = start(ActivityCommentsReply.class);
		((EditText) reply.findViewById(R.id.reply_input_box)).setText("同意");
		reply.findViewById(R.id.reply_send_btn).performClick();
		// The reply screen finishes after the send, so finishing is the signal that the reply
		// reached the server.
		LocalServer.idleUntil(reply::isFinishing);

		ListView again = (ListView) openFromList(1, "com.sample.bubblepop", false).findViewById(R.id.ty_comment_lists);
		LocalServer.idleUntil(() -> again.getCount() > 0);
		LinearLayout replysShown = (LinearLayout) again.getAdapter().getView(0, null, again).findViewById(R.id.reply_container);
		// The last line under comment 0 ends with a full-width colon followed by the reply text.
		assertTrue(((TextView) replysShown.getChildAt(replysShown.getChildCount() - 1)).getText().toString().endsWith("：同意"));
		// A click on comment 0 with a null view opens its full reply list.
		again.performItemClick(null, 0, 0);
		ActivityListReplay replys = start(ActivityListReplay.class);
		ListView replyList = (ListView) replys.findViewById(R.id.replay_list_listview);
		LocalServer.idleUntil(() -> replyList.getCount() > 0); // newest first
		View item = replyList.getAdapter().getView(0, null, replyList);
		assertEquals("同意", ((TextView) item.findViewById(R.id.reply_list_item_commentcontant)).getText().toString());
	}

	@Test
	public void starTogglesFavourite() {
		ActivityAppDetail a = openFromList(2, "com.sample.fruitlink", false);
		// Each click toggles the favourite: the provider holds 1 row for the package after the
		// first click and 0 after the second.
		a.findViewById(R.id.ty_iv_collect).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favourites("com.sample.fruitlink"));
		a.findViewById(R.id.ty_iv_collect).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourites("com.sample.fruitlink"));
	}

	/**
	 * Counts CollectAppInfo rows whose package_name matches; try-with-resources closes the cursor
	 * even when an assertion fails later.
	 */
	private int favourites(String pkg) {
		try (Cursor c = mApp.getContentResolver().query(CollectAppInfo.CONTENT_URI, null, "package_name = ?",
				new String[] { pkg }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void shareRowsStartSmsAndMailAndAnswerForPlatforms() {
		ActivityAppDetail a = openFromList(2, "com.sample.fruitlink", false);
		// The share icon starts ActivityAppShareChoiceDialog. Its intent is kept and replayed
		// through share, so each check gets a fresh dialog.
		a.findViewById(R.id.id_ty_iv_share).performClick();
		Intent share = shadowOf(mApp).getNextStartedActivity();
		ListView rows = share(share).findViewById(android.R.id.list);
		assertEquals(5, rows.getCount());
		// The first click on position 4 turns five rows into six. A second click there starts an
		// smsto: intent whose body carries the title and apkUrl.
		rows.performItemClick(null, 4, 4);
		assertEquals(6, rows.getCount());
		rows.performItemClick(null, 4, 4);
		Intent sms = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").contains("水果连连看"));
		assertTrue(sms.getStringExtra("sms_body").contains(a.mAsset.apkUrl));

		ListView more = share(share).findViewById(android.R.id.list);
		// In a new dialog the same expansion is repeated first, after which position 5 starts a
		// mailto: intent.
		more.performItemClick(null, 4, 4);
		more.performItemClick(null, 5, 5);
		assertEquals(Uri.parse("mailto:"), shadowOf(mApp).getNextStartedActivity().getData());

		// Position 1 toasts that its platform app is not installed.
		share(share).<ListView>findViewById(android.R.id.list).performItemClick(null, 1, 1);
		assertEquals("对不起，您还没有安装微信", ShadowToast.getTextOfLatestToast());
		// With this package installed, position 2 gets past the not-installed check and ends in
		// the share-error toast.
		install("com.sina.weibo", 1);
		share(share).<ListView>findViewById(android.R.id.list).performItemClick(null, 2, 2);
		LocalServer.idleUntil(() -> ShadowToast.showedToast("分享错误，请稍后再试"));
	}

	/**
	 * Builds a new dialog from the same intent on each call, so every check starts from the
	 * five-row list.
	 */
	private Activity share(Intent intent) {
		return Robolectric.buildActivity(ActivityAppShareChoiceDialog.class, intent).setup().get();
	}

	@Test
	public void outsideLinksOpenTheRightAppAndBackGoesToMain() {
		ComponentName detail = new ComponentName(mApp, ActivityAppDetail.class);
		// The scheme comes from the first filter the manifest gives ActivityAppDetail, so the
		// links follow whatever that filter declares.
		String scheme = shadowOf(mApp.getPackageManager()).getIntentFiltersForActivity(detail).get(0).getDataScheme(0);
		ActivityAppDetail byId = Robolectric.buildActivity(ActivityAppDetail.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://appdetail?app_id=5"))).setup().get();
		// the comments tab and its button before the details have set the button's state
		byId.findViewById(R.id.tab_comment).performClick();
		byId.findViewById(R.id.ty_btn_start_cancel).performClick();
		// The early click must not crash the page, and the app_id=5 link must resolve to skyraider
		// once loaded.
		loaded(byId);
		assertEquals("com.sample.skyraider", byId.mAsset.pkgName);
		// skyraider is not installed here, so the label settles on 安装后评论.
		LocalServer.idleUntil(() -> "安装后评论".equals(text(byId, R.id.ty_btn_start_cancel)));
		// The details?packagename= form resolves the app by package instead of by app_id.
		ActivityAppDetail byPackage = loaded(Robolectric.buildActivity(ActivityAppDetail.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://details?packagename=com.sample.tankfront"))).setup().get());
		assertEquals("坦克前线  Tank Front", text(byPackage, R.id.asset_info_title));

		Intent push = new Intent().putExtra("package_name", "com.sample.ninjarun").putExtra("asset_title", "忍者快跑");
		ActivityAppDetail.pushLaunch(mApp, push, true);
		ActivityAppDetail pushed = loaded(start(ActivityAppDetail.class));
		// The back button on a pushed page finishes it and starts ActivityMainV2, matched by
		// class-name suffix.
		pushed.findViewById(R.id.header_left_btn).performClick();
		assertTrue(pushed.isFinishing());
		Intent main = shadowOf(mApp).getNextStartedActivity();
		assertTrue(main.getComponent().getClassName().endsWith("ActivityMainV2"));
	}

	@Test
	public void linksWithoutAnAppCloseThePage() {
		ComponentName detail = new ComponentName(mApp, ActivityAppDetail.class);
		String scheme = shadowOf(mApp.getPackageManager()).getIntentFiltersForActivity(detail).get(0).getDataScheme(0);
		// A details link with no query finishes during setup; its controller is destroyed before
		// the next page is built.
		ActivityController<ActivityAppDetail> noQuery = Robolectric.buildActivity(ActivityAppDetail.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://details"))).setup();
		assertTrue(noQuery.get().isFinishing());
		noQuery.destroy();
		// A query without packagename also finishes the page, with the failed-details toast.
		ActivityAppDetail noPackage = Robolectric.buildActivity(ActivityAppDetail.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://details?attr=1"))).setup().get();
		assertTrue(noPackage.isFinishing());
		assertEquals("获取应用详情失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadButtonShowsInstallOpenOrUpdate() {
		// tankfront is never installed, so it shows 安装. ninjarun at code 17 and spaceshooter at
		// code 1 differ only in version code, giving 打开 and 更新.
		assertEquals("安装", buttonFor(6, "com.sample.tankfront"));
		install("com.sample.ninjarun", 17);
		assertEquals("打开", buttonFor(7, "com.sample.ninjarun"));
		install("com.sample.spaceshooter", 1);
		assertEquals("更新", buttonFor(8, "com.sample.spaceshooter"));
	}

	/**
	 * The extra idle lets any label change queued after loading run before the label is read.
	 */
	private String buttonFor(int id, String pkg) {
		ActivityAppDetail a = openFromList(id, pkg, false);
		shadowOf(a.getMainLooper()).idle();
		return text(a, R.id.ty_btn_start_cancel);
	}
	@Test
	public void relativeFragmentShowsTwoStrategies() {
		ActivityAppDetail a = openFromList(1, "com.sample.bubblepop", false);
		// FragmentAppRelative is attached by hand over android.R.id.content with packageName in
		// its arguments.
		FragmentAppRelative relative = new FragmentAppRelative();
		Bundle args = new Bundle();
		args.putString("packageName", "com.sample.bubblepop");
		relative.setArguments(args);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, relative).commit();
		// executePendingTransactions commits synchronously, so getView is non-null for setAsset
		// and the lookups that follow.
		a.getSupportFragmentManager().executePendingTransactions();
		relative.setAsset(a.mAsset);
		View two = relative.getView().findViewById(R.id.strategyTwo);
		// The wait is on strategy two's title only; strategy one is read afterwards without its
		// own wait.
		LocalServer.idleUntil(() -> ((TextView) two.findViewById(R.id.strategy_title)).length() > 0);
		assertEquals("泡泡消除攻略2", ((TextView) two.findViewById(R.id.strategy_title)).getText().toString());
		TextView one = (TextView) relative.getView().findViewById(R.id.strategyOne).findViewById(R.id.strategy_title);
		assertEquals("泡泡消除攻略1", one.getText().toString());
	}
}
