/*
 * Shows a dialog-style list of share targets for a game and sends the game's name, link and
 * description to the target the user taps. onCreate builds the rows, binds them to the ListView
 * and copies the share text fields from the launching Intent; onItemClick reads more extras and
 * branches on the tapped row index. The WeChat, WeChat Moments, Sina Weibo and QQ rows go through
 * ShareSDK after checking that the client app is installed, and their cancel and completion
 * callbacks delete a local image file. The later rows open the system SMS or mail composer. The
 * row list is shared state: tapping the fifth row while only five rows exist rewrites the list,
 * which changes what positions four and five mean afterwards.
 */
package com.alrolix.market.activity.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alrolix.game.R;
import com.alrolix.imageloader.BitmapCache;
import com.alrolix.market.model.account.SinaAccount;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initView registers this activity as the list's click listener, so onItemClick receives the
 * adapter position, and that position is the index into listData.
 */
public class ActivityAppShareChoiceDialog extends Activity implements AdapterView.OnItemClickListener {

	private final String TAG = ActivityAppShareChoiceDialog.class.getSimpleName();
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Request code checked in onActivityResult to recognise the result that carries a SinaAccount
	 * extra.
	 */
	private static final int GET_SINA_TOKEN_REQUEST_ID = 1001;

	private Intent mIntent;
	
	/**
	 * Obtained in onCreate and used to look up the icon bitmap by URL when the SMS or email row
	 * routes to shareToWeixin.
	 */
	private BitmapCache imageCache;
	// 第三方分享所需要的信息
	private String name,name_url,shor_url,imgUri,imgUri_houhzuil,miaoshu;
	
	private ListView choiceList;
	private SimpleAdapter choiceAdapter;

	/**
	 * Each row is a map with an "image" drawable resource id and a "message" label. The list
	 * starts with five rows and becomes six after the fifth row is tapped once.
	 */
	private List<Map<String, Object>> listData;

	private boolean supportTimeline;

	/**
	 * When true, the SMS and email rows call shareToWeixin instead of opening the system
	 * composers.
	 */
	private boolean isWeixinInstalled = false;

	// 列表项的位置
	private final int POSITION_SHARE_PENGYOUQUAN = 0;
	/**
	 * These indices must match the order in which initData adds rows. Position 4 is the "load
	 * more" row until that row is replaced by SMS and email.
	 */
	private final int POSITION_SHARE_WEIXIN = 1;
	private final int POSITION_SHARE_WEIBO = 2;
	private final int POSITION_SHARE_QQ = 3;
	private final int POSITION_SHARE_SMS = 4;
	private final int POSITION_SHARE_EMAIL = 5;

