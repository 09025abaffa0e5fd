package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Umeng share SDK: a single sign-on handler. No sign-in app is started here, so
 * an answer it gets is only logged.
 */
public abstract class UMSsoHandler {
	public final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.i("UMSsoHandler", getClass().getSimpleName() + " answer " + requestCode + "/" + resultCode);
	}
}
