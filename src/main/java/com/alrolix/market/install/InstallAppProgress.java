/*
 * Runs the install of one APK on its own screen and reports the outcome to the caller. onCreate
 * reads the package name and File from the intent, then initView shows a spinning progress bar and
 * starts IWorksPackageManager.installPackage with this activity's handler. When the package is the
 * client's own, a warning dialog that cannot be cancelled comes first, and the install starts only
 * from its OK button. The handler stores the return code, shows done or failed and reveals the OK
 * panel; OK and Back give RESULT_OK only for INSTALL_SUCCEEDED.
 */
package com.alrolix.market.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.MarketConstants;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.StringUtil;

import java.io.File;

public class InstallAppProgress extends Activity implements View.OnClickListener{
	public static final String EXTRA_INSTALL_APK_FILE 	= "install_apk_file"; //File
	
	private String 		mPackageName;
	private File 		mPackageFile;
	
	private ProgressBar mProgressBar;
	private TextView 	mStatusTextView;
	private	View 		mOkPanel;
	private	Button 		mOkButton;
	
	/**
	 * -1 means no result yet, and while it holds, Back is swallowed; the handler replaces it with
	 * the install return code.
	 */
	private	volatile int 	mResultCode = -1;
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages run there and
	 * may update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case IWorksPackageManager.INSTALL_COMPLETE:
					mResultCode				= msg.arg1;
					// Any other code, including the 0 sent when the reflective call fails, is
					// shown as failed.
					if(mResultCode == PackageManager.INSTALL_SUCCEEDED) {
						mStatusTextView.setText(R.string.install_done);
					} else {
						mStatusTextView.setText(R.string.install_failed);
					}
					
					mProgressBar.setVisibility(View.INVISIBLE);
					mOkPanel.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
	
	@Override 
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		GlobalUtil.setStartFromActivity();
		Intent intent 		= getIntent();
		mPackageName		= intent.getStringExtra("package_name");
		mPackageFile 		= (File)intent.getSerializableExtra(EXTRA_INSTALL_APK_FILE);
		
		initView();
	}
	
	void setResultAndFinish(int retCode) {
		// Otherwise no result is set, so the caller gets the Activity default of RESULT_CANCELED.
		if(retCode == PackageManager.INSTALL_SUCCEEDED) {
			setResult(RESULT_OK);
		}
		
		finish();
	}
	
	public void initView() {
		// requestWindowFeature must come before setContentView, so the window setup sits at the
		// start of initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.activity_install_app_progress);
		
		initSnippetForInstalledApp();
		mStatusTextView		= (TextView)findViewById(R.id.center_text);
		mStatusTextView.setText(R.string.installing);
		mProgressBar 		= (ProgressBar)findViewById(R.id.progress_bar);
		mProgressBar.setIndeterminate(true);
		mOkPanel			= findViewById(R.id.ok_panel);
		mOkButton			= (Button) findViewById(R.id.ok_button);
		mOkButton.setOnClickListener(this);
		// The OK panel stays hidden until the handler reveals it, so OK cannot be pressed before a
		// result arrives.
		mOkPanel.setVisibility(View.GONE);
		if(StringUtil.equals(mPackageName, MarketConstants.PACKAGE_NAME_PNAME)){
			//客户端更新需要给使用提示
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.warning)
				.setMessage(R.string.msg_client_update_notice)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								IWorksPackageManager.getInstance(InstallAppProgress.this).installPackage(mPackageFile,mPackageName, mHandler);
						}
				})
				.create().show();
		} else {
			IWorksPackageManager.getInstance(this).installPackage(mPackageFile,mPackageName, mHandler);
		}
	}
	
	/**
	 * Sets up the header title and back button.
	 */
	private void initSnippetForInstalledApp() {
		final TextView titleTextView = (TextView)findViewById(R.id.header_title_tv);
		titleTextView.setText(getIntent().getStringExtra("asset_title"));
		RelativeLayout backButton 	= (RelativeLayout)findViewById(R.id.header_left_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Uninstall
	class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
		// the platform's observer reports a return code
		public void packageDeleted(String packageName, int returnCode) {
			packageDeleted(returnCode == PackageManager.DELETE_SUCCEEDED);
		}
		public void packageDeleted(boolean succeeded) {
			Message msg = mHandler.obtainMessage(IWorksPackageManager.INSTALL_COMPLETE);
			msg.arg1 = succeeded?IWorksPackageManager.SUCCEEDED:IWorksPackageManager.FAILED;
			mHandler.sendMessage(msg);
		}
	}
	

	public void onClick(View v) {
		if(v == mOkButton) {
			setResultAndFinish(mResultCode);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// With no result yet, Back is consumed; once a result exists, the result code is set and
		// default handling then closes the screen.
		if(ev.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if(mResultCode == -1) {
				return true;
			} else {
				//allow back
				setResult(mResultCode == PackageManager.INSTALL_SUCCEEDED ? RESULT_OK : RESULT_CANCELED);
			}
		}
		return super.dispatchKeyEvent(ev);
	}

}
