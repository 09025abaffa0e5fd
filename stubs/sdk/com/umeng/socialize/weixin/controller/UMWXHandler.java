package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng share SDK: sets up WeChat (or, with setToCircle, WeChat Moments) as a platform.
 */
public class UMWXHandler {
	private final String appId;
	private boolean circle;

	/**
	 * appSecret is ignored here, whereas the SDK keeps both ids for WeChat.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
	}

	public void setToCircle(boolean circle) {
		this.circle = circle;
	}

	public void addToSocialSDK() {
		SocializeConfig.platforms.add(circle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
	}
}
