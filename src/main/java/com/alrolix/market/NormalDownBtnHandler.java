/*
 * Dispatches a button tap by its action string to DownloadManager, InstallUtil or the install and
 * open helpers. It then drops that package's cached button and tells the list to redraw.
 */
package com.alrolix.market;

import android.content.Context;
import android.os.Handler;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.market.iu.util.InstallUtil;
import com.alrolix.market.iu.util.Util;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;
import com.alrolix.market.util.GlobalUtil;

/** Does what a row's download button shows (NormalDownloadBtnInfoCache.BtnInfo.action). */
public class NormalDownBtnHandler {

	public static void handleListItemBtnClick(Context context, Handler progressHandler, Asset asset,
			String action, int position, Page page, String parentType) {
		DownloadManager manager = DownloadManager.getInstance(context);
		if ("download".equals(action) || "update".equals(action) || "resume".equals(action)) {
			// Only actions that start a download record the page and position they came from.
			asset.downloadPage = Page.getDownloadPage(page, position);
			// an update with a recorded patch downloads the patch, as the detail page does
			if ("update".equals(action)) {
				InstallUtil.addDownloadAndInstallRequest(context, asset);
			} else {
				manager.scheduleDownload(asset);
			}
		} else if ("pause".equals(action)) {
			manager.pause(asset.pkgName, true);
		} else if ("wait".equals(action)) {
			manager.ignoreWait(asset.pkgName);
		} else if ("install".equals(action)) {
			GlobalUtil.startInstall(context, asset.pkgName);
		} else if ("open".equals(action)) {
			Util.openApp(context, asset.pkgName);
		}
		// Runs for every action, including ones with no branch such as installing, so the next get
		// rebuilds the button from current state.
		NormalDownloadBtnInfoCache.getInstance().remove(asset.pkgName);
		if (progressHandler != null) {
			progressHandler.sendEmptyMessage(NormalDownloadHandler.MSG_DOWNLOAD_STATE_CHANGE);
		}
	}
}
