/*
 * Tests GameResUpdateRequest against the server's "hj" data. check() runs one request and blocks
 * for whichever listener callback comes first. ResStatusStore keeps the last status per game and
 * the "hj_update_check" preferences hold the interval, and together they decide whether a request
 * is answered from the store or from the server. The tests cover a first query that stores its
 * answer, a query inside the interval while the server refuses calls, a query past the interval
 * once the server's data has changed, and a game the server does not know.
 */
package com.zendalia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alrolix.market.test.LocalServer;
import com.zendalia.data.content.raw.listener.IHjRequestItemListener;
import com.zendalia.data.content.raw.utility.GameResUpdateRequest;
import com.zendalia.data.content.raw.utility.HjGameResUpdateStatus;
import com.zendalia.data.store.ResStatusStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameResUpdateRequestTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	/** Runs one update request and returns what its listener got: a status or the failure message. */
	private Object check(String gameId) throws Exception {
		// The answer is taken from a queue that the listener fills, not by idling the main looper.
		final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
		GameResUpdateRequest request = new GameResUpdateRequest(mContext, gameId);
		request.setListener(new IHjRequestItemListener<HjGameResUpdateStatus>() {
			@Override
			public void onSuccess(HjGameResUpdateStatus item) {
				answers.add(item);
			}

			@Override
			public void onFailed(String message) {
				answers.add(message);
			}
		});
		request.execute();
		Object answer = answers.poll(20, TimeUnit.SECONDS);
		// Null means that neither callback ran within 20 s.
		if (answer == null) {
			throw new AssertionError("no answer");
		}
		return answer;
	}

	@Test
	public void firstQueryAnswersFromTheServerAndStoresTheStatus() throws Exception {
		LocalServer.start();
		HjGameResUpdateStatus status = (HjGameResUpdateStatus) check("2");
		assertTrue(status.update);
		assertEquals(0, status.lastTime);
		assertTrue(ResStatusStore.getInstance(mContext).hasRecord("2"));
		assertEquals(2, ResStatusStore.getInstance(mContext).getStatus("2").strategy_cnt);
	}

	@Test
	public void storedStatusIsUsedInsideTheIntervalAndCheckedPastIt() throws Exception {
		JSONObject game = LocalServer.start().data.getJSONObject("hj").getJSONArray("resources").getJSONObject(0);
		check("1");
		long stored = ResStatusStore.getInstance(mContext).getLastTime("1");

		// With the server stopped, a status that still arrives can only have come from the store.
		LocalServer.refuse();
		HjGameResUpdateStatus inside = (HjGameResUpdateStatus) check("1");
		assertFalse(inside.update);
		assertEquals(stored, inside.lastTime);

		game = LocalServer.start().data.getJSONObject("hj").getJSONArray("resources").getJSONObject(0);
		// This changes the server's live data for the game, so the next check sees a difference.
		game.getJSONArray("strategies").put(new JSONObject().put("title", "new"));
		// An interval of 0 makes the stored status stale at once, and commit writes it before the
		// request reads it.
		mContext.getSharedPreferences("hj_update_check", Context.MODE_PRIVATE).edit().putLong("interval", 0).commit();
		HjGameResUpdateStatus past = (HjGameResUpdateStatus) check("1");
		assertTrue(past.update);
		// lastTime stays at the value stored by the first check even though there was an update.
		assertEquals(stored, past.lastTime);
		assertEquals(4, ResStatusStore.getInstance(mContext).getStatus("1").strategy_cnt);

		// checked again with nothing new: an answer without update
		HjGameResUpdateStatus same = (HjGameResUpdateStatus) check("1");
		// The interval is still 0, so the server is asked again, but with its data unchanged the
		// status reports no update.
		assertFalse(same.update);
	}

	@Test
	public void failedRequestReachesTheListenersFailure() throws Exception {
		LocalServer.start();
		assertEquals("no such game", check("999"));
		// A failed request stores nothing for the game.
		assertFalse(ResStatusStore.getInstance(mContext).hasRecord("999"));
	}
}
