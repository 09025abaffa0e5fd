/*
 * Serializable record for one list entry. It holds start and end dates, reminder settings, state,
 * comment, type, mentioned names and user ids, and a location with latitude and longitude. It also
 * holds progress, importance, completion time and user, the creator, shared users and attached
 * files. Every date, flag and coordinate is a String, so callers parse and compare them
 * themselves. The list getters return the bean's own ArrayList references, so changes made through
 * them show up in the bean. ImgFileList, an inner class, describes one attached file.
 */
package com.teldanex.jiaoliu;

import com.bradatro.eforp.models.CreateUser;
import com.bradatro.eforp.models.User;

import java.io.Serializable;
import java.util.ArrayList;

public class JiLuListBean implements Serializable{
	/**
	 * Fixed at 1L, so adding fields keeps older serialized data readable, with the new fields
	 * restored as null.
	 */
	private static final long serialVersionUID = 1L;
	private String ID;
	private String StartDate;//	开始时间
	private String EndDate;//	结束时间
	private String IsRemind;//	是否提醒
	private String RemindMode;//	提醒方式
	private String State;//		状态
	private String Comment;//		备注
	private String IsComment;//	公告-是否评论
	private String Type;//		日志类型
	private String Names;//		@人名称列表
	private String Location;//		位置名称
	/**
	 * Latitude and Longitude are stored as text; turning them into numbers is left to callers, who
	 * must handle null or non-numeric values.
	 */
	private String Latitude;//		纬度
	private String Longitude;//	经度
	/**
	 * ImageFileInfo is a String kept apart from the ImgFileList list; neither is derived from the
	 * other here.
	 */
	private String ImageFileInfo;
	private String UserIds;
	private String CreateDate;
	private String Progress;//进度
	private String IsImportant;
//	完成时间与完成人
	private String FinishedTime;
	private String CommentDate;
	/**
	 * The finishing user and the creator use different classes, User and CreateUser, so they are
	 * not interchangeable.
	 */
	private User FinishedUser;
	public User getFinishedUser() {
		return FinishedUser;
	}

	public void setFinishedUser(User finishedUser) {
		FinishedUser = finishedUser;
	}
	public String getFinishedTime() {
		return FinishedTime;
	}

	public void setFinishedTime(String finishedTime) {
		FinishedTime = finishedTime;
	}
	
	
	private String Photo;
	private ArrayList<ShareUserBean> ShareUsers;
	/**
	 * This field and CreateUser below share names with their types; Java keeps field and type
	 * names in separate namespaces, so each resolves by context.
	 */
	private ArrayList<ImgFileList> ImgFileList;
	private CreateUser CreateUser;
	
	public CreateUser getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(CreateUser createUser) {
		CreateUser = createUser;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getIsRemind() {
		return IsRemind;
	}

	public void setIsRemind(String isRemind) {
		IsRemind = isRemind;
	}

	public String getRemindMode() {
		return RemindMode;
	}

	public void setRemindMode(String remindMode) {
		RemindMode = remindMode;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getIsComment() {
		return IsComment;
	}

	public void setIsComment(String isComment) {
		IsComment = isComment;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getUserIds() {
		return UserIds;
	}

	public void setUserIds(String userIds) {
		UserIds = userIds;
	}

	public String getNames() {
		return Names;
	}

	public void setNames(String names) {
		Names = names;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public ArrayList<ImgFileList> getImgFileList() {
		return ImgFileList;
	}

	public void setImgFileList(ArrayList<ImgFileList> imgFileList) {
		ImgFileList = imgFileList;
	}

	public String getImageFileInfo() {
		return ImageFileInfo;
	}

	public void setImageFileInfo(String imageFileInfo) {
		ImageFileInfo = imageFileInfo;
	}

	
	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public ArrayList<ShareUserBean> getShareUsers() {
		return ShareUsers;
	}

	public void setShareUsers(ArrayList<ShareUserBean> shareUsers) {
		ShareUsers = shareUsers;
	}

	/**
	 * Non-static inner class: each instance keeps a hidden reference to its enclosing
	 * JiLuListBean, so it can only be created through an outer instance (outer.new ImgFileList()),
	 * and serializing it also serializes that outer bean.
	 */
	public class ImgFileList implements Serializable{
		private static final long serialVersionUID = 1L;
		
		private String ID;
		private String Name;
		private String FileType;
		private String FileSize;
		private String FileUrl;
		private String ServerFileName;
		/**
		 * FileSize and SizeKB are independent Strings; nothing here converts one to the other.
		 */
		private String SizeKB;
		/**
		 * A separate URL from FileUrl, set on its own.
		 */
		private String SmallFileUrl;
		
		public String getSmallFileUrl() {
			return SmallFileUrl;
		}

		public void setSmallFileUrl(String smallFileUrl) {
			SmallFileUrl = smallFileUrl;
		}

		public String getFileType() {
			return FileType;
		}

		public void setFileType(String fileType) {
			FileType = fileType;
		}

		public String getFileSize() {
			return FileSize;
		}

		public void setFileSize(String fileSize) {
			FileSize = fileSize;
		}

		public String getFileUrl() {
			return FileUrl;
		}

		public void setFileUrl(String fileUrl) {
			FileUrl = fileUrl;
		}

		public String getServerFileName() {
			return ServerFileName;
		}

		public void setServerFileName(String serverFileName) {
			ServerFileName = serverFileName;
		}

		public String getSizeKB() {
			return SizeKB;
		}

		public void setSizeKB(String sizeKB) {
			SizeKB = sizeKB;
		}

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

	}

	public String getProgress() {
		return Progress;
	}

	public void setProgress(String progress) {
		Progress = progress;
	}

	public String getIsImportant() {
		return IsImportant;
	}

	public void setIsImportant(String isImportant) {
		IsImportant = isImportant;
	}

	public String getCommentDate() {
		return CommentDate;
	}

	public void setCommentDate(String commentDate) {
		CommentDate = commentDate;
	}

}
