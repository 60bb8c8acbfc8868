/*
 * Shows the account screen: a profile header laid out for one of three login states, a badge
 * counting unseen messages, shortcuts to the message, gift bag, collect and feedback screens, and
 * a card for a single activity fetched over HTTP. Each onResume reloads the account, redraws the
 * header, may request the activity card, and recounts unseen messages. Network results and the
 * recount's REFRESH message all arrive on mHandler, which routes them to processHttpResponse,
 * processHttpError or refresh. A receiver registered in onCreate and removed in onDestroy redraws
 * the header on login and clears account state on logout. The fields isInflatingtya and
 * hasInitData are shared between onResume and the response handlers.
 */
package com.alrolix.market.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.imageloader.BitmapCache;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.activity.ActivityCollect;
import com.alrolix.market.activity.ActivityFankui;
import com.alrolix.market.activity.account.newlogin.ActivityGaidePersonInfo;
import com.alrolix.market.activity.account.newlogin.UserInfoResponse;
import com.alrolix.market.activity.feature.ActivityListTyactivity;
import com.alrolix.market.activity.feature.ActivityTyactivityDetail;
import com.alrolix.market.activity.gift.MyGiftBagDetail;
import com.alrolix.market.iu.util.MessageUtil;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.TYActivityItem;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.model.account.AccountInfo;
import com.alrolix.market.model.account.MessageContent;
import com.alrolix.market.model.account.PersonalCenterMsgContent;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.ICountInfo;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.TimeUtil;
import com.alrolix.market.view.CornerImageView;
import com.alrolix.market.view.FullScreenTheme;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TYActivityAccountCenter extends Activity implements
		ICountInfo {

	private static final String TAG = TYActivityAccountCenter.class
			.getSimpleName();

	/**
	 * Replaced from the application on every onResume, so each branch of initAccountInfoVeiws and
	 * refresh reads the account's current state.
	 */
	private Account mAccount;

	private ImageView okImageView;
	private TextView mLoginBtn;
	private TextView mLogoutBtn;
	private CornerImageView mPhotoImageView;
	private TextView nameTxt;
	private ImageView info_img;
	private TextView gameTxt;
	
	private ImageView redIv0;
	private ImageView redIv1;
	private ImageView redIv3;
	private ImageView redIv4;
	private TextView count0;
	private TextView count1;
	private TextView count3;
	private TextView count4;
	private TextView title0;
	private TextView title1;
	private TextView title3;
	private TextView title4;
	private ImageView thumbIv0;
	private ImageView thumbIv1;
	private ImageView thumbIv3;
	private ImageView thumbIv4;
	private RelativeLayout layout_message;
	private RelativeLayout layout_giftbag;
	private RelativeLayout layout_collect;
	private RelativeLayout layout_fankui;
	private ImageView im_image;
	private ImageView account_activity_all;

	private MarketApplication mMarketApplication;

	private UserInfoResponse mUserInfoResponse;
	private MessageContent mMessageContent;
	private ImageDownloader mImageDownloader;
	private AccountManager mAccountManager;
	private HttpService httpService;
	private AlertDialog mAlertDialog;

	private String parentType;
	
	private Button btn_logout;

	/**
	 * Unseen-message counts shared by QueryRunnable, which fills them, and refresh, which reads
	 * them to draw the message badge.
	 */
	private PersonalCenterMsgContent mPersonalCenterMsgContent;
	
	private TYActivityItem tyactivityItem;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_num;
	private TextView tv_date;
	private Button btn_open;
	private View layout_tyactivity;
	private View layout_tyactivityItem;
	private TextView tv_openAll;
	/**
	 * Becomes true after the first successful activity response. From then on the card's image,
	 * title, content and end date stay fixed, processHttpError no longer hides the card, and
	 * onResume can skip the request for a user in neither login state.
	 */
	private boolean hasInitData;
	
	/**
	 * Request id passed to getTYActivityInfo and matched in processHttpResponse to recognise the
	 * activity response.
	 */
	private final int CACHE_ID_ACTIVITY = 251;
	/**
	 * Guard against overlapping activity requests: set just before a request is sent, cleared on
	 * its response, on an HTTP error, or when parsing throws.
	 */
	private boolean isInflatingtya = false;
	private Button btn_queding;
	private EditText contentET;
	private Button btn_quxiao;
	private String contentString;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
		FullScreenTheme.initBar(this);
		initViews();
		mMarketApplication = (MarketApplication) getApplication();
		mImageDownloader = mMarketApplication.getImageDownloader();
		httpService = HttpService.getInstance(this);
		parentType = "";
		registerReceiver();
		// mHandler is a field initializer, so it already exists here and can be handed to
		// AccountManager.
		mAccountManager = new AccountManager(this, mHandler);
		mPersonalCenterMsgContent = new PersonalCenterMsgContent();
	}

	/**
	 * Adapts the shared header for this screen by hiding the thumbnail icon and search box,
	 * setting the title, and making both the back button and its surrounding layout close the
	 * activity.
	 */
	private void initBackViews() {
		View mBackFrame = findViewById(R.id.banner_header_search);
		ImageButton backBtn = (ImageButton) mBackFrame
				.findViewById(R.id.id_back_btn);
		// On API levels above 11 the back button's left edge is set to 28 pixels.
		if (Build.VERSION.SDK_INT > 11) {
			backBtn.setLeft(28);
		}
		backBtn.setVisibility(View.VISIBLE);
		mBackFrame.findViewById(R.id.id_thumbnail_icon).setVisibility(View.GONE);
		mBackFrame.findViewById(R.id.layout_photo).setBackgroundDrawable(null);

		TextView title = (TextView) mBackFrame.findViewById(R.id.appli_title);
		title.setText(R.string.personal_manage);
		title.setPadding(0, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
		RelativeLayout backLayout = (RelativeLayout) mBackFrame
				.findViewById(R.id.id_back_layout);

		RelativeLayout searchLayout = (RelativeLayout) mBackFrame
				.findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.GONE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TYActivityAccountCenter.this.finish();
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TYActivityAccountCenter.this.finish();
			}
		});
	}

	/**
	 * Looks up the header, the three shortcut rows and the activity card, and attaches their
	 * listeners. The message, gift bag and collect rows reuse one row layout, so each child is
	 * found inside its row by the same ids (id_title, id_thumbnail and the badge views).
	 */
	private void initViews() {
		initBackViews();
		info_img = (ImageView) findViewById(R.id.info_img);
		gameTxt = (TextView) findViewById(R.id.id_game_tv);
		nameTxt = (TextView) findViewById(R.id.id_name_title_tv);
		mPhotoImageView = (CornerImageView) findViewById(R.id.id_profile_thumbnail);
		info_img.setVisibility(View.GONE);
		mPhotoImageView.setOnClickListener(new PhotoClickListener());
		mLoginBtn = (TextView) findViewById(R.id.id_unlogin__btn);
		okImageView=(ImageView)findViewById(R.id.okImageView);		
		mLoginBtn.setText(R.string.login_immediately);
		mLoginBtn.setTextColor(Color.WHITE);
		mLoginBtn.setOnClickListener(viewClickListener);
		mLogoutBtn = (TextView) findViewById(R.id.btn_logout);
		layout_message = (RelativeLayout) findViewById(R.id.layout_message);
		title0 = (TextView) layout_message.findViewById(R.id.id_title);
		thumbIv0 = (ImageView) layout_message.findViewById(R.id.id_thumbnail);
		redIv0 = (ImageView) layout_message.findViewById(R.id.id_wanning_badge_view);
		count0 = (TextView) layout_message.findViewById(R.id.id_wanning_badge_count_view);
		layout_message.setOnClickListener(myClickListener);
		layout_giftbag = (RelativeLayout) findViewById(R.id.layout_giftbag);
		title1 = (TextView) layout_giftbag.findViewById(R.id.id_title);
		thumbIv1 = (ImageView) layout_giftbag.findViewById(R.id.id_thumbnail);
		redIv1 = (ImageView) layout_giftbag.findViewById(R.id.id_wanning_badge_view);
		count1 = (TextView) layout_giftbag.findViewById(R.id.id_wanning_badge_count_view);
		layout_giftbag.setOnClickListener(myClickListener);
		layout_collect = (RelativeLayout) findViewById(R.id.layout_collect);
		title3 = (TextView) layout_collect.findViewById(R.id.id_title);
		thumbIv3 = (ImageView) layout_collect.findViewById(R.id.id_thumbnail);
		redIv3 = (ImageView) layout_collect.findViewById(R.id.id_wanning_badge_view);
		count3 = (TextView) layout_collect.findViewById(R.id.id_wanning_badge_count_view);
		layout_collect.setOnClickListener(myClickListener);
		layout_fankui = (RelativeLayout)findViewById(R.id.layout_fankui);
		layout_fankui.setOnClickListener(myClickListener);
		
		account_activity_all = (ImageView)findViewById(R.id.account_activity_all);
		// The icon and the openall text both open the full activity list.
		account_activity_all.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TYActivityAccountCenter.this.getApplicationContext(), ActivityListTyactivity.class);
				TYActivityAccountCenter.this.startActivity(intent);
			}
			
		});
		tv_openAll = (TextView)findViewById(R.id.openall);
		tv_openAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TYActivityAccountCenter.this.getApplicationContext(), ActivityListTyactivity.class);
				TYActivityAccountCenter.this.startActivity(intent);
			}
		});
		layout_tyactivity = findViewById(R.id.id_tyactivity);
		// Hidden until processHttpResponse receives a non-null activity item.
		layout_tyactivity.setVisibility(View.GONE);
		
		layout_tyactivityItem = findViewById(R.id.tyactivity_layout);
		// The whole card and its button share openListener, so tapping either opens the same
		// detail screen.
		layout_tyactivityItem.setOnClickListener(openListener);
		
		im_image = (ImageView) layout_tyactivityItem.findViewById(R.id.iv_image);
		tv_title = (TextView) layout_tyactivityItem.findViewById(R.id.tv_title);
		tv_content = (TextView) layout_tyactivityItem
				.findViewById(R.id.tv_content);
		tv_num = (TextView) layout_tyactivityItem.findViewById(R.id.tv_num);
		tv_date = (TextView) layout_tyactivityItem.findViewById(R.id.tv_time);
		btn_open = (Button) layout_tyactivityItem.findViewById(R.id.btn_open);
		btn_open.setOnClickListener(openListener);
		

	}

	/**
	 * Runs on every return to the screen, so login or logout done on another screen shows up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		CountUtils.onResume(this);
		mAccount = mMarketApplication.getAccount();
		mAccount.getAccountInfo();
		initAccountInfoVeiws();
		// Asks for the activity when the user is in either login state, or when no card has loaded
		// yet. Once a card has loaded, a user in neither state gets no further request.
		if(mAccount.isAccountLogin() || !hasInitData || mAccount.isWhichLogin()){
			getTyactivityData();			
		}
		Log.d("CDY", "TYActivityAccountCenter onResume ..");
		if (mPhotoImageView != null)
			mPhotoImageView.postInvalidateDelayed(50);
		// run is called directly rather than on another thread, so the message query finishes
		// inside onResume. It then posts REFRESH, so the badge is redrawn on a later pass through
		// the handler.
		QueryRunnable queryRunnable = new QueryRunnable(this);
        queryRunnable.run();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		CountUtils.onPause(this);
	}

	/**
	 * Sends at most one activity request at a time. A call made while isInflatingtya is true does
	 * nothing.
	 */
	private void getTyactivityData() {
		if (!isInflatingtya) {
			isInflatingtya = true;
			Log.e("huodong", "position 2");
			httpService.getTYActivityInfo(CACHE_ID_ACTIVITY, mHandler,
					mAccount.getUID());
		}
	}

	/**
	 * Chooses one of three header layouts. Account login shows nickname, avatar and logout button.
	 * isWhichLogin shows a stored name, the photo and a personal-info link, and makes the photo
	 * unclickable. Neither shows the login button and the default portrait. Every branch then
	 * resets the shortcut titles and icons, hides the gift bag and collect badges, and calls
	 * refresh.
	 */
	private void initAccountInfoVeiws() {
		Log.e("denglu","isAccountLogin:"+ mAccount.isAccountLogin());
		if (mAccount.isAccountLogin()) {
			mLoginBtn.setVisibility(View.GONE);
			okImageView.setVisibility(View.GONE);
			info_img.setVisibility(View.GONE);

			mLogoutBtn.setVisibility(View.VISIBLE);
			AccountInfo accountInfo = mAccount.getAccountInfo();
			gameTxt.setVisibility(View.GONE);
			nameTxt.setVisibility(View.VISIBLE);


			mLogoutBtn.setText(R.string.account_logout);
			mLogoutBtn.setOnClickListener(viewClickListener);
			nameTxt.setText(accountInfo.nickName);
			Log.d("CDY", "photo=" + accountInfo.avatarUrl);
			// The avatar is downloaded only when a URL is present. Otherwise the image already
			// shown stays.
			if (!TextUtils.isEmpty(accountInfo.avatarUrl)) {
				mImageDownloader.download(accountInfo.avatarUrl,
						mPhotoImageView, 4);
			}

		} else if(mAccount.isWhichLogin()){
			AccountInfo accountInfo = mAccount.getAccountInfo();
			mLoginBtn.setVisibility(View.GONE);
			okImageView.setVisibility(View.GONE);
			mLogoutBtn.setVisibility(View.GONE);
			
			nameTxt.setVisibility(View.VISIBLE);
			info_img.setVisibility(View.VISIBLE);
			// The displayed name comes from preferences rather than from accountInfo. An empty
			// string is shown when the key is absent.
			nameTxt.setText(PreferenceUtil.getString(getApplicationContext(), "name_onekey_get",""));
			gameTxt.setVisibility(View.VISIBLE);
			mPhotoImageView.setClickable(false);

			if (!TextUtils.isEmpty(accountInfo.photo)) {
				mImageDownloader.download(accountInfo.photo, mPhotoImageView,
						4);
			}
			gameTxt.setText(R.string.person_info);
			gameTxt.setOnClickListener(viewClickListener);
		} else {
			Log.d("CDY", "TYActivityAccountCenter initAccountInfo is not AccountLogin");
			mLoginBtn.setVisibility(View.VISIBLE);
			mLogoutBtn.setVisibility(View.GONE);
			nameTxt.setVisibility(View.GONE);			
			gameTxt.setVisibility(View.GONE);
			info_img.setVisibility(View.GONE);
			mPhotoImageView.setImageBitmap(BitmapCache.sDefaultPortrait);
		}
		title0.setText(getString(R.string.all_message));
		thumbIv0.setImageResource(R.drawable.ic_email_small);
		title1.setText(getString(R.string.all_giftbag));
		redIv1.setVisibility(View.GONE);
		thumbIv1.setImageResource(R.drawable.ic_gift);
		title3.setText(getString(R.string.all_collect));
		redIv3.setVisibility(View.GONE);
		thumbIv3.setImageResource(R.drawable.ic_favor);
		refresh();
	}
	
	/**
	 * Shows the message badge when there are inbox messages, youmengFeedbackCount is positive, or
	 * there are personal messages and the user is in either login state. The number shown is inbox
	 * plus personal only: inbox 2 and personal 3 show "5", and a badge raised only by feedback
	 * shows "0".
	 */
	public void refresh() {
		if (mPersonalCenterMsgContent!=null && (mPersonalCenterMsgContent.inboxMessageCount > 0
				|| mPersonalCenterMsgContent.youmengFeedbackCount > 0
				|| (mAccount.isAccountLogin() && mPersonalCenterMsgContent.personalMessageCount > 0) 
				||(mAccount.isWhichLogin() && mPersonalCenterMsgContent.personalMessageCount > 0)
				)) {
			redIv0.setVisibility(View.VISIBLE);
			count0.setVisibility(View.VISIBLE);
			count0.setText(String.valueOf(mPersonalCenterMsgContent.inboxMessageCount + mPersonalCenterMsgContent.personalMessageCount));
		} else {
			redIv0.setVisibility(View.GONE);
			count0.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	/**
	 * Opens the login screen only when the user is not account-logged-in. In the isWhichLogin
	 * state the photo is also made unclickable.
	 */
	class PhotoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!mAccount.isAccountLogin()) {
				goToQQWeiboLoginActivity();
			}
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yingyonghui.market.ACTION_LOGIN_SUCCESS");
		filter.addAction("com.yingyonghui.market.ACTION_LOGOUT");
		filter.addAction("com.yingyonghui.market.ACTION_CHANGE_NICKNAME_SUCCESS");
		// Only the app itself may send these: from API 33 the receiver is not exported, before it
		// a sender must hold the app's signature permission.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(loginSuccessReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginSuccessReceiver, filter, "com.alrolix.game.permission.ACCOUNT", null);
		}
	}

	private void unregisterReceiver() {
		unregisterReceiver(loginSuccessReceiver);
	}

	/**
	 * On login it rebuilds the header through initAccountInfoVeiws. On logout it logs out the
	 * shared Account, puts the header back to its logged-out look, redraws the badge, deletes
	 * stored messages of type 2, resets the stored type-2 cursor id to 0, and removes the ONE_KEY
	 * preference.
	 */
	private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "TYActivityAccountCenter onReceive action=" + action);
			if (action.equals("com.yingyonghui.market.ACTION_LOGIN_SUCCESS")) {
				Log.e("denglu","广播接受到消息");
				initAccountInfoVeiws();
			} else if (action.equals("com.yingyonghui.market.ACTION_LOGOUT")) {
				Account.getInstance(getApplicationContext()).logout();
				mLogoutBtn.setVisibility(View.GONE);
				gameTxt.setVisibility(View.GONE);
				info_img.setVisibility(View.GONE);
				mPhotoImageView.setImageBitmap(BitmapCache.sDefaultPortrait);
				nameTxt.setText("未登录");
				nameTxt.setVisibility(View.GONE);
				okImageView.setVisibility(View.VISIBLE);
				mLoginBtn.setVisibility(View.VISIBLE);
				refresh();
				MessageUtil.deleteMessage(getContentResolver(), "type=2");
				PreferenceUtil.putInt(context, "max_type_2_cursor_id", 0);
				PreferenceUtil.removeShare(getApplicationContext(), "ONE_KEY");
			} 
		}
	};

	/**
	 * Handles the two request ids this screen knows. Any other exception, such as a failed cast or
	 * a NumberFormatException from the 3013 branch, lands in the outer catch, which clears
	 * isInflatingtya so the next onResume can request again.
	 */
	private void processHttpResponse(Message msg) {
		try {
			HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
			Log.v(TAG, "processHttpResponse " + qr.result);
			switch (qr.requestId) {
				case CACHE_ID_ACTIVITY:
					tyactivityItem = JsonUtils.getTYActivityItem(qr.result
							.toString());
					if (tyactivityItem != null) {
						layout_tyactivity.setVisibility(View.VISIBLE);
						Log.i(TAG, "tyactivityItem != null "
								+ tyactivityItem.getTYActivityId());
						// Static text and the image are filled only on the first response. The
						// participant count and button state below are updated on every response.
						if (!hasInitData) {
							mImageDownloader.download(im_image,
									tyactivityItem.getImageUrl());
							tv_title.setText(tyactivityItem.getTitle());
							tv_content.setText(tyactivityItem.getContent());
							tv_date.setText(TimeUtil.lastDayAndHour(tyactivityItem.getEndDate()));
							hasInitData = true;
						}
						tv_num.setText(tyactivityItem.getNum()+"人参加");
						int buttonState = tyactivityItem.getButtonState();
						// States 0, 1 and 3 leave the button enabled with different labels, and
						// state 2 disables it. Any other value leaves the button as the previous
						// response set it.
						switch (buttonState) {
						case 0:
							btn_open.setEnabled(true);
							btn_open.setClickable(true);
							btn_open.setText("我要参加");
							break;
						case 1:
							btn_open.setEnabled(true);
							btn_open.setClickable(true);
							btn_open.setText("已参加");
							break;
						case 2:
							btn_open.setEnabled(false);
							btn_open.setClickable(false);
							btn_open.setText("抽奖中");
							break;
						case 3:
							btn_open.setEnabled(true);
							btn_open.setClickable(true);
							btn_open.setText("中奖名单");
							break;
						default:
							break;
						}
					}else {
						layout_tyactivity.setVisibility(View.GONE);
					}
					isInflatingtya = false;
					break;

				// Reads the user profile JSON. A missing key throws JSONException, which is caught
				// here, so neither the preference nor mUserInfoResponse is written.
				case 3013:
					try {
						JSONObject json = new JSONObject((String) qr.result);
						String photo = json.getString("photo");
						String userId = json.getString("userId");
						String name = json.getString("name");
						String nick = json.getString("nick");
						String mobile = json.getString("mobile");
						String email = json.getString("email");
						String sex = json.getString("sex");
						String actMobile = json.getString("actMobile");
						String actEmail = json.getString("actEmail");
						// The photo is saved before the numeric fields are parsed. A non-numeric
						// actMobile, actEmail or userId therefore leaves the preference written
						// but mUserInfoResponse unchanged.
						PreferenceUtil.putString(this,
								"photo_onekey_get", photo);
						mUserInfoResponse = new UserInfoResponse(name, nick,
								email, photo, sex, mobile, Integer
										.parseInt(actMobile), Integer
										.parseInt(actEmail), Integer
										.parseInt(userId));
						mImageDownloader.download(photo, mPhotoImageView, 4);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isInflatingtya = false;
		}
	}

	/**
	 * Clears the request guard so a later onResume may retry. The card is hidden only if it never
	 * loaded, so an already shown card keeps its last data.
	 */
	private void processHttpError(Message msg) {
		isInflatingtya = false;
		if (!hasInitData && layout_tyactivity != null) {
			layout_tyactivity.setVisibility(View.GONE);
		}
	}

	private final static int REFRESH = 110;

	/**
	 * Created on the activity's thread, so HTTP results and REFRESH run on that thread and may
	 * touch the views directly.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case HttpManager.MSGCODE_HTTP_RESPONSE:
				processHttpResponse(msg);
				break;
			case HttpManager.MSGCODE_HTTP_ERROR:
				processHttpError(msg);
				break;

			case REFRESH:
				refresh();
				break;
			default:
				break;

			}
		};
	};

	/**
	 * Routes taps on the header's login, personal-info and logout views by view id.
	 */
	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_unlogin__btn:
				goToQQWeiboLoginActivity();
				break;
			case R.id.okImageView:
				goToQQWeiboLoginActivity();
				break;
			case R.id.id_game_tv:
				goToPersonalInfo();
				break;
			case R.id.btn_logout:
				logOut();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each shortcut row opens its screen with the extra parent_type taken from getActivityType,
	 * which is "16" because parentType is set to "" in onCreate.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.putExtra("parent_type", getActivityType());
			switch (view.getId()) {
			case R.id.layout_message:
				intent.setClass(getApplicationContext(), ActivityMessage.class);
				break;
			case R.id.layout_giftbag:
				intent.setClass(getApplicationContext(), MyGiftBagDetail.class);
				break;

			case R.id.layout_collect:
				Log.e("denglu","触发收藏");
				intent.setClass(getApplicationContext(), ActivityCollect.class);
				break;
			case R.id.layout_fankui:
				Log.e("denglu","触发反馈--");
				intent.setClass(getApplicationContext(), ActivityFankui.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		}

	};
	/**
	 * Deletes all stored messages first, then broadcasts the logout action only for an account
	 * login. loginSuccessReceiver on this screen does the remaining cleanup and resets the UI.
	 */
	private void logOut() {
		String type = mAccount.getAccountType();
		Log.d("CDY", "-------logOut type=" + type);
		MessageUtil.deleteAllMessage(getContentResolver());
		if(mAccount.isAccountLogin()){
			Intent intent = new Intent();
			intent.setAction("com.yingyonghui.market.ACTION_LOGOUT");
			sendBroadcast(intent);		
		}
	}

	private void goToQQWeiboLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, TYActivityLogin.class);
		startActivity(intent);
	}

	/**
	 * Passes the name currently shown in the header to the personal-info screen.
	 */
	protected void goToPersonalInfo() {
		Intent intent = new Intent();
		String name = nameTxt.getText().toString();
		intent.putExtra("AccountCenterName",name);
		intent.setClass(this, ActivityGaidePersonInfo.class);
		startActivity(intent);
	}


	@Override
	public String getActivityName() {
		return null;
	}

	/**
	 * Concatenates parentType with "16". With the empty parentType set in onCreate this yields
	 * "16".
	 */
	@Override
	public String getActivityType() {
		return parentType + "16";
	}

	/**
	 * Recounts unseen messages from MessageUtil: type 2 goes to personalMessageCount and every
	 * other type to inboxMessageCount. For example, unseen types 2, 1 and 2 give personal 2 and
	 * inbox 1. A null query result keeps the previous counts but still posts REFRESH. Any
	 * exception is swallowed, so the badge then keeps its last state.
	 */
	class QueryRunnable implements Runnable {

        Context context;
        
        public QueryRunnable(Context context) {
        	this.context = context;
        }
        
        public void run() {
        	Log.d("CDY", "QueryRunnable run");
        	try {
        		mMessageContent = MessageUtil.queryMessageContent(context, null, null);
        		if (mMessageContent != null) {
        			mPersonalCenterMsgContent.inboxMessageCount = 0;
            		mPersonalCenterMsgContent.personalMessageCount = 0;
            		ArrayList<MessageContent.SubInboxMessageContent> pList = mMessageContent.getSubNewsList();
            		if (pList != null && pList.size() > 0) {
            			for (int i = 0; i < pList.size(); i++) {
            				MessageContent.SubInboxMessageContent subContent = pList.get(i);
            				if (!subContent.isSeen) {
            					if (subContent.type == 2) {
            						mPersonalCenterMsgContent.personalMessageCount++;
            					} else {
            						mPersonalCenterMsgContent.inboxMessageCount++;
            					}
            				}
            			}
            		}
        		}
        		mHandler.sendEmptyMessage(REFRESH);
        	} catch (Exception e) {
        	}
        }
    }
	
	/**
	 * Opens the detail screen only after an item has loaded and its id is not -1. The id and title
	 * are passed as extras.
	 */
	private View.OnClickListener openListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tyactivityItem != null) {
				Log.i(TAG, "tyactivityId "+ tyactivityItem.getTYActivityId());
			}
			if (tyactivityItem != null
					&& tyactivityItem.getTYActivityId() != -1) {
				Intent intent = new Intent();
				intent.putExtra("tyactivityId",
						tyactivityItem.getTYActivityId());
				intent.putExtra("tyactivityName", tyactivityItem.getTitle());
				intent.setClass(getApplicationContext(),
						ActivityTyactivityDetail.class);
				startActivity(intent);
			}
		}
	};
}
