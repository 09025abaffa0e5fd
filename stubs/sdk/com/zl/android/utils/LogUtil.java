package com.zl.android.utils;

import android.util.Log;

/**
 * Stand-in for the logging jar com.zl.android.utils: logs to android.util.Log under one tag.
 */
public class LogUtil {
	private static String tag = "LogUtil";

	public static void setTag(String t) {
		tag = t;
	}

	public static void error(String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
