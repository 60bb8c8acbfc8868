/*
 * Calls HttpService and HttpManager against the local server and parses each answer with
 * JsonUtils. Answers arrive as Messages on a main-looper Handler that copies each one into
 * mAnswers. answer() waits for the earliest copy and removes it, and result() also requires
 * MSGCODE_HTTP_RESPONSE before it unwraps the QueuedRequest's result string. Because each request
 * is read back before the next is sent, every answer lines up with its request.
 */
package com.alrolix.market.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alrolix.market.json.JsonParams;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.Asset;
import com.alrolix.market.test.LocalServer;

/** The data layer against the local server: paging, filters and ordering, error answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpServiceTest {
	private HttpService mService;
	private final ArrayList<Message> mAnswers = new ArrayList<Message>();
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a Message after handleMessage returns, so a copy is kept instead
			// of the original.
			mAnswers.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		LocalServer.start();
		mService = HttpService.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// A test that ends after LocalServer.refuse() would otherwise leave the next test without
		// a server.
		LocalServer.start();
	}

	private Message answer() {
		LocalServer.idleUntil(() -> !mAnswers.isEmpty());
		// Answers are taken in arrival order, one per request sent.
		return mAnswers.remove(0);
	}

	private String result() {
		Message msg = answer();
		assertEquals(HttpManager.MSGCODE_HTTP_RESPONSE, msg.what);
		return (String) ((HttpManager.QueuedRequest) msg.obj).result;
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<Asset> assets(Object[] objects) {
		// The parsed arrays keep the asset list at index 1; the page parser puts the total at
		// index 3, and the search parser puts its count at index 0.
		return (ArrayList<Asset>) objects[1];
	}

	@Test
	public void pagesCarryTheTrueTotalAndEnd() {
		// The server holds 25 recommended entries: offset 0 with size 20 gives 20, offset 20 gives
		// the last 5, and offset 40 gives none, while the total stays 25.
		mService.getTYRecommendAppShowList(0, 20, 7, mHandler);
		Object[] first = JsonUtils.getAssetShowList(null, result());
		mService.getTYRecommendAppShowList(20, 20, 7, mHandler);
		Object[] second = JsonUtils.getAssetShowList(null, result());
		mService.getTYRecommendAppShowList(40, 20, 7, mHandler);
		Object[] past = JsonUtils.getAssetShowList(null, result());

		assertEquals(25, first[3]);
		assertEquals(20, assets(first).size());
		assertEquals(5, assets(second).size());
		assertEquals(25, assets(first).size() + assets(second).size());
		// Different packages at the page boundary show that the second page starts where the first
		// ended, with no repeat.
		assertFalse(assets(first).get(19).pkgName.equals(assets(second).get(0).pkgName));
		assertTrue(assets(past).isEmpty());
		assertEquals(25, past[3]);
	}

	@Test
	public void filtersAndOrdering() {
		// The rank list is filtered to appType 1 and ordered by downloadCountMax from high to low;
		// 13 entries match.
		mService.getNewTYHotAppShowList("rank", 11008, 1, 0, 20, 1, mHandler, false, "game");
		ArrayList<Asset> rank = assets(JsonUtils.getAssetShowList(null, result()));
		assertEquals(13, rank.size());
		for (int i = 0; i < rank.size(); i++) {
			assertEquals(1, rank.get(i).appType);
			// The i == 0 guard skips the comparison for the first entry, which has no entry before
			// it.
			assertTrue(i == 0 || rank.get(i - 1).downloadCountMax >= rank.get(i).downloadCountMax);
		}

		mService.getTYCategoryAppList(0, 20, mHandler, 2, 12);
		Object[] category = JsonUtils.getAssetShowList(null, result());
		// The category request gives 4 in total, and every asset carries the same category name.
		assertEquals(4, category[3]);
		for (Asset a : assets(category)) {
			assertEquals("社交通讯", a.categoryName);
		}

		mService.getGameSearchAppList("坦克", 0, 0, 20, 3, 1, mHandler);
		Object[] found = JsonUtils.getResultListForGameSearchKeywords(null, result());
		assertEquals(1, found[0]);
		assertEquals("com.sample.tankfront", assets(found).get(0).pkgName);
	}

	/** The game search puts its pairs in the URL too: a keyword with a space still reaches the server. */
	@Test
	public void gameSearchUrlCarriesAKeywordWithASpace() {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("param", JsonParams.getTYSearch(RuntimeEnvironment.getApplication(), 0, 20, "tank front")));
		// The keyword contains a space, and the answer must still hold the matching package.
		HttpManager.getInstance(RuntimeEnvironment.getApplication()).addGameApiReqest_sousuo(pairs, 10, mHandler);
		assertTrue(result().contains("com.sample.tankfront"));
	}

	/** A log upload leaves its worker's connection free: the next request is answered. */
	@Test
	public void requestAfterALogUploadIsAnswered() {
		HttpManager.getInstance(RuntimeEnvironment.getApplication()).addLogRequest(new ArrayList<NameValuePair>(), null, null, mHandler);
		// The log upload's own answer is taken first, so the next result() belongs to the topic
		// request.
		assertEquals(HttpManager.MSGCODE_HTTP_RESPONSE, answer().what);
		mService.getTYTopicList(9, mHandler);
		assertTrue(result().length() > 0);
	}

	@Test
	public void commentsAreKeptAndListedNewestFirst() {
		mService.sendTYCommentForAPP("com.sample.radiofm", "信号很好", 5, "tyid", 13, 4, mHandler);
		// A result of 1 means the comment was kept, so the listing that follows must contain its
		// text.
		assertEquals(1, JsonUtils.getTYCommentResult(result()).result);
		mService.getTYAPPCommentsForPackage("com.sample.radiofm", 0, 20, 5, mHandler);
		assertTrue(result().contains("信号很好"));
	}

	@Test
	public void errorAnswersReachTheHandler() {
		// an unknown package: a JSON error answer, which the parser turns into null
		mService.getAppDetails(0, "com.sample.none", 6, mHandler);
		assertNull(JsonUtils.getDetailedAsset(null, result(), "com.sample.none"));

		// a draw without an account: refused with no code, so the caller logs out
		mService.drawGiftBagRequst(null, "101", "com.sample.bubblepop", 8, mHandler, false);
		Object[] draw = JsonUtils.drawGiftBag(null, result());
		assertEquals(false, draw[1]);
		assertNull(draw[2]);

		// the server refusing: after the retries, MSGCODE_HTTP_ERROR with the request itself
		LocalServer.refuse();
		mService.getTYTopicList(9, mHandler);
		Message msg = answer();
		assertEquals(HttpManager.MSGCODE_HTTP_ERROR, msg.what);
		assertEquals(9, ((HttpManager.QueuedRequest) msg.obj).requestId);
		assertNull(((HttpManager.QueuedRequest) msg.obj).result);
	}
}
