/*
 * Login screen offering three ways in: user name and password, a one-key login tied to the device,
 * and QQ, Weibo or WeChat authorization through ShareSDK. Each server call here goes through
 * HttpService with a numeric request id and the shared mHttpHandler, and processHttpResponse
 * branches on that id, often sending the next request itself. A login is therefore a chain of ids,
 * such as 3009 then 3010 then 3020 for a password, or 2000 then 2001 then 3016 then 3020 for
 * one-key. Values needed by later steps (token, userId, name, photo, account_type) are passed
 * between steps through PreferenceUtil. The server chains end in the 710 or 3020 branch, which
 * stores a TYAccountInfo through Account.loginTY, broadcasts login success and finishes the
 * activity.
 */
package com.alrolix.market.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.activity.account.newlogin.ActivityOneKeyRegister;
import com.alrolix.market.iu.util.MD5Util;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.model.account.AccountInfo;
import com.alrolix.market.model.account.AccountInfoResult;
import com.alrolix.market.model.account.SinaAccount;
import com.alrolix.market.model.account.TYAccountInfo;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.StringUtil;
import com.alrolix.market.util.ZProgressHUD;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.alrolix.market.view.TYProgressDialog;
import com.alrolix.market.widget.PasswordEditText;
import com.alrolix.market.widget.UserNameAutoCompleteTextView;
import com.umeng.analytics.MobclickAgent;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every button on the screen shares the single onClick switch
 * keyed on view id.
 */
public class TYActivityLogin extends Activity implements View.OnClickListener {
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String DEFAULT_REDIRECT_URI = "http://www.vendor.example/download.html";
    public static final String EXTRA_YYH_LOGIN_ONLY = "yyh_login_only";
    private static final String SCOPE = "follow_app_official_microblog";
    protected static final String TAG = "URLCONNECTION";

    /**
     * Request ids handed to HttpService and read back from QueuedRequest.requestId;
     * processHttpResponse routes on these together with literal ids such as 710, 3009 and 3020.
     */
    private final int CACHE_ID_SINA_LOGIN = 941;
    private final int CACHE_ID_LOGIN = 930;
    private final int CACHE_ID_SYNC_GEXIN = 1234;
    /** 注册新用户 */
    private final int REQUEST_CODE_REGISTER_NEW_ACCOUNT = 931;
    /**
     * Ids of the one-key chain (device account check, then one-key registration) and of the
     * third-party login report, whose reply is only logged.
     */
    private final int CHECK_ACCOUNT = 2000;
    private final int ONE_KEY_LOGIN_LOGIN = 2001;
    private final int LOGININ_SUCCESS = 2002;

    private RelativeLayout headerTitleBackButton;
    private TextView headerTitleTextView;
    private SearchImageButton banner_start_search;
    private ManagementImageButton download_tips;

    /** ## 针对原手阅登录的相关界面布局和内部数据 ============================ 开始 ================================= */
    private UserNameAutoCompleteTextView userNameTextView;
    private PasswordEditText passwordEditText;

    private Button loginButton;
    /** 注册新账户Button */
    private Button registNewAccountBtn;

    private TextView forgetPswTextView;

    /**
     * Hold the last submitted credentials; each is set back to null when its validation fails in
     * onClick.
     */
    private String loginName;
    private String password;
    /** ## 针对原手阅登录的相关界面布局和内部数据 ====================== 结束 ============================================ */

    private View weiboLoginButton;
    private View wxLoginButton;

    private View qqLoginButton;

    private Button btn_submit;

    private HttpService mHttpService;
    private Handler mHttpHandler;

    /** 软键盘 */
    private InputMethodManager mInputMethodManager;
    private AccountManager mAccountManager;

    private TYProgressDialog mTYProgressDialog;
    /**
     * Accounts already bound to this device, built from the CHECK_ACCOUNT reply and sent to
     * ActivityOneKeyRegister as a Serializable extra, so each element must be serializable.
     */
    private ArrayList<com.alrolix.market.activity.account.newlogin.UserHaveAccount> userList;

