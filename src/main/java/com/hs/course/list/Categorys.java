/*
 * Holds one category name for a course.
 */
package com.hs.course.list;

/**
 * 课程分类(课程列表中的一项)
 */
public class Categorys {
	private String CategoryName;

	public String getCategoryName() {
		return CategoryName;
	}
}
