/*
 * Decides whether a game's resources should be flagged as updated, and reports the result through
 * the listener either at once or after a status request. A game with no stored record goes to the
 * server through ResUpdateStatusListener. Otherwise a random draw against the check rate, and then
 * the time since the stored last time, decide whether to ask the server through
 * ResUpdateCheckListener or to answer update false.
 */
package com.zendalia.data.content.raw.utility;

import android.content.Context;

import com.zendalia.data.HjDataClient;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.content.raw.listener.IHjRequestItemListener;
import com.zendalia.data.store.ResStatusStore;
import com.zendalia.data.task.Task;
import com.zendalia.data.task.UpdateCheckConfig;

public class GameResUpdateTask extends Task {
	public static String taskName = "HjGameResUpdateTask";
	private String gameId = "";
	private Context context;

	public GameResUpdateTask(Context cxt, String gameid) {
		gameId = gameid;
		context = cxt;
	}

	@Override
	public String getName() {
		return taskName;
	}

	IHjRequestItemListener<HjGameResUpdateStatus> listener;

	public void setListener(IHjRequestItemListener<HjGameResUpdateStatus> l) {
		listener = l;
	}

	@Override
	public void run() {
		ResStatusStore store = ResStatusStore.getInstance(context);
		if (!store.hasRecord(gameId)) {
			// 没有查询过,请求最新游戏状态
			IHjRequestItemDetailListener<HjGameResStatus> reslistener = new ResUpdateStatusListener(
					this);
			HjDataClient.getInstance(context).requestResourceStatus(reslistener,
					gameId);
			// The answer arrives later through the listener object, so run returns here without
			// reporting anything itself.
			return;
		}
		UpdateCheckConfig c = UpdateCheckConfig.getInstance(context);
		final float rate = c.getCheckRate();
		final long interval = c.getCheckInterval();
		// Math.random is in [0,1), so a rate of 0.3 checks about 30% of runs, a rate of 1 or more
		// always checks, and 0 or less never does.
		boolean needcheck = rate > Math.random() ? true : false;

		final HjGameResUpdateStatus status = new HjGameResUpdateStatus();

		// 记录下上次时间，用于反馈上次时间
		long curtime = System.currentTimeMillis();
		long lasttime = store.getLastTime(gameId);
		status.lastTime = lasttime;
		if (!needcheck) {
			status.update = false;
			if (listener != null) {
				listener.onSuccess(status);
			}
			return;
		}

		// interval is compared against a millisecond difference, so it must be given in
		// milliseconds.
		if (curtime - lasttime > interval) {
			// 最近未更新,查询
			status.update = true;
			// On success the true set above is replaced by a value computed from the server's
			// counts; on failure only the message reaches the listener.
			IHjRequestItemDetailListener<HjGameResStatus> reslistener = new ResUpdateCheckListener(
					this, status);
			HjDataClient.getInstance(context).requestResourceStatus(reslistener,
					gameId);
			return;
		}

		status.update = false;
		if (listener != null) {
			listener.onSuccess(status);
		}
	}

}
