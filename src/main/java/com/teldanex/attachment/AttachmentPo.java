/*
 * Document record read through getters only; Ext and MapPath are kept as the server sends them.
 */
package com.teldanex.attachment;

/**
 * 知识中心的一个文档(getdoclist 的 Datas 元素), 字段名即服务器的 JSON 键。
 */
public class AttachmentPo {

	private String Ext;
	private String DocName;
	private String CreateDate;
	private String CreateUserName;
	private String MapPath;

	public String getExt() {
		return Ext;
	}

	public String getDocName() {
		return DocName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public String getCreateUserName() {
		return CreateUserName;
	}

	public String getMapPath() {
		return MapPath;
	}
}
