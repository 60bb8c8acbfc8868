package com.zendalia.data.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the data client's tasks one after another on a background thread.
 */
public class TaskExecutor {
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	public void submit(Task task) {
		sExecutor.execute(task);
	}
}
