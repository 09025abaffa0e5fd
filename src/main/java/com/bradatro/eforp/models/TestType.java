/*
 * Read-only test paper record; with no setters or constructor, its private fields can only be
 * filled through reflection.
 */
package com.bradatro.eforp.models;

/**
 * 测评试卷,UserExamID非空表示当前用户已测
 */
public class TestType {
	private String ID;
	private String Name;
	private String Note;
	private String UserExamID;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public String getNote() {
		return Note;
	}

	public String getUserExamID() {
		return UserExamID;
	}
}
