/*
 * Wraps a Baidu LocationClient for one fix at a time. reLocation builds the client on first use
 * and starts it, and onReceiveLocation stores the result in static fields and then stops the
 * client. Because the fields are static, every caller shares the last result and the single
 * display TextView.
 */
package org.apache.cordova.location;

import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bradatro.eforp.system.EforpApplication;

/**
 * 百度定位: reLocation() 开始定位, 得到结果后写进 mLocation(经度、纬度、地址)并把地址显示在 mLocationResult 里, 然后停止。
 */
public class BaiduLon implements BDLocationListener {

	public static TextView mLocationResult;
	/**
	 * Indexes: 0 longitude, 1 latitude, 2 address (the address may be null). The array is replaced
	 * rather than filled, so a reference taken earlier keeps the old values.
	 */
	public static String[] mLocation = new String[3];

	private LocationClient mLocationClient;

	public void reLocation() {
		if (mLocationClient == null) {
			// Built once, with the application context, and registered with this listener; later
			// calls only restart it.
			mLocationClient = new LocationClient(EforpApplication.getInstance().getApplicationContext());
			mLocationClient.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			// Requests bd09ll latitude/longitude coordinates plus a street address.
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
		}
		mLocationClient.start();
	}

	public void stop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null result is ignored and the client keeps running.
		if (location == null) {
			return;
		}
		mLocation = new String[] { String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),
				location.getAddrStr() };
		if (mLocationResult != null) {
			mLocationResult.setText(location.getAddrStr() == null ? "定位失败" : location.getAddrStr());
		}
		// Stopping after the first fix means each reLocation call yields one update.
		stop();
	}
}
