/*
 * getInstance captures the default handler of the moment on its first call only. On a crash the
 * handler logs the stack trace with the version and thread name, then uploads it through
 * DataRequest. It waits at most five seconds for an answer message, and then, whatever happened,
 * hands the crash on.
 */
package com.rallemex.weight.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.http.DataRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 异常捕获: an uncaught exception is sent to the server's error log with the logged-in uid, then
 * handed on to the handler that was the default before this one.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MyExceptionHandler";
	private static final int UPLOAD_ERROR = 1;
	/** Longest wait for the server's answer before the crash goes on. */
	private static final long UPLOAD_WAIT_MS = 5000;

	private static MyExceptionHandler instance;

	/** Kept from the first call, so a second install never hands on to itself. */
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private MyExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}

	public static synchronized MyExceptionHandler getInstance(Context context) {
		if (instance == null) {
			instance = new MyExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
		}
		// The context is replaced on every call, and versionName uses the latest one.
		instance.context = context;
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			report(thread, ex);
		} catch (Throwable t) {
			LogUtil.e(TAG, "report failed: " + t);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void report(Thread thread, Throwable ex) throws InterruptedException {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String content = "version: " + versionName() + "\nthread: " + thread.getName() + "\n" + sw;
		LogUtil.e(TAG, content);
		MyApp app = MyApp.getInstance();
		// An empty uid is sent when there is no app instance or no logged-in user.
		String uid = app == null || app.uid == null ? "" : app.uid;

		// The crashed thread's own looper may be dead, so the answer comes to a thread of its own.
		final CountDownLatch done = new CountDownLatch(1);
		HandlerThread answerThread = new HandlerThread(TAG);
		answerThread.start();
		Handler handler = new Handler(answerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any message to this handler releases the wait; if none comes, await gives up
				// after UPLOAD_WAIT_MS.
				done.countDown();
			}
		};
		try {
			DataRequest.getInstance().uploadError(uid, content, handler, UPLOAD_ERROR);
			done.await(UPLOAD_WAIT_MS, TimeUnit.MILLISECONDS);
		} finally {
			// The answer thread is stopped in every case, so it does not outlive the report.
			answerThread.quit();
		}
	}

	private String versionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Also used when context is null, since the resulting exception is caught here.
			return "unknown";
		}
	}
}
