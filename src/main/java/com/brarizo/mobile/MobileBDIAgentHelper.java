/*
 * Turns each call into a JSON event through EventQueue.event and queues it in this instance's
 * EventQueue, reading ConfigurationBdi's policy, interval and cache limit again at every add.
 * onPause and onResume track sessions: a resume long enough after the last pause queues a launch
 * event, which under the at-launch policy also triggers a report. The appkey and channel setters
 * write into the queue's head, which every later report carries.
 */
package com.brarizo.mobile;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The data-interface (BDI) side of BfdAgent: sessions, pages, events and errors, queued and
 * reported to ConfigurationBdi.reportURL by ConfigurationBdi's policy.
 */
public class MobileBDIAgentHelper {
	private final EventQueue mQueue = new EventQueue();
	/**
	 * -1 means unset, and onResume then uses ConfigurationBdi's session timeout; any value of zero
	 * or more stored by setSessionContinueMillis takes over.
	 */
	private long mSessionContinueMillis = -1;
	/**
	 * Starts at 0, so the first resume after creation always counts as a launch.
	 */
	private long mLastPause;

	public static MobileBDIAgentHelper createInstance() {
		return new MobileBDIAgentHelper();
	}

	private void add(JSONObject event) {
		ConfigurationBdi c = ConfigurationBdi.getInstance();
		mQueue.add(event, ConfigurationBdi.reportURL, c.getReportPolicy(), c.getReportIntervalMillis(),
				c.getCachedRequestLimit());
	}

	/** A resume after more than the session time since the last pause starts a session: its launch. */
	public void onResume(Context context) {
		long continueMillis = mSessionContinueMillis >= 0 ? mSessionContinueMillis
				: ConfigurationBdi.getInstance().getSessionTimeoutMillis();
		// Example: with 30000 ms, a pause at t and a resume at t+40000 gives 40000 > 30000, a new
		// launch; a resume at t+20000 continues the session.
		if (System.currentTimeMillis() - mLastPause > continueMillis) {
			add(EventQueue.event("launch"));
			if (ConfigurationBdi.getInstance().getReportPolicy() == ReportPolicy.AT_LAUNCH) {
				// Reporting right after queuing the launch sends it together with whatever was
				// kept since the last report.
				mQueue.report(ConfigurationBdi.reportURL);
			}
		}
	}

	public void onPause(Context context) {
		mLastPause = System.currentTimeMillis();
	}

	public void onEvent(Context context, String eventId, HashMap<String, String> params, long value) {
		add(EventQueue.event("event", "id", eventId, "params", params, "value", value));
	}

	public void onPageStart(Context context, String name, String type) {
		add(EventQueue.event("page_start", "name", name, "type", type));
	}

	public void onPageEnd(Context context, String name, String type) {
		add(EventQueue.event("page_end", "name", name, "type", type));
	}

	public void setCatchUncaughtExceptions(boolean isCatch) {
		// Passing false changes nothing and leaves any handler installed earlier in place.
		if (!isCatch) {
			return;
		}
		final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// The previous handler still runs after the error is queued; each call with true wraps one
		// more layer around it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// Only queues the trace; unless the policy reports at once it stays in the queue.
				reportError(null, android.util.Log.getStackTraceString(e));
				if (old != null) {
					old.uncaughtException(t, e);
				}
			}
		});
	}

	public void reportError(Context context, String error) {
		add(EventQueue.event("error", "error", error));
	}

	/** The process ends: what is queued goes now. */
	public void onKillProcess(Context context) {
		// report hands the send to the queue's background thread and returns, so the events may
		// not have left when this method returns.
		mQueue.report(ConfigurationBdi.reportURL);
	}

	public void setSessionContinueMillis(long millis) {
		mSessionContinueMillis = millis;
	}

	public void setAppkey(String appKey) {
		try {
			mQueue.head.put("appkey", appKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setChannel(String channel) {
		try {
			mQueue.head.put("channel", channel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onAddItem(Context context, String productId, String title, HashMap<String, Object> params) {
		add(EventQueue.event("add_item", "iid", productId, "title", title, "params", params));
	}

	/**
	 * Shared by the four chapter methods, which differ only in the action name.
	 */
	private void chapter(String action, String bookId, String chapterId, String chapterName, int position, double price) {
		add(EventQueue.event(action, "iid", bookId, "chapter_id", chapterId, "chapter_name", chapterName,
				"position", position, "price", price));
	}

	public void onClickChapter(Context context, String bookId, String chapterId, String chapterName, int position, double price) {
		chapter("click_chapter", bookId, chapterId, chapterName, position, price);
	}

	public void onBeginVisitChapter(Context context, String bookId, String chapterId, String chapterName, int position, double price) {
		chapter("begin_chapter", bookId, chapterId, chapterName, position, price);
	}

	public void onEndVisitChapter(Context context, String bookId, String chapterId, String chapterName, int position, double price) {
		chapter("end_chapter", bookId, chapterId, chapterName, position, price);
	}

	public void onOrderChapter(Context context, String bookId, String chapterId, String chapterName, int position, double price) {
		chapter("order_chapter", bookId, chapterId, chapterName, position, price);
	}

	public void onFavorItem(Context context, String bookId) {
		add(EventQueue.event("favor_item", "iid", bookId));
	}
}
