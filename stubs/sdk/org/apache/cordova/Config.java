package org.apache.cordova;

import android.app.Activity;

/**
 * Stand-in for Apache Cordova (cordova-android 3.x): the app ships no res/xml/config.xml, so there is
 * nothing to read; init keeps the activity the pages run in.
 */
public class Config {
	static Activity activity;

	public static void init(Activity action) {
		activity = action;
	}
}
