/*
 * Contact entry kept as plain strings, flags included, with getters and setters for every field so
 * it can be built by hand or by a parser. It is Serializable so a whole entry can be passed
 * between components, for example as an Intent extra.
 */
package com.lanlatia.addressbook;

import java.io.Serializable;

/**
 * 通讯录联系人（deptid 兼作会话类型：0 个人、1 群组、2 部门）
 */
public class AddBookPo implements Serializable {

	/**
	 * A fixed ID keeps serialized instances readable after compatible changes to the class;
	 * without it the runtime computes one from the class shape, and any change would break
	 * deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String compid;
	private String deptid;
	private String name;
	private String photourl;
	/**
	 * The flag fields hold text, not booleans, so callers compare strings and a missing value is
	 * null rather than false.
	 */
	private String isadmin;
	private String ismycommonlinkman;
	private String ismyavoid;
	private String sortLetters;
	private String createuserid;
	private String iscreate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompid() {
		return compid;
	}

	public void setCompid(String compid) {
		this.compid = compid;
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(String isadmin) {
		this.isadmin = isadmin;
	}

	public String getIsmycommonlinkman() {
		return ismycommonlinkman;
	}

	public void setIsmycommonlinkman(String ismycommonlinkman) {
		this.ismycommonlinkman = ismycommonlinkman;
	}

	public String getIsmyavoid() {
		return ismyavoid;
	}

	public void setIsmyavoid(String ismyavoid) {
		this.ismyavoid = ismyavoid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}

	public String getIscreate() {
		return iscreate;
	}

	public void setIscreate(String iscreate) {
		this.iscreate = iscreate;
	}
}