    /**
     * Spinner shown when a third-party button is pressed; the mActionListener callbacks dismiss
     * it.
     */
    ZProgressHUD progressHUD;

    private SinaAccount mSinaAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 状态栏颜色
        FullScreenTheme.initBar(this);

        mHttpService = HttpService.getInstance(this);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Created on the main thread in onCreate, so HTTP results are handled on the UI thread;
        // msg.what picks between a response, an error and code 717, which only closes the progress
        // dialog.
        mHttpHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case HttpManager.MSGCODE_HTTP_RESPONSE:
                    processHttpResponse(msg);
                    break;
                case HttpManager.MSGCODE_HTTP_ERROR:
                    processHttpError(msg);
                    break;

                case 717: {
                    refershUi();
                }
                    break;
                }
            };
        };

        initUi();

        // Created after initUi and given the same handler that routes the HTTP replies.
        mAccountManager = new AccountManager(this, mHttpHandler);
        
        // Resets the "mTYProgressDialog" preference flag to false each time the screen is created.
        PreferenceUtil.putBoolean(TYActivityLogin.this, "mTYProgressDialog", false);
    }

    private void initUi() {
        banner_start_search = (SearchImageButton) findViewById(R.id.banner_start_search);
        banner_start_search.setVisibility(View.GONE);

        download_tips = (ManagementImageButton) findViewById(R.id.download_tips);
        download_tips.setVisibility(View.GONE);

        headerTitleTextView = (TextView) findViewById(R.id.header_title_tv);

        headerTitleTextView.setText(getResources().getText(R.string.account_header_login));

        headerTitleBackButton = (RelativeLayout) findViewById(R.id.header_left_btn);
        headerTitleBackButton.setVisibility(View.VISIBLE);
        headerTitleBackButton.setOnClickListener(this);

        userNameTextView = (UserNameAutoCompleteTextView) findViewById(R.id.usernameEditText);

        // Pre-fills the user name with the last name cached under "yyh_account_cache", or an empty
        // string if none was saved.
        loginName = PreferenceUtil.getStringFromOldSettingPrefs(this, "yyh_account_cache", "");
        userNameTextView.setText(loginName);

        passwordEditText = (PasswordEditText) findViewById(R.id.passwordEditText);

        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);

        registNewAccountBtn = (Button) findViewById(R.id.regist_new_account);
        registNewAccountBtn.setOnClickListener(this);

        forgetPswTextView = (TextView) findViewById(R.id.forgetPswTextView);
        forgetPswTextView.setOnClickListener(this);

        weiboLoginButton = findViewById(R.id.weibo_login);
        weiboLoginButton.setOnClickListener(this);
        
   
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        qqLoginButton = findViewById(R.id.qq_login);
        qqLoginButton.setOnClickListener(this);
        // The HUD is set up once here and only shown by the third-party branches of onClick.
        progressHUD = ZProgressHUD.getInstance(this);
        wxLoginButton = findViewById(R.id.weixin_login);
        wxLoginButton.setOnClickListener(this);
        progressHUD.setMessage("加载中");
        progressHUD.setSpinnerType(ZProgressHUD.SPINNER);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Registers this screen as the application's current context and closes any keyboard left
        // open from a previous screen.
        MarketApplication.setCurrentContext(this);

        hideSoftInput();
        CountUtils.onResume(this);
        
        PreferenceUtil.getBoolean(TYActivityLogin.this, "mTYProgressDialog", false);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        CountUtils.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * msg.obj is the QueuedRequest whose requestId the caller chose; its result is cast to String
     * and parsed as JSON. A JSONException in any branch is only printed, so that login chain stops
     * with no message to the user.
     */
    protected void processHttpResponse(Message msg) {
        HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) msg.obj;
        int id = request.requestId;
        Log.d("CDY", "processHttpResponse id=" + id);
        
        // The server message is toasted whatever the outcome; a result code other than 0 also
        // marks the password field as wrong.
        if (id == CACHE_ID_LOGIN) {
            AccountInfoResult accountLoginResult = JsonUtils.getAccountInfoResult((String) request.result);
            if (accountLoginResult != null) {
                GlobalUtil.shortToast(this, accountLoginResult.message);
                if (accountLoginResult.result != 0) {
                    passwordEditText.setErrorBackground();
                }
            }
        } else if (id == CACHE_ID_SINA_LOGIN) {
            // 无需处理
        } else if (id == CACHE_ID_SYNC_GEXIN) {
            // 无需处理
        }

        else if (id == 3008) {
            /* 第三方openid结束， 成功上报手阅服务器后，服务器返回的消息 */
            try {
                // Reply to the openid check for QQ or WeChat. An error reply means the openid has
                // no bound account, so the user is logged in directly with the openid details:
                // openIdType 1 becomes "qq", 2 becomes "weixin", and the token login is sent with
                // id 710. Any other openIdType gets only the toast.
                Account account = Account.getInstance(TYActivityLogin.this);
                AccountInfo accountInfo = account.getAccountInfo();
                JSONObject result = new JSONObject((String) request.result);
                // The check is a substring search over the whole JSON text, so "errcode" appearing
                // in any key or value takes the error branch.
                if (result.toString().indexOf("errcode") != -1) {
                    String errmsg = result.getString("errmsg");
                    GlobalUtil.shortToast(this, errmsg);
                    if (accountInfo.openIdType==1) {//OpenIdType，1是QQ，2是微信
                        accountInfo.accountType = "qq";
                        PreferenceUtil.putString(TYActivityLogin.this, "account_type", "qq");
                        // account.login runs before getTYToken; if that token is empty,
                        // accountTyLogin falls back to the first-login MD5 token.
                        account.login(accountInfo);
                        String tyToken = account.getTYToken();
                        accountTyLogin(accountInfo, tyToken, 710, mHttpHandler);
					} else if(accountInfo.openIdType==2){
						
						accountInfo.accountType = "weixin";
					    PreferenceUtil.putString(TYActivityLogin.this, "account_type", "weixin");
	                    account.login(accountInfo);
	                    String tyToken = account.getTYToken();
	                    accountTyLogin(accountInfo, tyToken, 710, mHttpHandler);
	                    PreferenceUtil.putBoolean(TYActivityLogin.this, "mTYProgressDialog", false);
					}
                  
                } else { 
                	 Log.i("accounttype", accountInfo.accountType);
                    
                    	// Bound account: userId and name are saved for later steps, account_type
                    	// is set to "accounthavepwd", and checkOpenIdAccountLogin is answered as
                    	// id 3009, joining the password chain.
                    	String name =  result.getString("name");
                    	
            			 int userId = result.getInt("userId");
            			 PreferenceUtil.putInt(TYActivityLogin.this, "bound_open_userId", userId);
                    	 PreferenceUtil.putString(TYActivityLogin.this, "name_onekey_get", name);
            		     PreferenceUtil.putString(TYActivityLogin.this, "account_type", "accounthavepwd");
            		    	 mHttpService.checkOpenIdAccountLogin(accountInfo.uid, accountInfo.openIdType, 3009, mHttpHandler);
                    
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == 710) {
            /**
             * 服务器返回手阅账号信息后进行解析，保存登录信息并广播登录成功
             */
            Log.d("CDY", "ty_login ");
            // Last step of the third-party fallback. If the reply does not parse into a
            // TYAccountInfo the failure is only logged and the screen stays open.
            Account account = Account.getInstance(TYActivityLogin.this);
            TYAccountInfo accountInfos = JsonUtils.getTYAccountInfoResult((String) request.result);
            if (accountInfos != null) {
                account.loginTY(accountInfos);
                Intent intent = new Intent();
                intent.setAction("com.yingyonghui.market.ACTION_LOGIN_SUCCESS");
                sendBroadcast(intent);
                finish();
            } else {
                Log.d("CDY", "processHttpResponse ty_login error");
            }

        } else if (id == 3021) {
            /* 第三方openid结束， openid上报给手阅服务器后的回调 */

            try {
                // Same handling as 3008 for the Weibo openid check sent by loginWeibo, except the
                // error branch always uses account type "weibo".
                Account account = Account.getInstance(TYActivityLogin.this);
                AccountInfo accountInfo = account.getAccountInfo();
                JSONObject result = new JSONObject((String) request.result);
                if (result.toString().indexOf("errcode") != -1) {
                	String errmsg = result.getString("errmsg");
                    GlobalUtil.shortToast(this, errmsg);
                    accountInfo.accountType = "weibo";
			       PreferenceUtil.putString(TYActivityLogin.this, "account_type", "weibo");
                    account.login(accountInfo);
                    String tyToken = account.getTYToken();
                    accountTyLogin(accountInfo, tyToken, 710, mHttpHandler);
                } else {
                	 Log.i("accounttype", accountInfo.accountType);
                     
                 	String name =  result.getString("name");
                 	
         			 int userId = result.getInt("userId");
         			 PreferenceUtil.putInt(TYActivityLogin.this, "bound_open_userId", userId);
                 	 PreferenceUtil.putString(TYActivityLogin.this, "name_onekey_get", name);
         		     PreferenceUtil.putString(TYActivityLogin.this, "account_type", "accounthavepwd");
         		    	 mHttpService.checkOpenIdAccountLogin(accountInfo.uid, accountInfo.openIdType, 3009, mHttpHandler);
                 
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * 一键登录的动作
         */
        else if (id == ONE_KEY_LOGIN_LOGIN) {
            try {
                // Reply to the one-key registration: the new name and userId are saved, then a
                // login by that name is sent as id 3016. A missing "name" or "userId" key throws
                // and ends the chain.
                JSONObject defaultAcc = new JSONObject((String) request.result);

                String name = defaultAcc.getString("name");
                PreferenceUtil.putString(TYActivityLogin.this, "name_onekey_get", name);

                int userId = defaultAcc.getInt("userId");
                PreferenceUtil.putInt(TYActivityLogin.this, "bound_open_userId", userId);

                if (name != null) {
                    Log.i("OneKey", "OneKey");
                    mHttpService.accountLoginNewOneKey("login", name, 3016, mHttpHandler);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == CHECK_ACCOUNT) {
            // 判断是否同设备有绑定的账号进行的一键登录
            userList = new ArrayList<com.alrolix.market.activity.account.newlogin.UserHaveAccount>();
            try {
                // A reply without a "deviceAcc" key throws and ends here. An empty array starts a
                // one-key registration; otherwise, for example two entries each with UserId and
                // Name become two UserHaveAccount items, the chooser screen opens and this screen
                // finishes.
                JSONObject defaultAcc = new JSONObject((String) request.result);
                JSONArray JsonList = defaultAcc.getJSONArray("deviceAcc");
                if (JsonList == null || JsonList.length() == 0) {
                    oneKeyLoginUrl();
                } else {
                    for (int i = 0; i < JsonList.length(); i++) {
                        JSONObject jsonObject = JsonList.getJSONObject(i);
                        int userId = jsonObject.getInt("UserId");
                        String userName = jsonObject.getString("Name");
                        userList.add(new com.alrolix.market.activity.account.newlogin.UserHaveAccount(userId, userName));
                    }
                    Intent intent = new Intent();
                    intent.setClass(TYActivityLogin.this, ActivityOneKeyRegister.class);
                    intent.putExtra("userList", userList);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * 一键登录返回token后，保存并进行手阅登录
         */
        else if (id == 3016) {
            try {
                // Reply to the one-key login. On success the token is saved and account_type
                // becomes "onekey", then the token login is sent with the first-login MD5 token,
                // the saved userId (0 if none was ever saved) and the saved name, answered as
                // 3020.
                JSONObject result = new JSONObject((String) request.result);
                if (result.toString().indexOf("errcode") != -1) {
                    String errmsg = result.getString("errmsg");
                    GlobalUtil.shortToast(this, errmsg);
                } else {
                    PreferenceUtil.putString(TYActivityLogin.this, "PWD_JUMP", "PWD_JUMP");
                    String token = result.getString("token");
                    PreferenceUtil.putString(TYActivityLogin.this, "TOKEN", token);
                    PreferenceUtil.putString(TYActivityLogin.this, "account_type", "onekey");
                    PreferenceUtil.putString(TYActivityLogin.this, "account_flag", "account_flag");
                    mHttpService.accountTyLogin(MD5Util.getFirstLoginMD5Token(TYActivityLogin.this), "onekey", String.valueOf(PreferenceUtil.getInt(TYActivityLogin.this,
                            "bound_open_userId", 0)), PreferenceUtil.getString(TYActivityLogin.this, "name_onekey_get", ""), 3020, mHttpHandler);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // ## 账号自动登录获取tokenid和k_token
        else if (id == 3020) {
            // Final step of the password and one-key chains, handled like 710: store the account,
            // broadcast login success and finish, or only log if parsing fails.
            Account account = Account.getInstance(TYActivityLogin.this);
            TYAccountInfo accountInfo = JsonUtils.getTYAccountInfoResult((String) request.result);
            if (accountInfo != null) {
                account.loginTY(accountInfo);
                Intent intent = new Intent();
                intent.setAction("com.yingyonghui.market.ACTION_LOGIN_SUCCESS");
                sendBroadcast(intent);
                finish();
            } else {
                Log.d("CDY", "processHttpResponse ty_login error");
            }
        }

        else if (id == LOGININ_SUCCESS) {
        	 // The third-party report's reply is only logged; mActionListener has already logged
        	 // in locally and finished the screen by then.
        	 Log.i("denglu", "ok:" + request.result);
        }
        /**
         * 获取第一次登录跳转到手阅后的一些回调
         */
        else if (id == 3009) {
            try {
                // Reached from the password button and from a bound openid. An error reply shows
                // the server's errmsg and stops; otherwise the token and userId are saved and the
                // user info request follows as 3010.
                JSONObject result = new JSONObject((String) request.result);
                if (result.toString().indexOf("errcode") != -1) {
                    String errmsg = result.getString("errmsg");
                    GlobalUtil.shortToast(this, errmsg);
                } else {
                    // 获取token和userId
                    String token = result.getString("token");
                    int userId = result.getInt("userId");

                    PreferenceUtil.putInt(TYActivityLogin.this, "bound_open_userId", userId);

                    PreferenceUtil.putString(TYActivityLogin.this, "TOKEN", token);

                    mHttpService.accountDownUserInfo("info", 3010, mHttpHandler);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * 获取登录后的照片和姓名
         */

        else if (id == 3010) {
            // 保存返回过来的照片地址和姓名
            try {
                // Photo URL and name are saved, then the token login is sent as "accounthavepwd"
                // with the userId saved in the 3009 step, answered as 3020. A missing "photo" or
                // "name" key throws and ends the chain.
                JSONObject re_get_photo = new JSONObject((String) request.result);
                String photo = re_get_photo.getString("photo");
                String name = re_get_photo.getString("name");

                PreferenceUtil.putString(TYActivityLogin.this, "photo_onekey_get", photo);
                PreferenceUtil.putString(TYActivityLogin.this, "name_onekey_get", name);
                // 使用保存的userId进行手阅登录

                mHttpService.accountTyLogin(MD5Util.getFirstLoginMD5Token(TYActivityLogin.this), "accounthavepwd", String.valueOf(PreferenceUtil.getInt(TYActivityLogin.this,
                        "bound_open_userId", 0)), name, 3020, mHttpHandler);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One generic network toast for every failed request id; no chain step follows a failure.
     */
    protected void processHttpError(Message msg) {

        GlobalUtil.shortToast(this, R.string.account_network_error);
    }

    private void refershUi() {
        // Cancels only when the dialog exists and is showing.
        if (mTYProgressDialog != null && mTYProgressDialog.isShowing()) {
            mTYProgressDialog.cancel();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            // One-key login starts by asking the server which accounts this device already has.
            checkIsHaseAcc();
            break;
        case R.id.qq_login:
        	Log.e("denglu", "点击触发QQ登录");
        	   progressHUD.show();
            signinByQQ();
            break;
        case R.id.weibo_login:
            Log.e("denglu", "点击触发微博登录");
            progressHUD.show();
            signinByWeibo();
            break;
        case R.id.weixin_login:
        	Log.e("denglu", "点击触发微信登录");
        	// WeChat is checked for an installed client first; showUser(null) fetches the
        	// authorized user's profile and reports through mActionListener, like authorize does
        	// for QQ and Weibo.
        	ShareSDK.initSDK(this);
    		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
    		if (wechat.isClientValid()) {
    			System.out.println("安装了微信");
    			  progressHUD.show();
    			wechat.SSOSetting(false);
    			wechat.setPlatformActionListener(mActionListener);
    			wechat.showUser(null);
    		}else{
    			Toast.makeText(getApplicationContext(), "对不起，您还没有安装微信",
    				1000).show();
    		}

            break;
        case R.id.loginButton:
            // 登录
            loginName = userNameTextView.getText().toString();
            password = passwordEditText.getText().toString();

            // 1：判断用户名是否为合法格式
            loginName = loginName == null ? "" : loginName.trim();
            if (StringUtil.isEmpty(loginName)) {
                userNameTextView.setErrorBackground();
                GlobalUtil.shortToast(this, R.string.account_login_username_formal_error);
                loginName = null;
                break;
            }

            // 2：判断密码是否为合法格式
            if (StringUtil.isEmpty(password)) {
                passwordEditText.setErrorBackground();
                GlobalUtil.shortToast(this, R.string.account_login_psw_formal_error);
                password = null;
                break;
            }
            // 保存用户名
            PreferenceUtil.putString(this, "yyh_account_cache", loginName);
            PreferenceUtil.putString(this, "account_type", "accounthavepwd");
            try {
                // Only the MD5 digest of the password is sent, and the reply continues as 3009. If
                // MD5 is unavailable the exception is printed and no request or message follows.
                mHttpService.accountLoginHaveAcc("login", loginName, MD5Util.getMD5(password), 3009, mHttpHandler);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            break;
        case R.id.regist_new_account:
            jumpToActivityRegister();
            break;

        case R.id.header_left_btn:
            // Back in the header returns RESULT_CANCELED to a caller that started this screen for
            // a result.
            setResult(RESULT_CANCELED);
            finish();
            break;
        }

    }

    /**
     * Starts WeChat authorization with authorize rather than the showUser call used by the WeChat
     * button.
     */
    protected void signinByWeixin() {
		ShareSDK.initSDK(this);
		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		wechat.setPlatformActionListener(mActionListener);
		wechat.authorize();
		Log.e("denglu", "点击触发微信登录2");
	}

    /**
     * Weibo authorization; success, error and cancel arrive in mActionListener.
     */
    protected void signinByWeibo() {
		ShareSDK.initSDK(this);
        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        weibo.setPlatformActionListener(mActionListener);
        weibo.authorize();
	}

    /**
     * Any exception while setting the listener or authorizing QQ is only logged.
     */
    protected void signinByQQ() {
		ShareSDK.initSDK(this);
		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		try {
			qq.setPlatformActionListener(mActionListener);
			qq.authorize();
		} catch (Exception e) {
			Log.e("ZY", "设置监听错误!");
		}
	}
    private void jumpToActivityRegister() {
        Intent intent = new Intent(this, ActivityRegister.class);
        startActivityForResult(intent, REQUEST_CODE_REGISTER_NEW_ACCOUNT);
    }

    /**
     * Stores the Weibo account locally first, then asks the server whether its openid is bound
     * (reply 3021), and broadcasts "close_gift_ui".
     */
    private void loginWeibo(SinaAccount sinaAccountInfo) {
        Account account = Account.getInstance(this);
        account.login(sinaAccountInfo);
        HttpService.getInstance(this).checkOpenIdAccount(sinaAccountInfo.uid, sinaAccountInfo.openIdType, 3021, mHttpHandler);
        Intent intent = new Intent();
        intent.setAction("close_gift_ui");
        TYActivityLogin.this.sendBroadcast(intent);
    }

    /**
     * Uses the given token when it is non-empty; for an empty or null token the first-login MD5
     * token from MD5Util is sent instead. The Handler parameter shadows the field of the same
     * name.
     */
    private void accountTyLogin(AccountInfo accountInfo, String tyToken, int notifyId, Handler mHttpHandler) {
        String token = "";
        if (TextUtils.isEmpty(tyToken)) {
            token = MD5Util.getFirstLoginMD5Token(TYActivityLogin.this);
        } else {
            token = tyToken;
        }

        mHttpService.accountTyLogin(token, accountInfo.accountType, accountInfo.uid, accountInfo.nickName, notifyId, mHttpHandler);
    }

    /**
     * Sends the same login-success action as the 710 and 3020 branches.
     */
    private void logInSucessfulMsg() {
        Intent intent = new Intent();
        intent.setAction("com.yingyonghui.market.ACTION_LOGIN_SUCCESS");
        sendBroadcast(intent);
    }

    /**
     * Hides the keyboard only when a view currently holds focus, since its window token is needed.
     */
    private void hideSoftInput() {
        if (mInputMethodManager != null) {
            View view = getCurrentFocus();
            if (view != null) {
                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * One-key registration; the reply is handled as ONE_KEY_LOGIN_LOGIN.
     */
    private void oneKeyLoginUrl() {
        mHttpService.registerNewAccountOneKey("reg", ONE_KEY_LOGIN_LOGIN, mHttpHandler);
    }

    // 判断本设备是否已有账号
    private void checkIsHaseAcc() {
        // The reply is handled as CHECK_ACCOUNT, which picks between the account chooser and
        // one-key registration.
        mHttpService.checkAccOneKey("deviceacc", CHECK_ACCOUNT, mHttpHandler);
    }
    
    /**
     * 第三方登录授权回调
     */
    PlatformActionListener mActionListener = new PlatformActionListener() {

        // Failure is only logged and the spinner dismissed; the user stays on the screen with no
        // message.
        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // 操作失败的处理代码
            Log.e("denglu", "error:" + t);
            progressHUD.dismiss();
        }

        // Reads the lowercased platform name, user id, nickname and avatar from the platform's
        // stored data. It reports the login to the server (reply 2002, only logged) and, without
        // waiting for that reply, logs in locally with a new AccountInfo, broadcasts success and
        // finishes.
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // 获取用户资料等代码
            String type = platform.getDb().getPlatformNname().toLowerCase();
            String id = platform.getDb().getUserId();
            String name = platform.getDb().getUserName(); // 昵称
            String userIcon = platform.getDb().getUserIcon();

            Log.i("denglu", "登录成功后的信息：" + "type" + type + ",id:" + id + ",name:" + name+",userIcon:"+userIcon);
            mHttpService.GUGU_accountLogin(type, name, LOGININ_SUCCESS, mHttpHandler);
            Account account = Account.getInstance(TYActivityLogin.this);
            AccountInfo accInfo = new AccountInfo();
            accInfo.nickName = name;
            accInfo.uid = id;
            accInfo.avatarUrl = userIcon;
            account.login(accInfo);
            logInSucessfulMsg();
            progressHUD.dismiss();
            finish();
        }

        // Cancelling authorization only dismisses the spinner.
        @Override
        public void onCancel(Platform platform, int action) {
            // 取消授权操作后的代码
            Log.e("denglu", "cancel");
            progressHUD.dismiss();
        }

    };
}
