package com.alrolix.market.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.iu.util.InstallUtil;
import com.alrolix.market.model.Asset;
import com.alrolix.market.util.PreferenceUtil;

/**
 * The dialogs that the screens show through showDialog(id): the self-upgrade prompt (id 100,
 * asked for by the pop_upgrade_dialog broadcast of CheckUpgradeService).
 */
public class DialogHandler {
	public static final int DIALOG_UPGRADE = 100;

	private final Activity mActivity;
	private final MarketApplication mApplication;

	public DialogHandler(Activity activity) {
		mActivity = activity;
		mApplication = (MarketApplication) activity.getApplication();
	}

	public Dialog createDialog(int id) {
		if (id != DIALOG_UPGRADE) {
			return null;
		}
		final boolean must = mApplication.isSelfUpdateMust();
		DialogWarning dialog = new DialogWarning(mActivity);
		dialog.setTitle(R.string.update_or_not_dlg_title);
		dialog.setCancelable(!must);
		dialog.setOnOkListener(R.string.upgrade_now, new DialogWarning.OnOkListener() {
			@Override
			public void onOk(DialogWarning dialog) {
				// the new client is downloaded like any app, and goes to the installer once it is there
				Asset asset = new Asset();
				asset.pkgName = mActivity.getPackageName();
				asset.name = mActivity.getString(R.string.app_name);
				asset.apkUrl = mApplication.getSelfUpdateUrl();
				InstallUtil.addDownloadAndInstallRequest(mActivity, asset);
			}
		});
		// A forced upgrade offers only leaving the market.
		dialog.setOnCancelListener(must ? R.string.upgrade_exit : R.string.upgrade_later,
				new DialogWarning.OnCancelListener() {
					@Override
					public void onCancel(DialogWarning dialog) {
						if (must) {
							mApplication.setExitSignal();
							mActivity.finish();
						}
					}
				});
		return dialog;
	}

	/** Fills in the current message; each showing counts toward the three automatic prompts. */
	public void prepareDialog(int id, Dialog dialog) {
		if (id != DIALOG_UPGRADE) {
			return;
		}
		String message = mApplication.getSelfUpdateMessage();
		((DialogWarning) dialog).setMessage(TextUtils.isEmpty(message)
				? mActivity.getString(R.string.update_or_not_dlg_msg) : message);
		PreferenceUtil.putInt(mActivity, "update_time",
				PreferenceUtil.getInt(mActivity, "update_time", 0) + 1);
	}
}
