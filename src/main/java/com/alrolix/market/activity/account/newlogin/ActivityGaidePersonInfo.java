/*
 * Shows and edits the signed-in user's profile. On each resume it requests profile data (request
 * id 3013), unless a freshly cropped photo was just set, and fills the name, sex and avatar views
 * from the reply. Row taps go through myClickListener to a photo source dialog, a sex picker,
 * password screens or account binding. Picked photos pass through onActivityResult into a crop
 * step and then an upload (3012); sex choices are sent with id 3011, and logout first checks a
 * password with id 3014. Every network reply arrives on mHttpHandler and is routed by request id
 * in processHttpResponse.
 */
package com.alrolix.market.activity.account.newlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.iu.util.MD5Util;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人用户信息界面
 */
public class ActivityGaidePersonInfo extends Activity implements OnClickListener {

	/**
	 * Shared service instance; each request made here passes mHttpHandler, so its reply is
	 * delivered back to this activity.
	 */
	private HttpService mHttpService;
	private Handler mHttpHandler;
	private SearchImageButton banner_start_search;
	private ManagementImageButton download_tips;
	private ImageButton id_back_btn;
	private TextView tv_name;
	private TextView tv_sex;
	private TextView appli_title;
	private Button btn_logout;
	private TableRow tr_photo;
	private TableRow tr_sex;
	private TableRow tr_wape;
	private TableRow tr_psd;
	private CircleImageView iv_photo;
	private RelativeLayout item_one, item_two, item_three;
	private LinearLayout layout_photo;
	private CheckBox agree_chk_one, agree_chk_two, agree_chk_three;
	private AlertDialog sexAlertDialog;
	private UserInfoResponse mUserInfoResponse;
	/**
	 * Set when a crop result arrives, which happens before the following onResume. initData then
	 * skips one profile refresh, so that refresh does not download the server photo over the
	 * avatar that was just set locally. initData also clears the flag.
	 */
	private boolean isSetPhoto = false;
	public static final int REC_STATE_LOGOUT = 411;
	private File mCurrentPhotoFile;
	/**
	 * The three request codes tell onActivityResult which step returned: camera capture, gallery
	 * pick, then crop.
	 */
	private static final int REQUEST_CROP = 1;
	private static final int REQUEST_CAMERA_DATA = 2;
	private static final int REQUEST_PHONE = 3;
	/**
	 * Evaluated once when the class loads; the upload file is kept at the root of external
	 * storage.
	 */
	private static final String TEMP_PHOTO_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String TEMP_PHOTO_IMAGE_NAME = "temp_photo.jpg";
	private EditText contentET;
	private Button btn_queding;
	private Button btn_quxiao;
	private AlertDialog mAlertDialog;
	private String contentString;
	private java.util.ArrayList<UserHaveAccount> userList;
	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_person_user_gaide_info);
		//初始化状态栏和导航栏
        FullScreenTheme.initBar(this);
		// Created in onCreate on the UI thread, so replies are handled there and can touch views
		// directly. Message types other than error and response are ignored.
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpManager.MSGCODE_HTTP_ERROR:
					processHttpError(msg);
					break;

				case HttpManager.MSGCODE_HTTP_RESPONSE:
					processHttpResponse(msg);
					break;
				}
			}
		};
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mHttpService = HttpService.getInstance(getApplicationContext());
		banner_start_search = (SearchImageButton) findViewById(R.id.banner_start_search);
		banner_start_search.setVisibility(View.GONE);
		download_tips = (ManagementImageButton) findViewById(R.id.download_tips);
		download_tips.setVisibility(View.GONE);
		layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
		layout_photo.setVisibility(View.GONE);
		id_back_btn = (ImageButton) findViewById(R.id.id_back_btn);
		id_back_btn.setVisibility(View.VISIBLE);
		id_back_btn.setOnClickListener(myClickListener);
		appli_title = (TextView) findViewById(R.id.appli_title);
		// Only the left padding changes to zero.
		appli_title.setPadding(0, appli_title.getPaddingTop(), appli_title.getPaddingRight(), appli_title.getPaddingBottom());
		appli_title.setText("个人信息");
		tv_name = (TextView) findViewById(R.id.tv_name);
		// The name passed in by the caller is shown until a 3013 reply replaces it.
		String name = getIntent().getStringExtra("AccountCenterName");
		tv_name.setText(name);
		tr_photo = (TableRow) findViewById(R.id.tr_photo);
		tr_photo.setOnClickListener(myClickListener);
		iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
		tr_wape = (TableRow) findViewById(R.id.tr_wape);
		tr_wape.setOnClickListener(myClickListener);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tr_sex = (TableRow) findViewById(R.id.tr_sex);
		tr_sex.setOnClickListener(myClickListener);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(myClickListener);
		tr_psd = (TableRow) findViewById(R.id.tr_psd);
		tr_psd.setOnClickListener(myClickListener);
	}

	/**
	 * Called from every onResume; after a crop it consumes isSetPhoto instead of sending a
	 * request.
	 */
	private void initData() {
		if (!isSetPhoto) {
			mHttpService.accountDownUserInfo("info", 3013, mHttpHandler);
		} else {
			isSetPhoto = false;
		}
	}

	/**
	 * Every failed request shows the same toast, whatever its id; no dialog is closed or reopened.
	 */
	protected void processHttpError(Message msg) {
		GlobalUtil.shortToast(this, R.string.account_network_error);
	}

	/**
	 * Each request's result is treated as a JSON string. An error is detected by finding the text
	 * "errcode" anywhere in the serialized object, so a key or a value containing it both count.
	 */
	protected void processHttpResponse(Message msg) {
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
		int id = qr.requestId;
		// Sex change: only errors are reported; on success the text already set locally stays.
		if (id == 3011) {
			try {
				JSONObject json = new JSONObject((String) qr.result);
				if (json.toString().indexOf("errcode") != -1) {
					String errmsg = json.getString("errmsg");
					GlobalUtil.shortToast(this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (id == 3012) {
			try {
				JSONObject json = new JSONObject((String) qr.result);
				if (json.toString().indexOf("errcode") != -1) {
					String errmsg = json.getString("errmsg");
					GlobalUtil.shortToast(this, errmsg);
				} else {
					// On success the returned photo address is stored under two preference keys.
					String UpPhoto = json.getString("photo");
					PreferenceUtil.putString(this, "photo_onekey_get", UpPhoto);
					PreferenceUtil.putString(getApplicationContext(), "PHOTO", UpPhoto);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == 3013) {
			try {
				// All getString calls run before any preference write, so a missing key throws
				// JSONException and leaves both preferences and views unchanged.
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
				PreferenceUtil.putString(this, "photo_onekey_get", photo);
				Log.d("OneKyePerson", "photo=" + photo);
				PreferenceUtil.putString(this, "name_onekey_get", name);
				// The numeric fields arrive as strings and are parsed to ints here.
				mUserInfoResponse = new UserInfoResponse(name, nick, email, photo, sex, mobile, Integer.parseInt(actMobile), Integer.parseInt(actEmail), Integer.parseInt(userId));
				final ImageDownloader loaDownloader = new ImageDownloader(this);
				if (photo != null) {
					loaDownloader.download(photo, iv_photo, 4);
				}
				if (sex != null) {
					tv_sex.setText(mUserInfoResponse.getSex());
				}
				if (name != null) {
					tv_name.setText(mUserInfoResponse.getName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == 3014) {
			// Password check before logout. On error the dialog closes, the server message is
			// shown, and a fresh empty dialog opens through popupLogout.
			JSONObject json;
			try {
				json = new JSONObject((String) qr.result);
				if (json.toString().indexOf("errcode") != -1) {
					String errmsg = json.getString("errmsg");
					mAlertDialog.dismiss();
					GlobalUtil.longToast(this, errmsg);
					popupLogout();
				} else {
					// Runs before dismiss, because hideSoftInput takes the window token from the
					// dialog's confirm button.
					hideSoftInput();
					mAlertDialog.dismiss();
					GlobalUtil.shortToast(this, R.string.login_out_succeed);
					// On success it broadcasts the logout action and closes this screen.
					Intent intent = new Intent();
					intent.setAction("com.yingyonghui.market.ACTION_LOGOUT");
					sendBroadcast(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results crop the file named in captureImage, gallery results crop the returned
		// Uri, and crop results set and upload the photo. Any result other than RESULT_OK is
		// ignored.
		switch (requestCode) {
		case REQUEST_CROP:
			if (resultCode == RESULT_OK) {
				isSetPhoto = true;
				setPhoto(data);
			}

			break;
		case REQUEST_CAMERA_DATA:
			if (resultCode == RESULT_OK) {
				doCropPhoto(mCurrentPhotoFile);
			}
			break;

		case REQUEST_PHONE:
			if (resultCode == RESULT_OK) {
				doCropPhoto(data.getData());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the register screen and closes this one.
	 */
	protected void toOneKeyLogin() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ActivityOneKeyRegister.class);
		startActivity(intent);
		finish();
	}

	// 退出登录时输入密码的提示框
	public void popupLogout() {
		// Each call inflates a new view and replaces mAlertDialog, contentET and both buttons, so
		// these fields always refer to the latest dialog.
		View view = View.inflate(this, R.layout.acitvity_account_logout, null);
		mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Transparent)).setView(view).create();
		mAlertDialog.show();
		TextView toSet = (TextView) view.findViewById(R.id.toSet);
		contentET = (EditText) view.findViewById(R.id.content_area);
		btn_quxiao = (Button) view.findViewById(R.id.btn_quxiao);
		btn_queding = (Button) view.findViewById(R.id.btn_queding);
		btn_queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed input. If it is empty, the dialog is closed, a toast shown and a blank
				// dialog reopened. If the "account_flag" preference equals "account_flag", entry
				// is refused the same way. Otherwise the MD5 of the text is sent with id 3014, and
				// the dialog stays open until the reply.
				contentString = contentET.getText().toString().trim();
				if (TextUtils.isEmpty(contentString)) {
					mAlertDialog.dismiss();
					GlobalUtil.shortToast(ActivityGaidePersonInfo.this, R.string.pwd_cant_null);
					popupLogout();
				} else if (PreferenceUtil.getString(ActivityGaidePersonInfo.this, "account_flag", "").equals("account_flag")) {
					mAlertDialog.dismiss();
					GlobalUtil.shortToast(ActivityGaidePersonInfo.this, R.string.pwd_cant_set);
					popupLogout();
				} else {
					try {
						mHttpService.checkPsw("chkpwd", MD5Util.getMD5(contentString), 3014, mHttpHandler);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
				}
			}
		});
		btn_quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		toSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the set-password screen and leaves this dialog showing.
				Intent intent = new Intent(ActivityGaidePersonInfo.this, ActivitySetPsw.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Needs popupLogout to have run first, because it reads btn_queding; it is only called from
	 * the 3014 success branch.
	 */
	private void hideSoftInput() {
		if (mInputMethodManager != null) {
			mInputMethodManager.hideSoftInputFromWindow(btn_queding.getWindowToken(), 0);
		}
	}

	/**
	 * Back button: broadcasts the login-success action and finishes, the same steps as
	 * onBackPressed.
	 */
	protected void gotoTyactivityAccountCenter() {
		Intent intent = new Intent();
		intent.setAction("com.yingyonghui.market.ACTION_LOGIN_SUCCESS");
		sendBroadcast(intent);
		finish();
	}

	private void setPhoto(Intent data) {
		// The cropped image is read from the "data" extra, shown at once, and then uploaded.
		Bitmap mBitmap = data.getParcelableExtra("data");
		@SuppressWarnings("deprecation")
		Drawable drawable = new BitmapDrawable(null, mBitmap);
		iv_photo.setImageDrawable(drawable);
		upPhotoToService(mBitmap);
	}

	public void upPhotoToService(Bitmap mBitmap) {
		try {
			// Writes the bitmap to the fixed temp file and records that path in the
			// "photo_onekey_bendi" preference. The upload is sent only if the file exists; an
			// IOException while saving ends the method with no upload.
			BitmapUtil.saveBitmap(mBitmap, TEMP_PHOTO_IMAGE_PATH, TEMP_PHOTO_IMAGE_NAME);
			File bitmapFile = getTempPhotoImageFile();
			PreferenceUtil.putString(this, "photo_onekey_bendi", bitmapFile.toString());
			if (bitmapFile.exists()) {
				mHttpService.accountUpHeadImage(bitmapFile, "head", 3012, mHttpHandler);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same path is used for both saving and uploading, so each new photo overwrites the last.
	 */
	public File getTempPhotoImageFile() {
		return new File(TEMP_PHOTO_IMAGE_PATH, TEMP_PHOTO_IMAGE_NAME);
	}

	private void captureImage() {
		try {
			// Kept in a field because the camera result carries no file; REQUEST_CAMERA_DATA crops
			// this file. If no camera app exists, nothing happens.
			mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory(), DeviceUtil.getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, REQUEST_CAMERA_DATA);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * File form, used for camera output; any failure to start the crop is ignored.
	 */
	protected void doCropPhoto(File f) {
		try {
			Intent intent = DeviceUtil.getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, REQUEST_CROP);
		} catch (Exception e) {

		}
	}

	/**
	 * Uri form, used for gallery picks; any failure is likewise ignored.
	 */
	protected void doCropPhoto(Uri uri) {
		try {
			Intent intent = DeviceUtil.getCropImageIntent(uri);
			startActivityForResult(intent, REQUEST_CROP);
		} catch (Exception e) {

		}
	}

	public void showDialog() {
		String[] items = { "拍照", "从相册中选择" };
		// Index 0 takes a new photo, index 1 picks one from the gallery; both end in
		// onActivityResult.
		final ListDialog myDialog = new ListDialog(this);
		myDialog.setItems(items, new ListDialog.onItemClickListener() {

			@Override
			public void onClick(int which) {
				switch (which) {
				case 0:
					captureImage();
					break;
				case 1:
					selectPicutre();
					break;

				default:
					break;
				}
			}
		});

		myDialog.show();
	}

	private void selectPicutre() {
		try {
			Intent intent = DeviceUtil.getPhotoPickIntent();
			startActivityForResult(intent, REQUEST_PHONE);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * Routes taps on the screen's rows and buttons. The sex dialog items use the activity's own
	 * onClick instead.
	 */
	OnClickListener myClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_logout:
				popupLogout();
				break;
			case R.id.tr_photo:
				showDialog();
				break;
			case R.id.tr_sex:
				showSexDialog();
				break;
			case R.id.tr_psd:
				judgePassWord();
				break;
			case R.id.tr_wape:
				startActivity(new Intent(ActivityGaidePersonInfo.this, ActinvityAcoutBound.class));
				break;
			case R.id.id_back_btn:
				gotoTyactivityAccountCenter();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(ActivityGaidePersonInfo.this);
		// Refreshes the profile on every return to this screen, for example after the password or
		// binding screens.
		initData();
	}

	private void showSexDialog() {
		// Each call builds a new dialog and rebinds the item and checkbox fields, with the
		// activity as click listener.
		View view = View.inflate(this, R.layout.activity_account_sex_dialog_list, null);
		item_one = (RelativeLayout) view.findViewById(R.id.item_one);
		item_two = (RelativeLayout) view.findViewById(R.id.item_two);
		item_three = (RelativeLayout) view.findViewById(R.id.item_three);
		item_one.setOnClickListener(this);
		item_two.setOnClickListener(this);
		item_three.setOnClickListener(this);
		agree_chk_one = (CheckBox) view.findViewById(R.id.agree_chk_one);
		agree_chk_two = (CheckBox) view.findViewById(R.id.agree_chk_two);
		agree_chk_three = (CheckBox) view.findViewById(R.id.agree_chk_three);
		// Pre-checks the box that matches the current text. Any other text, such as before the
		// profile loads, leaves all three boxes unchecked.
		if (tv_sex.getText().equals("男")) {
			agree_chk_one.setChecked(true);
			agree_chk_two.setChecked(false);
			agree_chk_three.setChecked(false);
		} else if (tv_sex.getText().equals("女")) {
			agree_chk_one.setChecked(false);
			agree_chk_two.setChecked(true);
			agree_chk_three.setChecked(false);
		} else if (tv_sex.getText().equals("保密")) {
			agree_chk_one.setChecked(false);
			agree_chk_two.setChecked(false);
			agree_chk_three.setChecked(true);
		} else {
			agree_chk_one.setChecked(false);
			agree_chk_two.setChecked(false);
			agree_chk_three.setChecked(false);
		}
		sexAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Transparent)).setView(view).create();
		sexAlertDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Sets the text, syncs the three boxes and dismisses the dialog.
		switch (v.getId()) {
		case R.id.item_one:
			tv_sex.setText("男");
			agree_chk_one.setChecked(true);
			agree_chk_two.setChecked(false);
			agree_chk_three.setChecked(false);
			sexAlertDialog.dismiss();
			break;
		case R.id.item_two:
			tv_sex.setText("女");
			agree_chk_one.setChecked(false);
			agree_chk_two.setChecked(true);
			agree_chk_three.setChecked(false);
			sexAlertDialog.dismiss();
			break;
		case R.id.item_three:
			tv_sex.setText("保密");
			agree_chk_one.setChecked(false);
			agree_chk_two.setChecked(false);
			agree_chk_three.setChecked(true);
			sexAlertDialog.dismiss();
			break;

		default:
			break;
		}
		// Runs after the switch for any view routed here, including the default case. For example,
		// tapping item_two sets "女" and sends "女" with id 3011.
		final String sex = tv_sex.getText().toString();
		mHttpService.accountChangeUserInfo(sex, 3011, mHttpHandler);
	}

	protected void judgePassWord() {
		// When the "PWD_JUMP" preference equals "PWD_JUMP", the set-password screen opens;
		// otherwise the change-password screen opens.
		if (PreferenceUtil.getString(this, "PWD_JUMP", "").equals("PWD_JUMP")) {
			Intent intent = new Intent(this, ActivitySetPsw.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ActivityChangePWD.class);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Broadcasts the login-success action before leaving, the same steps as the title back
		// button.
		Intent intent = new Intent();
		intent.setAction("com.yingyonghui.market.ACTION_LOGIN_SUCCESS");
		sendBroadcast(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the analytics call in onResume.
		MobclickAgent.onPause(this);
	}
}
