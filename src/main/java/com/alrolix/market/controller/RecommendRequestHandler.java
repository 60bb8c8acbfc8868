/*
 * Passes every message unchanged to the controller's dispatchRequest on this handler's thread, so
 * the controller decides by the message what it carries.
 */
package com.alrolix.market.controller;

import android.os.Handler;
import android.os.Message;

/**
 * 把推荐页的http结果交给控制器
 */
public class RecommendRequestHandler extends Handler {
	private RecommendController mController;

	public RecommendRequestHandler(RecommendController controller) {
		mController = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		mController.dispatchRequest(msg);
	}
}
