/*
 * Builds a fresh GameResUpdateTask for the game on each execute call and submits it with the
 * listener set at that moment, so setListener must come first.
 */
package com.zendalia.data.content.raw.utility;

import android.content.Context;

import com.zendalia.data.content.raw.listener.IHjRequestItemListener;
import com.zendalia.data.task.TaskExecutor;

public class GameResUpdateRequest extends TaskExecutor {
	String gameId = "";

	public GameResUpdateRequest(Context context, String gameid) {
		gameId = gameid;
		this.context = context;
	}

	protected GameResUpdateTask createTask() {
		return new GameResUpdateTask(context, gameId);
	}

	private IHjRequestItemListener<HjGameResUpdateStatus> listener;
	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the
	 * context set there.
	 */
	Context context = null;

	public void setListener(IHjRequestItemListener<HjGameResUpdateStatus> listener) {
		this.listener = listener;
	}

	public void execute() {
		GameResUpdateTask task = createTask();
		task.setListener(listener);
		this.submit(task);
	}

}
