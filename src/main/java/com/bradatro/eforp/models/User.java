/*
 * Logged-in account state held in mutable bean fields, Serializable so the whole object, password
 * and token included, can be written out and read back. The ID accessors are a second name for
 * userID, not a separate field.
 */
package com.bradatro.eforp.models;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

	private String userName;
	private String password;
	private String token;
	private String userID;
	private String name;
	private String userphotourl;
	/**
	 * The spelling stands as is and the accessor names follow it, so anything mapping by property
	 * name sees remeberPassword.
	 */
	private boolean remeberPassword;
	private boolean admin;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	// 发布人等对象的 ID 即用户 ID
	public String getID() {
		return userID;
	}

	/**
	 * Writes the same field as setUserID, so whichever of the two runs last decides the value.
	 */
	public void setID(String ID) {
		this.userID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserphotourl() {
		return userphotourl;
	}

	public void setUserphotourl(String userphotourl) {
		this.userphotourl = userphotourl;
	}

	public boolean isRemeberPassword() {
		return remeberPassword;
	}

	public void setRemeberPassword(boolean remeberPassword) {
		this.remeberPassword = remeberPassword;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
}
