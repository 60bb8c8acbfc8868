/*
 * Walks the app's screens breadth-first from the launcher intent. A queue holds the intents not
 * yet built; each one is built and set up, given time for server answers, printed and captured,
 * and the activities it started are then queued in start order. The walk stops once no queued
 * screen is left, and an activity that is started again is built again each time.
 */
package com.alrolix.market.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;

/**
 * The README's start command (mvn -q test -Dtest=Start): the local server, then the launcher
 * intent as Android sends it, following each activity the app starts; prints each screen's
 * visible texts and saves its screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		LocalServer.start();
		Context app = RuntimeEnvironment.getApplication();
		ArrayDeque<Intent> started = new ArrayDeque<>();
		started.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// n numbers the screens in build order, and that number goes into the printout and the
		// screenshot file name.
		for (int n = 1; !started.isEmpty(); n++) {
			Intent next = started.poll();
			Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// Twenty rounds move the looper clock by 4 s in total while about 1 s of real time
			// passes for the server threads.
			for (int i = 0; i < 20; i++) { // let the server answer
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(50);
			}
			View root = a.getWindow().getDecorView();
			System.out.println("== " + n + " " + a.getClass().getSimpleName());
			printTexts(root);
			// A width of 0 means the view was never laid out, and Bitmap.createBitmap rejects a
			// zero size.
			if (root.getWidth() > 0) {
				Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(b));
				String file = "target/start-" + n + "-" + a.getClass().getSimpleName() + ".png";
				try (FileOutputStream out = new FileOutputStream(file)) {
					b.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("   screenshot " + file);
			}
			// Pushing each intent reverses Robolectric's latest-first order. For example, if A and
			// then B were started, the reads give B then A, the pushes leave A before B, and
			// addAll queues A first.
			ArrayDeque<Intent> byThis = new ArrayDeque<>(); // Robolectric gives the latest first
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
				byThis.push(i);
			}
			started.addAll(byThis);
		}
	}

	private static void printTexts(View v) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// as a whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
