/*
 * Creates the local SQLite schema for chats, messages, contacts, chat backgrounds, groups and
 * departments; every column except the integer ids is TEXT. Android calls onCreate when the
 * database file is new and onUpgrade when Config.DATABASE_VERSION is higher than the stored
 * version. An upgrade drops every table listed in TABLES and rebuilds the schema, so all local
 * data is lost.
 */
package com.bradatro.eforp.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradatro.eforp.service.Config;

/**
 * 聊天、通讯录、群组、部门的本地数据库
 */
public class SQliteDBHelp extends SQLiteOpenHelper {

	/**
	 * Must name every table onCreate makes; a table missing here would survive an upgrade, and
	 * onCreate's CREATE TABLE for it would then fail because it already exists.
	 */
	private static final String[] TABLES = { "chatList", "chatMessage", "chatFriends",
			"chatbg", "groupTable", "dept" };

	public SQliteDBHelp(Context context) {
		super(context, Config.DATABASE_NAME, null, Config.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT stops SQLite from ever reusing the ID of a deleted row.
		db.execSQL("CREATE TABLE chatList (ID INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT,"
				+ " RECEIVEID TEXT, RECEIVENAME TEXT, RECEIVETYPE TEXT, SERVICE_RECEIVE_IMAGE TEXT,"
				+ " LOCAL_RECEIVE_IMAGE TEXT, API_URL TEXT, SENDCONTENT TEXT, ISAITE TEXT,"
				+ " CONTENTTYPE TEXT, SENDTIME TEXT, ISREADER TEXT, ISSEND TEXT, SPARE_1 TEXT,"
				+ " SPARE_2 TEXT, SPARE_3 TEXT, isadmin TEXT, ismyavoid TEXT, ismycommonlinkman TEXT)");
		db.execSQL("CREATE TABLE chatMessage (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " CHATLISTID INTEGER, SENDID TEXT, CONTENTTYPE TEXT, MESSAGETYPE TEXT,"
				+ " SENDCONTENT TEXT, SENDTIME TEXT, SERVICE_SEND_IMAGE TEXT, ISAITE TEXT,"
				+ " ISREADER TEXT, ISSEND TEXT, SPARE_1 TEXT, SPARE_2 TEXT)");
		db.execSQL("CREATE TABLE chatFriends (ID INTEGER PRIMARY KEY AUTOINCREMENT, FRIENDID TEXT,"
				+ " COMPANYID TEXT, DEPARTMENTID TEXT, FRIENDNAME TEXT, FRIENDNUMBER TEXT,"
				+ " FRIEND_SERVICE_IMAGE TEXT, USERID TEXT, isadmin TEXT, ismycommonlinkman TEXT,"
				+ " ismyavoid TEXT)");
		db.execSQL("CREATE TABLE chatbg (ID INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT,"
				+ " IMG_CHAT_BG TEXT)");
		db.execSQL("CREATE TABLE groupTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, GROUPID TEXT,"
				+ " GROUP_NAME TEXT, USERID TEXT, ismyavoid TEXT)");
		db.execSQL("CREATE TABLE dept (ID INTEGER PRIMARY KEY AUTOINCREMENT, DEPTID TEXT,"
				+ " DEPT_NAME TEXT, USERID TEXT, ismyavoid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// Rebuilds on the same handle, inside the transaction SQLiteOpenHelper wraps around the
		// upgrade.
		onCreate(db);
	}
}
