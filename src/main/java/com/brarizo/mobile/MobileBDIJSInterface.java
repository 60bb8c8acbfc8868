/*
 * Lets JavaScript in a WebView report BDI tracking events through the prompt dialog. Constructing
 * it turns on JavaScript and installs a WebChromeClient wrapper on the view; the page then calls
 * prompt(name, json), and onJsPrompt picks the event by name, parses the JSON text into arguments
 * and forwards them to the matching BfdAgent method. Prompts with any other name, and the other
 * overridden callbacks, go on to the wrapped client, or to a plain WebChromeClient when none was
 * given.
 */
package com.brarizo.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * webview与JS交互上报数据
 */
@SuppressLint("SetJavaScriptEnabled")
public class MobileBDIJSInterface{
	/**
	 * Read by the inner client on every prompt; the WebView keeps that client, which as an
	 * inner-class instance keeps this object and its context reachable, so the caller need not
	 * hold the result of new.
	 */
	private Context context;
	public  MobileBDIJSInterface(Context context, WebView webView){
		this.context = context;
		webView.getSettings().setJavaScriptEnabled(true);
		// Replaces any WebChromeClient already set on the view; pass that client to the other
		// constructor to keep its behaviour.
		webView.setWebChromeClient(new mWebChromeClient(null));
	}
	public  MobileBDIJSInterface(Context context, WebView webView, WebChromeClient webChromeClient){
		this.context = context;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new mWebChromeClient(webChromeClient));
	}

	/**
	 * Only the callbacks overridden below reach the wrapped client; all others get
	 * WebChromeClient's own defaults.
	 */
	final class mWebChromeClient extends WebChromeClient{
		WebChromeClient webChromeClient;
		public mWebChromeClient(WebChromeClient web){
			if (web == null) {
				this.webChromeClient = new WebChromeClient();
			}else {
				this.webChromeClient = web;
			}
		}
		// 按prompt的message分发JS调用，其余交给原WebChromeClient处理
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// Expects defaultValue like
			// {"itemId":"b1","title":"T","params":"{\"ptime\":1500,\"tag\":\"x\"}"}: params is
			// read as a string and parsed a second time, so the page sends the attribute object as
			// encoded JSON text. A missing itemId, title or params throws JSONException and
			// nothing is reported.
			if ("addItem".equals(message)){
				JSONObject allParams;
				try { 
					allParams = new JSONObject(defaultValue);
					String item_id = allParams.getString("itemId");
					String title = allParams.getString("title");
					String param = allParams.getString("params");
					JSONObject jsonParam = new JSONObject(param);
					HashMap<String, Object> params = new HashMap<String, Object>();
					if (!jsonParam.isNull("ptime")){
						// Typed keys are removed so the loop below does not add them again as
						// strings. Each value is converted as org.json allows: {"ptime":1500},
						// {"ptime":"1500"} and {"ptime":1500.0} all become Long 1500; a value that
						// is no number throws JSONException and drops the event.
						Long ptime = jsonParam.getLong("ptime");
						jsonParam.remove("ptime");
						params.put("ptime", ptime);
					}
					if (!jsonParam.isNull("ccnt")){
						params.put("ccnt", jsonParam.getInt("ccnt"));
						jsonParam.remove("ccnt");
					}
					if (!jsonParam.isNull("vcnt")){
						params.put("vcnt", jsonParam.getInt("vcnt"));
						jsonParam.remove("vcnt");
					}
					if (!jsonParam.isNull("size")){
						params.put("size", jsonParam.getInt("size"));
						jsonParam.remove("size");
					}
					if (!jsonParam.isNull("ranking")){
						params.put("ranking", jsonParam.getInt("ranking"));
						jsonParam.remove("ranking");
					}
					if (!jsonParam.isNull("status")){
						// remove returns the stored value, which is cast to Boolean, so status
						// must be a JSON true or false.
						params.put("status", ((Boolean)jsonParam.remove("status")).booleanValue());
					}
					// Whatever keys remain after the typed ones are removed are added as strings;
					// for the example above the map ends with ptime as Long 1500 and tag as "x".
					Iterator<String> it = jsonParam.keys();
					while (it.hasNext()) {
						String keyName = it.next();
						params.put(keyName, jsonParam.getString(keyName));
					}
					BfdAgent.onAddItem(context, item_id, title, params);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			else if("clickChapter".equals(message)){
				JSONObject allParams;
				try {
					// All five fields are required; one that is missing or not convertible throws
					// JSONException and the event is not reported. The other chapter branches
					// follow the same rule.
					allParams = new JSONObject(defaultValue);
					String item_id = allParams.getString("itemId");
					String chapter_id = allParams.getString("chapterId");
					String chapter_name = allParams.getString("chapterName");
					int position = allParams.getInt("position");
					double price = allParams.getDouble("price");
					BfdAgent.onClickChapter(context, item_id, chapter_id, chapter_name, position, price);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if("beginVisitChapter".equals(message)){
				JSONObject allParams;
				try {
					allParams = new JSONObject(defaultValue);
					String item_id = allParams.getString("itemId");
					String chapter_id = allParams.getString("chapterId");
					String chapter_name = allParams.getString("chapterName");
					int position = allParams.getInt("position");
					double price = allParams.getDouble("price");
					BfdAgent.onBeginVisitChapter(context, item_id, chapter_id, chapter_name, position, price);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if("endVisitChapter".equals(message)){
				JSONObject allParams;
				try {
					allParams = new JSONObject(defaultValue);
					String item_id = allParams.getString("itemId");
					String chapter_id = allParams.getString("chapterId");
					String chapter_name = allParams.getString("chapterName");
					int position = allParams.getInt("position");
					double price = allParams.getDouble("price");
					BfdAgent.onEndVisitChapter(context, item_id, chapter_id, chapter_name, position, price);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if("orderChapter".equals(message)){
				JSONObject allParams;
				try {
					allParams = new JSONObject(defaultValue);
					String item_id = allParams.getString("itemId");
					String chapter_id = allParams.getString("chapterId");
					String chapter_name = allParams.getString("chapterName");
					int position = allParams.getInt("position");
					double price = allParams.getDouble("price");
					BfdAgent.onOrderChapter(context, item_id, chapter_id, chapter_name, position, price);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if("favorItem".equals(message)){
				JSONObject allParams;
				try {
					allParams = new JSONObject(defaultValue);
					String item_id = allParams.getString("itemId");
					BfdAgent.onFavorItem(context, item_id);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if("event".equals(message)){
				JSONObject allParams;
				try {
					allParams = new JSONObject(defaultValue);
					HashMap<String, String> mapvalue = new HashMap<String, String>();
					String eventId =allParams.getString("eventId");
					// params is optional here, unlike addItem, and as there it is parsed from
					// encoded JSON text; each value becomes a string entry.
					if (!allParams.isNull("params")) {
						JSONObject value =new JSONObject(allParams.getString("params"));
						Iterator<String> iter = value.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							mapvalue.put(key, value.getString(key));
						}
					}
					int duration = 0;
					if (!allParams.isNull("duration")){
						// A number or a numeric string, like the addItem values.
						duration = allParams.getInt("duration");
					}
					// The int duration widens to the long event value, 0 when absent; e.g.
					// prompt("event", '{"eventId":"share","duration":3}') reports eventValue 3
					// with an empty map.
					BfdAgent.onEvent(context, eventId, mapvalue, duration);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				// The wrapped client decides; the default WebChromeClient returns false, which
				// lets WebView show its own prompt dialog.
				return webChromeClient.onJsPrompt(view, url, message, defaultValue, result);
			}
			// Handled names, including those that hit a JSONException, confirm the prompt and
			// return true, so WebView shows no dialog and the page's prompt call returns at once.
			result.confirm();
			return true;
		}
		@Override
		public void onCloseWindow(WebView window) {
			webChromeClient.onCloseWindow(window);
		}
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			return webChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return webChromeClient.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			return webChromeClient.onJsBeforeUnload(view, url, message, result);
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return webChromeClient.onJsConfirm(view, url, message, result);
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			webChromeClient.onProgressChanged(view, newProgress);
		}
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) { 
			webChromeClient.onReceivedIcon(view, icon);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			webChromeClient.onReceivedTitle(view, title);
		}
		@Override
		public void onRequestFocus(WebView view) {
			webChromeClient.onRequestFocus(view);
		}
	}
}
