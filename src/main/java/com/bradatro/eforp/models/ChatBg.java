/*
 * Serializable record of a user's chat background that holds five strings, each stored and
 * returned unchanged by its getter and setter.
 */
package com.bradatro.eforp.models;

import java.io.Serializable;

/** 聊天背景实体*/
public class ChatBg implements Serializable {
	/**
	 * Kept at 1L, so default Java serialization still matches after fields are added, and new
	 * fields read back as null from older data.
	 */
	private static final long serialVersionUID = 1L;

	private String ID;
	private String USERID;
	private String IMG_CHAT_BG; // 背景图片
	private String SPARE_1; // 聊天类型：0：单人聊天；1：群聊
	private String SPARE_2; // 闲置字段

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public String getIMG_CHAT_BG() {
		return IMG_CHAT_BG;
	}

	public void setIMG_CHAT_BG(String iMG_CHAT_BG) {
		IMG_CHAT_BG = iMG_CHAT_BG;
	}

	public String getSPARE_1() {
		return SPARE_1;
	}

	public void setSPARE_1(String sPARE_1) {
		SPARE_1 = sPARE_1;
	}

	public String getSPARE_2() {
		return SPARE_2;
	}

	public void setSPARE_2(String sPARE_2) {
		SPARE_2 = sPARE_2;
	}
}
