/*
 * Gives callers three download actions keyed by package name, each handed to the shared
 * DownloadManager for the context; only resuming checks preconditions first, and it reports
 * through the STATE_ codes why nothing was scheduled.
 */
package com.alrolix.market.service.controller;

import android.content.Context;
import android.os.Environment;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.market.model.Asset;
import com.alrolix.market.util.NetworkUtil;

public class DownloadController {
    public static final int STATE_DOWNLOAD_SCHEDULED = 0;
    public static final int STATE_DOWNLOAD_MEDIA_UNMOUNTED = 1;
    public static final int STATE_DOWNLOAD_NETWORK_UNAVAILABLE = 2;

    /**
     * Storage is checked before the network, so unmounted media returns
     * STATE_DOWNLOAD_MEDIA_UNMOUNTED even when offline; only with both available is an Asset
     * holding just the package name scheduled and 0 returned.
     */
    public int continueDownload(Context context, String pkgName) {
        int retValue = STATE_DOWNLOAD_SCHEDULED;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                Asset asset = new Asset();
                asset.pkgName = pkgName;
                DownloadManager.getInstance(context).scheduleDownload(
                        asset, false);
            } else {
                retValue = STATE_DOWNLOAD_NETWORK_UNAVAILABLE;
            }
        } else {
            retValue = STATE_DOWNLOAD_MEDIA_UNMOUNTED;
        }
        return retValue;
    }

    public void pauseDownload(Context context, String pkgName) {
        DownloadManager.getInstance(context).pause(pkgName, true);
    }

    public void cancelDownLoad(Context context, String pkgName) {
        DownloadManager.getInstance(context).cancel(pkgName);
    }
}
