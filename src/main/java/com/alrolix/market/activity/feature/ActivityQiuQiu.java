/*
 * Hosts a web search page in a WebView and turns the links the user taps into app downloads or
 * installs. onCreate creates the analytics Page before init() builds the WebView, because the
 * download branch later tags each asset with that Page. Link taps run through the custom
 * WebViewClient. A "/wap/download/" link is parsed into mAsset, and a following APK link reuses
 * that stored mAsset to start an install or a download. Page start and finish are passed as
 * messages to mHandler, which shows or hides the full-screen loading view.
 */
package com.alrolix.market.activity.feature;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.game.R;
import com.alrolix.market.activity.ActivityTab4Search;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PackageInfoUtil;
import com.alrolix.market.view.FullScreenLoadingView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

public class ActivityQiuQiu extends Activity {
	private static final int MSG_PAGE_STARTED = 108;
	private static final int MSG_PAGE_FINISHED = 109;
	private Asset mAsset;
	private WebView mWebView;
	private FullScreenLoadingView mLoadingView;
	private Page mPage;
	private String mKeyWord;
	/**
	 * Runs on the main thread, so the WebView callbacks can post here and the loading view is only
	 * changed from this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAGE_STARTED:
				mLoadingView.setVisibility(View.VISIBLE);
				break;
			case MSG_PAGE_FINISHED:
				if (mLoadingView.isShown()) {
					mLoadingView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qiuqiu);
		setPage();
		init();
	}

	private void init(){
		mWebView = (WebView) findViewById(R.id.mm_zone);
		mLoadingView = (FullScreenLoadingView) findViewById(R.id.fullscreen_loading_indicator);
		mKeyWord = getIntent().getStringExtra("keyword");
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		NetworkUtil.isWapNetwork(this);
		settings.setSupportZoom(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress reaching 100 is the only signal that hides the loading indicator.
				if (newProgress == 100) {
					mHandler.sendEmptyMessage(MSG_PAGE_FINISHED);
				} 
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//if download url res.qiuqiu.so/s/apk/xxx.apk
				if (url.contains("res.qiuqiu.so/s/apk/")) {
					if (mAsset != null && mAsset.id != 0 && mAsset.pkgName != null) {
						mAsset.apkUrl = url;
						// The suffix gives the package key for these downloads its own name, and
						// the check stops it being appended twice when the same link is tapped
						// again.
						if (!mAsset.pkgName.endsWith("_from_qiuqiu")) {
							mAsset.pkgName += "_from_qiuqiu";
						}
						// A true result means a package under this key is already present, so
						// installation starts instead of a second download.
						boolean isWaitInstall = PackageInfoUtil.checkPackageInfos(ActivityQiuQiu.this, mAsset.pkgName);
						if (isWaitInstall) {
							GlobalUtil.startInstall(ActivityQiuQiu.this, mAsset.pkgName);
							GlobalUtil.shortToast(ActivityQiuQiu.this, "开始安装！");
						} else { 
							mAsset.downloadPage = Page.getDownloadPage(getPage(), 0);
							DownloadManager.getInstance(ActivityQiuQiu.this).scheduleDownload(mAsset);
							GlobalUtil.shortToast(ActivityQiuQiu.this, "开始下载！");
						}
					} else {
						GlobalUtil.shortToast(ActivityQiuQiu.this, "包信息有错！");
					}
				} else if (url.contains("/wap/download/")) {
					//parse url
					mAsset = parseDownloadUrl(url);
					// Loaded directly rather than through loadUrl, so the loading indicator is not
					// shown for this page.
					view.loadUrl(url);
				} else {
					loadUrl(view, url);
				}
				// Returning true for every URL means the WebView never navigates by itself; each
				// branch above decides what to load.
				return true;
			}

		});
		mWebView.loadUrl(getQiuQiuUrl(getString(R.string.HOST_QIUQIU_URI), mKeyWord));
	}
	
	/**
	 * Steps back through the WebView history first. Once the history is empty, it asks a
	 * search-tab parent to switch to tab 0.
	 */
	public void goBack(){
		if (mWebView.canGoBack()) {
			mWebView.goBack();	
		} else {
			Activity activity = getParent();
			if (null != activity && activity instanceof ActivityTab4Search) {
				((ActivityTab4Search)activity).switchActivity(0);
			} 
		}
	}
	
	private void setPage() {
		mPage = new Page("LinkedQiuqiuResult");
	}
	
	private Page getPage() {
		return mPage;
	}
	
	private String getQiuQiuUrl(String url, String para) {
		//http://m.qiuqiu.so/wap/list_for_client/showResultlistForClient?word=xxx
		StringBuffer sbf = new StringBuffer(url);
		// The keyword is percent-encoded, so "a b" becomes "?word=a%20b".
		sbf.append("?").append("word=").append(Uri.encode(para));
		return sbf.toString();
	}
	
	private void loadUrl(WebView view, String url) {
		mHandler.sendEmptyMessage(MSG_PAGE_STARTED);
		view.loadUrl(url);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		NetworkUtil.isWapNetwork(this);
	}

	@Override
	protected void onResume() {
		GlobalUtil.setScreenOrientation(this);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // The search key also opens the search tab, and the event is still passed on to the
	    // default handling.
	    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
	       Intent intent = new Intent(this, ActivityTab4Search.class);
	       startActivity(intent);
	    } 
	    return super.dispatchKeyEvent(event);
	}

	// 下载地址格式: http://host/wap/download/{id}/{pkgName}/{name}/{size}
	public Asset parseDownloadUrl(String downloadUrl) {
		Asset asset = null;
		try {
			String[] parts = downloadUrl.split("/");
			String iid = parts[5];
			asset = new Asset();
			if (iid == null) {
				iid = "0";
			}
			asset.id = Integer.valueOf(iid);
			asset.pkgName = parts[6];
			String name = parts[7];
			if (name != null) {
				asset.name = URLDecoder.decode(name, "UTF-8");
			}
			asset.size = Integer.valueOf(parts[8]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return asset;
	}

}
