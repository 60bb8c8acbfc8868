package android.content.pm;

import android.content.pm.LauncherVolleyCallBack;

// What the market serves a launcher: app icons and control of their downloads.
interface MarketVolleySer {
	void getBitmap(String url, int id, LauncherVolleyCallBack callBack);
	void continueDownloadTask(String pkgName);
	void pauseDownloadTask(String pkgName);
	void deleteDownloadTask(String pkgName);
}
