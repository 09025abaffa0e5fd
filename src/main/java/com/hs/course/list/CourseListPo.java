/*
 * Course list item filled from server JSON; there are only getters, so values come from reflection
 * on the field names, and the price and flags stay strings.
 */
package com.hs.course.list;

import java.util.List;

/**
 * 点播课程列表项,字段名即服务端JSON的键
 */
public class CourseListPo {
	private String ID;
	private String VideoCoursesName;
	private String CoverImage;
	private String IsPremium;// 0:免费
	private String Price;
	private List<Categorys> Categorys;

	public String getID() {
		return ID;
	}

	public String getVideoCoursesName() {
		return VideoCoursesName;
	}

	public String getCoverImage() {
		return CoverImage;
	}

	public String getIsPremium() {
		return IsPremium;
	}

	public String getPrice() {
		return Price;
	}

	public List<Categorys> getCategorys() {
		return Categorys;
	}
}
