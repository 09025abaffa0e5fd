/*
 * Static helpers that read the device's current connectivity and whether the GPS location provider
 * is switched on; each call asks the system service afresh and keeps no state.
 */
package com.bradatro.eforp.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型与 GPS 开关的判断
 */
public class WinJudgeUtil {

	/** -1 无网络，1 WIFI，2 移动网络 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network and a network that exists but is not connected both map to -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected type other than Wi-Fi, mobile or otherwise, is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static boolean isGpsEnable(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
