/*
 * Writes error lines to the Android log.
 */
package com.rallemex.weight.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	/**
	 * Writes an error-level line. Called from the main thread and from worker threads alike;
	 * android.util.Log is thread-safe.
	 */
	public static void e(String tag, String msg) {
		// String.valueOf logs a null message as the text null.
		Log.e(tag, String.valueOf(msg));
	}
}