	private int app_id;
	private String mApkName = null;
	private String mApkUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_app_share_choice_dialog);

		// listData must exist before initData fills it and before initView hands it to the
		// adapter, so these three steps must stay in this order.
		listData = new ArrayList<Map<String, Object>>();
		initData();
		initView();
		imageCache=BitmapCache.getInstance(this);
		//初始化第三方分享需要的信息
		mIntent = getIntent();
		imgUri = mIntent.getStringExtra("url");
		imgUri_houhzuil = mIntent.getStringExtra("houzhui");
		miaoshu = mIntent.getStringExtra("miaoshu");
		name = mIntent.getStringExtra("name");
		name_url = mIntent.getStringExtra("name_url");
		shor_url = mIntent.getStringExtra("shor_url");
	}
	protected void initView(){
		choiceList = (ListView) findViewById(android.R.id.list);

		// SimpleAdapter copies the "image" value into R.id.messageImage and the "message" value
		// into R.id.message. The Integer drawable id is treated as an image resource.
		choiceAdapter = new SimpleAdapter(this, listData,
				R.layout.dialog_app_share_choice_item, new String[] { "image",
						"message" }, new int[] { R.id.messageImage,
						R.id.message });
		choiceList.setAdapter(choiceAdapter);
		choiceList.setOnItemClickListener(this);	
	}
	/**
	 * Adds the rows in the order timeline, friend, Weibo, QQ, more, which gives indices 0 to 4 as
	 * declared in the POSITION_ constants.
	 */
	private void initData() {

		// 朋友圈分享
		HashMap<String, Object> shareToWeixintime = new HashMap<String, Object>();
		shareToWeixintime.put("image", R.drawable.ic_share_pengyouquan);
		shareToWeixintime.put("message",
				getString(R.string.share_to_weixin_timeline));
		listData.add(shareToWeixintime);
		// 　微信好友分享
		HashMap<String, Object> shareToWeixin = new HashMap<String, Object>();
		shareToWeixin.put("image", R.drawable.ic_share_weixin);
		shareToWeixin.put("message", getString(R.string.share_to_weixin));
		listData.add(shareToWeixin);
		// 　新浪微博
		HashMap<String, Object> shareToWeibo = new HashMap<String, Object>();
		shareToWeibo.put("image", R.drawable.ic_share_weibo);
		shareToWeibo.put("message", getString(R.string.share_to_sinaweibo));
		listData.add(shareToWeibo);
		//QQ
		HashMap<String, Object> shareToQQ = new HashMap<String, Object>();
		shareToQQ.put("image", R.drawable.qq);
		shareToQQ.put("message", getString(R.string.share_to_qq));
		listData.add(shareToQQ);
		// 加载更多
		HashMap<String, Object> share_more = new HashMap<String, Object>();
		share_more.put("image", R.drawable.ic_share_more);
		// A literal label rather than a string resource. This row is removed when tapped, so its
		// text never coexists with the SMS and email rows.
		share_more.put("message", "加载更多");
		listData.add(share_more);
		
	}

	@Override
	protected void onResume() {
		Log.e("fenxiang", "onResume");
		// The orientation is applied before super.onResume so that it is in place as the activity
		// becomes visible.
		GlobalUtil.setScreenOrientation(this);
		super.onResume();
		// Both analytics trackers are resumed here and paused in onPause, so each pair brackets
		// the time the dialog is visible.
		MobclickAgent.onResume(this);
		CountUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		CountUtils.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_SINA_TOKEN_REQUEST_ID:
				SinaAccount account = (SinaAccount) data
						.getSerializableExtra("sina_account");
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 应用程序名
		String app_title = mIntent.getStringExtra("asset_title");
		mApkName = app_title;
		app_id = mIntent.getIntExtra("app_id", 0);
		// apk 下载链接
		mApkUrl = mIntent.getStringExtra("asset_apk_url");
		String description = mIntent.getStringExtra("asset_description");
		// 图标链接
		String icon_url = mIntent.getStringExtra("icon_url");

		// Prepends the share_title string to the app title. A null asset_title would become the
		// text "null" through string concatenation.
		app_title = getResources().getString(R.string.share_title)
				+ app_title;
		String from_yyh_word = getResources().getString(
				R.string.from_yyh_word);
		
		// Sent only with the SMS and email click events to CountUtils.
		HashMap<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("app_id", String.valueOf(app_id));
		paramMap.put("apkName", mApkName);
		
		switch (position) {
		
		
		case POSITION_SHARE_PENGYOUQUAN:
			// ShareSDK is initialised before getPlatform in each ShareSDK branch, so every branch
			// works on its own without relying on an earlier tap.
			ShareSDK.initSDK(this);
			//分享文字
            Log.e("fenxiang", "title:"+name+",titleUrl:"+name_url+"text:"+miaoshu+",imagPath:"+imgUri+"."+imgUri_houhzuil);
            //判断是不是安装了微信客户端
            
			final Platform weixin=ShareSDK.getPlatform(this,Wechat.NAME);
			// Installation is checked on the Wechat platform, while the post itself goes to
			// WechatMoments below.
			if(weixin.isClientValid()){
            System.out.println("安装了微信");
            Log.e("TAG", "朋友圈");
            // SinaWeibo.ShareParams is used as the parameter holder for every ShareSDK platform in
            // this method.
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            //分享文本类型分享
            sp.setShareType(Platform.SHARE_TEXT);
            sp.setTitle(name);
            // Builds the message from name and name_url. If either extra was missing, the literal
            // "null" appears in the posted text.
            sp.setText("给你们分享一款超好玩的游戏——"+name+"，跟我一起玩吧！！  复制下载地址到手机浏览器打开："+name_url+"     来自#咕咕游戏中心#");
          // The listener must be attached before share() is called so that the cancel, complete
          // and error callbacks reach it.
          final Platform weixin_time=ShareSDK.getPlatform(WechatMoments.NAME);
          //分享成功和失败的响应
          weixin_time.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					//如果取消分享的话，删除掉本地的图片
					File file_cache=new File(imgUri+"."+imgUri_houhzuil);
            		// Removes the file at imgUri plus "." plus the suffix. For example,
            		// "/sdcard/a" and "jpg" give "/sdcard/a.jpg". The same path is used in every
            		// branch.
            		deleteFile(file_cache);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					File file_cache=new File(imgUri+"."+imgUri_houhzuil);
            		deleteFile(file_cache);
            		Toast.makeText(ActivityAppShareChoiceDialog.this, "分享成功", 1000).show();
            		ActivityAppShareChoiceDialog.this.finish();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					arg2.printStackTrace();
					Toast.makeText(ActivityAppShareChoiceDialog.this, "分享错误，请稍后再试", 1000).show();
					ActivityAppShareChoiceDialog.this.finish();
				}
          	  
            });
          	// The dialog is finished right after share() returns, without waiting for a callback.
          	// The callbacks later use the activity as the context for their toasts.
          	weixin_time.share(sp);
      		finish();
            }else{
            	Toast.makeText(getApplicationContext(), "对不起，您还没有安装微信", 1000).show();
            	finish();
            }     

			break;
		case POSITION_SHARE_WEIXIN:
			
			ShareSDK.initSDK(this);
            //分享文字
			Log.e("fenxiang", "触发了微信分享");
			Platform weixin1=ShareSDK.getPlatform(this,Wechat.NAME);
			if(weixin1.isClientValid()){
				Log.e("fenxiang", "触发了微信分享2");
            System.out.println("安装了微信");
            Log.e("fenxiang", "微信");
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            //分享文本类型分享
            sp.setShareType(Platform.SHARE_TEXT);
            sp.setTitle(name);
            sp.setText("给你们分享一款超好玩的游戏——"+name+"，跟我一起玩吧！！  复制下载地址到手机浏览器打开："+name_url+"     来自#咕咕游戏中心#");
            Log.e("TAG", "title:"+name+",titleUrl:"+name_url+"text:"+miaoshu+",imagPath:"+imgUri+"."+imgUri_houhzuil);
            
          final Platform wechat=ShareSDK.getPlatform(Wechat.NAME);
          wechat.setPlatformActionListener(new PlatformActionListener(){

				@Override
				public void onCancel(Platform arg0, int arg1) {
					File file_cache=new File(imgUri+"."+imgUri_houhzuil);
            		deleteFile(file_cache);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					 File file_cache=new File(imgUri+"."+imgUri_houhzuil);
	            		deleteFile(file_cache);
	            		Toast.makeText(ActivityAppShareChoiceDialog.this, "分享成功", 1000).show();
	            		ActivityAppShareChoiceDialog.this.finish();
				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					arg2.printStackTrace();
					Toast.makeText(ActivityAppShareChoiceDialog.this, "分享错误，请稍后再试", 1000).show();
					ActivityAppShareChoiceDialog.this.finish();
				}
          	  
            });
          wechat.share(sp);
      		finish();
            }else{
            	Log.e("fenxiang", "触发了微信分享3");
            	Toast.makeText(getApplicationContext(), "对不起，您还没有安装微信", 1000).show();
            	finish();
            }
			

			break;
		case POSITION_SHARE_WEIBO:
			ShareSDK.initSDK(this);
            //分享文字
            Platform sina_weibo1=ShareSDK.getPlatform(this,SinaWeibo.NAME);
            // miaoshu must be non-null here, because its length is taken for this log line before
            // the client check.
            Log.e("fenxiang ", "新浪微博的描述："+miaoshu+";长度："+miaoshu.length());
			if(sina_weibo1.isClientValid()){
            System.out.println("安装了新浪微博");
            Log.e("TAG", "新浪微博");
            Log.e("TAG", "路径："+imgUri+"."+imgUri_houhzuil);
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            sp.setText("给你们分享一款超好玩的游戏——"+name+"，跟我一起玩吧！！  复制下载地址到手机浏览器打开："+name_url+"     来自#咕咕游戏中心#");
    		// Weibo attaches the image from shor_url and uses the composed text. Unlike the WeChat
    		// branches, its onCancel also finishes the activity.
    		sp.setImageUrl(shor_url);
            final Platform weibo=ShareSDK.getPlatform(SinaWeibo.NAME);
            weibo.setPlatformActionListener(new PlatformActionListener(){
            	@Override
				public void onCancel(Platform arg0, int arg1) {
  	              File file_cache=new File(imgUri+"."+imgUri_houhzuil);
              	  deleteFile(file_cache);
              	  ActivityAppShareChoiceDialog.this.finish();
				}
            	@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
          	       File file_cache=new File(imgUri+"."+imgUri_houhzuil);
                   deleteFile(file_cache);
                   Toast.makeText(ActivityAppShareChoiceDialog.this, "分享成功", 1000).show();
            	   ActivityAppShareChoiceDialog.this.finish();
					
				}
            	
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				       arg2.printStackTrace();
				       Toast.makeText(ActivityAppShareChoiceDialog.this, "分享错误，请稍后再试", 1000).show();
				      ActivityAppShareChoiceDialog.this.finish();
				}
            	
            });
            
           weibo.share(sp);
      		finish();
            }else{
            	Toast.makeText(getApplicationContext(), "对不起，您还没有安装新浪微博", 1000).show();
            	finish();
            }

			break;
		case POSITION_SHARE_QQ:
			ShareSDK.initSDK(this);
            Platform qqClient=ShareSDK.getPlatform(this,QQ.NAME);
			if(qqClient.isClientValid()){
            System.out.println("安装了QQ");
            Log.e("TAG", "QQ");
            // QQ sends the title, the title link and the raw description as separate fields,
            // instead of the composed message used by the other platforms.
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            sp.setTitle(name);
            sp.setTitleUrl(name_url);
    		sp.setImageUrl(shor_url);
            sp.setText(miaoshu);
            Log.e("TAG", "title:"+name+",titleUrl:"+name_url+"text:"+miaoshu+",imagPath:"+imgUri+"."+imgUri_houhzuil);
            
          final Platform qq=ShareSDK.getPlatform(QQ.NAME);
          qq.setPlatformActionListener(new PlatformActionListener(){
  			@Override
  			public void onCancel(Platform arg0, int arg1) {
  	              File file_cache=new File(imgUri+"."+imgUri_houhzuil);
                deleteFile(file_cache);
  			}

  			@Override
  			public void onComplete(Platform arg0, int arg1,
  					HashMap<String, Object> arg2) {
  				   File file_cache=new File(imgUri+"."+imgUri_houhzuil);
            		deleteFile(file_cache);
            		Toast.makeText(ActivityAppShareChoiceDialog.this, "分享成功", 1000).show();
            		ActivityAppShareChoiceDialog.this.finish();
  			}

  			@Override
  			public void onError(Platform arg0, int arg1, Throwable arg2) {
  				arg2.printStackTrace();
				Toast.makeText(ActivityAppShareChoiceDialog.this, "分享错误，请稍后再试", 1000).show();
				ActivityAppShareChoiceDialog.this.finish();
  			}
            	  
              });
          qq.share(sp);
      		finish();
            }else{
            	Toast.makeText(getApplicationContext(), "对不起，您还没有安装QQ", 1000).show();
            	finish();
            }

			break;
		case POSITION_SHARE_SMS:
			// Five rows means "load more" is still showing. For example, the first tap at index 4
			// turns the rows into 0–3 plus SMS at 4 and email at 5. Later taps at 4 fall through
			// to the sharing branches.
			if (listData.size() == 5) {
				// 将“加载更多”替换为短信和邮件分享
				listData.remove(POSITION_SHARE_SMS);
				HashMap<String, Object> shareToSms = new HashMap<String, Object>();
				shareToSms.put("image", R.drawable.mesage_share);
				shareToSms.put("message", getString(R.string.message_share));
				listData.add(shareToSms);

				HashMap<String, Object> shareToMail = new HashMap<String, Object>();
				shareToMail.put("image", R.drawable.mail);
				shareToMail.put("message", getString(R.string.send_mail_title));
				listData.add(shareToMail);
				if (choiceAdapter != null) {
					// Without this notify call, the ListView would keep drawing the old five rows
					// while listData already holds six.
					choiceAdapter.notifyDataSetChanged();
				}
			} else if (isWeixinInstalled) {
				shareToWeixin(app_id, app_title, description,
						imageCache.getBitmap(icon_url), 0);
			} else {
				Log.e("TAG", "发送信息");
				CountUtils.onEvent(this,
						"KEY_SHARE_SMS_CLICK",paramMap);
				// The SMS text embeds name and name_url taken from the Intent in onCreate, not the
				// asset_ extras read in this method.
				shareViaMessage("给您分享："
						+ name + "，超级好玩。点击链接即可下载："
						+ name_url);
			}
			break;
		case POSITION_SHARE_EMAIL:
			if (isWeixinInstalled) {
				// With WeChat selected here, the email row only acts when supportTimeline is true.
				// Otherwise the tap does nothing and the dialog stays open.
				if (supportTimeline) {
					shareToWeixin(
							app_id,
							app_title,
							description,
							imageCache.getBitmap(icon_url),
							1);
				}
			} else {
				CountUtils.onEvent(this,
						"KEY_SHARE_EMAIL_CLICK",paramMap);
				// The subject carries the game name, and the body is the description followed by a
				// fixed phrase.
				shareViaMail("给您分享一款游戏："
						+ name,
						miaoshu + "，超级好玩。点击链接即可下载");
			}
			break;

		}

	}
	//删除图片文件
	public void deleteFile(File file){
	  // Overloads Context.deleteFile(String). The listeners pass a File, so their calls resolve to
	  // this method. Directories are emptied recursively before being deleted.
	  if(file.exists()){//判断文件是否存在
			   if(file.isFile()){//判断是否是文件
			    file.delete();//删除文件
			   }else if(file.isDirectory()){//否则如果它是一个目录
			    File[] files = file.listFiles();//声明目录下所有的文件 files[];
			    for(int i=0;i<files.length;i++){//遍历目录下所有的文件
			     this.deleteFile(files[i]);//把每个文件用这个方法进行迭代
			    }
			   }
			   // Reached for both files and directories. For a file it repeats the delete, and for
			   // a directory it removes the folder once its children have been deleted.
			   file.delete();//删除文件夹
		   Log.e("TAG","文件删除成功");
		  }else{
		   Log.e("TAG","文件不存在");
		  }
	}

	private void shareViaMessage(String content) {
		// 使用短信进行分享
		Uri messageToUri = Uri.parse("smsto:"); // 号码为空时，使用此方法
		Intent intent = new Intent(Intent.ACTION_SENDTO, messageToUri);
		intent.putExtra("sms_body", content);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			GlobalUtil.shortToast(this, R.string.message_share_error);
		}
		// Runs whether or not a messaging app was found, so the dialog closes in both cases. When
		// none is found, the toast is shown first.
		finish();
	}

	private void shareViaMail(String messageBodyLink, String content) {

		// 使用邮件进行分享
		Uri messageToUri = Uri.parse("mailto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, messageToUri);
		// The first argument becomes the subject and the second the body. The "mailto:" URI with
		// ACTION_SENDTO limits the chooser to email apps.
		intent.putExtra(Intent.EXTRA_SUBJECT, messageBodyLink);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			GlobalUtil.shortToast(this, R.string.message_share_error);
		}
		finish();
	}

	/**
	 * Sends plain text with a fixed subject straight to a Bluetooth transfer activity named by
	 * package and class, then closes the dialog.
	 */
	private void shareViaMore(String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); // 纯文本
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.share_sms_title)); // 主题
		intent.putExtra(Intent.EXTRA_TEXT, content); // 要发送的信息

		try {
			// If the first Bluetooth activity is not present, the catch block retries with a
			// second named activity. Any other exception is swallowed, and finish runs afterwards.
			intent.setClassName("com.android.bluetooth",
					"com.android.bluetooth.opp.BluetoothOppLauncherActivity");
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setClassName("com.mediatek.bluetooth",
					"com.mediatek.bluetooth.BluetoothShareGatewayActivity");
			startActivity(intent);
		} catch (Exception e) {
		}
		finish();
	}

	// scene: 0 表示发送给好友，1 表示发送到朋友圈
	private void shareToWeixin(int appId, String title, String description,
			Bitmap icon, int scene) {
	}

	// 构建一个用于请求的唯一的标识
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type. For example, "img" at 12345 ms
		// gives "img12345", and a null type gives just "12345".
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
