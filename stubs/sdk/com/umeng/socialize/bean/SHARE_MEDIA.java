package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK: the platforms the app shares to, named as the app compares them.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA;

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
