package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (LocSDK): one fix, as LocationClient reads it from its setting.
 * locType follows the SDK's codes the app tests (61 GPS, 161 network).
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final int locType;
	private final String addrStr;

	BDLocation(double latitude, double longitude, int locType, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
