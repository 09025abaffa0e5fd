/*
 * Menu item holding only a title string, read and written through its accessors.
 */
package com.bradatro.eforp.models;

/**
 * 菜单项
 */
public class Menu {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
