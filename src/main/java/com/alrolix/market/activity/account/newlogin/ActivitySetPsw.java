/*
 * Lets the user choose a password by typing it twice. The submit handler validates both entries
 * and sends the MD5 of the password as request 3018, and the Handler routes the reply to
 * processHttpResponse. On success the reply's pwd value and several account preferences are stored
 * and the screen closes. The checkbox only switches both fields between masked and plain text.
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

public class ActivitySetPsw extends Activity implements CompoundButton.OnCheckedChangeListener {
    private HttpService mHttpService;
    private ManagementImageButton download_tips;// 更新管理,此处不设置点击事件。

    private LinearLayout layout_photo;
    private ImageButton id_back_btn;
    private TextView appli_title;
    private SearchImageButton banner_start_search; // 搜索控件，此处不设置点击事件。

    private TextView tvLabelone;
    private EditText etInputOne;
    private TextView tvLabelTwo;
    private EditText etInputTwo;
    private CheckBox loginCheckbox;
    private Button btn_submit;
    private String psd;// 第一次输入的密码
    private String ok_psd;// 第二次输入的密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_set_password_info);
        FullScreenTheme.initBar(this);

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
        // Zeroes only the left padding and keeps the other three as laid out.
        appli_title.setPadding(0, appli_title.getPaddingTop(), appli_title.getPaddingRight(), appli_title.getPaddingBottom());
        appli_title.setText(R.string.set_pwd);

        // Both password rows share one layout, so each field and label is found inside its own
        // row.
        etInputOne = (EditText) findViewById(R.id.inOnePassword).findViewById(R.id.etInput);
        etInputTwo = (EditText) findViewById(R.id.inTwoPassword).findViewById(R.id.etInput);

        tvLabelone = (TextView) findViewById(R.id.inOnePassword).findViewById(R.id.tvLabel);
        tvLabelone.setText(R.string.password);
        tvLabelTwo = (TextView) findViewById(R.id.inTwoPassword).findViewById(R.id.tvLabel);
        tvLabelTwo.setText(R.string.pwd_ensure);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        loginCheckbox = (CheckBox) findViewById(R.id.loginCheckbox);
        loginCheckbox.setOnCheckedChangeListener(this);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Set on every tap, before validation and whatever its outcome.
                PreferenceUtil.putBoolean(getApplicationContext(), "isTheFist", true);
                psd = etInputOne.getText().toString().trim();
                ok_psd = etInputTwo.getText().toString().trim();
                // Checks run in order and the first failure wins: first entry length, then second
                // entry length, then equality. Lengths count after trimming, so " abcdef " passes
                // as 6, while "abc12" (5) or a 13-character entry fails.
                if (psd.length() >= 6 && psd.length() <= 12) {
                    if (ok_psd.length() >= 6 && ok_psd.length() <= 12) {
                        if (ok_psd.equals(psd)) {
                            try {
                                // Sends only the MD5 of the password, with an empty second
                                // argument; if MD5 is unavailable, nothing is sent and no message
                                // is shown.
                                mHttpService.accountLoginSetPswToken("changepwd", "", MD5Util.getMD5(ok_psd), 3018, mHandler);
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }

                        } else {
                            GlobalUtil.shortToast(ActivitySetPsw.this, R.string.reset_pwd_error_not_same);
                        }
                    } else {
                        GlobalUtil.shortToast(ActivitySetPsw.this, R.string.reset_pwd_error_new);
                    }
                } else {
                    GlobalUtil.shortToast(ActivitySetPsw.this, R.string.reset_pwd_error_old);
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

    /**
     * The field initializer runs when the framework constructs the activity on the main thread, so
     * replies are handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HttpManager.MSGCODE_HTTP_RESPONSE:
                    processHttpResponse(msg);// 执行更新UI的逻辑
                    break;

                case HttpManager.MSGCODE_HTTP_ERROR:
                    processHttpError(msg);// 刷新错误显示，没有网络的状态
                    break;

                default:
                    break;
            }

        };
    };

    protected void processHttpResponse(Message msg) {
        HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
        switch (qr.requestId) {
            case 3018:// 编写更新UI和逻辑的地方
                try {
                    JSONObject json = new JSONObject((String) qr.result);
                    // Any errcode text in the serialized reply is reported to the user as the
                    // password already being set.
                    if (json.toString().indexOf("errcode") != -1) {
                        GlobalUtil.shortToast(this, R.string.have_set_pwd);
                    } else {
                        GlobalUtil.shortToast(this, R.string.account_shezhichengong);
                        String pwd = json.getString("pwd");
                        // Stores the pwd value returned by the server, not the text the user
                        // typed.
                        PreferenceUtil.putString(getApplicationContext(), "login_Pwd_acc", pwd);
                        // Clears the one-key markers that ActivityOneKeyRegister writes after a
                        // one-key login, so the account now counts as having a password.
                        PreferenceUtil.putString(this, "PWD_JUMP", "");
                        PreferenceUtil.putString(this, "account_type", "accounthavepwd");//用户类型存储为已有密码用户
                        PreferenceUtil.putString(this, "account_flag", "");
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the screen stays open and shows no
                    // message.
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the same toast for every failure; msg is not inspected.
     */
    protected void processHttpError(Message msg) {

        GlobalUtil.shortToast(this, R.string.account_network_error);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showPassword(isChecked);
    }

    /**
     * HideReturnsTransformationMethod shows the text plainly and PasswordTransformationMethod
     * masks it; both fields always switch together.
     */
    public void showPassword(boolean isShown) {
        if (isShown) {
            etInputOne.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etInputTwo.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etInputOne.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etInputTwo.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
