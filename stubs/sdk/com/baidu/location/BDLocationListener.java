package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (LocSDK): a fix is handed to onReceiveLocation on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
