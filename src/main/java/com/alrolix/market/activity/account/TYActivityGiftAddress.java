/*
 * Keeps five address fields in parallel id and key arrays. onCreate fills the fields from
 * preferences, and onResume shows or hides the login prompt. commit requires every field to be
 * filled, the phone to be exactly 11 digits and the postal code exactly 6 digits. Only then does
 * it save all five and close the screen.
 */
package com.alrolix.market.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;

/**
 * The address that prizes are sent to: logged out it offers login, logged in it checks the
 * fields and keeps the address in the preferences.
 */
public class TYActivityGiftAddress extends Activity implements View.OnClickListener {
	/**
	 * FIELD_IDS and FIELD_KEYS are parallel, with index i naming the same field in both. commit
	 * reads the phone at 1 and the postal code at 4, so the order has to stay.
	 */
	private static final int[] FIELD_IDS = { R.id.address_username_et, R.id.address_phone_et, R.id.address_province_et,
			R.id.address_detail_et, R.id.address_postalcode_et };
	private static final String[] FIELD_KEYS = { "address_username", "address_phone", "address_province", "address_detail",
			"address_postalcode" };

	private EditText[] mFields = new EditText[FIELD_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ty_activity_gift_address);
		((TextView) findViewById(R.id.header_title_tv)).setText(getIntent().getStringExtra("asset_title"));
		findViewById(R.id.header_left_btn).setOnClickListener(this);
		findViewById(R.id.address_no_login_btn).setOnClickListener(this);
		findViewById(R.id.address_commit_btn).setOnClickListener(this);
		for (int i = 0; i < FIELD_IDS.length; i++) {
			mFields[i] = (EditText) findViewById(FIELD_IDS[i]);
			// The empty default leaves a field blank when nothing has been saved.
			mFields[i].setText(PreferenceUtil.getString(this, FIELD_KEYS[i], ""));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Account account = Account.getInstance(this);
		// Checked in onResume, so coming back from the login screen hides the prompt.
		boolean login = account.isAccountLogin() || account.isWhichLogin();
		findViewById(R.id.address_no_login_layout).setVisibility(login ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_no_login_btn:
			startActivity(new Intent(this, TYActivityLogin.class));
			break;
		case R.id.address_commit_btn:
			commit();
			break;
		default:
			finish();
			break;
		}
	}

	private void commit() {
		String[] values = new String[FIELD_IDS.length];
		for (int i = 0; i < FIELD_IDS.length; i++) {
			values[i] = mFields[i].getText().toString().trim();
			// The first empty field stops the commit with a single toast, and nothing is saved.
			if (TextUtils.isEmpty(values[i])) {
				GlobalUtil.shortToast(this, R.string.address_empty);
				return;
			}
		}
		// matches has to cover the whole string: "13800000000" passes, while the 10-digit
		// "1380000000" and "+8613800000000" fail.
		if (!values[1].matches("\\d{11}")) {
			GlobalUtil.shortToast(this, R.string.address_phone_error);
			return;
		}
		// Exactly six digits: "100080" passes, "10008" fails.
		if (!values[4].matches("\\d{6}")) {
			GlobalUtil.shortToast(this, R.string.address_postalcode_error);
			return;
		}
		// Saving comes after every check, so a rejected form leaves the stored address unchanged.
		for (int i = 0; i < FIELD_IDS.length; i++) {
			PreferenceUtil.putString(this, FIELD_KEYS[i], values[i]);
		}
		GlobalUtil.shortToast(this, R.string.address_saved);
		finish();
	}
}
