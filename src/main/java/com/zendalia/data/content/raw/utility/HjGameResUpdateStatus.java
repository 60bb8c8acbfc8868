/*
 * A last-time value paired with a flag named update.
 */
package com.zendalia.data.content.raw.utility;

public class HjGameResUpdateStatus {
	public long lastTime;
	public boolean update;
}
