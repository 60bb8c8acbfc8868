/*
 * Exercises the account screens against the local server: one-key login, form login, registration,
 * the account centre, personal info, passwords, bound third-party accounts and messages. Static
 * helpers start activities, read the next started intent, fill compound input fields and wait for
 * toasts. Some are package-visible and cs is public, so other tests can reuse them. cs also sends
 * raw requests to prepare server state, such as a password or a bound openId, that a screen then
 * acts on. Many steps wait with LocalServer.idleUntil, because logins and requests finish
 * asynchronously.
 */
package com.alrolix.market.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.ActivityCollect;
import com.alrolix.market.activity.ActivityFankui;
import com.alrolix.market.activity.ActivityMainV2;
import com.alrolix.market.activity.account.newlogin.ActinvityAcoutBound;
import com.alrolix.market.activity.account.newlogin.ActivityChangePWD;
import com.alrolix.market.activity.account.newlogin.ActivityGaidePersonInfo;
import com.alrolix.market.activity.account.newlogin.ActivityOneKeyRegister;
import com.alrolix.market.activity.account.newlogin.ActivitySetPsw;
import com.alrolix.market.activity.account.newlogin.ActivityUnwrap;
import com.alrolix.market.activity.account.newlogin.InputTextView;
import com.alrolix.market.activity.account.newlogin.InputTextViewAcc;
import com.alrolix.market.activity.account.newlogin.InputTextViewYC;
import com.alrolix.market.activity.account.newlogin.UserHaveAccount;
import com.alrolix.market.activity.gift.MyGiftBagDetail;
import com.alrolix.market.iu.util.MD5Util;
import com.alrolix.market.json.JsonParams;
import com.alrolix.market.iu.util.MessageUtil;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.model.account.AccountInfo;
import com.alrolix.market.test.LocalServer;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.ZProgressHUD;

import server.AccountApi;
import server.MarketServer;

