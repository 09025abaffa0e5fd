/*
 * Static app context and screen width in pixels, null and 0 until create runs.
 */
package com.bradatro.eforp.system;

import android.content.Context;

/**
 * 全局上下文与运行状态
 */
public class Eforp {

	public static Context context;
	public static int screenWidth;
	// 服务器有新版本
	public static boolean isUpdateApp;

	public static void create(Context ctx) {
		context = ctx;
		screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
	}
}
