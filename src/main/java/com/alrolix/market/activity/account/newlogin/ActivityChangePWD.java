/*
 * Lets the user change their password through three labelled input rows: old password, new
 * password and the new password repeated. A checkbox switches all three fields between masked and
 * plain text. Submit checks lengths and that the two new entries match, then sends MD5 hashes of
 * the old and new passwords through HttpService.reSetPwd, with mHttpHandler as the reply target.
 * The handler passes failures to processHttpError and replies to processHttpResponse, which either
 * shows the server's errmsg or, on success, stores the returned pwd value in preferences and
 * closes the screen.
 */
package com.alrolix.market.activity.account.newlogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.iu.util.MD5Util;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.umeng.analytics.MobclickAgent;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangePWD extends Activity implements CompoundButton.OnCheckedChangeListener
{
	private HttpService mHttpService;
	private EditText etInputOne;
	private EditText etInputTwo;
	private EditText etInputThree;
	private Button btn_submit;
	private CheckBox loginCheckbox;
	private Handler mHttpHandler;
	private TextView tvLabelone;//旧密码
	private TextView tvLabelTwo;//新密码
	private TextView tvLabeThree;//确认新密码
	private SearchImageButton banner_start_search;
	private ManagementImageButton download_tips;
	private LinearLayout layout_photo;
	private ImageButton id_back_btn;
	private TextView appli_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_change_password_info);
		FullScreenTheme.initBar(this);
		mHttpHandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case HttpManager.MSGCODE_HTTP_ERROR:
						processHttpError(msg);
						break;
					case HttpManager.MSGCODE_HTTP_RESPONSE:
						processHttpResponse(msg);
						break;
				}
			};
		};
		
		// Fetched with the application context rather than the activity; requests made through it
		// report back through mHttpHandler.
		mHttpService = HttpService.getInstance(getApplicationContext());
		banner_start_search = (SearchImageButton) findViewById(R.id.banner_start_search);
		banner_start_search.setVisibility(View.GONE);
		download_tips = (ManagementImageButton) findViewById(R.id.download_tips);
		download_tips.setVisibility(View.GONE);
		layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
		layout_photo.setVisibility(View.GONE);
		id_back_btn = (ImageButton) findViewById(R.id.id_back_btn);
		id_back_btn.setVisibility(View.VISIBLE);
		id_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		appli_title = (TextView) findViewById(R.id.appli_title);
		appli_title.setPadding(0, appli_title.getPaddingTop(), appli_title.getPaddingRight(), appli_title.getPaddingBottom());
		appli_title.setText(R.string.change_pwd);
		// The three rows reuse the ids etInput and tvLabel, so each lookup starts at its row's
		// root to get that row's own field and label.
		etInputOne = (EditText) findViewById(R.id.inOnePassword).findViewById(R.id.etInput);
		etInputTwo = (EditText) findViewById(R.id.inTwoPassword).findViewById(R.id.etInput);
		etInputThree = (EditText) findViewById(R.id.inThreePassword).findViewById(R.id.etInput);
		
		tvLabelone = (TextView) findViewById(R.id.inOnePassword).findViewById(R.id.tvLabel);
		tvLabelone.setText(R.string.old_pwd);
		tvLabelTwo = (TextView) findViewById(R.id.inTwoPassword).findViewById(R.id.tvLabel);
		tvLabelTwo.setText(R.string.new_pwd);
		tvLabeThree = (TextView) findViewById(R.id.inThreePassword).findViewById(R.id.tvLabel);
		tvLabeThree.setText(R.string.new_pwd_ensure);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		// 显示或隐藏密码
		loginCheckbox = (CheckBox) findViewById(R.id.loginCheckbox);
		// The activity itself is the listener; onCheckedChanged hands the new state to
		// showPassword.
		loginCheckbox.setOnCheckedChangeListener(this);
		
		btn_submit.setOnClickListener(new View.OnClickListener()
		{
				@Override
				public void onClick(View v)
				{
					// This flag is written before any check, so it is set even when the submission
					// is rejected below.
					PreferenceUtil.putBoolean(getApplicationContext(), "isTheFist", true);
							
					// Trimming means outer spaces neither count toward the length nor get hashed:
					// " abc123 " becomes the six-character "abc123".
					String psd = etInputOne.getText().toString().trim();
					String new_psd1 = etInputTwo.getText().toString().trim();
					String new_psd2 = etInputThree.getText().toString().trim();
					
					// Accepted lengths are 6 to 12 inclusive, so 5 characters is rejected and 12
					// passes. The repeat is not length-checked, but it has to equal new_psd1 to be
					// sent, so it falls in the same range.
					if(psd.length() < 6 || psd.length() > 12)
					{
						GlobalUtil.shortToast(ActivityChangePWD.this, R.string.reset_pwd_error_old);
						return;
					}
					
					if (new_psd1.length() < 6 || new_psd1.length() > 12)
					{
						GlobalUtil.shortToast(ActivityChangePWD.this, R.string.reset_pwd_error_new);
						return;
					}
					
					if(new_psd1.equals(new_psd2))
					{
						try {
							// The first argument "changepwd" names the operation. If MD5 is
							// unavailable, only a stack trace is printed: no request goes out and
							// the user sees no message.
							mHttpService.reSetPwd("changepwd",MD5Util.getMD5(psd), MD5Util.getMD5(new_psd2), mHttpHandler);
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
					}
					else
					{
						GlobalUtil.shortToast(ActivityChangePWD.this, R.string.reset_pwd_error_not_same);
					}
				}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	protected void processHttpResponse(Message msg) 
	{
		// msg.obj is cast to a QueuedRequest whose result must be the response body as a String.
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;

		try
		{
			JSONObject json =  new JSONObject((String)qr.result);
			// The whole serialized JSON is searched for the substring "errcode", so it matches
			// wherever that text appears, not only as a top-level key. The errmsg field must then
			// be present, or the JSONException is caught and nothing is shown.
			if(json.toString().indexOf("errcode")!=-1){
				String errmsg = json.getString("errmsg");
				GlobalUtil.shortToast(this, errmsg);
			}else{
				GlobalUtil.shortToast(this, R.string.account_shezhichengongs);
				// The success toast is already shown before this read. If "pwd" is missing, the
				// JSONException skips the preference write and finish(), so the screen stays open.
				String passWord = json.getString("pwd");
				PreferenceUtil.putString(getApplicationContext(),"login_newPwd_acc", passWord);
				 
				finish();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	protected void processHttpError(Message msg) 
	{
		// Every transport failure gives the same network-error toast, with no retry.
		GlobalUtil.shortToast(this, R.string.account_network_error);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		showPassword(isChecked);

	}
	
	/**
	 * Checked shows all three fields as plain text and unchecked masks them; the fields are always
	 * switched together, never one at a time.
	 */
	public void showPassword(boolean isShown) {
		if (isShown) {
			etInputOne.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			etInputTwo.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			etInputThree.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			
		} else {
			etInputOne
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			etInputTwo
			.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			etInputThree
			.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}
}
