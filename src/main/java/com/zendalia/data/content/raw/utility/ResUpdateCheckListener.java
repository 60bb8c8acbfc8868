package com.zendalia.data.content.raw.utility;

import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;

class ResUpdateCheckListener implements
		IHjRequestItemDetailListener<HjGameResStatus> {

	final GameResUpdateTask owner;
	final HjGameResUpdateStatus status;

	ResUpdateCheckListener(GameResUpdateTask owner,
			HjGameResUpdateStatus status) {
		this.owner = owner;
		this.status = status;
	}

	@Override
	public void onSuccess(HjGameResStatus status) {
		// The server's counts of new resources decide update. What gets delivered is the
		// prepared status (update, last time).
		this.status.update = status.news_cnt > 0 || status.strategy_cnt > 0
				|| status.video_cnt > 0;
		if (owner.listener != null) {
			owner.listener.onSuccess(this.status);
		}
	}

	@Override
	public void onFailed(int statusCode, int errorCode, String message) {
		if (owner.listener != null) {
			// Only the message is passed on. The status code and error code are dropped.
			owner.listener.onFailed(message);
		}
	}
}
