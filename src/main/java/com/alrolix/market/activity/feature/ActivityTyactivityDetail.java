/*
 * Loads one activity's details using the "tyactivityId" extra and the account UID, then fills in
 * the title, the content and a remaining-time readout of days and hours. The header shows the name
 * passed in the intent straight away. A failed request is stored so the retry button can resend
 * it.
 */
package com.alrolix.market.activity.feature;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.TYActivityItem;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.TimeUtil;

/**
 * 活动详情：标题、内容和剩余时间
 */
public class ActivityTyactivityDetail extends Activity {
	private static final int REQUEST_ACTIVITY_DETAIL = 1;

	/**
	 * Set by the error branch; retry resends it as it is.
	 */
	private HttpManager.QueuedRequest failedHttpRequest;
	private View mProgressIndicator;
	private View mRetryView;

	private Handler mHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
			mProgressIndicator.setVisibility(View.GONE);
			if (msg.what == HttpManager.MSGCODE_HTTP_ERROR) {
				failedHttpRequest = qr;
				mRetryView.setVisibility(View.VISIBLE);
				return;
			}
			// A null parse result leaves the fields blank and shows no retry view, since only a
			// transport error does that.
			TYActivityItem item = JsonUtils.getTYActivityItem((String) qr.result);
			if (item != null) {
				((TextView) findViewById(R.id.tv_title)).setText(item.getTitle());
				((TextView) findViewById(R.id.tv_content)).setText(item.getContent());
				// Element 0 goes to the day field and element 1 to the hour field, each shown as a
				// plain number.
				long[] time = TimeUtil.lastDayAndHourInLong(item.getEndDate());
				((TextView) findViewById(R.id.tv_day)).setText(time[0] + "");
				((TextView) findViewById(R.id.tv_hour)).setText(time[1] + "");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tyactivity_detail);
		((TextView) findViewById(R.id.header_title_tv)).setText(getIntent().getStringExtra("tyactivityName"));
		findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressIndicator = findViewById(R.id.fullscreen_loading_indicator);
		mRetryView = findViewById(R.id.retry_layout);
		final HttpService httpService = HttpService.getInstance(this);
		findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRetryView.setVisibility(View.GONE);
				mProgressIndicator.setVisibility(View.VISIBLE);
				httpService.retryRequest(failedHttpRequest);
			}
		});
		// A missing id is sent as -1.
		httpService.getTYActivityDetail(getIntent().getIntExtra("tyactivityId", -1),
				Account.getInstance(this).getUID(), REQUEST_ACTIVITY_DETAIL, mHttpHandler);
	}
}
