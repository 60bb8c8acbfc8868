/*
 * Shows three third-party account slots (Weibo, QQ and WeChat views), each with its logo, and
 * passes a tap on a slot's right-hand area to ActivityUnwrap along with a provider key. onCreate
 * builds the screen, hides the search, download and photo parts of the shared header, and wires
 * the back button to finish. A Handler routes HttpManager messages to processHttpResponse or
 * processHttpError. onResume and onPause report the activity lifecycle to the analytics agent.
 */
package com.alrolix.market.activity.account.newlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.umeng.analytics.MobclickAgent;

public class ActinvityAcoutBound extends Activity 
{
	
	private RelativeLayout layout_right_weibo;
	private RelativeLayout layout_right_qq;
	private RelativeLayout layout_right_weixin;
	private LinearLayout layout_photo;
	private SearchImageButton banner_start_search;
	private ManagementImageButton download_tips;
	private ImageButton id_back_btn;
	private ImageView iv_image;
	private TextView appli_title;
	private Handler mHttpHandler;
	private int openIdTypeQQ;
	private int openIdTypeWeiXin;
	private int openIdTypeWeiBo;
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String DEFAULT_REDIRECT_URI = "http://www.vendor.example/appdowncenter.html";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_account_bound_info);
		FullScreenTheme.initBar(this);
		// The Handler is created inside onCreate, so handleMessage runs on the UI thread; only the
		// error and response codes are acted on, and any other msg.what is ignored.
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
		// Only the left padding is set to zero and the other three keep their values, so the title
		// text starts at its view's left edge.
		appli_title.setPadding(0, appli_title.getPaddingTop(), appli_title.getPaddingRight(), appli_title.getPaddingBottom());
		appli_title.setText(R.string.account_bound);
		
		// Each slot is an included layout that reuses the same child ids, so the lookup starts at
		// the slot's root to reach that slot's own iv_image; the field is reassigned three times
		// and ends up holding the WeChat logo view.
		iv_image = (ImageView) findViewById(R.id.layout_weibo).findViewById(R.id.iv_image);
		iv_image.setImageResource(R.drawable.weibo_login_logo);
		
		iv_image = (ImageView) findViewById(R.id.layout_QQ).findViewById(R.id.iv_image);
		iv_image.setImageResource(R.drawable.qq_login_logo);
		
		iv_image = (ImageView) findViewById(R.id.layout_weixin).findViewById(R.id.iv_image);
		iv_image.setImageResource(R.drawable.weixin_login_log);
		
		// Each slot's right-hand area is found the same way and is its tap target; the string
		// given to unwrap tells the next screen which provider was chosen.
		layout_right_weibo	 = (RelativeLayout) findViewById(R.id.layout_weibo).findViewById(R.id.layout_right);
		layout_right_weibo.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				unwrap("WEIBO");
			}
		});	
		
		layout_right_qq	 = (RelativeLayout) findViewById(R.id.layout_QQ).findViewById(R.id.layout_right);
		layout_right_qq.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				unwrap("QQ");
			}
		});	
		
		layout_right_weixin	 = (RelativeLayout) findViewById(R.id.layout_weixin).findViewById(R.id.layout_right);
		layout_right_weixin.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				unwrap("WEIXIN");
			}
		});	
		
	}
	
	/** ActivityUnwrap comes back here by starting this screen anew. */
	private void unwrap(String thirdPartLogin) {
		// The receiving screen must read the extra under exactly the name THIRD_PART_LOGIN, using
		// one of the three keys "WEIBO", "QQ" or "WEIXIN".
		Intent intent = new Intent(this, ActivityUnwrap.class);
		intent.putExtra("THIRD_PART_LOGIN", thirdPartLogin);
		startActivity(intent);
		// Finishing here leaves no copy of this screen in the back stack, so the fresh instance
		// started later is the only one.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with the call in onPause so the analytics session covers the time this screen is
		// in front.
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	protected void processHttpResponse(Message msg) 
	{
	}
	
	protected void processHttpError(Message msg) 
	{
		// Every HTTP failure shows the same short network-error toast, whatever the message holds.
		GlobalUtil.shortToast(this, R.string.account_network_error);
	}
	
	private static final String SCOPE = "follow_app_official_microblog";
	
}
