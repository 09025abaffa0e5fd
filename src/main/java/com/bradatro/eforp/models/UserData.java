/*
 * Plain holder for one parsed a-tag link: its href, visible text, and data-id and data-dynobj
 * attribute values, filled by Utils when it builds clickable post text.
 */
package com.bradatro.eforp.models;

/**
 * 动态内容中一个链接（a 标签）的数据
 */
public class UserData {

	private String url;
	private String name;
	private String id;
	private String dynobj;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDynobj() {
		return dynobj;
	}

	public void setDynobj(String dynobj) {
		this.dynobj = dynobj;
	}
}
