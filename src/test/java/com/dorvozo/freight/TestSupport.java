package com.dorvozo.freight;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helpers: the stub server on the port the build names, and waiting for answers that
 * Volley and loopj deliver through the main looper.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** The stub server at freight.server, back at its seed. */
	public static StubServer server() {
		StubServer server = StubServer.ensureStarted(Integer.getInteger("freight.stub.port"));
		server.reset();
		return server;
	}

	/** Runs the main looper until done holds, for at most 10 s. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}
}
