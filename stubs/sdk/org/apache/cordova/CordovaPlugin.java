package org.apache.cordova;

import android.content.Intent;

/**
 * Stand-in for Apache Cordova (cordova-android 3.x): a native plugin; the hooks do nothing unless a
 * plugin overrides them.
 */
public class CordovaPlugin {
	public void onPause(boolean multitasking) {
	}

	public void onResume(boolean multitasking) {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
