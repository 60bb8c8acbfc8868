/*
 * Two requests, captcha and register, share one reply handler, which tells them apart by request
 * id. Whether the account is a phone number or an e-mail address is chosen by a single '@' test.
 * The password is sent only as its MD5. A reply is parsed as JSON, and a result code of 0 counts
 * as success.
 */
package com.alrolix.market.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.iu.util.MD5Util;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.account.AccountInfoResult;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;

import java.security.NoSuchAlgorithmException;

/**
 * Registers an account by phone or e-mail: a captcha is asked for, then the account, password
 * and captcha are sent. On success the name is kept for the login form and the screen closes.
 */
public class ActivityRegister extends Activity implements View.OnClickListener {
	/**
	 * These ids come back as QueuedRequest.requestId, which is how the handler tells the two
	 * replies apart.
	 */
	private static final int CACHE_ID_CAPTCHA = 932;
	private static final int CACHE_ID_REGISTER = 933;

	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private EditText mCaptchaEdit;
	private TextView mErrorText;
	private HttpService mHttpService;

	private Handler mHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A network failure only shows a toast; msg.obj is not read and the form stays as it
			// is.
			if (msg.what == HttpManager.MSGCODE_HTTP_ERROR) {
				GlobalUtil.shortToast(ActivityRegister.this, R.string.account_network_error);
				return;
			}
			HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
			AccountInfoResult result = JsonUtils.getAccountInfoResult((String) qr.result);
			// A reply that does not parse, or any non-zero result code, goes to the error line; a
			// reply that does not parse clears that line.
			if (result == null || result.result != 0) {
				mErrorText.setText(result == null ? null : result.message);
			} else if (qr.requestId == CACHE_ID_REGISTER) {
				PreferenceUtil.putString(ActivityRegister.this, "yyh_account_cache", getAccount());
				GlobalUtil.shortToast(ActivityRegister.this, result.message);
				setResult(RESULT_OK);
				finish();
			} else {
				// A captcha that was sent successfully only toasts the server's message.
				GlobalUtil.shortToast(ActivityRegister.this, result.message);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mHttpService = HttpService.getInstance(this);
		((TextView) findViewById(R.id.header_title_tv)).setText(R.string.account_header_register);
		findViewById(R.id.header_left_btn).setOnClickListener(this);
		mAccountEdit = (EditText) findViewById(R.id.usernameEditText);
		mPasswordEdit = (EditText) findViewById(R.id.regist_password_edittext);
		mCaptchaEdit = (EditText) findViewById(R.id.captcha_input_edittext);
		mErrorText = (TextView) findViewById(R.id.regist_error_textview);
		findViewById(R.id.get_captcha_button).setOnClickListener(this);
		findViewById(R.id.register_button).setOnClickListener(this);
	}

	private String getAccount() {
		return mAccountEdit.getText().toString().trim();
	}

	private String getCaptchaType() {
		return getAccount().contains("@") ? "email" : "phone";
	}

	@Override
	public void onClick(View v) {
		String account = getAccount();
		switch (v.getId()) {
		case R.id.get_captcha_button:
			if (TextUtils.isEmpty(account)) {
				mErrorText.setText(R.string.account_login_username_formal_error);
			} else {
				// The account is passed in both of the two positions the service takes; only an
				// empty account is refused here.
				mHttpService.getCaptcha(getCaptchaType(), account, account, CACHE_ID_CAPTCHA, mHttpHandler);
			}
			break;
		case R.id.register_button:
			// Unlike the account and the captcha, the password is not trimmed, so spaces count as
			// part of it.
			String password = mPasswordEdit.getText().toString();
			String captcha = mCaptchaEdit.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				mErrorText.setText(R.string.account_login_username_formal_error);
			} else if (TextUtils.isEmpty(password)) {
				mErrorText.setText(R.string.account_login_psw_formal_error);
			} else if (TextUtils.isEmpty(captcha)) {
				mErrorText.setText(R.string.captcha_empty);
			} else {
				// If MD5 is unavailable the exception is printed and no request is sent, with no
				// message shown to the user.
				try {
					mHttpService.register(getCaptchaType(), account, account, MD5Util.getMD5(password), captcha, CACHE_ID_REGISTER,
							mHttpHandler);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			break;
		// The header back button is the only other view wired to this listener, so it lands here
		// and closes the screen.
		default:
			finish();
			break;
		}
	}
}
