/*
 * Serializable record for one user entry in a share list, holding ids, a read flag, comment, user,
 * level and work id, with plain accessors.
 */
package com.teldanex.jiaoliu;

import com.bradatro.eforp.models.CreateUser;

import java.io.Serializable;

public class ShareUserBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String ShareId;
	/**
	 * Primitive int, so it reads 0 when unset, as Level does.
	 */
	private int IsRead;//是否已读
	private String Comment;
	private CreateUser User;
	private int Level;
	
	private String WorkId;
	public String getWorkId() {
		return WorkId;
	}

	public void setWorkId(String workId) {
		WorkId = workId;
	}

	public CreateUser getUser() {
		return User;
	}

	public void setUser(CreateUser user) {
		User = user;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	/**
	 * Static accessor for the constant 1L, callable without an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getComment() {
		return Comment;
	}
	public void setComment(String comment) {
		Comment = comment;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getShareId() {
		return ShareId;
	}
	public void setShareId(String shareId) {
		ShareId = shareId;
	}
	public int getIsRead() {
		return IsRead;
	}
	public void setIsRead(int isRead) {
		IsRead = isRead;
	}
	
}
