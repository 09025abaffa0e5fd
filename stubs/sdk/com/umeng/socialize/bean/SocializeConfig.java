package com.umeng.socialize.bean;

import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Umeng share SDK: the platforms set up (a WeChat handler added, a Sina SSO handler
 * set) and the SSO handlers by request code.
 */
public class SocializeConfig {
	public static final Set<SHARE_MEDIA> platforms = EnumSet.noneOf(SHARE_MEDIA.class);
	private UMSsoHandler ssoHandler;
	private String sinaCallbackUrl;

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandler = handler;
		if (handler instanceof SinaSsoHandler)
			platforms.add(SHARE_MEDIA.SINA);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler != null && ssoHandler.requestCode == requestCode ? ssoHandler : null;
	}

	public void setSinaCallbackUrl(String url) {
		sinaCallbackUrl = url;
	}
}
