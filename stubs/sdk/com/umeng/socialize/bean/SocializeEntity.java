package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK: the share session a listener is told about (its service's descriptor).
 */
public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
