/*
 * Builds list rows that each show one app and, under it, one nested row per gift bag, and lets the
 * user draw a bag's code. getView fills each row's table from item.listdata: a bag with a
 * non-empty code shows that code and a copy button, and any other bag shows its remaining count
 * and a draw button. A draw sends a request whose reply comes back to mHttpHandler. The handler
 * parses the reply, writes the returned code onto every bag with the matching id across mList and
 * redraws, so the same row switches to the code view. A user with neither login state is sent to
 * the login screen instead.
 */
package com.alrolix.market.activity.gift;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.activity.account.TYActivityLogin;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.GiftBagBean;
import com.alrolix.market.model.GiftBagItemBean;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;

import java.util.ArrayList;

/**
 * Rows of the gift-bag lists: an app with its gift bags, each with a draw button or, once drawn,
 * its code and a copy button.
 */
public class GiftBagAdapter extends BaseAdapter {
	/**
	 * Request code passed with each draw request to HttpService.
	 */
	private static final int DRAW_GIFTBAG = 251;

	/**
	 * Same list object the caller passed in; the reply handler changes bags inside it in place, so
	 * the caller's list also holds drawn codes.
	 */
	private ArrayList<GiftBagItemBean> mList;
	private Context mContext;
	private Activity mActivity;
	private String mActivityType;

	/**
	 * The no-argument Handler binds to the thread that creates the adapter, so replies are handled
	 * there and may touch views and mList.
	 */
	private Handler mHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HttpManager.MSGCODE_HTTP_ERROR) {
				GlobalUtil.shortToast(mContext, R.string.network_error_giftbag);
				return;
			}
			// The parsed reply is read by position: [0] a status compared with -801, [1] a flag,
			// [2] the code, [3] a message and [5] the bag id; a null array means nothing is
			// applied.
			Object[] objects = JsonUtils.drawGiftBag(mContext, (String) ((HttpManager.QueuedRequest) msg.obj).result);
			if (objects == null) {
				return;
			}
			String code = (String) objects[2];
			if ((Integer) objects[0] == -801) {
				// 账号失效
				Account.getInstance(mContext).logout();
				GlobalUtil.shortToast(mContext, R.string.account_error_giftbag);
				return;
			}
			// A false flag only shows the message; the code from [2] is still written below, and a
			// null or empty code leaves the bag showing its draw button.
			if (!(Boolean) objects[1]) {
				GlobalUtil.shortToast(mContext, (String) objects[3]);
			}
			// String.valueOf accepts any type for [5], e.g. an Integer 42 becomes "42" and so can
			// be compared with bag.id.
			String giftId = String.valueOf(objects[5]);
			// Every bag with that id in every app item gets the code, not just the first match.
			for (GiftBagItemBean item : mList) {
				for (GiftBagBean bag : item.listdata) {
					if (bag.id.equals(giftId)) {
						bag.code = code;
					}
				}
			}
			notifyDataSetChanged();
		}
	};

	public GiftBagAdapter(ArrayList<GiftBagItemBean> list, Context context, Activity activity, String activityType) {
		mList = list;
		mContext = context;
		mActivity = activity;
		mActivityType = activityType;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.asset_giftbag_list_item, parent, false);
		}
		final GiftBagItemBean item = mList.get(position);
		((TextView) convertView.findViewById(R.id.app_name)).setText(item.mAsset.name);
		((MarketApplication) mContext.getApplicationContext()).getImageDownloader().download(item.mAsset.iconUrl,
				(ImageView) convertView.findViewById(R.id.app_icon), 4);
		LinearLayout table = (LinearLayout) convertView.findViewById(R.id.giftbag_tablelayout);
		// Rows are recycled, so the bag rows of the item this view showed before must be removed
		// before this item's bags are added.
		table.removeAllViews();
		for (final GiftBagBean bag : item.listdata) {
			View row = inflater.inflate(R.layout.asset_giftbag_item, table, false);
			((TextView) row.findViewById(R.id.giftbag_description)).setText(bag.desc);
			View drawn = row.findViewById(R.id.giftbag_hasdraw_layout);
			TextView num = (TextView) row.findViewById(R.id.giftbagnum);
			final TextView draw = (TextView) row.findViewById(R.id.btn_draw_giftbag);
			// Null and "" both count as not yet drawn.
			if (bag.code != null && !bag.code.equals("")) {
				drawn.setVisibility(View.VISIBLE);
				num.setVisibility(View.GONE);
				draw.setVisibility(View.GONE);
				((TextView) row.findViewById(R.id.giftbag_giftcode_tv)).setText(bag.code);
				row.findViewById(R.id.giftbag_copy_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						// The clipboard gets the trimmed code while the toast shows it as stored.
						c.setText(bag.code.trim());
						GlobalUtil.shortToast(mContext, bag.code);
					}
				});
			} else {
				drawn.setVisibility(View.GONE);
				num.setText("剩余" + bag.num + "份");
				draw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Account account = Account.getInstance(mContext);
						// Login is asked for only when both checks fail; either login state lets
						// the draw go ahead.
						if (!account.isAccountLogin() && !account.isWhichLogin()) {
							mActivity.startActivity(new Intent(mActivity, TYActivityLogin.class));
						} else {
							// Disabling the button and showing the drawing label stops a second
							// tap from sending another request for the same bag.
							draw.setEnabled(false);
							draw.setText(R.string.btn_drawing);
							// one-key and password accounts draw as bound accounts, as the lists ask
							boolean bound = account.getAccountType().equals("accounthavepwd") || account.getAccountType().equals("onekey");
							HttpService.getInstance(mContext).drawGiftBagRequst(account, bag.id, item.mAsset.pkgName, DRAW_GIFTBAG,
									mHttpHandler, bound);
						}
					}
				});
			}
			table.addView(row);
		}
		return convertView;
	}
}
