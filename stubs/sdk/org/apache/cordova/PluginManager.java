package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Apache Cordova (cordova-android 3.x): passes the page's life cycle to the plugins
 * (the app names none in a config.xml, so the list stays empty).
 */
public class PluginManager {
	final List<CordovaPlugin> plugins = new ArrayList<CordovaPlugin>();

	public void onPause(boolean multitasking) {
		for (CordovaPlugin p : plugins)
			p.onPause(multitasking);
	}

	public void onResume(boolean multitasking) {
		for (CordovaPlugin p : plugins)
			p.onResume(multitasking);
	}

	void onDestroy() {
		for (CordovaPlugin p : plugins)
			p.onDestroy();
	}
}
