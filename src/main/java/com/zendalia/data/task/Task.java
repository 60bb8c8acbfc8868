/*
 * A Runnable with a name; it is the unit TaskExecutor runs.
 */
package com.zendalia.data.task;

public abstract class Task implements Runnable {
	public abstract String getName();
}
