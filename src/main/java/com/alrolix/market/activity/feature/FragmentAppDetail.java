/*
 * Fragment that shows one app's detail page inside ActivityAppDetail. The page holds a screenshot
 * strip, the description and update notes, the permissions list, claimable gift-bag codes and a
 * short recommendation list. An asset passed to setAsset is drawn only once, after the view
 * exists: updateViews calls setupAppInfo, which starts the screenshot downloads, the gift-bag
 * query and the like-state check. Network and image replies all arrive as messages on one
 * main-thread handler, which routes them by message code and request id to the process methods.
 * The gift-bag table is rebuilt from scratch on each reply, and its row views sit in parallel
 * lists that must be cleared together with the table before every rebuild.
 */
package com.alrolix.market.activity.feature;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.imageloader.ImageDownloader.ImageResponse;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.NormalDownloadHandler;
import com.alrolix.market.activity.account.TYActivityLogin;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.log.ClientLogger;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.GiftBagBean;
import com.alrolix.market.model.GiftBagItemBean;
import com.alrolix.market.model.TYAppDetailRecommand;
import com.alrolix.market.model.TYCommentItem;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpManager.QueuedRequest;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.DensityUtil;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.StringUtil;
import com.alrolix.market.widget.AppSecurityPermissions;
import com.alrolix.market.widget.DialogWarning;
import com.alrolix.market.widget.DialogWarning.OnCancelListener;
import com.alrolix.market.widget.DialogWarning.OnOkListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentAppDetail extends Fragment {
	private static final String TAG = FragmentAppDetail.class.getSimpleName();

	private static final int PACKAGE_STRATEGY_LIST = 111;
	/**
	 * Request ids used both to send a request and to route its reply in processHttpResponse and
	 * processHttpError, so each must differ from the other request ids.
	 */
	private static final int PACKAGE_GIFTBAGS_LIST = 108;
	protected static final int DRAW_GIFTBAG = 251;

	/**
	 * Action values sent to the server by requestLike; reqLike maps 1 to the like request id and
	 * any other value to the dislike id.
	 */
	private static final int ACTION_TYPE_LIKE = 1;
	private static final int ACTION_TYPE_DISLIKE = 0;

	private static final int STATUS_LIKE = 0;
	private static final int STATUS_DISLIKE = 1;

	private MarketApplication mMarketApplication;
	private ActivityAppDetail activity;
	private ImageDownloader mImageDownloader;
	public HorizontalScrollView mGallyView;
	private View mGalleryLoadingIndicator;
	private HttpService mHttpService;
	public GridView mScreenGallery;
	private View emptyView;

	private Handler mHttpHandler;
	private Handler mProgressHandler;

	private ScreenImageAdapter mScreenAdapter;
	private AdapterListApp recommandAdapter;

	/**
	 * Screenshot drawables keyed by gallery slot 0 to 4 as they arrive, plus placeholders under -1
	 * and -2 from initSnapshot. It is set to null when the asset has no screenshots, which makes
	 * the gallery adapter report zero items.
	 */
	private ConcurrentHashMap<Integer, Drawable> mScreenShorts;

	/**
	 * Number of screenshots actually requested, at most 5; it sets both the gallery column count
	 * and the strip width.
	 */
	private int mImageCounts;

	private String parentType;

	private Context mContext;
	private Asset mAsset;
	private TYAppDetailRecommand mRecommandAssets;
	private LinearLayout mGalleryLayout, permissionContainer;
	private LinearLayout mRecommandLayout;
	private RelativeLayout layout_description_Tail;

	private ImageView iv_descriptionTag, iv_giftbag_line;
	private ImageView expandPermissions;
	private View permissionView;
	private TextView tv_descVersion;
	private TextView tv_descLastDate;
	private TextView tv_descDownloadCount;
	private TextView tv_descCategory;
	private TextView tv_description;
	private TextView tv_description_all;
	private TextView tv_description_update;
	private TextView tv_update_title;
	private TextView tv_more;
	private View permissionsLay;
	/**
	 * Request ids for the like-state check and for like/dislike actions; replies and errors for
	 * the last two clear requestingFlag.
	 */
	private final int CACHE_ID_CHECK_LIKE_STATE = 105;
	private final int CACHE_ID_REQUEST_LIKE = 106;
	private final int CACHE_ID_REQUEST_DISLIKE = 107;
	/**
	 * onActivityResult reacts only to results that carry this request code.
	 */
	private final int REQ_CODE_FOR_LOGIN = 110;

	private int currentLikeStatus = -1;
	private TextView tv_giftbag_title;
	/**
	 * Parallel lists of the views of each gift-bag row. Index i in every list belongs to row i of
	 * tablelayout_giftbag, which holds only while the lists and the table are cleared together.
	 */
	private ArrayList<TextView> tv_descs, tv_durations, tv_nums, btn_draws;
	private ArrayList<TextView> tv_endtimes, tv_codes;

	/**
	 * Set once the view exists. updateViews does nothing before that, so an asset given earlier
	 * waits in mAsset until onViewCreated.
	 */
	private boolean hasCreatedView = false;
	/**
	 * Set after the first full setup; later updateViews calls are ignored, so one fragment
	 * instance renders one asset.
	 */
	private boolean hasSetupView = false;

	private LayoutInflater inflater = null;
	private GiftBagItemBean myGiftBags;

	private final int GUESS_NUM = 3; // 猜你喜欢游戏个数
	private View freagmentView;
	private ListView recommendListView;
	private ScrollView scrollView;
	private LinearLayout layout_description_Container;

	private boolean isRefresh = false;

	/**
	 * Offset of the first recommendation shown by the refresh listener; isRefresh blocks re-entry
	 * while a new page of items is built.
	 */
	private int startI = 0;
	private static final int REQUEST_ID_GETCOMMENLIST = 109;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be an ActivityAppDetail. The handlers, the screenshot map and
		// the inflater created here are used by setupViews and initSnapshot, so onCreate has to
		// run before onCreateView.
		activity = (ActivityAppDetail) getActivity();
		mContext = this.activity;
		mMarketApplication = (MarketApplication) this.activity.getApplication();
		mImageDownloader = mMarketApplication.getImageDownloader();
		inflater = LayoutInflater.from(mContext);
		mHttpService = HttpService.getInstance(activity);
		mScreenShorts = new ConcurrentHashMap<Integer, Drawable>(5);
		// Every network and image reply arrives here on the main thread. Codes 99 to 103 are
		// screenshot downloads, one per gallery slot, started in retrieveScreenShort.
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpManager.MSGCODE_HTTP_ERROR:
					processHttpError(msg);
					Log.i("libao", "礼包领取error");
					return;
				case HttpManager.MSGCODE_HTTP_RESPONSE:
					processHttpResponse(msg);
					return;
				case 99:
				case 100:
				case 101:
				case 102:
				case 103:
					processImageResponse(msg);
					return;
				default:
					return;
				}
			}
		};
		// Any message from the download observer just redraws the recommendation rows so their
		// download state stays current; nothing is read from the message.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (recommandAdapter != null) {
					recommandAdapter.notifyDataSetChanged();
				}
			}
		};
		// Gives the draw handlers an object before the first gift-bag reply; updateViews resets it
		// to null and the gift-bag reply replaces it.
		myGiftBags = new GiftBagItemBean();
		Log.i("FragmentAppDetail", "onCreate --- giftBags");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept when the view is re-created, so setupViews and its listeners
		// run only once per fragment.
		if (freagmentView == null) {
			freagmentView = inflater.inflate(R.layout.fragment_app_detail2, container, false);
			setupViews(freagmentView);
		}

		// Registered on every onCreateView and unregistered in onDestroyView, which keeps the pair
		// balanced.
		NormalDownloadHandler.registerContentDownloadObserver(mContext, mProgressHandler);

		return freagmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		hasCreatedView = true;
		// setAsset may have stored an asset before the view existed; this is where that asset is
		// first drawn.
		updateViews(mAsset);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (activity.isNeedSetupButton) {
			activity.isNeedSetupButton = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NormalDownloadHandler.unregisterContentDownloadObserver(mContext, mProgressHandler);

		// The cached view is detached from its old parent so onCreateView can return it to a new
		// container; adding a view that still has a parent throws.
		if (freagmentView != null) {
			((ViewGroup) freagmentView.getParent()).removeView(freagmentView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the screenshot drawables; the map may already be null when the asset had no
		// screenshots.
		if (mScreenShorts != null) {
			mScreenShorts.clear();
		}
	}

	protected void processHttpError(Message msg) {
		final HttpManager.QueuedRequest qr = (QueuedRequest) msg.obj;
		// Only these ids react to errors; a failed like-state check or gift-bag list query is
		// dropped without feedback.
		switch (qr.requestId) {
		case CACHE_ID_REQUEST_LIKE:
		case CACHE_ID_REQUEST_DISLIKE:
			// Clearing the flag lets reqLike send another like or dislike.
			requestingFlag = false;
			break;
		case DRAW_GIFTBAG:
			// The code passed here is empty but not null, so processDrawGiftBagHandler takes its
			// failure branch: it toasts the network message and rebuilds the table, which enables
			// the draw button again.
			processDrawGiftBagHandler(false, "", null, "-1", mContext.getString(R.string.network_error_giftbag));
			break;
		}

	}

	protected void processHttpResponse(Message msg) {
		final HttpManager.QueuedRequest qr = (QueuedRequest) msg.obj;
		switch (qr.requestId) {
		case CACHE_ID_REQUEST_LIKE:
			requestingFlag = false;
			// The parsed array holds the result code at index 0 and the server message at index 1;
			// any code other than 1 is handled as a failure.
			Object[] objects = JsonUtils.getReqLikeResult((String) qr.result);
			if (objects != null && objects[0] != null && objects[1] != null) {
				int result = ((Integer) objects[0]).intValue();
				String message = (String) objects[1];

				if (result != 1) {
					// Codes -801 and -1002 broadcast a logout action. The server message is
					// toasted for every parsed reply, success or failure.
					if (result == -801 || result == -1002) {
						Intent intent = new Intent();
						intent.setAction("com.yingyonghui.market.ACTION_LOGOUT");
						this.mContext.sendBroadcast(intent);
					}
				}

				GlobalUtil.shortToast(this.mContext, message);
			}

			break;
		// Same handling as the like reply, for the dislike request id.
		case CACHE_ID_REQUEST_DISLIKE:
			requestingFlag = false;
			Object[] dislikeObjects = JsonUtils.getReqLikeResult((String) qr.result);
			if (dislikeObjects != null && dislikeObjects[0] != null && dislikeObjects[1] != null) {
				int result = ((Integer) dislikeObjects[0]).intValue();
				String message = (String) dislikeObjects[1];

				if (result != 1) {
					if (result == -801 || result == -1002) {
						Intent intent = new Intent();
						intent.setAction("com.yingyonghui.market.ACTION_LOGOUT");
						this.mContext.sendBroadcast(intent);
					}
				}

				GlobalUtil.shortToast(this.mContext, message);
			}

			break;
		case PACKAGE_GIFTBAGS_LIST:
			Log.v(TAG, "processHttpResponse " + (String) qr.result + " requestedId " + qr.requestId);
			GiftBagItemBean giftBagItemBean = null;
			Object[] giftBagObjects = JsonUtils.getGiftBag(mContext, (String) qr.result);
			// A false flag at index 2 logs the local account out, but the gift-bag list below is
			// still drawn.
			if (giftBagObjects != null && !(Boolean) giftBagObjects[2]) {
				Account.getInstance(mContext).logout();
			}
			// The parsed bean becomes the page's gift-bag state so a later draw can write its code
			// into it; a null bean leaves the table hidden.
			if (giftBagObjects != null && giftBagObjects.length >= 1) {
				giftBagItemBean = (GiftBagItemBean) giftBagObjects[1];
				myGiftBags = giftBagItemBean;
			}

			processGiftBagsHandler(giftBagItemBean);
			break;
		case DRAW_GIFTBAG:
			Log.i("libao", (String) qr.result);
			// The defaults describe a failed draw with an empty code and gift id -1; they are used
			// when the reply cannot be parsed.
			Boolean isSuccess = false;
			String myCode = "", errors = "", packageName = "";
			int giftId = -1;
			Object[] drawObjects = JsonUtils.drawGiftBag(mContext, (String) qr.result);

			// Fields are read by position: 1 success flag, 2 code, 3 error text, 4 package name, 5
			// gift id.
			if (drawObjects != null && drawObjects.length >= 2) {
				isSuccess = (Boolean) drawObjects[1];
				myCode = (String) drawObjects[2];
				errors = (String) drawObjects[3];
				packageName = (String) drawObjects[4];
				giftId = (Integer) drawObjects[5];
			}

			// Gift ids in the bean are strings, so the numeric id is converted before matching.
			String strGiftId = String.valueOf(giftId);
			processDrawGiftBagHandler(isSuccess, myCode, packageName, strGiftId, errors);
			break;
		}
	}

	/**
	 * Applies a draw result to myGiftBags and redraws every row from it. On success the returned
	 * code is written into the gift whose id matches, so its rebuilt row shows the code and copy
	 * button instead of the draw button. Example: a draw for gift id 42 that returns code X sets
	 * the entry whose id is "42" to X, then empties and rebuilds the table.
	 */
	private void processDrawGiftBagHandler(Boolean isSuccess, String myCode, String packageName, String giftId, String errors) {
		if (isSuccess) {
			Log.i(TAG, "领取成功，显示返回码");
			int size = myGiftBags.listdata.size();
			for (int i = 0; i < size; i++) {
				if (myGiftBags.listdata.get(i).id.equals(giftId)) {
					myGiftBags.listdata.get(i).code = myCode;
				}
			}
			// The row lists and the table are emptied together before the rebuild, because
			// processGiftBagsHandler appends rows and indexes them from zero.
			layout_giftbag_hasdraw.clear();
			tv_endtimes.clear();
			tv_codes.clear();
			tv_descs.clear();
			tv_durations.clear();
			tv_nums.clear();
			btn_draws.clear();
			tablelayout_giftbag.removeAllViews();
			processGiftBagsHandler(myGiftBags);
		} else {
			// A non-null code on failure is stored and shown as on success: a code means
			// "already drawn", an empty one leaves the row drawable. Only a null code counts as an
			// account failure, which logs the user out. Either way the table is rebuilt, which
			// enables the draw buttons again.
			if (myCode != null) {
				Log.i(TAG, "领取失败，原因是用户已领取，显示返回码");
				Toast.makeText(mContext, errors, Toast.LENGTH_SHORT).show();
				int size = myGiftBags.listdata.size();
				for (int i = 0; i < size; i++) {
					if (myGiftBags.listdata.get(i).id.equals(giftId)) {
						myGiftBags.listdata.get(i).code = myCode;
					}
				}
			} else {
				Log.i(TAG, "领取失败，显示失败原因");
				// In this case the server's error text is not shown; a fixed account message is
				// toasted instead.
				Account.getInstance(mContext).logout();
				Log.e("libao", "position 1");
				Toast.makeText(mContext, R.string.account_error_giftbag, Toast.LENGTH_SHORT).show();
			}
			layout_giftbag_hasdraw.clear();
			tv_endtimes.clear();
			tv_codes.clear();
			tv_descs.clear();
			tv_durations.clear();
			tv_nums.clear();
			btn_draws.clear();
			tablelayout_giftbag.removeAllViews();
			processGiftBagsHandler(myGiftBags);
		}
	}

	/**
	 * Holds one TableRow per gift bag; it is emptied and refilled on every rebuild.
	 */
	private TableLayout tablelayout_giftbag;
	private ArrayList<LinearLayout> layout_giftbag_hasdraw;

	/**
	 * Appends one row per gift bag to the table and to the parallel view lists, so it must start
	 * with empty lists and an empty table, or get(i) returns views of an older row. With a null
	 * bean or an empty list nothing is added, and the title and divider keep their current
	 * visibility.
	 */
	private void processGiftBagsHandler(final GiftBagItemBean giftBags) {
		if ((giftBags != null) && (giftBags.listdata.size() > 0)) {
			iv_giftbag_line.setVisibility(View.VISIBLE);
			tv_giftbag_title.setVisibility(View.VISIBLE);
			final ArrayList<GiftBagBean> giftbagList = giftBags.listdata;
			final int num = giftbagList.size();
			Log.i("zzw", "processGiftBagsHandler " + num);
			for (int i = 0; i < num; i++) {
				tablelayout_giftbag.setVisibility(View.VISIBLE);
				TableRow tr = new TableRow(mContext);
				// Each row inflates its own item layout. The per-row title inside it is hidden,
				// since the section title is shown once above the table.
				tr.addView(inflater.inflate(R.layout.asset_detail_giftbag_item, null),
						new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tr.setGravity(Gravity.CENTER_VERTICAL);
				layout_giftbag_hasdraw.add((LinearLayout) tr.findViewById(R.id.giftbag_hasdraw_layout));
				tr.findViewById(R.id.tv_giftbag_title).setVisibility(View.GONE);
				tv_descs.add((TextView) tr.findViewById(R.id.giftbag_description));
				tv_durations.add((TextView) tr.findViewById(R.id.duration));
				tv_nums.add((TextView) tr.findViewById(R.id.giftbagnum));
				btn_draws.add((TextView) tr.findViewById(R.id.btn_draw_giftbag));
				tablelayout_giftbag.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// The child at index i is the row just added only because the table was empty
				// before the loop.
				tablelayout_giftbag.getChildAt(i).setVisibility(View.VISIBLE);

				// Copied per iteration so each click listener targets its own row's button.
				final int drawIndex;

				LinearLayout layout = layout_giftbag_hasdraw.get(i);
				TextView numView = tv_nums.get(i);
				final TextView tv_drawGiftbagCode = (TextView) layout.findViewById(R.id.giftbag_giftcode_tv);
				final TextView tv_drawGiftbagEndtime = (TextView) layout.findViewById(R.id.giftbag_endtime_tv);
				int drawstate = giftbagList.get(i).drawstate;
				String code = giftbagList.get(i).code;
				drawIndex = i;
				tv_descs.get(i).setText(giftbagList.get(i).desc);
				tv_durations.get(i).setText(giftbagList.get(i).duration);
				// Resets the button to enabled with its normal label, undoing the drawing state
				// left by an earlier click.
				btn_draws.get(i).setEnabled(true);
				btn_draws.get(i).setText(R.string.btn_draw);

				// A non-empty code means the user already holds a code. The row then shows the
				// code, its end time and a copy button, and hides the remaining count and the draw
				// button.
				if (code != null && !code.equals("")) {
					layout.setVisibility(View.VISIBLE);
					tv_drawGiftbagEndtime.setText(giftbagList.get(i).endtime);
					tv_drawGiftbagCode.setText(giftbagList.get(i).code);
					tv_nums.get(i).setVisibility(View.GONE);
					btn_draws.get(i).setVisibility(View.GONE);
					// Copies whatever the row currently shows, which is the stored code.
					layout.findViewById(R.id.giftbag_copy_btn).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							copyCode(tv_drawGiftbagCode.getText().toString(), mContext);
							Toast.makeText(mContext, tv_drawGiftbagCode.getText(), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// No code yet: the row shows how many remain and arms the draw button with
					// this gift's id and the package of the bean's asset.
					layout.setVisibility(View.GONE);
					final String giftId = giftbagList.get(i).id;
					final String packageName = giftBags.mAsset.pkgName;
					tv_nums.get(i).setText("剩余" + giftbagList.get(i).num + "份");
					btn_draws.get(i).setEnabled(true);
					btn_draws.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Checks run in order, network first and then login; only a logged-in
							// user with a network connection reaches the request.
							if (!NetworkUtil.isNetworkAvailable(mContext)) {
								Toast.makeText(mContext, R.string.network_error_giftbag, Toast.LENGTH_SHORT).show();
							} else {
								if (!(Account.getInstance(mContext).isAccountLogin())
										&& !(Account.getInstance(mContext).isWhichLogin())) {
									// Not logged in by either login type, so the user is offered
									// the login screen instead of a draw; the cancel button is
									// given no listener.
									final DialogWarning dialog = new DialogWarning(mContext);
									dialog.setTitle(mContext.getString(R.string.giftbag_title));
									dialog.setCanceledOnTouchOutside(true);
									dialog.setMessage(mContext.getString(R.string.giftbag_content));
									dialog.setOnOkListener(R.string.btn_login, new OnOkListener() {
										@Override
										public void onOk(DialogWarning dialog) {
											Intent intent = new Intent();
											intent.setClass(mContext, TYActivityLogin.class);
											mContext.startActivity(intent);
										}
									});
									dialog.setOnCancelListener(R.string.cancel, null);
									dialog.show();
								} else {
									// The button is disabled while the request is in flight. The
									// rebuild in processDrawGiftBagHandler, run on success,
									// failure or network error, enables it again.
									btn_draws.get(drawIndex).setEnabled(false);
									btn_draws.get(drawIndex).setText(R.string.btn_drawing);
									Log.e("libao", "position 1");
									mHttpService.drawGiftBagRequst(Account.getInstance(mContext), giftId, packageName,
											DRAW_GIFTBAG, mHttpHandler, false);
								}
							}
						}
					});
				}

			}

		}
	}

	/**
	 * Writes the trimmed code to the system clipboard. Above API level 11 it uses the content
	 * ClipboardManager, otherwise the older text one; both come from the hosting activity.
	 */
	@SuppressWarnings("deprecation")
	public void copyCode(String content, Context context) {
		Log.i(TAG, content + "SDK版本:" + Build.VERSION.SDK + ",系统版本:" + Build.VERSION.RELEASE);
		if (Build.VERSION.SDK_INT > 11) {
			ClipboardManager c = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(content.trim());
		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(content.trim());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a login, the like state is fetched again and
		// any pending action passed in "actionType" is replayed; -1 means there is none.
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_FOR_LOGIN) {
			checkLikeState();
			int actionType = data.getIntExtra("actionType", -1);
			if (actionType >= 0) {
				reqLike(actionType);
			}
		}
	}

	/**
	 * Handles one screenshot download, whose slot comes from the message code: what 99 fills slot
	 * 0 and what 103 fills slot 4. A bitmap tagged with another asset's id is not stored, so a
	 * late reply for an earlier asset cannot land in this gallery. The strip is revealed only when
	 * image loading is allowed, and the adapter redraws either way.
	 */
	protected void processImageResponse(Message msg) {
		if (msg.obj != null) {
			ImageResponse response = (ImageResponse) msg.obj;
			if (response.bitmap != null) {
				BitmapDrawable icon = new BitmapDrawable(response.bitmap);
				if (response.id == mAsset.id) {
					mScreenShorts.put(msg.what - 99, icon);
				}

				if (mImageDownloader.isAllowImage()) {
					mGalleryLoadingIndicator.setVisibility(View.GONE);
					mGallyView.setVisibility(View.VISIBLE);
				}

				mScreenAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Looks up the views once and wires the listeners. initSnapshot must run after the gallery,
	 * scroll view and layout are found. The row lists are created here so updateViews can clear
	 * them.
	 */
	private void setupViews(View v) {
		scrollView = (ScrollView) v.findViewById(R.id.asset_info_gallery);
		mGallyView = (HorizontalScrollView) v.findViewById(R.id.galleryScroll);
		mGalleryLoadingIndicator = v.findViewById(R.id.gallery_loading_indicator);
		mGalleryLayout = (LinearLayout) v.findViewById(R.id.layout_wd);
		mScreenGallery = (GridView) v.findViewById(R.id.gallery);
		emptyView = v.findViewById(R.id.gallery_empty);

		initSnapshot();

		tablelayout_giftbag = (TableLayout) v.findViewById(R.id.giftbag_tablelayout);
		iv_giftbag_line = (ImageView) v.findViewById(R.id.giftbab_line);
		tv_giftbag_title = (TextView) v.findViewById(R.id.giftbag_titile);
		layout_giftbag_hasdraw = new ArrayList<LinearLayout>();
		tv_endtimes = new ArrayList<TextView>();
		tv_codes = new ArrayList<TextView>();
		tv_descs = new ArrayList<TextView>();
		tv_durations = new ArrayList<TextView>();
		tv_nums = new ArrayList<TextView>();
		btn_draws = new ArrayList<TextView>();

		iv_descriptionTag = (ImageView) v.findViewById(R.id.iv_expandTag);
		tv_description = (TextView) v.findViewById(R.id.et_description);
		tv_descVersion = (TextView) v.findViewById(R.id.tv_descVersionValue);
		tv_descLastDate = (TextView) v.findViewById(R.id.tv_lastDateValue);
		tv_descDownloadCount = (TextView) v.findViewById(R.id.tv_downloadCountValue);
		tv_descCategory = (TextView) v.findViewById(R.id.tv_categoryValue);

		layout_description_Container = (LinearLayout) v.findViewById(R.id.description_container);
		layout_description_Tail = (RelativeLayout) v.findViewById(R.id.layout_descriptionTail);
		// The tag holds the description toggle state; it starts as expandable, and the shared
		// listener reads and flips it.
		iv_descriptionTag.setTag(TAG_EXPANDABLE);
		layout_description_Tail.setOnClickListener(descriptionViewOnClickListener);
		tv_more = (TextView) v.findViewById(R.id.tv_more);
		// Every description part shares one toggle listener, so a tap on the summary, full text,
		// update text or its title expands or collapses the section.
		layout_description_Container.setOnClickListener(descriptionViewOnClickListener);
		tv_description.setOnClickListener(descriptionViewOnClickListener);
		tv_description_all = (TextView) v.findViewById(R.id.tv_description_all);
		tv_description_update = (TextView) v.findViewById(R.id.tv_description_update);
		tv_update_title = (TextView) v.findViewById(R.id.tv_update_title);

		tv_description_all.setOnClickListener(descriptionViewOnClickListener);
		tv_description_update.setOnClickListener(descriptionViewOnClickListener);
		tv_update_title.setOnClickListener(descriptionViewOnClickListener);

		mRecommandLayout = (LinearLayout) v.findViewById(R.id.recommand_layout);
		recommendListView = (ListView) v.findViewById(R.id.lv_recommands); // 应用推荐
		// Tapping a recommendation opens that app's detail page; any exception while resolving the
		// item is printed and ignored.
		recommendListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Asset item = (Asset) parent.getItemAtPosition(position);
					if (item != null) {
						GlobalUtil.startDetailActivity(mContext, item, "", "21");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		permissionContainer = (LinearLayout) v.findViewById(R.id.permissions_container);
		expandPermissions = (ImageView) v.findViewById(R.id.expand_permissions);
		permissionsLay = v.findViewById(R.id.permissions_lay);
		// The permissions toggle starts expandable, matching the hidden list that
		// setupPermissionView adds.
		expandPermissions.setTag(TAG_EXPANDABLE);
		permissionsLay.setOnClickListener(permisstionViewOnClickListener);
		permissionContainer.setOnClickListener(permisstionViewOnClickListener);
	}

	/**
	 * Each step reads mAsset, which updateViews sets before calling here. hasSetupView is set
	 * last, so this runs once per fragment.
	 */
	private void setupAppInfo(Asset asset) {
		retrieveScreenShort();
		setGiftBagInfo(asset);
		setupDescriptionView();
		checkLikeState();
		setupPermissionView();
		hasSetupView = true;
	}

	/**
	 * Shows exactly GUESS_NUM recommendations, the first three of the list, and hides the section
	 * when there are fewer than three or no list. The list height is set explicitly to the
	 * measured rows plus two dividers: three rows of 80 px with a 2 px divider give 80 * 3 + 2 * 2
	 * = 244 px.
	 */
	public void updateRecommandView() { // 推荐游戏列表
		if (mRecommandAssets == null) {
			mRecommandLayout.setVisibility(View.GONE);
		} else {
			final int recommandAppSize = mRecommandAssets.total; // 推荐应用的个数
			Log.i(TAG, "recommandAppSize " + recommandAppSize);
			if ((recommandAppSize >= GUESS_NUM) && (mRecommandAssets.list != null)) {
				mRecommandLayout.setVisibility(View.VISIBLE);
				recommendListView.setFocusable(false);
				recommendListView.setFocusableInTouchMode(false);

				ArrayList<Asset> tmp = new ArrayList<Asset>();

				for (int i = 0; i < GUESS_NUM; i++) {
					tmp.add(mRecommandAssets.list.get(i));
				}

				
				// An existing adapter is only notified; it is not given this new set of three
				// items.
				if (recommandAdapter == null) {
					recommandAdapter = new AdapterListApp(mContext, tmp, "detail.guess.recommend", "21");
					recommendListView.setAdapter(recommandAdapter);
				} else {
					recommandAdapter.notifyDataSetChanged();
				}
				
				int totalHeight = 0;
				int length = GUESS_NUM;
				for (int i = 0; i < length; i++) {
					// Each row is built through the adapter and measured unconstrained so the
					// heights can be summed.
					View listItem = recommandAdapter.getView(i, null, recommendListView);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = recommendListView.getLayoutParams();
				params.height = totalHeight + (recommendListView.getDividerHeight() * 2);
				recommendListView.setLayoutParams(params);
			} else {
				mRecommandLayout.setVisibility(View.GONE);
			}
		}
	}

	private void setCommentInfo(Asset asset) {
		getComments(asset);
	}

	private void getComments(Asset myAsset) {
		if (myAsset.pkgName != null && myAsset.pkgName == "") {
		}
	}

	/**
	 * Fills the version, date, download count, category and both description views. The
	 * full-description container starts hidden to match the toggle's expandable tag. When the
	 * trimmed update note is empty, both the note and its title are hidden.
	 */
	private void setupDescriptionView() {
		tv_descVersion.setText(getAssetVersionLabel());
		tv_descLastDate.setText(getAssetLastUpdateLabel());
		tv_descDownloadCount
				.setText(getAssetDownloadsInfo(mAsset.downloadCountMin, mAsset.downloadCountMax));
		tv_descCategory.setText(mAsset.categoryName);
		tv_description_all.setText(getAssetDescription());
		
		layout_description_Container.setVisibility(View.GONE);
		
		String updateinfo = getAssetUpdateInfoMsg();

		if (!TextUtils.isEmpty(updateinfo)) {
			tv_update_title.setVisibility(View.VISIBLE);
			tv_description_update.setVisibility(View.VISIBLE);
			tv_description_update.setText(updateinfo);
		} else {
			tv_update_title.setVisibility(View.GONE);
			tv_description_update.setVisibility(View.GONE);
		}
		
		tv_description.setText(getAssetDescription());
	}

	private void setGiftBagInfo(Asset asset) {
		Log.i("FragmentAppDetail", "setGiftBagInfo   giftBag");
		// The gift-bag query is sent only for assets flagged as having gift bags; otherwise the
		// table stays empty.
		if (asset.hasGiftBag) {
			Log.i(TAG, "setGiftBagInfo has= true");
			getGiftBags(asset);
		}
	}

	/**
	 * Logged-out users query with a null account; users logged in by either login type send their
	 * account.
	 */
	private void getGiftBags(Asset myAsset) {
		if (myAsset.pkgName != null && myAsset.pkgName != "") {
			// 请求asset_id对应的礼包
			GiftBagItemBean giftBagItemBean = new GiftBagItemBean();
			final Account account = Account.getInstance(mContext);
			final boolean islongin = account.isAccountLogin();
			final boolean islonginNew = account.isWhichLogin();
			if (!islongin && !islonginNew) {
				mHttpService.getGiftBagsByAccountAndPackageName(null, myAsset, PACKAGE_GIFTBAGS_LIST, mHttpHandler, false);
			} else {
				mHttpService.getGiftBagsByAccountAndPackageName(Account.getInstance(mContext), myAsset, PACKAGE_GIFTBAGS_LIST, mHttpHandler, false);
			}
		}
	}

	private static final String TAG_EXPANDABLE = "expand";
	private static final String TAG_COLLAPSE = "collapse";

	/**
	 * Hides the view when the cleaned text is empty, otherwise fills the text into the given
	 * format resource: a format "Size: %s" with "12M" shows "Size: 12M".
	 */
	private void setupGameExtraViews(TextView view, String text, int formatStringRes) {
		String str = StringUtil.makeSafe(text);
		if (TextUtils.isEmpty(str)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(String.format(getString(formatStringRes), str));
		}
	}

	/**
	 * Asks the server for the like state only when logged in; for a logged-out user nothing is
	 * sent.
	 */
	private void checkLikeState() {
		Account account = Account.getInstance(mContext);
		if (account.isAccountLogin() || account.isWhichLogin()) {
			final String ticket = account.getTicket();
			final String accountType = account.getAccountType();
			mHttpService.checkLikeState(ticket, mAsset.pkgName, CACHE_ID_CHECK_LIKE_STATE, mHttpHandler, accountType);
		}
	}

	/**
	 * True while a like or dislike request is in flight. reqLike ignores taps until the reply or
	 * error handler clears it.
	 */
	private boolean requestingFlag = false;

	/**
	 * Applies a per-app rate limit kept in preferences. The count resets when more than 60 s have
	 * passed since the window's timestamp, each request sent adds one, and the third request in a
	 * window records a forbidden-operation start time. Example, with each reply back before the
	 * next tap: taps at 0 s, 10 s and 20 s give counts 1, 2 and 3, and the third stores the start
	 * time. While isInDurationForbiddenOperate reports true, taps only toast a notice.
	 */
	private void reqLike(int actionType) {
		Account account = Account.getInstance(mContext);
		// Logged out: a login prompt is shown and the action is handed to its OK handler.
		if (!account.isAccountLogin() && !account.isWhichLogin()) {
			showLoginNoticeDialog(actionType);
		} else if (!requestingFlag) {
			if (!PreferenceUtil.isInDurationForbiddenOperate(mContext, mAsset.id)) {
				long timeStamp = PreferenceUtil.getTimeStampByAppId(mContext, mAsset.id);
				boolean overOneMinute = System.currentTimeMillis() - timeStamp > 60 * 1000;

				if (overOneMinute) {
					PreferenceUtil.saveOperationCountByAppId(mContext, mAsset.id, 0);
					PreferenceUtil.saveTimeStampByAppId(mContext, mAsset.id, System.currentTimeMillis());
				}

				requestingFlag = true;
				final String ticket = account.getTicket();
				final String accounttype = account.getAccountType();
				// Action 1 maps to the like request id; every other value maps to dislike.
				final int requestId = actionType == ACTION_TYPE_LIKE ? CACHE_ID_REQUEST_LIKE : CACHE_ID_REQUEST_DISLIKE;
				mHttpService.requestLike(ticket, mAsset.pkgName, actionType, requestId, mHttpHandler, accounttype);

				// Counted after the request is sent; the pre-increment makes the saved value and
				// the compared value both the new count.
				int currentCount = PreferenceUtil.getOperationCountByAppId(mContext, mAsset.id);
				PreferenceUtil.saveOperationCountByAppId(mContext, mAsset.id, ++currentCount);

				if (currentCount == 3) {
					PreferenceUtil.saveForbiddenOperationStartTime(mContext, mAsset.id, System.currentTimeMillis());
				}
			} else {
				GlobalUtil.shortToast(mContext, R.string.msg_forbidden_request_like);
			}

		}
	}

	private void goLoginForLike(int actionType) {
	}

	/**
	 * Two-button login prompt: cancel runs an empty listener, and OK hands the action to
	 * goLoginForLike.
	 */
	private void showLoginNoticeDialog(final int actionType) {
		DialogWarning dialog = new DialogWarning(activity);
		dialog.setTitle(R.string.login_dialog_title);
		dialog.setMessage(getString(R.string.login_dialog_message_for_comment));
		dialog.setOnCancelListener(R.string.login_dialog_canclebtn_text, new OnCancelListener() {
			@Override
			public void onCancel(DialogWarning dialog) {

			}
		});
		dialog.setOnOkListener(R.string.login_dialog_okbtn_text, new OnOkListener() {
			@Override
			public void onOk(DialogWarning dialog) {
				goLoginForLike(actionType);
			}
		});
		dialog.show();
	}

	/**
	 * Logs a click on the description's more link together with the activity's current page.
	 */
	private OnClickListener descriptionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClientLogger.addActionDetailMoreDescriptionLog(activity, activity.getPage());
		}
	};

	/**
	 * Renders an asset once. It needs a package name, a non-empty description, an existing view
	 * and no earlier setup; if any condition fails, the call does nothing. Before setup it drops
	 * the old gift-bag state and empties the table and row lists, so the coming reply starts from
	 * row zero.
	 */
	public void updateViews(Asset asset) {
		Log.i("FragmentAppDetail", "updateViews --- setupAppInfo");
		if (asset != null && asset.pkgName != null && !TextUtils.isEmpty(asset.description) && !hasSetupView && hasCreatedView) {
			mAsset = asset;
			myGiftBags = null;
			layout_giftbag_hasdraw.clear();
			tv_endtimes.clear();
			tv_codes.clear();
			tv_descs.clear();
			tv_durations.clear();
			tv_nums.clear();
			btn_draws.clear();
			tablelayout_giftbag.removeAllViews();
			setupAppInfo(mAsset);
		}
	}

	private String getAssetVersionLabel() {
		return (mAsset != null) ? mAsset.version : "";
	}

	private String getAssetLastUpdateLabel() {
		return (mAsset != null) ? DataFormats(mAsset.lastUpdate) : "";
	}

	/**
	 * Parses the text as year-month-day and formats it back with the same pattern, which
	 * normalizes it: a one-digit month or day gains a leading zero, and text after a valid date is
	 * dropped.
	 */
	public String DataFormats(String strData) {
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(strData);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		// Unparseable dates are shown as they came
		if (d == null) {
			return strData;
		}
		DateFormat df = null;

		df = new SimpleDateFormat("yyyy-MM-dd");

		return df.format(d);
	}

	private String getAssetSizeLabel() {
		return (mAsset != null) ? mAsset.sizeStr : "";
	}

	/**
	 * Builds a download label from the min and max given; mAsset is only checked for null. Values
	 * above 9999 become whole ten-thousands plus a unit suffix, truncated, so 25000 gives 2 and
	 * the unit. A positive min with a max of 0 gives the "more than" prefix followed by min: min
	 * 25000 with max 0 shows prefix, 2, unit, then the end text. In every other case only max is
	 * shown, so min 500 with max 800 shows 800 and the end text.
	 */
	private String getAssetDownloadsInfo(int min, int max) {
		if (mAsset != null) {
			String msgEnd = activity.getResources().getString(R.string.downlods_end);
			String minStr;
			String maxStr;
			String msgBody;
			if (min > 9999) {
				minStr = (min / 10000) + activity.getResources().getString(R.string.downlods_tenthousand);
			} else {
				minStr = String.valueOf(min);
			}

			if (max > 9999) {
				maxStr = (max / 10000) + activity.getResources().getString(R.string.downlods_tenthousand);
			} else {
				maxStr = String.valueOf(max);
			}

			if (min > 0 && max == 0) {
				msgBody = activity.getResources().getString(R.string.downlods_morethan) + minStr;
			} else {
				msgBody = maxStr;
			}

			return msgBody + msgEnd;
		} else {
			return "";
		}
	}

	/**
	 * Builds the permission list for the asset and adds it, hidden, under the permissions
	 * container. Each call adds another view, so this relies on setupAppInfo running only once.
	 */
	private void setupPermissionView() {
		AppSecurityPermissions permissions = new AppSecurityPermissions(mContext, mAsset.permissions, null);

		permissionView = permissions.getPermissionsView();

		permissionContainer.addView(permissionView);

		permissionView.setVisibility(View.GONE);
	}

	/**
	 * Requests at most five screenshots, each tagged with message code 99 plus its slot and the
	 * asset id. Example: 7 URLs start 5 downloads with codes 99 to 103, set 5 columns and make the
	 * strip 5 * 200 dp = 1000 dp wide. With no URLs the map is set to null, which empties the
	 * adapter, and the empty view replaces the strip when image loading is allowed.
	 */
	private void retrieveScreenShort() {
		if (mAsset.snapshotUrls != null && mAsset.snapshotUrls.length > 0) {
			// 拿到截屏图片，开始下载。
			final int size = (mAsset.snapshotUrls.length > 5) ? 5 : mAsset.snapshotUrls.length;
			mImageCounts = size;
			mScreenAdapter.setCount(size);
			mScreenGallery.setNumColumns(mImageCounts);
			int width = mImageCounts * DensityUtil.dip2px(mContext, 200);
			mGalleryLayout.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
			for (int i = 0; i < size; i++) {
				mImageDownloader.download(mAsset.snapshotUrls[i], mHttpHandler,
						i + 99, mAsset.id);
			}
		} else {
			mScreenShorts = null;
			if (mImageDownloader.isAllowImage()) {
				mGalleryLoadingIndicator.setVisibility(View.GONE);
				mGallyView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}

			mScreenAdapter.notifyDataSetChanged();
		}
	}

	private void updateIndiViewStatus(int current) {
	}

	/**
	 * Blank or missing descriptions fall back to the no_description string, so the view never
	 * shows empty text.
	 */
	private String getAssetDescription() {
		return (mAsset != null && mAsset.description != null && mAsset.description.trim().length() > 0)
				? mAsset.description.trim() : activity.getResources().getString(R.string.no_description);
	}

	/**
	 * Returns null rather than a blank string so setupDescriptionView hides the update section.
	 */
	private String getAssetUpdateInfoMsg() {
		return (mAsset != null && mAsset.updateInfoMsg != null && mAsset.updateInfoMsg.trim().length() > 0)
				? mAsset.updateInfoMsg.trim() : null;
	}

	private String getAssetRatingsInfo() {
		return (mAsset != null)
				? String.valueOf(mAsset.ratingCount) + activity.getResources().getString(R.string.rating_count) : "";
	}

	/**
	 * Treats the author field as an address only when it contains '@'; otherwise a toast reports
	 * an invalid address. A missing mail app is caught and only printed.
	 */
	private void sendMail() {
		if (mAsset.author != null && mAsset.author.length() != 0 && mAsset.author.indexOf("@") != -1) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mAsset.author });
			intent.putExtra(Intent.EXTRA_SUBJECT, mAsset.name);
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.setType("message/rfc882");
			try {
				startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.send_mail_title)));
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		} else {
			GlobalUtil.longToast(activity, R.string.mail_address_invalid);
		}
	}

	private void reportApp() {
		GlobalUtil.startReportActivity(mContext, mAsset);
	}

	/**
	 * Toggles on the tag of the arrow icon. On expand, the scroll is posted so it runs after the
	 * newly visible list has been laid out, bringing the section's top into view.
	 */
	private View.OnClickListener permisstionViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) expandPermissions.getTag();
			if (tag.equals(TAG_EXPANDABLE)) {
				expandPermissions.setTag(TAG_COLLAPSE);
				expandPermissions.setImageResource(R.drawable.navigation_collapse);
				if (permissionView != null) {
					permissionView.setVisibility(View.VISIBLE);
				}
				scrollView.post(new Runnable() {
				@Override
				public void run() {
				    scrollView.scrollTo(0, permissionsLay.getTop());  
				   }  
			   }); 
			} else if (tag.equals(TAG_COLLAPSE)) {
				expandPermissions.setTag(TAG_EXPANDABLE);
				expandPermissions.setImageResource(R.drawable.navigation_expandable);
				if (permissionView != null) {
					permissionView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Expanding hides the short description and shows the container with the full text; collapsing
	 * reverses this. The link label switches between its collapse and show-all wording.
	 */
	private View.OnClickListener descriptionViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) iv_descriptionTag.getTag();
			if (tag.equals(TAG_EXPANDABLE)) {
				iv_descriptionTag.setTag(TAG_COLLAPSE);
				iv_descriptionTag.setImageResource(R.drawable.navigation_collapse);
				tv_more.setText("收起");
				tv_description.setVisibility(View.GONE);
				if (layout_description_Container != null) {
					layout_description_Container.setVisibility(View.VISIBLE);
				}
			} else if (tag.equals(TAG_COLLAPSE)) {
				iv_descriptionTag.setTag(TAG_EXPANDABLE);
				iv_descriptionTag.setImageResource(R.drawable.navigation_expandable);
				tv_description.setVisibility(View.VISIBLE);
				tv_more.setText("全部");
				if (layout_description_Container != null) {
					layout_description_Container.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Pages through recommendations three at a time, wrapping to the start when the next page
	 * would run past the total. With a total of 7 and startI at 0, one click moves to 3; the next
	 * gives 6, and since 6 + 3 = 9 exceeds 7 it resets to 0. It does nothing until there are at
	 * least three items and an adapter exists.
	 */
	private OnClickListener refreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!(mRecommandAssets == null || mRecommandAssets.total < GUESS_NUM || mRecommandAssets.list == null || recommandAdapter == null)) {
				if (isRefresh == true) {
					return;
				}
				isRefresh = true;

				startI = startI + GUESS_NUM;

				if (startI + GUESS_NUM > mRecommandAssets.total) {
					startI = 0;
				}

				ArrayList<Asset> tmp = new ArrayList<Asset>();
				for (int i = startI; i < startI + GUESS_NUM; i++) {
					tmp.add(mRecommandAssets.list.get(i));
				}
				recommandAdapter.refreshItems(tmp);

				isRefresh = false;
			}
		}
	};

	/**
	 * Shows two placeholder slots before any screenshot arrives: count 2, two columns, 2 * 200 dp
	 * wide. The adapter looks up keys from 0 upward, so slots without an image fall back to the
	 * default background it sets first.
	 */
	private void initSnapshot() {
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.snapshot_def_bg);
		mScreenShorts.put(-1, drawable);
		mScreenShorts.put(-2, drawable);
		mScreenAdapter = new ScreenImageAdapter(mContext);
		mScreenAdapter.setCount(2);
		mScreenGallery.setAdapter(mScreenAdapter);
		scrollView.smoothScrollTo(0, 0);
		mScreenGallery.setNumColumns(2);
		int width = 2 * DensityUtil.dip2px(mContext, 200);
		mGalleryLayout.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		mScreenGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter reports a huge count, so positions repeat, and position modulo the
				// true count gives the screenshot index: position 7 with 5 screenshots opens index
				// 2.
				if (mAsset != null && mAsset.snapshotUrls != null) {
					Intent intent = new Intent(mContext, ActivityDetailScreenshot.class);
					intent.putExtra("position", position % mScreenAdapter.getTrueCount());
					intent.putExtra("app_id", mAsset.id);
					intent.putExtra("count", mScreenAdapter.getTrueCount());
					intent.putExtra("snapshot_urls", mAsset.snapshotUrls);
					startActivity(intent);
					ClientLogger.addActionDetailScreenshotLog(activity.getApplicationContext(), activity.getPage());
				}
			}
		});
	}

	/**
	 * Stores the asset first so onViewCreated can draw it if the view does not exist yet.
	 */
	public void setAsset(Asset listAsset) {
		mAsset = listAsset;
		updateViews(mAsset);
	}

	public void setParentType(String activityType) {
		parentType = activityType;
	}

	// 评论item 内容
	class CommentViewHolder {
		LinearLayout commnetItem;
		TextView sDeviceName;
		TextView sContent;
		TextView sTime;

	}

	/**
	 * Adapter for comment rows using the view-holder pattern: a recycled row keeps its holder in
	 * the view tag, so the view lookups run once per row. A null list gives zero rows, and every
	 * item id is 0.
	 */
	class CommentAdapter extends BaseAdapter {
		ArrayList<TYCommentItem> sDatas;
		LayoutInflater sInflater;

		public CommentAdapter(ArrayList<TYCommentItem> list) {
			sDatas = list;
			sInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return sDatas == null ? 0 : sDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return sDatas == null ? null : sDatas.get(position);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			CommentViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new CommentViewHolder();
				convertView = sInflater.inflate(R.layout.ty_comment_small_item, null);
				viewHolder.commnetItem = (LinearLayout) convertView.findViewById(R.id.layout_comment_item);
				viewHolder.sDeviceName = (TextView) convertView.findViewById(R.id.ty_devicename);
				viewHolder.sContent = (TextView) convertView.findViewById(R.id.ty_commentcontent);
				viewHolder.sTime = (TextView) convertView.findViewById(R.id.ty_comment_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CommentViewHolder) convertView.getTag();
			}

			TYCommentItem item = sDatas.get(pos);
			viewHolder.commnetItem.setBackgroundResource(R.drawable.ty_bg);
			viewHolder.sDeviceName.setText(item.deviceName);
			viewHolder.sContent.setText(item.commentcontent);
			// The comment time is shown as year-month-day by the platform DateFormat.
			viewHolder.sTime.setText(android.text.format.DateFormat.format("yyyy-MM-dd", item.time));
			return convertView;
		}

	}

	/**
	 * Reports Integer.MAX_VALUE items, or 0 once mScreenShorts is null, so the strip can keep
	 * scrolling. setCount keeps the real number, and getView maps each position back to a slot
	 * with modulo.
	 */
	private class ScreenImageAdapter extends BaseAdapter {
		private LayoutInflater mInflator;
		private int mCount;
		private float mHeight;
		private float mWidth;

		public ScreenImageAdapter(Context c) {
			mInflator = LayoutInflater.from(c);
		}

		public void setCount(int count) {
			mCount = count;
		}

		public int getCount() {
			return (mScreenShorts == null) ? 0 : Integer.MAX_VALUE;
		}

		public int getTrueCount() {
			return mCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView imageView;
			if (convertView != null) {
				imageView = (ImageView) convertView;
			} else {
				imageView = (ImageView) mInflator.inflate(R.layout.asset_gallery_item, null);
			}

			// Reset first so a recycled view never keeps an older screenshot when its slot has no
			// image yet.
			imageView.setImageResource(R.drawable.snapshot_def_bg);
			if (position == 0) {
				imageView.setPadding(DensityUtil.dip2px(mContext, 8), 0, 0, 0);
			}
			// position % mCount picks the slot: with mCount 5, positions 0, 5 and 10 all show slot
			// 0.
			Drawable drawable = mScreenShorts.get(position % mCount);
			if (drawable != null) {
				// Landscape images are rotated 90 degrees into a new bitmap, so every slot shows a
				// portrait image at the same 192 by 320 dp size.
				if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
					Matrix matrix = new Matrix();
					matrix.setRotate(90);
					BitmapDrawable bd = (BitmapDrawable) drawable;
					// 得到bitmap对象
					Bitmap bm = bd.getBitmap();
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
					drawable = new BitmapDrawable(bm);
				}
				imageView.setImageDrawable(drawable);

				mHeight = DensityUtil.dip2px(mContext, 320);
				mWidth = DensityUtil.dip2px(mContext, 192);
				
				imageView.setLayoutParams(
						new AbsListView.LayoutParams((int) mWidth, (int) mHeight));
				
				Log.d(TAG, "getView mWidth=" + mWidth + " mHeight=" + mHeight);
				// While the grid has no measured height yet, the slot height becomes its minimum
				// height so it is not laid out at zero.
				if (mScreenGallery.getHeight() == 0) {
					mScreenGallery.setMinimumHeight((int) mHeight);
				}
			} else {
				mHeight = DensityUtil.dip2px(mContext, 320);
				mWidth = DensityUtil.dip2px(mContext, 192);
				imageView.setLayoutParams(
						new AbsListView.LayoutParams((int) mWidth, (int) mHeight));
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}
	}

	/**
	 * Builds one related-app row with the name, the download label, an icon download, and a click
	 * that opens the app and logs the click. The listener's Page is created once, with the id of
	 * the asset current at that time, and getPageItem calls putExtra on that stored Page.
	 */
	private RelativeLayout getRelativeAppView(final Asset asset,
		final int index) {
		RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.relative_app_item_view,
						null);
		
		itemView.setOnClickListener(new OnClickListener() {
			private Page mPage = setPage();
			@Override
			public void onClick(View v) {
				GlobalUtil.startDetailActivity(mContext, asset, getPageItem(index).getPage(), parentType);
				ClientLogger.addActionListClickLog(mContext.getApplicationContext(), getPage(), "", index, asset.id);
			}
			
			private Page setPage() {
				return new Page("Relative").putExtra("assetId", mAsset.id);
			}
			
			private Page getPage() {
				return mPage;
			}

			private Page getPageItem(final int clickIndex) {
				return this.mPage.putExtra("index", clickIndex);
			}
		});

		TextView nameView = (TextView) itemView.findViewById(R.id.app_name);
		nameView.setText(asset.name);

		TextView countView = (TextView) itemView.findViewById(R.id.app_count);
		countView.setText(getAssetDownloadsInfo(asset.downloadCountMin, asset.downloadCountMax));

		mImageDownloader.download(asset.iconUrl, (ImageView) itemView.findViewById(R.id.app_icon), 0);
		return itemView;
	}
}
