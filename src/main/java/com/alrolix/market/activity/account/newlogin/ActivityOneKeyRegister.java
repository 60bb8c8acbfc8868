/*
 * Logs a user in through one of two server chains, all driven by request ids that come back
 * through a single Handler. Submitting an account and password sends request 3017. Its reply
 * stores a token and user id and asks for profile data (3013), which then starts the final login
 * (3019). Tapping quick register asks the server for a new account (3015), logs it in (3016), and
 * also ends in 3019. Each reply starts the next call, and preference keys written by earlier steps
 * feed the later ones. A checkbox on the account row opens a dropdown of account names passed in
 * through the launching Intent.
 */
package com.alrolix.market.activity.account.newlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.iu.util.MD5Util;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.model.account.TYAccountInfo;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.umeng.analytics.MobclickAgent;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOneKeyRegister extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Singleton that issues every request on this screen; replies are posted to mHttpHandler.
     */
    private HttpService mHttpService;
    /**
     * Receives every reply for this screen; it is created in onCreate, so it is bound to the main
     * thread's looper and the response code can touch views.
     */
    private Handler mHttpHandler;
    private ManagementImageButton download_tips;// 更新管理,此处不设置点击事件。

    private LinearLayout layout_photo;
    private ImageButton id_back_btn;
    private TextView appli_title;
    private SearchImageButton banner_start_search; // 搜索控件，此处不设置点击事件。

    private RelativeLayout parent;
    private EditText anchorView;
    private int pwidth;

    /**
     * Accounts handed in under the Intent extra "userList"; null when the extra is absent.
     */
    private ArrayList<UserHaveAccount> userList;

    private EditText etInputOne;
    private EditText etInputTwo;
    private CheckBox ckName;
    private ImageView ivWarning;
    private TextView tvLabel;
    /**
     * Names shown in the dropdown, copied from userList in onCreate; deleting a row removes the
     * name only from this list, not from userList.
     */
    private List<String> bdName = new ArrayList<String>();

    private InputMethodManager mInputMethodManager;
    /**
     * Rebuilt each time ckName is checked, so every opening gets a fresh window and adapter; it
     * stays null until the first opening, which dismiss relies on.
     */
    private PopupWindow selectPopupWindow = null;
    private Button btn_submit;
    /**
     * Trimmed field values from the last submit.
     */
    private String accountName;
    private String accountPwd;
    private TextView quick_res;// 快速注册，一键登录
    private OptionsAdapter optionsAdapter = null;
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_onekeyregister_info);
        FullScreenTheme.initBar(this);

        mHttpService = HttpService.getInstance(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mHttpHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Only the two HttpManager codes are acted on; msg.obj then holds the
                // QueuedRequest whose requestId picks the branch in processHttpResponse.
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
            }
        };

        banner_start_search = (SearchImageButton) findViewById(R.id.banner_start_search);
        banner_start_search.setVisibility(View.GONE);

        download_tips = (ManagementImageButton) findViewById(R.id.download_tips);
        download_tips.setVisibility(View.GONE);

        layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
        layout_photo.setVisibility(View.GONE);

        id_back_btn = (ImageButton) findViewById(R.id.id_back_btn);
        id_back_btn.setVisibility(View.VISIBLE);

        // The password row reuses the same input layout as the account row; its label is hidden
        // here while the account row keeps its label.
        tvLabel = (TextView) findViewById(R.id.inputPassword).findViewById(R.id.tvLabel);
        tvLabel.setVisibility(View.GONE);
        id_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        appli_title = (TextView) findViewById(R.id.appli_title);
        // Zeroes only the left padding and keeps the other three as laid out.
        appli_title.setPadding(0, appli_title.getPaddingTop(), appli_title.getPaddingRight(), appli_title.getPaddingBottom());
        appli_title.setText(R.string.one_key_login);

        quick_res = (TextView) findViewById(R.id.quick_res);
        quick_res.setOnClickListener(myClickListener);

        // Both rows are the same included layout, so each view is looked up inside its own row
        // container; a plain findViewById on R.id.etInput could not tell the two apart.
        ckName = (CheckBox) findViewById(R.id.inputAccount).findViewById(R.id.ckName);
        ckName.setOnCheckedChangeListener(this);
        etInputOne = (EditText) findViewById(R.id.inputAccount).findViewById(R.id.etInput);
        etInputTwo = (EditText) findViewById(R.id.inputPassword).findViewById(R.id.etInput);
        ivWarning = (ImageView) findViewById(R.id.inputAccount).findViewById(R.id.ivWarning);
        parent = (RelativeLayout) findViewById(R.id.inputAccount).findViewById(R.id.parent);
        userList = (ArrayList<UserHaveAccount>) getIntent().getSerializableExtra("userList");
        // When the extra is missing, no names are added and the dropdown opens empty.
        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                bdName.add(userList.get(i).getName());
            }
        }
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(myClickListener);

        // Prefills the account field with the last entry; with names [a, b, c] the field shows c.
        // With no list, only a hint appears.
        if (userList != null && !userList.isEmpty()) {
            etInputOne.setText(userList.get(userList.size() - 1).getName());
        } else {
            etInputOne.setHint(R.string.hint_account);
        }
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
     * Advances whichever chain the reply belongs to. Parse failures on 3013 and 3015 show the
     * network error toast, while those on 3016 and 3017 are only printed and leave the user
     * without a message.
     */
    protected void processHttpResponse(Message msg) {
        HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
        switch (qr.requestId) {
            case 3013:
                try {
                    JSONObject json_photo = new JSONObject((String) qr.result);
                    String member_photo = json_photo.getString("photo");
                    String member_name = json_photo.getString("name");
                    PreferenceUtil.putString(ActivityOneKeyRegister.this, "photo_onekey_get", member_photo);
                    PreferenceUtil.putString(ActivityOneKeyRegister.this, "name_onekey_get", member_name);
                    // Last step of the password chain: sends type accounthavepwd, the userId saved
                    // while handling 3017 (0 if none was stored) and the name just received.
                    mHttpService.accountTyLogin(MD5Util.getFirstLoginMD5Token(ActivityOneKeyRegister.this), "accounthavepwd", PreferenceUtil.getInt(ActivityOneKeyRegister.this, "bound_open_userId", 0) + "", member_name, 3019, mHttpHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                    processHttpError(msg);
                }
                break;

            case 3019:
                Account account = Account.getInstance(ActivityOneKeyRegister.this);

                // A null result means the reply could not be turned into account info; the screen
                // then stays open and only logs.
                TYAccountInfo accountInfos = JsonUtils.getTYAccountInfoResult((String) qr.result);
                if (accountInfos != null) {
                    account.loginTY(accountInfos);
                    // The keyboard is hidden before the login broadcast and finish close this
                    // screen.
                    hideSoftInput();
                    Intent intent = new Intent();
                    intent.setAction("com.yingyonghui.market.ACTION_LOGIN_SUCCESS");
                    sendBroadcast(intent);
                    finish();
                } else {
                    Log.d("CDY", "processHttpResponse ty_login error");
                }
                break;

            // 用户一键登录成功后的处理
            case 3015:
                try {
                    // The name and userId are saved first because the 3016 branch reads them back
                    // from preferences for its 3019 call.
                    JSONObject json = new JSONObject((String) qr.result);
                    String oneKeyLoginName = json.getString("name");
                    PreferenceUtil.putString(this, "name_onekey_get", oneKeyLoginName);
                    int userIdOne = json.getInt("userId");
                    PreferenceUtil.putInt(ActivityOneKeyRegister.this, "bound_open_userId", userIdOne);
                    if (oneKeyLoginName != null) {
                        mHttpService.accountLoginNewOneKey("login", oneKeyLoginName, 3016, mHttpHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    processHttpError(msg);
                }
                break;

            case 3016:
                try {
                    JSONObject json = new JSONObject((String) qr.result);
                    // Any occurrence of the text errcode in the serialized reply counts as
                    // failure, whether as a key or inside a value; the server's errmsg is then
                    // shown.
                    if (json.toString().indexOf("errcode") != -1) {
                        String err = json.getString("errmsg");
                        GlobalUtil.shortToast(ActivityOneKeyRegister.this, err);
                    } else {
                        // Marks the session as a one-key account with no password yet;
                        // ActivitySetPsw clears PWD_JUMP and switches account_type once a password
                        // is set.
                        PreferenceUtil.putString(ActivityOneKeyRegister.this, "PWD_JUMP", "PWD_JUMP");
                        String tokenOneKeyLogin = json.getString("token");
                        PreferenceUtil.putString(ActivityOneKeyRegister.this.getApplicationContext(), "TOKEN", tokenOneKeyLogin);
                        PreferenceUtil.putString(ActivityOneKeyRegister.this, "account_type", "onekey");
                        PreferenceUtil.putString(ActivityOneKeyRegister.this, "account_flag", "account_flag");
                        // Reads back the userId and name that were saved while handling 3015.
                        mHttpService.accountTyLogin(MD5Util.getFirstLoginMD5Token(this), "onekey", PreferenceUtil.getInt(ActivityOneKeyRegister.this, "bound_open_userId", 0) + "", PreferenceUtil.getString(ActivityOneKeyRegister.this, "name_onekey_get", ""), 3019, mHttpHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 3017:
                try {
                    JSONObject json = new JSONObject((String) qr.result);
                    if (json.toString().indexOf("errcode") != -1) {
                        String err = json.getString("errmsg");
                        GlobalUtil.shortToast(ActivityOneKeyRegister.this, err);
                    } else {
                        // A password login clears the one-key marker that 3016 sets.
                        PreferenceUtil.putString(ActivityOneKeyRegister.this, "PWD_JUMP", "");
                        String token = json.getString("token");
                        int onkeyUserId = json.getInt("userId");
                        PreferenceUtil.putInt(ActivityOneKeyRegister.this, "bound_open_userId", onkeyUserId);
                        // 获取用户的信息
                        PreferenceUtil.putString(this, "TOKEN", token);
                        PreferenceUtil.putString(this, "account_type", "accounthavepwd");
                        // Profile request; its 3013 reply supplies the name used for the final
                        // 3019 login.
                        mHttpService.accountDownUserInfo("info", 3013, mHttpHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    // 一键注册
    private void oneKeyLoginUrl() {
        // Starts the one-key chain 3015, 3016, 3019.
        mHttpService.registerNewAccount("reg", 3015, mHttpHandler);
    }

    /**
     * Sends only the MD5 of the trimmed password. An account or password that is empty after
     * trimming, such as a field of only spaces, shows a toast and sends nothing.
     */
    protected void UserAccountLogin() {
        accountName = etInputOne.getText().toString().trim();
        accountPwd = etInputTwo.getText().toString().trim();
        try {
            if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountPwd)) {
                mHttpService.accountLoginHaveAcc("login", accountName, MD5Util.getMD5(accountPwd), 3017, mHttpHandler);
            } else {
                GlobalUtil.longToast(ActivityOneKeyRegister.this, R.string.account_or_pwd_cantnull);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the same toast for every failure; msg is not inspected.
     */
    protected void processHttpError(Message msg) {
        GlobalUtil.shortToast(this, R.string.account_network_error);
    }

    /**
     * Shared by the submit button and the quick-register text; the clicked view's id picks the
     * action.
     */
    View.OnClickListener myClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId())
            {
                case R.id.btn_submit:
                    UserAccountLogin();
                    break;

                case R.id.quick_res:
                    oneKeyLoginUrl();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Opens or closes the account-name dropdown, graying the account text while the dropdown is
     * open.
     */
    public void showPassword(boolean isShown) {
        if (isShown) {
            etInputOne.setTextColor(Color.parseColor("#c7c7c7"));
            initPopuWindow();
            popupWindwShowing();
        } else {
            etInputOne.setTextColor(Color.parseColor("#000000"));
            dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showPassword(isChecked);
    }

    /**
     * The window is created non-focusable, so the account field keeps focus; it spans the full
     * width and its height wraps the list.
     */
    private void initPopuWindow() {
        View loginwindow = View.inflate(this, R.layout.activity_account_options, null);
        listView = (ListView) loginwindow.findViewById(R.id.list);
        listView.setCacheColorHint(0);
        optionsAdapter = new OptionsAdapter();
        listView.setAdapter(optionsAdapter);
        anchorView = etInputOne;
        pwidth = parent.getWidth();
        selectPopupWindow = new PopupWindow(loginwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        selectPopupWindow.setOutsideTouchable(false);
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void popupWindwShowing() {
        // Shows the list directly under the account field, 1 pixel lower.
        selectPopupWindow.showAsDropDown(anchorView, 0, 1);
    }

    /**
     * Does nothing before the first opening. Unchecking ckName here re-enters onCheckedChanged
     * only if the box was checked, and that calls dismiss again; on the second pass the box is
     * already unchecked, so no further call follows.
     */
    public void dismiss() {
        if (selectPopupWindow != null) {
            etInputOne.setTextColor(Color.parseColor("#000000"));
            ckName.setChecked(false);
            selectPopupWindow.dismiss();
        }
    }

    // 隐藏输入法
    public void hideSoftInput() {
        if (mInputMethodManager != null) {
            // Flag 0 hides the keyboard unconditionally; the submit button's token identifies this
            // window.
            mInputMethodManager.hideSoftInputFromWindow(btn_submit.getWindowToken(), 0);
        }
    }

    /**
     * Backs the dropdown with bdName; rows are recycled through ViewHolder tags.
     */
    class OptionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bdName.size();
        }

        @Override
        public Object getItem(int position) {
            return bdName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ActivityOneKeyRegister.this).inflate(R.layout.activity_account_option_item, null);
                holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
                holder.delImage = (ImageView) convertView.findViewById(R.id.delImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item_text.setText(bdName.get(position));
            // The position is captured when the row is bound, and notifyDataSetChanged rebinds
            // rows, so later taps use updated positions. Removing the last name also closes the
            // dropdown.
            holder.delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bdName.remove(position);
                    if (bdName.size() == 0) {
                        ckName.setChecked(false);
                        etInputOne.setTextColor(Color.parseColor("#000000"));
                        dismiss();
                    }
                    notifyDataSetChanged();
                }
            });

            // Picking a name fills the account field and closes the dropdown; the password field
            // is left as it is.
            holder.item_text.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    etInputOne.setText(bdName.get(position));
                    ckName.setChecked(false);
                    etInputOne.setTextColor(Color.parseColor("#000000"));
                    dismiss();
                    
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView item_text;
            ImageView delImage;
        }
    }
}
