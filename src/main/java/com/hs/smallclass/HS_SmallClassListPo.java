/*
 * Live class row read by HS_SmallClassAdapter. ID is passed to the details screen, and CoverImage
 * is loaded as a cached image.
 */
package com.hs.smallclass;

/**
 * 直播课程列表项,字段名即服务端JSON的键
 */
public class HS_SmallClassListPo {
	private String ID;
	private String Title;
	private String TeacherName;
	private String StartTime;
	private String CoverImage;

	public String getID() {
		return ID;
	}

	public String getTitle() {
		return Title;
	}

	public String getTeacherName() {
		return TeacherName;
	}

	public String getStartTime() {
		return StartTime;
	}

	public String getCoverImage() {
		return CoverImage;
	}
}
