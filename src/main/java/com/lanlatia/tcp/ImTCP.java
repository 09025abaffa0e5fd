/*
 * Chat server address, port and login payload, all as strings. Callers parse the port themselves.
 */
package com.lanlatia.tcp;

/**
 * 聊天服务器地址、端口和登录信息（getiminfo 返回）
 */
public class ImTCP {

	private String imIp;
	private String port;
	private String loginJson;

	public String getImIp() {
		return imIp;
	}

	public void setImIp(String imIp) {
		this.imIp = imIp;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getLoginJson() {
		return loginJson;
	}

	public void setLoginJson(String loginJson) {
		this.loginJson = loginJson;
	}

	@Override
	public String toString() {
		// Prints all three fields; any unset one appears as "null".
		return "ImTCP [imIp=" + imIp + ", port=" + port + ", loginJson=" + loginJson + "]";
	}
}
