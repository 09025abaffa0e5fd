package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK (LocSDK) geofence client: the app only creates it.
 */
public class GeofenceClient {
	private final Context context;

	public GeofenceClient(Context context) {
		this.context = context.getApplicationContext();
	}
}
