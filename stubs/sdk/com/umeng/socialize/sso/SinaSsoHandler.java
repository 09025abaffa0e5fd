package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK: Sina Weibo single sign-on.
 */
public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(9001);
	}
}
