/*
 * Base list adapter with empty defaults: no items, no views and no-op response hooks, meant for
 * subclasses to override. It stores asset and two-column item lists plus search and hide-category
 * settings given through setters. Its shared handler logs each message, passes HTTP errors and
 * responses to the overridable hooks, and refreshes the list for messages with what 4 and for
 * download state changes.
 */
package com.alrolix.market.activity.feature;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alrolix.market.NormalDownloadHandler;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.TYItemInfo;
import com.alrolix.market.online.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class TYBaseAdapter extends BaseAdapter {
    protected boolean isHideCategory;
    private int mSearchType = 0;

    public void setSearchType(int type) {
        mSearchType = type;
    }

    public int getSearchType() {
        return mSearchType;
    }

    public void setIsHideCategory(boolean isHide) {
        this.isHideCategory = isHide;
    }
    public void setItems(List<TYItemInfo> items) {
        mTwoCulumnItems = items;
    }

    /**
     * The base class only stores these lists through the setters; it does not read them.
     */
    protected ArrayList<Asset> mAssetItems;
    protected List<TYItemInfo> mTwoCulumnItems;

    @Override
    public int getCount() {
        // Reports no items, so an adapter that doesn't override this displays an empty list.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void setAssetList(ArrayList<Asset> assetList) {
        mAssetItems = assetList;
    }

    public void refreshItems(ArrayList<Asset> items) {

    }

    /**
     * Built when the adapter is constructed, so messages are handled on the constructing thread's
     * looper; getDownloadStatusHandler hands it to senders.
     */
    protected Handler mDownloadStatusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // obj is cast before what is checked, so every message sent here must carry a
            // QueuedRequest or null in obj, or this line throws ClassCastException.
            HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
            if (qr == null) {
                Log.d("TYAdapter", "what=" + msg.what);
            } else {
                int id = qr.requestId;
                Log.d("TYAdapter", "id=" + id + qr.result);
            }

            switch (msg.what) {
                case HttpManager.MSGCODE_HTTP_ERROR: // http error
                    processHttpError(msg);
                    break;
                case HttpManager.MSGCODE_HTTP_RESPONSE: // http response
                    Log.d("TYDownload", "mDownloadStatusHandler MSGCODE_HTTP_RESPONSE---");
                    processHttpResponse(msg);
                    break;
                case 4:
                    notifyDataSetChanged();
                    break;
                case NormalDownloadHandler.MSG_DOWNLOAD_STATE_CHANGE: // download state change
                    Log.e("TAG", "State_change");
                    Log.d("TYDownload", "mDownloadStatusHandler MSG_DOWNLOAD_STATE_CHANGE---");
                    // Dropping state-change messages still queued makes a burst of changes end in
                    // a single list refresh.
                    mDownloadStatusHandler.removeMessages(NormalDownloadHandler.MSG_DOWNLOAD_STATE_CHANGE);
                    notifyDataSetChanged();
                    break;
            }

        }

    };

    /**
     * No-op hook; subclasses override it to handle responses routed by mDownloadStatusHandler.
     */
    protected void processHttpResponse(Message msg) {

    }

    /**
     * No-op hook for HTTP errors.
     */
    protected void processHttpError(Message msg) {

    }

    public Handler getDownloadStatusHandler() {
        return mDownloadStatusHandler;
    }

}