/** Issue 10: the account jobs from their entries against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The application context, reset in setUp and used for preferences, the content resolver and
	 * Account.
	 */
	private Application app;

	@Before
	public void setUp() {
		// a fresh server keeps no accounts; Account keeps the first context it is given
		LocalServer.refuse();
		LocalServer.start();
		// Clearing the singleton means each test builds Account anew from this test's application,
		// so one test's login cannot carry over into the next.
		ReflectionHelpers.setStaticField(Account.class, "accountInstance", null);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * A null intent is allowed and gives the activity a default one.
	 */
	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * The class check comes first, so a wrong screen fails clearly; the intent is returned so it
	 * can be passed straight to start.
	 */
	static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * The id names a compound input view; its EditText is the etInput child inside it.
	 */
	static void input(View parent, int id, String text) {
		((EditText) parent.findViewById(id).findViewById(R.id.etInput)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls until the latest toast matches; toast() idles the main looper on each poll, so toasts
	 * posted later are seen.
	 */
	static void waitToast(String text) {
		LocalServer.idleUntil(() -> text.equals(toast()));
	}

	/** The latest toast: GlobalUtil posts them to the main looper. */
	static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** One request to the account server, as the app sends it. */
	public static JSONObject cs(JSONObject param) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(MarketServer.url("/cs")).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("param=" + URLEncoder.encode(param.toString(), "UTF-8")).getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/**
	 * The empty default means a missing token reads as "", not null.
	 */
	static String token() {
		return PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "TOKEN", "");
	}

	/** One-key login from the login screen, as a new device does. */
	static String oneKeyLogin() {
		// Submitting without input makes the one-key login; once the screen finishes, the
		// registered name is read from the name_onekey_get preference.
		TYActivityLogin login = start(TYActivityLogin.class, null);
		login.findViewById(R.id.btn_submit).performClick();
		LocalServer.idleUntil(login::isFinishing);
		return PreferenceUtil.getString(login, "name_onekey_get", "");
	}

	@Test
	public void oneKeyLoginRegistersThenOffersTheDeviceAccounts() {
		String name = oneKeyLogin();
		Account account = Account.getInstance(app);
		assertTrue(account.isWhichLogin());
		assertEquals("onekey", account.getAccountType());
		assertFalse(account.getTYToken().isEmpty());
		// The token exists, but no log line may contain it.
		assertNotLogged(account.getTYToken());
		assertEquals(name, text(start(TYActivityAccountCenter.class, null), R.id.id_name_title_tv));

		// A second one-key login on the same device offers the accounts already registered,
		// through ActivityOneKeyRegister, with the first one's name first.
		TYActivityLogin again = start(TYActivityLogin.class, null);
		again.findViewById(R.id.btn_submit).performClick();
		LocalServer.idleUntil(again::isFinishing);
		@SuppressWarnings("unchecked")
		ArrayList<UserHaveAccount> list = (ArrayList<UserHaveAccount>) next(again, ActivityOneKeyRegister.class)
				.getSerializableExtra("userList");
		assertEquals(name, list.get(0).getName());
	}

	@Test
	public void oneKeyRegisterPicksAnAccountLogsInWithItsPasswordOrRegistersQuickly() throws Exception {
		String name = oneKeyLogin();
		// The one-key account has no password, so oldpwd is empty; newpwd is the MD5 of "secret1",
		// which the form login below uses.
		cs(new JSONObject().put("type", "changepwd").put("token", token()).put("oldpwd", "").put("newpwd", MD5Util.getMD5("secret1")));
		ArrayList<UserHaveAccount> list = new ArrayList<UserHaveAccount>();
		list.add(new UserHaveAccount(1, name));
		list.add(new UserHaveAccount(2, "other"));
		ActivityOneKeyRegister a = start(ActivityOneKeyRegister.class, new Intent().putExtra("userList", list));
		View account = a.findViewById(R.id.inputAccount);
		// The field starts on "other", not on the first entry in the list.
		assertEquals("other", ((EditText) account.findViewById(R.id.etInput)).getText().toString());
		// the drop-down lists the device accounts; a tap fills the field
		account.findViewById(R.id.ckName).performClick();
		ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		// Tapping row 0 of the popup fills the field with that row's name.
		options.getAdapter().getView(0, null, options).findViewById(R.id.item_text).performClick();
		assertEquals(name, ((EditText) account.findViewById(R.id.etInput)).getText().toString());

		input(a.getWindow().getDecorView(), R.id.inputPassword, "wrong12");
		a.findViewById(R.id.btn_submit).performClick();
		// A wrong password reaches the server and comes back as a toast.
		waitToast("账号或密码错误");
		input(a.getWindow().getDecorView(), R.id.inputPassword, "secret1");
		a.findViewById(R.id.btn_submit).performClick();
		LocalServer.idleUntil(a::isFinishing);
		// A login with a password gives the type "accounthavepwd", where a one-key login gives
		// "onekey".
		assertEquals("accounthavepwd", Account.getInstance(app).getAccountType());

		ActivityOneKeyRegister quick = start(ActivityOneKeyRegister.class, new Intent().putExtra("userList", list));
		// Quick registration makes a new one-key account, so name_onekey_get changes to a
		// different name.
		quick.findViewById(R.id.quick_res).performClick();
		LocalServer.idleUntil(quick::isFinishing);
		assertEquals("onekey", Account.getInstance(app).getAccountType());
		assertFalse(name.equals(PreferenceUtil.getString(app, "name_onekey_get", "")));
	}

	@Test
	public void thirdPartySignInEndsInTheFailurePath() {
		TYActivityLogin a = start(TYActivityLogin.class, null);
		// QQ and Weibo each show a ZProgressHUD that is closed after one idle, the failure path;
		// WeChat instead toasts that it is not installed.
		for (int id : new int[] { R.id.qq_login, R.id.weibo_login }) {
			a.findViewById(id).performClick();
			Dialog hud = ShadowDialog.getLatestDialog();
			assertTrue(hud instanceof ZProgressHUD && hud.isShowing());
			idle();
			assertFalse(hud.isShowing());
		}
		a.findViewById(R.id.weixin_login).performClick();
		assertEquals("对不起，您还没有安装微信", toast());
		assertFalse(Account.getInstance(app).isAccountLogin());
	}

	@Test
	public void loginFormChecksItsFieldsAndRemembersTheName() {
		TYActivityLogin a = start(TYActivityLogin.class, null);
		// An empty form fails the name check first, and only a name with an empty password reaches
		// the password check.
		a.findViewById(R.id.loginButton).performClick();
		assertEquals(a.getString(R.string.account_login_username_formal_error), toast());
		formLogin(a, "bob", "");
		assertEquals(a.getString(R.string.account_login_psw_formal_error), toast());
		// "bob" passes both checks but is unknown to the server. Even so, the name is kept in
		// yyh_account_cache and filled in on the next login screen.
		formLogin(a, "bob", "secret1");
		waitToast("账号不存在");
		assertFalse(Account.getInstance(app).isWhichLogin());
		assertEquals("bob", PreferenceUtil.getString(app, "yyh_account_cache", ""));
		assertEquals("bob", ((EditText) start(TYActivityLogin.class, null).findViewById(R.id.widget_username_edit_text)).getText()
				.toString());
	}

	/**
	 * The password box is a compound view; widget_password_edit_text is the EditText inside it.
	 */
	static void formLogin(TYActivityLogin a, String name, String password) {
		((EditText) a.findViewById(R.id.widget_username_edit_text)).setText(name);
		((EditText) a.findViewById(R.id.passwordEditText).findViewById(R.id.widget_password_edit_text)).setText(password);
		a.findViewById(R.id.loginButton).performClick();
	}

	/** A right password on the login form logs in; the account centre shows the name. */
	static void formLogsIn(String name, String password) {
		TYActivityLogin a = start(TYActivityLogin.class, null);
		formLogin(a, name, password);
		LocalServer.idleUntil(a::isFinishing);
		assertTrue(Account.getInstance(a).isWhichLogin());
		assertEquals(name, text(start(TYActivityAccountCenter.class, null), R.id.id_name_title_tv));
	}

	@Test
	public void registerLinkRegistersAnAccountThatTheLoginFormLogsIn() {
		TYActivityLogin login = start(TYActivityLogin.class, null);
		login.findViewById(R.id.regist_new_account).performClick();
		// The register screen is opened for a result, so the login screen is still there to be
		// used again afterwards.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		ActivityRegister r = start(ActivityRegister.class, intent);
		((EditText) r.findViewById(R.id.usernameEditText)).setText("ann@example.com");
		// The captcha request must succeed before registering; the test waits for its toast.
		r.findViewById(R.id.get_captcha_button).performClick();
		waitToast("验证码已发送");
		((EditText) r.findViewById(R.id.regist_password_edittext)).setText("secret1");
		((EditText) r.findViewById(R.id.captcha_input_edittext)).setText("000000");
		r.findViewById(R.id.register_button).performClick();
		LocalServer.idleUntil(() -> "验证码错误".equals(text(r, R.id.regist_error_textview)));
		((EditText) r.findViewById(R.id.captcha_input_edittext)).setText(AccountApi.captcha("ann@example.com"));
		r.findViewById(R.id.register_button).performClick();
		LocalServer.idleUntil(r::isFinishing);
		// The login screen from before is reused, first with a wrong password, then formLogsIn
		// opens a new one with the right one.
		formLogin(login, "ann@example.com", "wrong12");
		waitToast("账号或密码错误");
		assertFalse(Account.getInstance(app).isWhichLogin());
		formLogsIn("ann@example.com", "secret1");
	}

	@Test
	public void accountCentreLeadsToLoginShowsTheAccountAndOpensItsEntries() {
		TYActivityAccountCenter centre = start(TYActivityAccountCenter.class, null);
		// While no one is logged in, the centre shows only the login button, which opens
		// TYActivityLogin.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.id_unlogin__btn).getVisibility());
		centre.findViewById(R.id.id_unlogin__btn).performClick();
		next(centre, TYActivityLogin.class);

		// One unseen message is stored before login, so the badge reads "1".
		app.getContentResolver().insert(MessageUtil.CONTENT_URI, message(7, "hello"));
		AccountInfo info = new AccountInfo();
		info.nickName = "Ann";
		info.uid = "u1";
		info.ticket = "ticket-u1";
		// The login is made locally from an AccountInfo, with no request; the ticket then must not
		// show in any log.
		Account.getInstance(app).login(info);
		assertNotLogged("ticket-u1");
		centre = start(TYActivityAccountCenter.class, null);
		assertEquals("Ann", text(centre, R.id.id_name_title_tv));
		assertEquals("1", text(centre.findViewById(R.id.layout_message), R.id.id_wanning_badge_count_view).getText().toString());
		TYActivityAccountCenter shown = centre;
		// id_tyactivity becomes visible only after a server answer, so the entry checks wait for
		// it.
		LocalServer.idleUntil(() -> shown.findViewById(R.id.id_tyactivity).getVisibility() == View.VISIBLE);
		// targets and rows are read in pairs by index: each row must open the class at the same
		// position.
		Class<?>[] targets = { ActivityMessage.class, MyGiftBagDetail.class, ActivityCollect.class, ActivityFankui.class };
		int[] rows = { R.id.layout_message, R.id.layout_giftbag, R.id.layout_collect, R.id.layout_fankui };
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			next(centre, targets[i]);
		}
		// Logging out clears the ticket to "" and brings the login button back on the same centre.
		centre.findViewById(R.id.btn_logout).performClick();
		idle();
		assertFalse(Account.getInstance(app).isAccountLogin());
		assertEquals("", Account.getInstance(app).getTicket());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.id_unlogin__btn).getVisibility());
	}

	/** Nothing logged holds the ticket or token. */
	static void assertNotLogged(String secret) {
		// Every item Robolectric captured is checked; a failure reports the log message that
		// matched.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(secret));
		}
	}

	/**
	 * An overload of text that returns the TextView itself, for lookups under a view rather than
	 * an activity.
	 */
	static TextView text(View parent, int id) {
		return (TextView) parent.findViewById(id);
	}

	/**
	 * An unseen type-1 message; details is the title followed by "!".
	 */
	static ContentValues message(int id, String title) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("title", title);
		v.put("type", 1);
		v.put("details", title + "!");
		v.put("seen", 0);
		return v;
	}

	@Test
	public void inputBoxesAreBuiltInCodeToo() {
		// Each box is built from code with only a context, and its text is set and read back
		// directly.
		InputTextView password = new InputTextView(app);
		InputTextViewAcc account = new InputTextViewAcc(app);
		InputTextViewYC code = new InputTextViewYC(app);
		password.setText("abc123");
		account.setText("ann");
		code.setText("0000");
		assertEquals("abc123 ann 0000", password.getText() + " " + account.getText() + " " + code.getText());
	}

	@Test
	public void personalInfoShowsTheProfileUploadsAHeadImageAndChangesSex() throws Exception {
		String name = oneKeyLogin();
		ActivityGaidePersonInfo p = start(ActivityGaidePersonInfo.class, new Intent().putExtra("AccountCenterName", name));
		// "保密" in tv_sex marks the profile answer as arrived.
		LocalServer.idleUntil(() -> "保密".equals(text(p, R.id.tv_sex)));
		assertEquals(name, text(p, R.id.tv_name));
		for (int id : new int[] { R.id.iv_photo, R.id.tv_name }) {
			Rect shown = new Rect();
			// The global visible width equals the view's width, so the photo and the name are not
			// clipped horizontally.
			assertTrue(p.findViewById(id).getGlobalVisibleRect(shown) && shown.width() == p.findViewById(id).getWidth());
		}

		p.findViewById(R.id.tr_photo).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Item 1 picks an image with ACTION_GET_CONTENT. The picked Uri goes to a crop request,
		// and the crop's bitmap is uploaded.
		shadowOf(items).performItemClick(1);
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/1")));
		Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Uri.parse("content://media/picked/1"), crop.getData());
		Bitmap head = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		// After the upload, PHOTO holds a URL, and fetching it must return data.
		LocalServer.idleUntil(() -> !PreferenceUtil.getString(app, "PHOTO", "").isEmpty());
		try (InputStream in = new URL(PreferenceUtil.getString(app, "PHOTO", "")).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}

		p.findViewById(R.id.tr_sex).performClick();
		// item_two sets the sex; the server's info is polled until it reads "女". Checked
		// exceptions are wrapped, because the lambda cannot throw them.
		ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
		LocalServer.idleUntil(() -> {
			try {
				return "女".equals(cs(new JSONObject().put("type", "info").put("token", token())).getString("sex"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void passwordIsSetThenChangedAndLogoutAsksForIt() throws Exception {
		String name = oneKeyLogin();
		TYActivityAccountCenter centre = start(TYActivityAccountCenter.class, null);
		ActivityGaidePersonInfo p = start(ActivityGaidePersonInfo.class, new Intent().putExtra("AccountCenterName", name));
		// The one-key account has no password, so tr_psd opens ActivitySetPsw; after that, it
		// opens ActivityChangePWD.
		p.findViewById(R.id.tr_psd).performClick();
		ActivitySetPsw set = start(ActivitySetPsw.class, next(p, ActivitySetPsw.class));
		View root = set.getWindow().getDecorView();
		input(root, R.id.inOnePassword, "abc123");
		// Different entries are rejected with a toast before any request.
		input(root, R.id.inTwoPassword, "abc124");
		set.findViewById(R.id.btn_submit).performClick();
		assertEquals(set.getString(R.string.reset_pwd_error_not_same), toast());
		input(root, R.id.inTwoPassword, "abc123");
		set.findViewById(R.id.btn_submit).performClick();
		LocalServer.idleUntil(set::isFinishing);
		assertEquals("accounthavepwd", Account.getInstance(app).getAccountType());

		p.findViewById(R.id.tr_psd).performClick();
		ActivityChangePWD change = start(ActivityChangePWD.class, next(p, ActivityChangePWD.class));
		root = change.getWindow().getDecorView();
		// "abc12" is rejected on the screen with reset_pwd_error_old, while "wrong12" reaches the
		// server and gets "原密码错误".
		input(root, R.id.inOnePassword, "abc12");
		change.findViewById(R.id.btn_submit).performClick();
		assertEquals(change.getString(R.string.reset_pwd_error_old), toast());
		input(root, R.id.inOnePassword, "wrong12");
		input(root, R.id.inTwoPassword, "new123");
		input(root, R.id.inThreePassword, "new123");
		change.findViewById(R.id.btn_submit).performClick();
		waitToast("原密码错误");
		input(root, R.id.inOnePassword, "abc123");
		change.findViewById(R.id.btn_submit).performClick();
		LocalServer.idleUntil(change::isFinishing);

		// Logout asks for the password in a dialog. The old password abc123 is refused; new123
		// logs out.
		p.findViewById(R.id.btn_logout).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_area)).setText("abc123");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_queding).performClick();
		waitToast("密码错误");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_area)).setText("new123");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_queding).performClick();
		LocalServer.idleUntil(p::isFinishing);
		idle();
		assertFalse(Account.getInstance(app).isWhichLogin());
		// The centre opened before the logout changes to the logged-out state once the main looper
		// has run.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.id_unlogin__btn).getVisibility());
		formLogsIn(name, "new123");
	}

	@Test
	public void boundAccountsOpenTheUnbindingOfEachOpenId() throws Exception {
		String name = oneKeyLogin();
		// An openId of type 1 is bound on the server directly, so that unbinding it can succeed.
		cs(new JSONObject().put("type", "bindopenid").put("token", token()).put("openId", "qq-1").put("openIdType", 1));
		ActivityGaidePersonInfo p = start(ActivityGaidePersonInfo.class, new Intent().putExtra("AccountCenterName", name));
		p.findViewById(R.id.tr_wape).performClick();
		ActinvityAcoutBound bound = start(ActinvityAcoutBound.class, next(p, ActinvityAcoutBound.class));
		int[] rows = { R.id.layout_weibo, R.id.layout_weixin, R.id.layout_QQ };
		Intent unwrap = null;
		for (int i = 0; i < rows.length; i++) {
			// Each row's right part opens ActivityUnwrap with its own THIRD_PART_LOGIN name; the
			// loop keeps the last intent, the QQ one.
			bound.findViewById(rows[i]).findViewById(R.id.layout_right).performClick();
			unwrap = next(bound, ActivityUnwrap.class);
			assertEquals(new String[] { "WEIBO", "WEIXIN", "QQ" }[i], unwrap.getStringExtra("THIRD_PART_LOGIN"));
		}
		ActivityUnwrap u = start(ActivityUnwrap.class, unwrap);
		// Unbinding QQ succeeds and returns to the bound-accounts screen; a second try is refused
		// because nothing is bound any more.
		u.findViewById(R.id.id_unwape).performClick();
		LocalServer.idleUntil(u::isFinishing);
		assertEquals(u.getString(R.string.unwrape_succeed), toast());
		next(u, ActinvityAcoutBound.class);
		ActivityUnwrap again = start(ActivityUnwrap.class, unwrap);
		again.findViewById(R.id.id_unwape).performClick();
		waitToast("没有绑定该账号");
	}

	@Test
	public void messagesArriveAfterLoginAndAreListedThenSeen() throws Exception {
		oneKeyLogin();
		// The message is sent to this user on the server, which returns it with two others, three
		// in all.
		AccountApi.message(Account.getInstance(app).getTYID(), "hello", "a personal message");
		Intent intent = new Intent(app, ActivityMainV2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ImageView tips = start(ActivityMainV2.class, intent).findViewById(R.id.download_tips);
		// Starting the main screen fetches the messages, and unseen ones turn the manage icon's
		// badge on.
		LocalServer.idleUntil(() -> shadowOf(tips.getDrawable()).getCreatedFromResId() == R.drawable.btn_manage_on_normal);
		TYActivityAccountCenter centre = start(TYActivityAccountCenter.class, null);
		assertEquals("3", text(centre.findViewById(R.id.layout_message), R.id.id_wanning_badge_count_view).getText().toString());
		centre.findViewById(R.id.layout_message).performClick();
		ListView lv = (ListView) start(ActivityMessage.class, next(centre, ActivityMessage.class)).findViewById(R.id.lv);
		ArrayList<Object> titles = new ArrayList<Object>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			titles.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("title"));
		}
		assertEquals(new HashSet<Object>(Arrays.asList("hello", "新版上线", "礼包活动")), new HashSet<Object>(titles));
		// Opening the message list marks every message as seen, so the warning count falls to 0.
		assertEquals(0, MessageUtil.queryWarningContent(app));
		// the next start asks only past what is kept
		ImageView again = start(ActivityMainV2.class, intent).findViewById(R.id.download_tips);
		// No new messages arrive, so the badge is off, and the three stored messages are not
		// duplicated.
		LocalServer.idleUntil(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.btn_manage_normal);
		assertEquals(3, MessageUtil.queryMessageContent(app, null, null).total);
	}

	/** The password-judge request carries the account under "acc", the key the account server reads. */
	@Test
	public void passwordJudgeRequestNamesTheAccount() throws Exception {
		// The second argument is null; the account name must still appear under "acc".
		JSONObject param = new JSONObject(JsonParams.getLoginParamsJudgePassWord(app, null, "yx10001"));
		assertEquals("yx10001", param.getString("acc"));
	}
}
