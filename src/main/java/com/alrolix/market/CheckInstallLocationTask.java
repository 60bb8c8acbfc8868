/*
 * Checks in the background whether an installed package should be suggested for moving. The test
 * is true when the first stored-info value from PackageInfoUtil is 0 and the second is
 * INSTALL_LOCATION_AUTO or INSTALL_LOCATION_PREFER_EXTERNAL. On a true result, onPostExecute shows
 * a warning dialog on the UI thread. Its OK button opens the system details screen for the
 * package, and a checkbox records a "no_move_to_sd_hint" preference.
 */
package com.alrolix.market;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PackageInfoUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.widget.DialogWarning;

//检查安装位置，提示迁移安装位置
public class CheckInstallLocationTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	/**
	 * Written only on the true path of doInBackground and read in onPostExecute. AsyncTask makes
	 * the background write visible on the UI thread.
	 */
	private String mAppName;
	private String mPackageName;

	public CheckInstallLocationTask(Context context, String packageName) {

		mContext = context;
		mPackageName = packageName;

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mPackageName,
					PackageManager.GET_META_DATA);
			if (pi != null) {
				int[] storedInfo = PackageInfoUtil.getAppStoredInfo(mContext,
						mPackageName, pi.applicationInfo.flags, false);
				if (storedInfo[0] == 0
						&& (storedInfo[1] == PackageInfo.INSTALL_LOCATION_AUTO || storedInfo[1] == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)) {
					// The label is resolved here, off the UI thread, so onPostExecute only formats
					// strings.
					mAppName = pm.getApplicationLabel(pi.applicationInfo)
							.toString();
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean showMoveHintDialog) {

		if (showMoveHintDialog) {
			// The dialog is built on the static context from MarketApplication.setCurrentContext,
			// while its strings come from mContext.
			DialogWarning warningDialog = new DialogWarning(
					MarketApplication.getCurrentContext());
			if (warningDialog != null) {
				warningDialog.setTitle(mContext
						.getString(R.string.small_hint));
				warningDialog.setMessage(mContext.getString(
						R.string.app_move_hint, mAppName));
				warningDialog.setOnOkListener(R.string.move_now,
						new DialogWarning.OnOkListener() {

							@Override
							public void onOk(DialogWarning dialog) {
								// Opens the system installed-app details screen for the package,
								// from which the user can move it.
								GlobalUtil.showInstalledAppDetails(mContext,
										mPackageName);
							}
						});
				// The cancel button only dismisses the dialog, because no listener is attached.
				warningDialog.setOnCancelListener(R.string.not_move, null);
				warningDialog.show();
				// The check option row is revealed only after show().
				View checkOptions = warningDialog.getCheckOption();
				checkOptions.setVisibility(View.VISIBLE);
				CheckBox checkbox = (CheckBox) checkOptions
						.findViewById(R.id.dlg_checkbox);
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The preference is rewritten on every toggle, so unticking sets it back
						// to false.
						PreferenceUtil.putBoolean(mContext,
								"no_move_to_sd_hint", isChecked);
					}
				});
				TextView checkBoxInfo = (TextView) checkOptions
						.findViewById(R.id.dlg_checkbox_info);
				checkBoxInfo.setText(R.string.no_more_hint);
			}
		}
	}
}
