/*
 * Handles the first status reply for a game with no stored record. It reports update true when any
 * of the news, strategy or video counts is positive, and sets lastTime to 0 because there is no
 * earlier time.
 */
package com.zendalia.data.content.raw.utility;

import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;

class ResUpdateStatusListener implements
		IHjRequestItemDetailListener<HjGameResStatus> {

	final GameResUpdateTask owner;

	ResUpdateStatusListener(GameResUpdateTask owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(HjGameResStatus status) {
		HjGameResUpdateStatus updatestatus = new HjGameResUpdateStatus();
		updatestatus.lastTime = 0;

		if (status.news_cnt > 0 || status.strategy_cnt > 0
				|| status.video_cnt > 0) {
			// 有资源，得查询了
			updatestatus.update = true;
		} else {
			updatestatus.update = false;
		}
		if (owner.listener != null) {
			owner.listener.onSuccess(updatestatus);
		}
	}

	@Override
	public void onFailed(int statusCode, int errorCode, String message) {
		if (owner.listener != null) {
			// Only the message is passed on; the HTTP status and the error code are dropped.
			owner.listener.onFailed(message);
		}
	}
}
