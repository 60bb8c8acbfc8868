/*
 * Tests the application's shared image downloader against the local test server in two ways. In
 * one, a handler receives one message per URL. In the other, an ImageView is filled directly while
 * the "checkbox_display_icons" preference is on.
 */
package com.alrolix.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.test.LocalServer;
import com.alrolix.market.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

	@Test
	public void answersTheHandlerWithTheServersImageOrNull() {
		LocalServer.start();
		// Answers are keyed by each message's what value, so the two downloads can be checked
		// apart once both have arrived.
		final Map<Integer, ImageDownloader.ImageResponse> answers = new HashMap<Integer, ImageDownloader.ImageResponse>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.put(msg.what, (ImageDownloader.ImageResponse) msg.obj);
			}
		};
		ImageDownloader downloader = ((MarketApplication) RuntimeEnvironment.getApplication()).getImageDownloader();
		// The third argument comes back as the message's what and the fourth as the response id,
		// so what 99 carries id 7.
		downloader.download("http://127.0.0.1:18765/art/icon1.png", handler, 99, 7);
		// A file the server does not have still gets an answer, with what 100, id 8 and a null
		// bitmap.
		downloader.download("http://127.0.0.1:18765/art/none.png", handler, 100, 8);
		// The main looper runs until both answers have been delivered; the asserts below need each
		// key to be present.
		LocalServer.idleUntil(() -> answers.size() == 2);
		assertNotNull(answers.get(99).bitmap);
		assertEquals(7, answers.get(99).id);
		assertNull(answers.get(100).bitmap);
		assertEquals(8, answers.get(100).id);
	}

	@Test
	public void saveDataModeShowsOnlyTheDefaultImageOffWifi() {
		Application app = RuntimeEnvironment.getApplication();
		// With this preference set, the test expects images to be refused, as isAllowImage
		// confirms below.
		PreferenceUtil.putBoolean(app, "checkbox_display_icons", true);
		ImageDownloader downloader = ((MarketApplication) app).getImageDownloader();
		ImageView view = new ImageView(app);
		downloader.download("http://127.0.0.1:18765/art/icon2.png", view, 0);
		assertFalse(downloader.isAllowImage());
		// The view already shows category_def when download returns, with no looper idling, so the
		// default image is set during the call.
		assertEquals(R.drawable.category_def, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
