/*
 * Tests BfdAgent's reporting against the collector in the local server. events(side) returns the
 * server's own array of posts for "bdi" or "bre", which grows as requests arrive, so the tests
 * wait on it with has(). The ConfigurationBdi and ConfigurationBre singletons hold the report
 * policy and the interval, and these, like the server, outlive a test. Each test therefore sets
 * the policy it needs, and changed intervals are put back.
 */
package com.brarizo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alrolix.market.service.BfdCheckInstallService;
import com.alrolix.market.test.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BfdAgentTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * start() returns the running server when there is one, so all calls see the same collector
	 * until refuse() stops it.
	 */
	private static JSONArray events(String side) throws Exception {
		return LocalServer.start().data.getJSONObject("bfd").getJSONArray(side);
	}

	/**
	 * True when any entry has the given action and the given value under key.
	 */
	private static boolean has(JSONArray events, String action, String key, String value) {
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.optJSONObject(i);
			if (action.equals(e.optString("action")) && value.equals(e.optString(key))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eventsWaitForTheLaunchOrGoAtOnceByThePolicy() throws Exception {
		JSONArray bdi = events("bdi");
		// Under AT_LAUNCH, events are held back: after 300 ms of real time nothing has been
		// posted.
		ConfigurationBdi.getInstance().setReportPolicy(ReportPolicy.AT_LAUNCH);
		BfdAgent.onEvent(mContext, "queued", new HashMap<String, String>());
		Thread.sleep(300);
		assertEquals(0, bdi.length());
		// onResume counts as the launch. It sends the held event together with a launch record.
		BfdAgent.onResume(mContext);
		LocalServer.idleUntil(() -> has(bdi, "event", "id", "queued") && has(bdi, "launch", "action", "launch"));

		ConfigurationBdi.getInstance().setReportPolicy(ReportPolicy.REALTIME);
		BfdAgent.onEvent(mContext, "now", new HashMap<String, String>());
		LocalServer.idleUntil(() -> has(bdi, "event", "id", "now"));
	}

	/** A page's prompts with numbers as text or beyond int: the item and the event reach the collector, converted. */
	@Test
	public void pagePromptsConvertTheirNumbers() throws Exception {
		JSONArray bdi = events("bdi");
		ConfigurationBdi.getInstance().setReportPolicy(ReportPolicy.REALTIME);
		WebView page = new WebView(mContext);
		BfdAgent.setJSInterface(mContext, page);
		WebChromeClient chrome = shadowOf(page).getWebChromeClient();
		// ptime is larger than the int maximum of 2147483647, and size arrives as text. Both must
		// reach the collector as numbers.
		chrome.onJsPrompt(page, "file:///page", "addItem",
				"{\"itemId\":\"g1\",\"title\":\"Game\",\"params\":{\"ptime\":1765000000000,\"size\":\"2048\"}}",
				new JsPromptResult(result -> { }));
		chrome.onJsPrompt(page, "file:///page", "event", "{\"eventId\":\"play\",\"duration\":\"30\"}",
				new JsPromptResult(result -> { }));
		LocalServer.idleUntil(() -> has(bdi, "add_item", "iid", "g1") && has(bdi, "event", "value", "30"));
		// The text "2048" from the page is sent as the number 2048.
		assertTrue(bdi.toString().contains("\"size\":2048"));
		// the next test starts with an empty collector
		LocalServer.refuse();
	}

	/** The device's apps (here one the market did not install) reach the collector an interval after the last report; the scan closes its cursor. */
	@Test
	public void installedAppsReachTheCollectorAtTheInterval() throws Exception {
		JSONArray bre = events("bre");
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.sideloaded";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.sourceDir = "/data/app/sideloaded.apk";
		shadowOf(mContext.getPackageManager()).installPackage(app);
		// a report now: the list that the service hands on comes in the next interval, with no event after it
		ConfigurationBre c = ConfigurationBre.getInstance();
		c.setReportPolicy(ReportPolicy.REALTIME);
		// Reporting once under REALTIME sets the time of the last report, which the 3000 ms
		// interval is then counted from.
		BfdAgent.onVisit(mContext, "first");
		c.setReportPolicy(ReportPolicy.BY_INTERVAL);
		c.setReportIntervalMillis(3000);
		Robolectric.buildService(BfdCheckInstallService.class, new Intent(mContext, BfdCheckInstallService.class)).create().startCommand(0, 1);
		// and the scan leaves no cursor open
		LocalServer.idleUntil(() -> bre.toString().contains("\"package\":\"com.example.sideloaded\"")
				&& !ShadowCloseGuard.getErrors().toString().contains("'AbstractCursor.close'"));
		// Puts the interval back to 30 s, so that later tests in the same JVM do not run on 3 s.
		c.setReportIntervalMillis(30 * 1000);
	}

	@Test
	public void recommendHandsTheRecommendersAnswerToTheRunnable() throws Exception {
		JSONArray apps = LocalServer.start().apps();
		final JSONObject app = apps.getJSONObject(0);
		final JSONArray[] got = new JSONArray[1];
		// The recommender is asked about the first catalogue app, with its package name as iid.
		BfdAgent.recommend(mContext, "detail", Collections.singletonMap("iid", app.getString("pkgName")),
				new BfdAgent.Runnable() {
					@Override
					public void run(String recommendRequestId, JSONArray result) {
						got[0] = result;
					}
				});
		LocalServer.idleUntil(() -> got[0] != null);
		assertTrue(got[0].length() > 0);
		// Each recommendation must differ from the app asked about, and any that is in the
		// catalogue must share its categoryId.
		for (int i = 0; i < got[0].length(); i++) {
			String pkg = got[0].getJSONObject(i).getString("iid");
			assertTrue(!pkg.equals(app.getString("pkgName")));
			for (int j = 0; j < apps.length(); j++) {
				if (apps.getJSONObject(j).getString("pkgName").equals(pkg)) {
					assertEquals(app.getInt("categoryId"), apps.getJSONObject(j).getInt("categoryId"));
				}
			}
		}
	}
}
