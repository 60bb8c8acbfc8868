/*
 * Serves bound clients with a binder that fetches bitmaps and controls app downloads for a given
 * package name. getBitmap stores the caller's callback and starts a download through the
 * application's image downloader, handing it the service's handler and the IMAGE_REQUEST code. The
 * handler receives the finished ImageResponse and forwards its bitmap and id to the stored
 * callback. The continue, pause and delete calls pass straight to a DownloadController created in
 * onCreate.
 */
package com.alrolix.market.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherVolleyCallBack;
import android.content.pm.MarketVolleySer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.service.controller.DownloadController;
import com.alrolix.market.util.GlobalUtil;

public class LauncherGetBitmapService extends Service {
    /**
     * Message code given to the downloader and matched in handleMessage to recognise image
     * results.
     */
    private final int IMAGE_REQUEST = 0x90;
    /**
     * Only one callback is held, and each getBitmap replaces it, so every pending result goes to
     * whichever client called last.
     */
    private LauncherVolleyCallBack callBack;
    private DownloadController mDownloadController;

    @Override
    public void onCreate() {
        super.onCreate();
        // Binder calls use this downloader, so they depend on onCreate having run first.
        imageDownloader = ((MarketApplication) getApplication())
                .getImageDownloader();// 图片下载
        mDownloadController = new DownloadController();
    }

    private ImageDownloader imageDownloader;// 图片下载器

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.i("zzw", "getBitmap " + msg.what);
            switch (msg.what) {
                case IMAGE_REQUEST:
                    try {
                        if (callBack != null) {
                            ImageDownloader.ImageResponse ir = (ImageDownloader.ImageResponse) msg.obj;
                            // The response's id is passed back so the caller can tell which
                            // request this bitmap answers.
                            callBack.onResult(ir.bitmap, ir.id);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Clearing the callback makes the null check drop any image results that arrive after
        // destruction.
        callBack = null;
        super.onDestroy();
    }

    private MarketVolleySer.Stub iBinder = new MarketVolleySer.Stub() {
        @Override
        public void getBitmap(String url, int id, LauncherVolleyCallBack iCallBack)
                throws RemoteException {//Bitmap broker,
            callBack = iCallBack;
            imageDownloader.download(url, handler, IMAGE_REQUEST, id);
        }

        @Override
        public void continueDownloadTask(String pkgName) throws RemoteException {
            //应用继续下载
            Context context = LauncherGetBitmapService.this;
            // Only the network-unavailable and media-unmounted states show a toast; any other
            // state is only logged.
            int	state = mDownloadController.continueDownload(context,pkgName);
            Log.i("yujsh","continue state:"+state);
            switch (state) {
                case DownloadController.STATE_DOWNLOAD_NETWORK_UNAVAILABLE://网络不可用
                    GlobalUtil.shortToast(context, R.string.network_unavailable);
                    break;
                case DownloadController.STATE_DOWNLOAD_MEDIA_UNMOUNTED://存储卡不可用
                    GlobalUtil.longToast(context,context.getString(R.string.u_mode_tip));
                    break;
            }
        }

        @Override
        public void pauseDownloadTask(String pkgName) throws RemoteException {
            //暂停一个应用下载
            mDownloadController.pauseDownload(LauncherGetBitmapService.this, pkgName);
        }

        @Override
        public void deleteDownloadTask(String pkgName) throws RemoteException {
            //取消下载
            mDownloadController.cancelDownLoad(LauncherGetBitmapService.this,pkgName);
        }
    };
}
