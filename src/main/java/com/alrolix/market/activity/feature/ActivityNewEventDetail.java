/*
 * Shows a title bar and loads a web page, both taken from the intent extras that launch puts in.
 */
package com.alrolix.market.activity.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alrolix.game.R;

/**
 * 活动网页：标题和调用方给的网址
 */
public class ActivityNewEventDetail extends Activity {

	/**
	 * Starts the page from any context; the title goes to the header and the url to the web view.
	 */
	public static void launch(Context context, int id, String title, String url) {
		Intent intent = new Intent(context, ActivityNewEventDetail.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_event_detail);
		((TextView) findViewById(R.id.header_title_tv)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		// The page loads with the WebView's default settings, under which JavaScript is off.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
