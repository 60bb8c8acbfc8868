/*
 * Wraps one resource-status lookup for a game. It gives the RawRequest base the GET task and the
 * parser, and it sends each of the three outcomes (a good response, an error response or no
 * response at all) to the listener, either as a parsed HjGameResStatus or as onFailed.
 */
package com.zendalia.data.content.raw.utility;

import android.content.Context;

import com.zendalia.data.common.ErrorConstants;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.RawParser;
import com.zendalia.data.content.raw.RawRequest;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.net.HttpTask;

import org.apache.http.HttpResponse;

public class GameResStatusRequest extends RawRequest<HjGameResStatus> {

	private String gameId;
	private IHjRequestItemDetailListener<HjGameResStatus> listener = null;

	private Context context;

	public GameResStatusRequest(Context cxt, String gameid) {
		context = cxt;
		gameId = gameid;
	}

	@Override
	protected HttpTask createHttpTask() {
		return new GameResStatusTask(context, gameId);
	}

	public void setListener(IHjRequestItemDetailListener<HjGameResStatus> l) {
		listener = l;
	}

	@Override
	protected RawParser<HjGameResStatus> createParser() {
		return new GameResStatusParser();
	}

	@Override
	public void onSuccess(HttpResponse response) {
		// Without a listener the response is not parsed at all, so the result is dropped.
		if (listener != null) {
			HjGameResStatus status = parser.parse(response);
			if (status != null) {
				listener.onSuccess(status);
			} else {
				// A null parse result becomes a failure that carries the real HTTP status along
				// with the parse error code and message.
				listener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorConstants.PARSE_ERROR_CODE, ErrorConstants.PARSE_ERROR_MESSAGE);
			}
		}
	}

	@Override
	public void onError(HttpResponse response) {
		if (listener != null) {
			HjErrorResponseModel error = parser.parseError(response);
			if (error != null) {
				listener.onFailed(response.getStatusLine().getStatusCode(),
						error.errorCode, error.errorMessage);
			} else {
				listener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorConstants.REQUEST_ERROR_CODE, ErrorConstants.REQUEST_ERROR_MESSAGE);
			}
		}
	}

	@Override
	public void onNetworkError() {
		if (listener != null) {
			// Status code 0 marks that there is no HTTP response to read here.
			listener.onFailed(0, ErrorConstants.REQUEST_ERROR_CODE, ErrorConstants.REQUEST_ERROR_MESSAGE);
		}
	}

}
