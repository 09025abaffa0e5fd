package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (LocSDK): the options LocationClient follows (scan span, address).
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "bd09ll";
	int scanSpan;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/**
	 * Kept but unused here; the SDK returns fixes in this coordinate type.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Under 1000 ms: one fix per start; else a fix every span while started. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
