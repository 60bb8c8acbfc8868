/*
 * Sends two kinds of request to the game-resource service. Each public method wraps the caller's
 * listener in a RawRequest, whose prepare() builds the parser and an HttpTask bound to that
 * request, then submits the task to the inherited single-thread executor, so requests run one at a
 * time in the order they were submitted. The status path also reads and rewrites ResStatusStore,
 * turning the server's totals into growth since the last answer. The strategy path parses the JSON
 * list into items itself.
 */
package com.zendalia.data;

import android.content.Context;
import android.net.Uri;

import com.zendalia.data.common.ErrorConstants;
import com.zendalia.data.common.HttpUtils;
import com.zendalia.data.common.UrlConstants;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.RawParser;
import com.zendalia.data.content.raw.RawRequest;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.content.raw.strategy.HjStrategyListItem;
import com.zendalia.data.content.raw.utility.GameResStatusRequest;
import com.zendalia.data.content.raw.utility.HjGameResStatus;
import com.zendalia.data.net.HttpMethod;
import com.zendalia.data.net.HttpTask;
import com.zendalia.data.net.TaskMode;
import com.zendalia.data.store.ResStatusStore;
import com.zendalia.data.task.TaskExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the game-resource service: resource status of a game and its strategy list. Listeners
 * are called on the client's background thread.
 */
public class HjDataClient extends TaskExecutor {
	private static HjDataClient sInstance;
	private Context mContext;

	private HjDataClient(Context context) {
		// Only the application context is kept, so the singleton holds no Activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Once the instance exists, the context passed on later calls is ignored.
	 */
	public static synchronized HjDataClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HjDataClient(context);
		}
		return sInstance;
	}

	/**
	 * Asks for a game's resource counts. The store keeps the answer with its time; the listener
	 * gets what the counts grew by since the stored answer (all of them the first time).
	 */
	public void requestResourceStatus(final IHjRequestItemDetailListener<HjGameResStatus> listener,
			final String gameId) {
		GameResStatusRequest request = new GameResStatusRequest(mContext, gameId);
		request.setListener(new IHjRequestItemDetailListener<HjGameResStatus>() {
			@Override
			public void onSuccess(HjGameResStatus status) {
				ResStatusStore store = ResStatusStore.getInstance(mContext);
				// The stored counts are read before save overwrites them; reading them after would
				// make every difference zero. With no record yet, getStatus gives zeros, so the
				// first answer comes through whole.
				HjGameResStatus grown = store.getStatus(gameId);
				store.save(gameId, status, System.currentTimeMillis());
				// For example, with 5 stored and 8 answered, the listener gets 3. A count that
				// fell gives a negative number.
				grown.strategy_cnt = status.strategy_cnt - grown.strategy_cnt;
				grown.video_cnt = status.video_cnt - grown.video_cnt;
				grown.news_cnt = status.news_cnt - grown.news_cnt;
				listener.onSuccess(grown);
			}

			@Override
			public void onFailed(int statusCode, int errorCode, String message) {
				// Failures pass through unchanged and leave the store untouched.
				listener.onFailed(statusCode, errorCode, message);
			}
		});
		submit(request.prepare());
	}

	/**
	 * Asks for the first count strategies of the game with this package name.
	 */
	public void requestShortStrategyList(final IHjRequestItemListListener<HjStrategyListItem> listener,
			final String packageName, final int count) {
		RawRequest<JSONObject> request = new RawRequest<JSONObject>() {
			@Override
			protected HttpTask createHttpTask() {
				return new HttpTask(mContext, HttpMethod.Get) {
					@Override
					protected String getUrl() {
						// Uri.encode escapes the package name for the query string, and a count of
						// 10 becomes count=10.
						return String.format(UrlConstants.STRATEGY_LIST_URL, Uri.encode(packageName), count);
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
						return "HjRequestStrategyListTask";
					}

					@Override
					protected TaskMode getTaskMode() {
						return TaskMode.addnew;
					}
				};
			}

			@Override
			protected RawParser<JSONObject> createParser() {
				return new RawParser<JSONObject>() {
					@Override
					public JSONObject parse(HttpResponse response) {
						try {
							// A body that can't be read or isn't JSON ends in an exception, which
							// is returned as null; onSuccess reports that as a parse error.
							return new JSONObject(HttpUtils.getResponseString(response));
						} catch (Exception e) {
							return null;
						}
					}
				};
			}

			@Override
			public void onSuccess(HttpResponse response) {
				JSONObject obj = parser.parse(response);
				// When there is no JSON or no "list" array, onFailed gets the HTTP status and the
				// parse error code. The status is 200 here, because HttpTask calls onSuccess only
				// for 200.
				JSONArray array = obj == null ? null : obj.optJSONArray("list");
				if (array == null) {
					listener.onFailed(response.getStatusLine().getStatusCode(),
							ErrorConstants.PARSE_ERROR_CODE, ErrorConstants.PARSE_ERROR_MESSAGE);
					return;
				}
				List<HjStrategyListItem> list = new ArrayList<HjStrategyListItem>();
				// Missing fields take the opt defaults: empty text, and 0 for ctime and vcount.
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.optJSONObject(i);
					HjStrategyListItem item = new HjStrategyListItem();
					item.title = o.optString("title");
					item.author = o.optString("author");
					item.keywords = o.optString("keywords");
					item.ctime = o.optLong("ctime");
					item.vcount = o.optInt("vcount");
					list.add(item);
				}
				// An empty array goes to onEmpty. When total and hasMore are absent they default
				// to 0 and false.
				if (list.isEmpty()) {
					listener.onEmpty();
				} else {
					listener.onSuccess(obj.optLong("total"), obj.optBoolean("hasMore"), list);
				}
			}

			@Override
			public void onError(HttpResponse response) {
				// When the body holds an errorCode, its code and message are passed on; otherwise
				// the generic request error is sent. The real HTTP status goes with either.
				HjErrorResponseModel error = parser.parseError(response);
				listener.onFailed(response.getStatusLine().getStatusCode(),
						error != null ? error.errorCode : ErrorConstants.REQUEST_ERROR_CODE,
						error != null ? error.errorMessage : ErrorConstants.REQUEST_ERROR_MESSAGE);
			}

			@Override
			public void onNetworkError() {
				// Status 0 marks that no HTTP answer arrived.
				listener.onFailed(0, ErrorConstants.REQUEST_ERROR_CODE, ErrorConstants.REQUEST_ERROR_MESSAGE);
			}
		};
		submit(request.prepare());
	}
}
