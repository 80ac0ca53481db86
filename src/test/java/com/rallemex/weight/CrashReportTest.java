/*
 * Checks the crash handler installed by MyApp.onCreate. An uncaught exception on a worker thread
 * must be reported to WeightServer with the uid, version, thread name and trace, then passed to
 * the previous default handler. Reflection clears MyExceptionHandler's static instance so onCreate
 * installs a fresh handler above a recording one. The finally block restores the server, the
 * default handler and the instance for later tests.
 */
package com.rallemex.weight;

import static com.rallemex.weight.TestSupport.freshServer;
import static org.junit.Assert.*;

import com.rallemex.weight.server.WeightServer;
import com.rallemex.weight.util.MyExceptionHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * What reached the previous default handler, each entry noting how many reports existed at
	 * that moment.
	 */
	private final List<String> handedOn = new ArrayList<String>();

	private void crash(String message) throws InterruptedException {
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		}, "worker");
		t.start();
		// The handler runs on the dying thread, so join returns only after reporting and hand-on
		// are done; 10 s bounds a hang.
		t.join(10000);
	}

	@Test
	public void uncaughtExceptionReportedThenHandedOn() throws Exception {
		freshServer();
		// MyApp installs the handler once per process: install it afresh over a recording handler.
		Field instance = MyExceptionHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object kept = instance.get(null);
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			instance.set(null, null);
			// Counting reports inside this handler checks the order: report first, hand on second.
			Thread.setDefaultUncaughtExceptionHandler((t, e) ->
					handedOn.add(e.getMessage() + " after " + WeightServer.errorLogs().size() + " reports"));
			MyApp.getInstance().onCreate();
			// The report is expected to carry this uid.
			MyApp.getInstance().uid = "7";

			crash("boom");
			assertEquals(1, WeightServer.errorLogs().size());
			WeightServer.Note log = WeightServer.errorLogs().get(0);
			assertEquals("7", log.uid);
			assertTrue(log.content, log.content.startsWith("version: 1.0\nthread: worker\n"
					+ "java.lang.IllegalStateException: boom"));
			assertEquals("[boom after 1 reports]", handedOn.toString());

			// With the server out of reach it is still handed on.
			WeightServer.stop();
			crash("again");
			// The count stays at 1: the failed report is not stored, yet the exception still
			// reaches the previous handler.
			assertEquals("[boom after 1 reports, again after 1 reports]", handedOn.toString());
		} finally {
			WeightServer.start();
			Thread.setDefaultUncaughtExceptionHandler(before);
			instance.set(null, kept);
		}
	}
}
