/*
 * Posts and cancels status-bar notifications through one lazily created instance that holds the
 * NotificationManager. Each public show or send method builds an Intent and a PendingIntent, then
 * hands them to postNotification. postNotification wraps a title and description in a RemoteViews
 * layout and posts it under a fixed id, or under an offset id for downloads, so posting again
 * replaces the earlier notification of that kind. The update-count and Wi-Fi idle notifications
 * send broadcasts carrying a "msg.notification.mode" extra, which NotificationReceiver turns into
 * an activity launch. The download-complete notification opens the package installer directly.
 */
package com.alrolix.market;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.alrolix.game.R;
import com.alrolix.market.activity.ActivitySplash;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.log.Page;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.UmengPushTask;

import java.io.File;
import java.util.List;

public class AsyncTaskNotifier {
    private static final String TAG = AsyncTaskNotifier.class.getSimpleName();

    /**
     * Combined with FLAG_AUTO_CANCEL into every notification's flags in postNotification.
     */
    public static final int FLAG_TOP_PRIORITY = 0x100;

    /**
     * Each kind of notification keeps its own id, so a repost replaces only that kind and
     * cancelNotification(id) removes only that kind.
     */
    public static final int NOTIFY_ID_UPDATE_NUM = 10000000;
    public static final int NOTIFY_ID_DUMB_FORCED_MSG = 10000001;
    public static final int NOTIFY_ID_DUMB_UPDATABLE = 10000002;
	private final int NOTIFY_ID_LATEST_NEWS = 10000004;
	public static final int NOTIFY_ID_PUSH_MSG = 10000005;
	/**
	 * Offset added to the caller's download id, so download notifications get ids of their own
	 * above every fixed id.
	 */
	private final int NOTIFY_ID_DOWN_COMPLETE_BASE = 10000011;
    public static final int NOTIFY_ID_UNREAD_REPLYME = 10000007;
    public static final int NOTIFY_ID_MINI_SERVICE_START = 10000008;
    
    public static final int NOTIFY_ID_NETWORK_CHANGED = 10000009;
    public static final int NOTIFY_ID_WLAN_LEISURE = 10000010;
    
    private Context mContext;
    private NotificationManager mNotificationMgr;
    
    /**
     * Set once by getInstance and never cleared.
     */
    private static AsyncTaskNotifier instance = null;
    
    private Page mPage;
    
