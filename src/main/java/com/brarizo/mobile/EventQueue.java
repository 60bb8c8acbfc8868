package com.brarizo.mobile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The events a helper keeps until it reports them, as one JSON batch POSTed to its URL. The
 * report policy decides when: at launch, by interval, or at once. A failed report keeps the
 * events for the next one; past the cache limit the oldest go.
 */
class EventQueue {
	private static final ScheduledExecutorService sSender = Executors.newSingleThreadScheduledExecutor();
	private final LinkedList<JSONObject> mEvents = new LinkedList<JSONObject>();
	private long mLastReport = System.currentTimeMillis();
	private ScheduledFuture<?> mDue;
	/** Fields sent beside the events of every report. */
	final JSONObject head = new JSONObject();

	synchronized void add(JSONObject event, String url, int policy, int intervalMillis, int limit) {
		mEvents.add(event);
		while (mEvents.size() > limit) {
			mEvents.removeFirst();
		}
		if (policy == ReportPolicy.REALTIME
				|| (policy == ReportPolicy.BY_INTERVAL && System.currentTimeMillis() - mLastReport >= intervalMillis)) {
			report(url);
		} else if (policy == ReportPolicy.BY_INTERVAL && mDue == null) {
			// an interval after the last report, whether or not another event comes
			mDue = sSender.schedule(new Runnable() {
				@Override
				public void run() {
					report(url);
				}
			}, mLastReport + intervalMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}
	}

	/** Sends what is queued now. */
	synchronized void report(final String url) {
		mLastReport = System.currentTimeMillis();
		if (mDue != null) {
			mDue.cancel(false);
			mDue = null;
		}
		if (mEvents.isEmpty()) {
			return;
		}
		final LinkedList<JSONObject> batch = new LinkedList<JSONObject>(mEvents);
		mEvents.clear();
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject(head.toString());
					body.put("events", new JSONArray(batch));
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("report answered " + conn.getResponseCode());
					}
				} catch (Exception e) {
					synchronized (EventQueue.this) {
						mEvents.addAll(0, batch);
					}
				}
			}
		});
	}

	static JSONObject event(String action, Object... fields) {
		JSONObject event = new JSONObject();
		try {
			event.put("action", action).put("time", System.currentTimeMillis());
			for (int i = 0; i + 1 < fields.length; i += 2) {
				Object value = fields[i + 1];
				event.put((String) fields[i], value instanceof java.util.Map ? new JSONObject((java.util.Map<?, ?>) value)
						: value != null && value.getClass().isArray() ? JSONObject.wrap(value) : value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return event;
	}
}
