/*
 * One task section holding its display name and its task beans. RenwuSectionAdapter shows
 * sectionName as the group row and reads childList for the child rows.
 */
package com.teldanex.jiaoliu;

import com.bradatro.eforp.models.JiLuListBean;

import java.util.ArrayList;

/**
 * 任务分组（过期/今天/明天/以后）及其任务
 */
public class GroupRenwuModel {
	private String sectionID;
	private String sectionName;
	/**
	 * Starts as an empty list, so a new model reports zero children; passing null to setChildList
	 * makes the adapter's child count throw.
	 */
	private ArrayList<JiLuListBean> childList = new ArrayList<JiLuListBean>();

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public ArrayList<JiLuListBean> getChildList() {
		return childList;
	}

	public void setChildList(ArrayList<JiLuListBean> childList) {
		this.childList = childList;
	}
}