    private AsyncTaskNotifier(Context ctx){
    	mContext = ctx;
    	 mNotificationMgr =
                 (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	 mPage = setPage();
    }
    
	/**
	 * Creation happens under the class lock, so concurrent first calls still build one instance.
	 * Only the first caller's context is kept, and later context arguments are ignored.
	 */
	public static AsyncTaskNotifier getInstance(Context context){
		synchronized (AsyncTaskNotifier.class) {
			if(instance == null){
				instance = new AsyncTaskNotifier(context);
			}
		}
		return instance;
	}
	
	/**
	 * Any Throwable from the manager is printed and swallowed, so callers never see a failure.
	 */
	public synchronized void cancelNotification(int id) {
        try {
            mNotificationMgr.cancel(id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized void cancelAllNotification() {
        try {
            mNotificationMgr.cancelAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
	
	public synchronized void showFeedBackNotification() {
	}
	
	private Page setPage(){
		return new Page("Notification");
	}
	
	private Page getPage(){
		return mPage;
	}
	
	/**
	 * The shifted id serves as both the notification id and the PendingIntent request code.
	 * Different downloads therefore get separate PendingIntents, while FLAG_UPDATE_CURRENT
	 * refreshes the file of a repeated id.
	 */
	public synchronized void showDownloadCompleteNotification(int notifyId, String notifyTitle,
            String nofifyDes, File downloadedfile) {
        // Maps the caller's id into the download range, e.g. 5 becomes 10000016.
        notifyId += NOTIFY_ID_DOWN_COMPLETE_BASE;

        try {
            // Install the new one
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file Uri with the package-archive MIME type lets the system package installer
            // handle the tap.
            intent.setDataAndType(Uri.fromFile(downloadedfile),
                    "application/vnd.android.package-archive");

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            postNotification(notifyId, pendingIntent, notifyTitle, nofifyDes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
	
	public void showMiniServiceStartNotification() {
    }
	
	/**
	 * A count of zero or less cancels the notification instead of posting one.
	 */
	public synchronized void sendUpdateNumNotification(int number) {
	    final int motificationId = NOTIFY_ID_UPDATE_NUM;
	    try {
	        if(number <= 0) {
	            mNotificationMgr.cancel(motificationId);
	        } else {
	            Context context = mContext;
	            String title = context.getString(R.string.update_notification_title);
	            String descFormat =
	                    context.getString(R.string.update_notification_description);
	            String appLabel = context.getString(R.string.label);
	            // The format receives the app label first and the count second.
	            String description = String.format(descFormat, appLabel, number);
	            Intent intent = new Intent();
	            intent.setAction("action.ty.notification.update");
	            intent.putExtra("msg.notification.id", motificationId);
	            // Mode 4 makes NotificationReceiver route to the splash screen.
	            intent.putExtra("msg.notification.mode", 4);
	            // Request code 0 is also used by the Wi-Fi idle notification. The two intents
	            // differ in action, so their PendingIntents stay separate.
	            PendingIntent pendingIntentBroadcast = PendingIntent.getBroadcast(mContext, 0,
	                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
	            postNotification(motificationId, pendingIntentBroadcast, title, description);
	        }
	        
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	}
	
	public void showPushMessageNotification(UmengPushTask task) {
	    final int motificationId = NOTIFY_ID_PUSH_MSG;
        try {
            // The task supplies its own PendingIntent. Unlike the other posters, this method is
            // not synchronized and catches only Exception.
            PendingIntent pendingIntentBroadcast = task.getNotificationPendingIntent(mContext);
            postNotification(motificationId, pendingIntentBroadcast, task.getTitle(),
                    task.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public void showWlanLeisureDownloadsSucessfulNotification(Context context, List<Asset> assets) {
	    // A null or empty list posts nothing.
	    if(assets != null && assets.size() > 0) {
	        final int motificationId = NOTIFY_ID_WLAN_LEISURE;
	        Intent intent = new Intent();
	        intent.setAction("action.ty.notification.wlan.leisure");
	        intent.putExtra("msg.notification.id", motificationId);
	        String des = "";
	        // With exactly one asset, its package name and title travel as extras, and mode 2
	        // sends the tap to the detail page.
	        if(assets.size() == 1) {
	            des += assets.get(0).name + ",点击查看详情";
	            intent.putExtra("package_name", assets.get(0).pkgName);
	            intent.putExtra("asset_title", assets.get(0).name);
	            intent.putExtra("msg.notification.mode", 2);
            } else if (assets.size() > 1) {
                // The name shown is that of the first asset whose id is not -500. For ids [-500,
                // 12, 30], index becomes 1. If every id is -500, index stays 0.
                int index = 0;
                for (int i = 0; i < assets.size(); i++) {
                    if (assets.get(i).id != -500) {
                        index = i;
                        break;
                    }
                }
                des += assets.get(index).name + "等,点击查看详情";
                intent.putExtra("msg.notification.mode", 3);
            }
	        
	        PendingIntent pendingIntentBroadcast = PendingIntent.getBroadcast(mContext, 0,
	                intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        // The count includes every asset, even those skipped when choosing the displayed name.
	        String title = "更新了" + assets.size() + "个应用";
	        postNotification(motificationId, pendingIntentBroadcast, title, des);
	    }
	}

	/**
	 * A tap on the update-count or Wi-Fi idle notification: one app (mode 2) opens its detail page,
	 * several (3) or the update count (4) go through the splash to the main screen.
	 */
	public static class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only mode 2 opens the detail page. A missing mode reads as -1 and goes to the splash
			// screen, like modes 3 and 4.
			boolean one = intent.getIntExtra("msg.notification.mode", -1) == 2;
			Intent open = new Intent(one ? null : Intent.ACTION_VIEW);
			open.setClass(context, one ? ActivityAppDetail.class : ActivitySplash.class);
			// Copies every extra from the notification intent, including package_name and
			// asset_title, into the activity intent.
			open.putExtras(intent);
			// A receiver's context is not an activity, so the new-task flag is required to start
			// an activity from it.
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(open);
		}
	}
	
	/**
	 * Reuses the progress-bar layout with the bar hidden: the title goes in R.id.title and the
	 * description in R.id.id_size_text at 14.
	 */
	private void postNotification(int motificationId, PendingIntent pendingIntentBroadcast, String title, String des) {
	    RemoteViews remoteViews = new RemoteViews(MarketConstants.PACKAGE_NAME_PNAME,
                R.layout.status_bar_ongoing_event_progress_bar);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.id_size_text, des);
        remoteViews.setFloat(R.id.id_size_text, "setTextSize", 14f);
        remoteViews.setViewVisibility(R.id.progress_bar, View.GONE);
        
        Notification notification = new Notification();
        notification.contentView = remoteViews;
        notification.icon = R.drawable.stat_notify;
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL | FLAG_TOP_PRIORITY;
        notification.when = System.currentTimeMillis();
        notification.contentIntent = pendingIntentBroadcast;
        
        // Posting under an id already showing replaces that notification.
        mNotificationMgr.notify(motificationId, notification);
	}
	
}
