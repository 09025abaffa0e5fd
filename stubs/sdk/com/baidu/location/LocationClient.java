package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (LocSDK). No radio here: the device's position is the system
 * property "baidu.location" = "lat|lng|locType|address" (e.g. "30.55|114.31|161|武汉市洪山区"), read at
 * each fix. Without it the device has no fix and no listener hears anything. Fixes reach the
 * registered listeners on the main thread: one on start() and requestLocation(), and one every scan
 * span (LocationClientOption) while started. The address is given only when the option asks for it.
 */
public class LocationClient {
	public static final String FIX_PROPERTY = "baidu.location";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		public void run() {
			if (!started)
				return;
			deliver();
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Returns nothing here and silently drops the request when the client is not started, whereas
	 * the SDK's requestLocation returns an int status code for whether the request was made.
	 */
	public void requestLocation() {
		if (started)
			handler.post(new Runnable() {
				public void run() {
					deliver();
				}
			});
	}

	private void deliver() {
		String setting = System.getProperty(FIX_PROPERTY);
		if (setting == null || setting.length() == 0)
			return;
		String[] p = setting.split("\\|", 4);
		BDLocation location = new BDLocation(Double.parseDouble(p[0]), Double.parseDouble(p[1]),
				p.length > 2 ? Integer.parseInt(p[2]) : 161,
				option.needAddress && p.length > 3 ? p[3] : null);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceiveLocation(location);
	}
}
