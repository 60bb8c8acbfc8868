/*
 * Describes the GET request for a game's resource status: the URL is RES_STATUS_URL with the game
 * id filled in, and no headers or body are added.
 */
package com.zendalia.data.content.raw.utility;

import android.content.Context;

import com.zendalia.data.common.UrlConstants;
import com.zendalia.data.net.HttpMethod;
import com.zendalia.data.net.HttpTask;
import com.zendalia.data.net.TaskMode;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class GameResStatusTask extends HttpTask {

	private String gameId;

	public GameResStatusTask(Context cxt, String gameid) {
		super(cxt, HttpMethod.Get);
		gameId = gameid;
	}

	@Override
	protected String getUrl() {
		// The game id is the only format argument, so the URL template must hold exactly one
		// placeholder.
		return String.format(UrlConstants.RES_STATUS_URL, gameId);
	}

	@Override
	protected void prepareRequest(HttpUriRequest request) {

	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}

	@Override
	public String getName() {
		return "HjRequestResStatusTask";
	}

	@Override
	protected TaskMode getTaskMode() {
		return TaskMode.addnew;
	}

}
