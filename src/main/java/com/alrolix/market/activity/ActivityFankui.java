/*
 * Feedback form that collects text and an email address, validates both, and submits them through
 * HttpService under request id ADD_FANKUI. The result comes back as a message to mHttpHandler,
 * which sends errors to processHttpError and responses to processHttpResponse. There, a resultid
 * of 0 shows a success toast and closes the page, while any other value shows a failure toast.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.game.R;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.NetworkUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFankui extends Activity implements View.OnClickListener{
	private ImageButton img_btn;
	private EditText ed_context,ed_email;
	private TextView ok;
	private NetworkUtil netWorkUtil;
	/** Http服务处理类 */
	private HttpService mHttpService;
	/**http消息处理handler */
	private Handler mHttpHandler;
	/**反馈内容*/
	private String mfankui;
	/**邮箱*/
	private String mEmail;
	/**
	 * Request id sent with the submission and returned in QueuedRequest.requestId, so
	 * processHttpResponse can match the response to this request.
	 */
	private static final int ADD_FANKUI=1005;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui);
		initView();
		initListener();
		// 初始化http服务类，并传入单例信息处理handler
		mHttpService = HttpService.getInstance(this);
		// Built on the main thread in onCreate, so responses are handled on the UI thread, where
		// toasts and finish are allowed.
		mHttpHandler=new Handler(){
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case HttpManager.MSGCODE_HTTP_ERROR:
					// 处理网络服务错误
					processHttpError(msg);
					break;
				case HttpManager.MSGCODE_HTTP_RESPONSE:
					// 处理网络服务正确返回值
					try {
						processHttpResponse(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			};
		};
	}
	/**
	 * <p>Function : 网络请求错误处理</p>
	 * @param msg 消息承载类HttpManager.QueuedRequest
	 */
	protected void processHttpError(Message msg) {
		
	}
	/**
	 * <p>Function : 处理http请求的正确回复</p>
	 * @param msg 消息承载类HttpManager.QueuedRequest
	 */
	protected void processHttpResponse(Message msg) throws JSONException {
		// msg.obj carries the finished request. Appending an empty string turns a null result into
		// the text null, which the JSONObject constructor rejects with a JSONException; a missing
		// resultid key also throws one, and the handler catches both.
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
		switch (qr.requestId) 
		{
		case ADD_FANKUI:
			Log.i("fankui", "获取的json>>"+qr.result);
			String result = qr.result + "";
			JSONObject jsonObjectResult = new JSONObject(result);
			int resultId=jsonObjectResult.getInt("resultid");
			if(resultId==0){
				Toast.makeText(ActivityFankui.this, "反馈提交成功", 1000).show();
				finish();
			}else{
				Toast.makeText(ActivityFankui.this, "提交失败，请稍后再试", 1000).show();
			}
			break;

		default:
			break;
		}
		
	}
	private void initView() {
		//返回键
		img_btn=(ImageButton)findViewById(R.id.ibtn_back);
		//反馈内容
		ed_context=(EditText)findViewById(R.id.et_content);
		//邮箱
		ed_email=(EditText)findViewById(R.id.et_email);
		//提交
		ok=(TextView)findViewById(R.id.tv_tijiao);
		netWorkUtil=new NetworkUtil();
	}
	private void initListener() {
		//提交监听
		ok.setOnClickListener(this);
		//返回键监听
		img_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.ibtn_back:
			finish();
			break;
		//提交
		case R.id.tv_tijiao:
			Log.e("fankui", "是否有网络："+netWorkUtil.isNetworkAvailable(ActivityFankui.this));
			if(!netWorkUtil.isNetworkAvailable(ActivityFankui.this)){
				Toast.makeText(ActivityFankui.this, "网络无连接，请您检查后重试", 1000).show();
			}else{
				// The local part allows letters, digits, underscore, hyphen and dot. The domain is
				// either dot-terminated labels or a bracketed numeric prefix, followed by 2 to 4
				// letters or 1 to 3 digits. A string with no dot after the @ therefore does not
				// match.
				String emailRegex ="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\." +
						"[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))" +
						"([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				Pattern p=Pattern.compile(emailRegex);
				Log.e("fankui", "触发提交反馈");
				//反馈内容
				mfankui=ed_context.getText().toString();
				//邮箱
				mEmail=ed_email.getText().toString();
				//验证邮箱
				Matcher m=p.matcher(mEmail);
				// Content is checked before the email, so when both are invalid only the content
				// prompt appears; content made only of spaces passes this check.
				if(mfankui.equals("")){
					Toast.makeText(ActivityFankui.this, "请输入反馈内容", 1000).show();
				}else if(!m.matches()){
					Toast.makeText(ActivityFankui.this, "请正确输入邮箱地址", 1000).show();
				}else{
					Log.e("fankui", "反馈内容："+mEmail+","+mfankui);
					mHttpService.addFankui(mEmail, mfankui, ADD_FANKUI, mHttpHandler);
				}
			}
			break;

		default:
			break;
		}
	}

}
