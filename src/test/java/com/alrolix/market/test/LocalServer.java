package com.alrolix.market.test;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import server.MarketServer;

/**
 * Starts the local market server (stubs/server) in this JVM once, for every test. A test that
 * needs the server to refuse calls refuse(); the next start() brings a fresh one up.
 */
public class LocalServer {
	// Robolectric may load this class once per sandbox: the running server is kept JVM-wide.
	private static final String KEY = "market.server";
	private static MarketServer sServer;

	public static synchronized MarketServer start() {
		synchronized (System.getProperties()) {
			Object running = System.getProperties().get(KEY);
			if (sServer != null && running == sServer.httpServer()) {
				return sServer;
			}
			if (running instanceof HttpServer) {
				((HttpServer) running).stop(0);
			}
			try {
				sServer = new MarketServer(new File("stubs/server")).start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.getProperties().put(KEY, sServer.httpServer());
			return sServer;
		}
	}

	/** Stops the server: requests are then refused. */
	public static synchronized void refuse() {
		synchronized (System.getProperties()) {
			Object running = System.getProperties().remove(KEY);
			if (running instanceof HttpServer) {
				((HttpServer) running).stop(0);
			}
			sServer = null;
		}
	}

	/**
	 * Runs the main looper until done holds (answers arrive from HttpManager's threads), at most 20 s,
	 * moving the clock on with real time so that HttpManager's delayed retries run.
	 */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
