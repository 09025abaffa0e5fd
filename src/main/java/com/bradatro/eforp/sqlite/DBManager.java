/*
 * Local SQLite store for a chat client, covering conversations (chatList), their messages
 * (chatMessage), the contact book (chatFriends), chat backgrounds, groups and departments. Most
 * public methods take a fresh handle from helper, run their statements and close the handle
 * themselves, while add, query, update, delete and delBookList work on a handle the caller already
 * holds and leave it open. Conversation rows are scoped to the current user's ID from
 * PreferenceUtils and, in several queries, to the current server URL. The main write path is
 * insertChatMessage, which finds or creates the conversation row and then stores the message, with
 * updateChatListById refreshing the conversation's preview afterwards. Many methods catch
 * exceptions, print them and return 0, null or an empty list instead of throwing.
 */
package com.bradatro.eforp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradatro.eforp.models.ChatBg;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.lanlatia.addressbook.AddBookPo;
import com.lanlatia.chat.ChatListBean;
import com.lanlatia.chat.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBManager {
	/**
	 * Source of every database handle used here; each public method asks it for a new handle and
	 * closes that handle before returning.
	 */
	private SQliteDBHelp helper;

	public DBManager(Context context) {
		helper = new SQliteDBHelp(context);
	}

	/** 添加消息 */
	public int add(SQLiteDatabase db, String tab, ContentValues values) {
		// Returns the new row id from SQLiteDatabase.insert narrowed to int. insert itself reports
		// a failed write as -1, while an exception leaves 0, so callers see either value for a
		// failure. The handle stays open and belongs to the caller.
		int i = 0;
		try {
			i = (int) db.insert(tab, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 查询 return：游标
	 * */
	public Cursor query(SQLiteDatabase db, String sql, String[] params) {
		// Returns a cursor already positioned on the first row, or null when the result is empty,
		// so callers test for null instead of calling moveToFirst again.
		Cursor c = null;
		c = db.rawQuery(sql, params);// 获得游标
		if (!(c.moveToFirst())) {
			c = null;
		}
		return c;
	}

	/** 修改 */
	public int update(SQLiteDatabase db, String tab, ContentValues values,
			String where, String[] whereValues) {
		// Returns the number of rows changed; nothing is caught here, so a failure reaches the
		// caller's own catch block.
		return db.update(tab, values, where, whereValues);
	}

	/** 删除 */
	public int delete(SQLiteDatabase db, String tab, String where,
			String[] whereValues) {
		// Returns the number of rows removed; like update, it leaves error handling to the caller.
		return db.delete(tab, where, whereValues);
	}

	/** 查询会话列表是否存在 */
	public Cursor existChatListById(SQLiteDatabase db ,String RECEIVEID,String RECEIVETYPE) {
		// Looks up the conversation for one receiver id and receiver type, filtered by the current
		// user and the current server URL, so the same receiver under another account or server is
		// a separate conversation. The cursor comes back unpositioned, or null if rawQuery throws,
		// and the caller must close it.
		String existSql = "select * from chatList where USERID=? and RECEIVEID=? and API_URL=? and RECEIVETYPE=?";
		Utils.print("=====================");
		Utils.print("sql=="+existSql+"USERID="+com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID()+"==RECEIVEID="+RECEIVEID);
		Cursor c = null;
		try {
			c = db.rawQuery(existSql,new String[] {com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID(),RECEIVEID ,com.bradatro.eforp.utils.PreferenceUtils.getServerURL(),RECEIVETYPE});// 获得游标
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return c;
	}

	/** 插入会话列表 */
	private int insertChatList(SQLiteDatabase db,ChatMessage cm) {
		System.out.println("存入服务器地址："+com.bradatro.eforp.utils.PreferenceUtils.getServerURL());
		// Creates a conversation row from the message's address-book entry and returns its row id,
		// which is -1 when insert fails and 0 when anything throws.
		int reuslt = 0;
		try {
			ContentValues values = new ContentValues();
			// 插入会话内容体
			values.put("USERID", com.bradatro.eforp.utils.PreferenceUtils
					.getUser().getUserID());// 个人用户ID
			values.put("RECEIVEID",cm.getAddbook().getId());//接收人ID(好友ID 群组ID)
			values.put("RECEIVENAME",cm.getAddbook().getName());//接收人姓名(好友姓名 群组姓名)
			values.put("RECEIVETYPE",cm.getAddbook().getDeptid());//接收人类型（0.好友）
			values.put("SERVICE_RECEIVE_IMAGE", cm.getAddbook().getPhotourl());//接收人头像
			values.put("API_URL", com.bradatro.eforp.utils.PreferenceUtils.getServerURL());
			/**@相关一列表展现*/
			if (!cm.getAddbook().getDeptid().equals("0")) {
				if (cm.getSENDCONTENT().contains("@"+
						com.bradatro.eforp.utils.PreferenceUtils
						.getUser().getName())) {
					values.put("SENDCONTENT", cm.getSENDCONTENT()
							.replace("@"+com.bradatro.eforp.utils.PreferenceUtils
									.getUser().getName(), "【有人@我】"));
				}else{
					values.put("SENDCONTENT",cm.getSENDCONTENT());//第一条发送消息
				}
			}else{
				values.put("SENDCONTENT",cm.getSENDCONTENT());//第一条发送消息
			}
			values.put("ISAITE", cm.getISAITE());//是否有@(0，没有 1，有)
			values.put("CONTENTTYPE", cm.getCONTENTTYPE());//内容类型
			values.put("SENDTIME",cm.getSENDTIME());//最后发送时间
			values.put("ISREADER", cm.getISREADER());//是否已读(0.未读 1.已读)
			// Calls db.insert directly rather than add, so a failed insert returns -1 from this
			// method.
			int i = (int) db.insert("chatList", null, values);
			Utils.print("reuskt建立聊听啊列表" + i);
			return i;
		} catch (Exception e) {
			e.printStackTrace();
	    }
		return reuslt;
	}

	/**更新 会话列表*/
	public int updateChatListById(ChatMessage cm, String chatListId,
			boolean isSearch) {
		Utils.print("chatListId======>" + chatListId);
		// Rewrites the conversation preview with the message's content, type, read flag and time.
		// With isSearch set, the update runs only when the message is not older than the newest
		// message stored for that conversation. Without it, compareToResult is forced to 1, so the
		// update always runs. The return value is the row count, or 0 when skipped or on error.
		int reuslt = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			int compareToResult = -1;
			if (isSearch) {
				// When the conversation has no messages, maxTime comes back null, the parse below
				// throws, the exception is caught, and 0 is returned without updating.
				String maxTime = searchMaxTime(db, chatListId);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Both strings must match yyyy-MM-dd HH:mm:ss or parse throws. For example, a
				// message at 10:05:00 against a stored maximum of 10:06:00 on the same day gives a
				// negative result and no update, while equal times give 0 and the update still
				// runs.
				compareToResult = sdf.parse(cm.getSENDTIME()).compareTo(sdf.parse(maxTime));
				Utils.print("比较数据==数据库最大时间->" + maxTime + "消息时间"
						+ cm.getSENDTIME());
				Utils.print("比较数据结果==" + compareToResult);
			} else {
				compareToResult = 1;
			}
			if (compareToResult >= 0) {
				ContentValues values = new ContentValues();
				/**@相关一列表展现*/
				if (!cm.getAddbook().getDeptid().equals("0")) {
					
					if (cm.getSENDCONTENT().contains("@"+
							com.bradatro.eforp.utils.PreferenceUtils
							.getUser().getName())) {
						Utils.print("部门获群组"+cm.getSENDCONTENT());
						values.put("SENDCONTENT", cm.getSENDCONTENT()
								.replace("@"+com.bradatro.eforp.utils.PreferenceUtils
										.getUser().getName(), "【有人@我】"));
					}else{
						Utils.print("部门获群组no@"+cm.getSENDCONTENT());
						values.put("SENDCONTENT", cm.getSENDCONTENT());
					}
				}else{
					values.put("SENDCONTENT", cm.getSENDCONTENT());
				}
				values.put("ISAITE", cm.getISAITE());
				values.put("CONTENTTYPE", cm.getCONTENTTYPE());
				values.put("ISREADER", cm.getISREADER());
				values.put("SENDTIME", cm.getSENDTIME());
				reuslt = update(db, "chatList", values, "ID=?",
						new String[] { chatListId });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// The handle opened in this method is closed even when the parse or the update throws.
			closeDB(db);
		}
		return reuslt;
	}

	/**查询会话中消息的最大发送时间 */
	public String searchMaxTime(SQLiteDatabase db,String chatlistId) {
		// MAX over the SENDTIME text compares strings, which matches time order for fixed-width
		// yyyy-MM-dd HH:mm:ss values. The aggregate always yields one row, and with no matching
		// messages its value is NULL, so date becomes null. "" is returned only when the query
		// itself fails. The caller's handle is left open.
		String date = "";
		String existSql = "SELECT max(SENDTIME) as maxTime FROM chatmessage where CHATLISTID=?";
		Cursor c = null;
		try {
			c = db.rawQuery(existSql,
					new String[] {chatlistId});// 获得游标
			if (c != null && c.moveToFirst()) {
				date = c.getString(c
						.getColumnIndex("maxTime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return date;
	}

	/**插入 聊天信息*/
	private int insertMessage(SQLiteDatabase db, ChatMessage cm, int chatListId) {
		// Stores one message under the given conversation id and returns add's result.
		ContentValues values = new ContentValues();
		values.put("SENDID", cm.getSENDID());
		values.put("CHATLISTID", chatListId);
		values.put("CONTENTTYPE", cm.getCONTENTTYPE());
		values.put("MESSAGETYPE", cm.getMESSAGETYPE());
		values.put("SENDCONTENT", cm.getSENDCONTENT());
		values.put("SENDTIME", cm.getSENDTIME());
		// For friend conversations (type "0"), the sender image is the friend's photo from the
		// address-book entry; otherwise the image carried by the message itself is kept.
		if (cm.getAddbook().getDeptid().equals("0")) {
			values.put("SERVICE_SEND_IMAGE", cm.getAddbook().getPhotourl());
		} else {
			values.put("SERVICE_SEND_IMAGE", cm.getSERVICE_SEND_IMAGE());
		}
		values.put("ISAITE", cm.getISAITE());
		values.put("ISSEND", cm.getISEND());
		values.put("ISREADER", cm.getISREADER());
		int i = add(db, "chatMessage", values);
		return i;
	}

	/**插入 聊天信息*/
	public int[] insertChatMessage(ChatMessage cm, int chatListId) {
		Utils.print("chatListId==" + chatListId);
		// Returns {conversationId, messageRowId}. A chatListId of 0 means the conversation is
		// unknown, so it is looked up by receiver id and type and created if missing. For example,
		// with no existing row, if insertChatList returns 7, the message is stored under 7 and the
		// result is {7, newMessageId}. Any failure leaves 0 in that slot.
		int[] key = new int[2];
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getWritableDatabase();
			if (chatListId == 0) {
				/**
				 * 返回key标识，，如果为0 要建立会话列表
				 * */
				if (cm.getAddbook() == null) {
					
					int i = insertChatList(db, cm);
					key[0] = i;
				} else {
					c = existChatListById(db, cm.getAddbook().getId()
							, cm.getAddbook().getDeptid());
					// An existing conversation is reused, which keeps one chatList row per user,
					// server, receiver and type as long as rows are only created through this
					// path.
					if (c != null  && c.moveToFirst()) {
						key[0] = c.getInt(c
								.getColumnIndex("ID"));
					} else {
						int i = insertChatList(db, cm);
						key[0] = i;
					}
				}
			} else {
				key[0] = chatListId;
			}
			// A failed conversation insert yields 0 or -1, so the message is stored only under a
			// positive conversation id.
			if(key[0] > 0){
				key[1] = insertMessage(db, cm, key[0]);
			}
			
	    } catch (Exception e) {
			e.printStackTrace();
		} finally{
			// The cursor from existChatListById is closed here because that method leaves closing
			// to its caller.
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return key;
	}

	/**删除 聊天信息*/
	public int deleteChatMessageByID(String ID, String chatListId) {
		// Deletes one message and, if no messages remain in its conversation, deletes the
		// conversation row too. In that case the returned count comes from the chatList delete
		// rather than the message delete.
		int isDelete = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			isDelete = delete(db, "chatMessage", "ID=?", new String[] { ID
					+ "" });
			if (isDelete > 0) {
				/**
				 * 如果删除信息为本会话的最后一条即 删除会话列表
				 * */
				String existSql = "select * from chatMessage where CHATLISTID=?";
				c = db.rawQuery(
						existSql, new String[] { chatListId });// 获得游标
			
				// An empty result means the deleted message was the conversation's last one.
				if (!(c.moveToFirst())) {
					isDelete = delete(db, "chatList", "ID=?",
							new String[] { chatListId + "" });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return isDelete;
	}

	/**消息发送状态改变*/
	public int updateSendStatusById(String sendStatus, String chatListId,
			String chatMessageId) {
		// Writes the same ISSEND value to the conversation row and to the message row. The
		// returned count is from the message update only, and exceptions are swallowed without
		// logging.
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("ISSEND", sendStatus);
			// 条件表达式
			String whereClause = " ID=? ";
			// 条件表达式所对应值
			String[] whereArgs = { chatListId };
			// 调用updata方法
			result = update(db, "chatList", values, whereClause, whereArgs);
			ContentValues values1 = new ContentValues();
			values1.put("ISSEND", sendStatus);
			result = update(db, "chatMessage", values1, " ID=? ",
					new String[] { chatMessageId });
		} catch (Exception e) {

		}finally{
			closeDB(db);
			}
		return result;
	}

	/**修改消息发送者头像*/
	public int updateSendHead(String ID, String headPath) {
		// Sets the sender image of a single message and returns the changed-row count, or 0 on
		// error.
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("SERVICE_SEND_IMAGE", headPath);
			// 调用updata方法
			result = update(db, "chatMessage", values, " ID=? ",
					new String[] { ID });
		} catch (Exception e) {
			return result;
		}finally{
			closeDB(db);
			}
		return result;
	}

	/**修改会话和消息时间*/
	public int  updateChatTime(JSONObject job) {
		// The JSON's "Guid" holds "conversationId,messageId" and "Time" holds the new time. For
		// example, "12,345" gives keys {"12","345"}. Conversation 12 is updated first, and message
		// 345 only if that changed a row. The result is then the message count, otherwise 0.
		int result = 0;
		SQLiteDatabase db = null;
		try {
			String[] keys = job.getString("Guid").toString()
					.split(",");
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// 更新 时间
			values.put("SENDTIME", job.getString("Time"));
			// 调用updata方法
			result = update(db, "chatList", values, " ID=? ",
					new String[] { keys[0] });
			// If Guid has no comma, keys[1] throws here after the conversation was updated. The
			// exception is caught, so the conversation's count is returned.
			if(result > 0){
				ContentValues values1 = new ContentValues();
				// 更新 时间
				values1.put("SENDTIME", job.getString("Time"));
				// 调用updata方法
				result = update(db, "chatMessage", values1, " ID=? ",
						new String[] { keys[1] });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
		closeDB(db);
		}
		return result;
	}

	/**查询 会话列表 未读数量*/
	public int getChatListNoReaderNum() {
		// Counts the current user's conversations with ISREADER=0, which is conversations and not
		// messages, and returns 0 on error.
		int num = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "select count(*) from chatList where USERID=? and ISREADER=0";
			c = db.rawQuery(sql, new String[] { com.bradatro.eforp.utils.PreferenceUtils
					.getUser().getUserID() });// 获得游标
			if (c.moveToFirst()) {
				num = c.getInt(0);
			}
		} catch (Exception e) {
			
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return num;
	}

	/**聊天会话置顶*/
	public void updateChat(String ID) {
		// Pinning clears SPARE_3 on all of the current user's conversations before setting it to 1
		// on the chosen one. Running the steps in this order leaves only the chosen row flagged
		// among that user's conversations.
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			System.out.println("updateChat:--->置顶:" + ID);
			// 一排清零
			db.execSQL("update chatList set SPARE_3=0 where USERID=?", new String[]{com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID()});
			// 置顶
			db.execSQL("update chatList set SPARE_3=1 where ID=? and USERID=?", new String[]{ID,com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID()});
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**取消聊天会话置顶*/
	public void cancelChatTop() {
		// Runs the clearing step from updateChat without pinning anything, so no conversation of
		// the current user keeps SPARE_3=1.
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			System.out.println("updateChat:--->取消置顶:");
			// 一排清零
			db.execSQL("update chatList set SPARE_3=0 where USERID=?", new String[]{com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID()});
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 获取chatlist集合 */
	public ArrayList<ChatListBean> queryChatList() {
		// Returns up to 30 conversations for the current user and server, newest SENDTIME first.
		// The order follows the stored text, which is chronological for yyyy-MM-dd HH:mm:ss
		// strings. The SPARE_3 pin flag is copied into each bean but plays no part in the
		// ordering. The list is empty on error.
		ArrayList<ChatListBean> cbList = new ArrayList<ChatListBean>();
		String sql = "select * from chatList where USERID=? and API_URL=? order by SENDTIME DESC  limit 30";
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery(
					sql,
					new String[] { com.bradatro.eforp.utils.PreferenceUtils
							.getUser().getUserID(),com.bradatro.eforp.utils.PreferenceUtils.getServerURL() });// 获得游标
			ChatListBean cb;
			while (c.moveToNext()) {
				cb = new ChatListBean();
				cb.setID(c.getInt(c.getColumnIndex("ID")));
				cb.setSPARE_1(c.getString(c.getColumnIndex("SPARE_1")));
				cb.setSPARE_2(c.getString(c.getColumnIndex("SPARE_2")));
				cb.setSPARE_3(c.getString(c.getColumnIndex("SPARE_3")));
				cb.setRECEIVEID(c.getString(c.getColumnIndex("RECEIVEID")));
				cb.setLOCAL_RECEIVE_IMAGE(c.getString(c.getColumnIndex("LOCAL_RECEIVE_IMAGE")));
				cb.setRECEIVENAME(c.getString(c.getColumnIndex("RECEIVENAME")));
				cb.setRECEIVETYPE(c.getString(c.getColumnIndex("RECEIVETYPE")));
				cb.setSERVICE_RECEIVE_IMAGE(c.getString(c.getColumnIndex("SERVICE_RECEIVE_IMAGE")));
				cb.setUSERID(c.getString(c.getColumnIndex("USERID")));
				cb.setISAITE(c.getString(c.getColumnIndex("ISAITE")));
				cb.setSENDCONTENT(c.getString(c.getColumnIndex("SENDCONTENT")));
				cb.setCONTENTTYPE(c.getString(c.getColumnIndex("CONTENTTYPE")));
				cb.setSENDTIME(c.getString(c.getColumnIndex("SENDTIME")));
				cb.setISREADER(c.getString(c.getColumnIndex("ISREADER")));
				cbList.add(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return cbList;
	}

	/** 模糊查询消息列表 */
	public ArrayList<ChatListBean> getChatListByLike(String content) {
		// The subquery picks the single newest message anywhere whose content contains the text.
		// For example, "abc" becomes the pattern "%abc%". The join then returns that message with
		// its conversation only when the conversation belongs to the current user, so the list
		// holds at most one entry.
		ArrayList<ChatListBean> list = new ArrayList<ChatListBean>();
		String sql = "select chatList.ID,chatList.RECEIVEID,chatList.RECEIVETYPE,chatList.SERVICE_RECEIVE_IMAGE,chatList.RECEIVENAME,chatMessage.* from chatList inner join chatMessage on chatList.ID=chatMessage.CHATLISTID where chatList.USERID=?  and chatMessage.ID=(select chatMessage.ID from chatMessage where SENDCONTENT like ? order by SENDTIME desc limit 1)";
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery(
					sql,
					new String[] { com.bradatro.eforp.utils.PreferenceUtils
							.getUser().getUserID(), "%" + content + "%" });// 获得游标
			while (c.moveToNext()) {
				ChatListBean cb = new ChatListBean();
				cb.setID(c.getInt(c.getColumnIndex("ID")));
				cb.setRECEIVEID(c.getString(c.getColumnIndex("RECEIVEID")));
				cb.setRECEIVENAME(c.getString(c.getColumnIndex("RECEIVENAME")));
				cb.setRECEIVETYPE(c.getString(c.getColumnIndex("RECEIVETYPE")));
				cb.setSERVICE_RECEIVE_IMAGE(c.getString(c
						.getColumnIndex("SERVICE_RECEIVE_IMAGE")));
				cb.setISAITE(c.getString(c.getColumnIndex("ISAITE")));
				cb.setSENDCONTENT(c.getString(c.getColumnIndex("SENDCONTENT")));
				cb.setCONTENTTYPE(c.getString(c.getColumnIndex("CONTENTTYPE")));
				cb.setSENDTIME(c.getString(c.getColumnIndex("SENDTIME")));
				cb.setSENDID(c.getString(c.getColumnIndex("SENDID")));
				cb.setISREADER(c.getString(c.getColumnIndex("ISREADER")));
				list.add(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return list;
	}

	/** 文件上传后修改sql数据 */
	public int updateChatContentByUpload(String chatMessageId, String content) {
		// Replaces the stored content of one message identified by its row id and returns the
		// changed-row count.
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("SENDCONTENT", content);
			// 条件表达式
			String whereClause = " ID=? ";
			// 条件表达式所对应值
			String[] whereArgs = { chatMessageId };
			// 调用updata方法
			result = update(db, "chatMessage", values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return result;
	}

	/** 聊天集合 */
	public ArrayList<ChatMessage> getChatMessageData(
			ArrayList<ChatMessage> refreshList, String ChatlistId,
			AddBookPo addBookPo, String time) {
		// Loads messages in pages of 10. On the first load (time null, refreshList empty), it
		// takes the 10 newest. Otherwise it takes the 10 newest with SENDTIME strictly before
		// time.
		ArrayList<ChatMessage> cbList = new ArrayList<ChatMessage>();
		String sql = "";
		String[] args;
		if (time == null && refreshList.size() == 0) {
			sql = "select * from chatMessage where CHATLISTID=?  order by SENDTIME desc limit 10 ";
			args = new String[] { ChatlistId };
		} else {
			sql = "select * from chatMessage where CHATLISTID=? and SENDTIME<? order by SENDTIME desc limit 10 ";
			args = new String[] { ChatlistId, String.valueOf(time) };
		}
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery(sql, args);// 获得游标
			while (c.moveToNext()) {
				Utils.print("头像======>"
						+ c.getString(c.getColumnIndex("SERVICE_SEND_IMAGE")));
				ChatMessage cm = new ChatMessage();
				cm.setCHATLISTID(c.getInt(c.getColumnIndex("CHATLISTID")));
				cm.setSPARE_1(c.getString(c.getColumnIndex("SPARE_1")));
				cm.setSPARE_2(c.getString(c.getColumnIndex("SPARE_2")));
				cm.setCONTENTTYPE(c.getString(c.getColumnIndex("CONTENTTYPE")));
				cm.setID(c.getInt(c.getColumnIndex("ID")));
				cm.setISREADER(c.getString(c.getColumnIndex("ISREADER")));
				cm.setMESSAGETYPE(c.getString(c.getColumnIndex("MESSAGETYPE")));
				cm.setSENDCONTENT(c.getString(c.getColumnIndex("SENDCONTENT")));
				cm.setSENDID(c.getString(c.getColumnIndex("SENDID")));
				cm.setSENDTIME(c.getString(c.getColumnIndex("SENDTIME")));
				cm.setSERVICE_SEND_IMAGE(c.getString(c
						.getColumnIndex("SERVICE_SEND_IMAGE")));
				cm.setISEND(c.getString(c.getColumnIndex("ISSEND")));
				cm.setAddbook(addBookPo);
				// When time is given and refreshList already has entries, rows are appended to
				// refreshList itself and that same list is returned, so the caller's list grows in
				// place. In every other case a new list is filled.
				if (time != null && refreshList.size() > 0) {
					refreshList.add(cm);
					cbList = refreshList;
				} else {
					cbList.add(cm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}

		// Sorting runs after the database is closed and covers the whole returned list, including
		// earlier pages when refreshList was reused.
		Collections.sort(cbList, new MyComparator());
		return cbList;
	}

	/** 聊天集合 */
	public ArrayList<ChatMessage> getChatMessageDataByUserId(AddBookPo addBookPo) {
		// Resolves the contact's conversation through existChatListById and loads its first page
		// of messages. The list is empty when there is no conversation or on error.
		ArrayList<ChatMessage> cbList = new ArrayList<ChatMessage>();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			c = existChatListById(db, addBookPo.getId(),  addBookPo.getDeptid());
			if (c != null && c.moveToFirst()) {
				int chatKey = c.getInt(c
						.getColumnIndex("ID"));
				cbList = getChatMessageData(
						new ArrayList<ChatMessage>(), chatKey+"", addBookPo, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return cbList;
	}

	/**修改 未读 状态*/
	public int updateReaderState(String chatListId) {
		// Marks the conversation and all of its messages as read. The returned count is the number
		// of message rows changed.
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ISREADER", "1");
			// 调用updata方法
			result = update(db, "chatList", values, " ID=? ",
					new String[] { chatListId });
			ContentValues values1 = new ContentValues();
			values1.put("ISREADER", "1");
			// 调用updata方法
			result = update(db, "chatMessage", values1, " CHATLISTID=? ",
					new String[] { chatListId });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDB(db);
			}
		return result;
	}

	/**接收信息修改对应会话名称*/
	public int updateChatListName(JSONObject json, boolean isUser,
			String RECEIVETYPE) {
		// The "businessdata" field is itself a JSON string carrying "name". When isUser is true,
		// the photo is also updated and rows are matched by "userid"; otherwise they are matched
		// by "id". An empty businessdata or name changes nothing and returns 0, and a missing key
		// throws JSONException, which is caught.
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if (!Utils.isEmpty(json.getString("businessdata"))) {
				JSONObject businessJson = new JSONObject(
						json.getString("businessdata"));
				String name = businessJson.getString("name");
				if(!Utils.isEmpty(businessJson.getString("name"))){
					ContentValues values = new ContentValues();
					values.put("RECEIVENAME", name);
					if (isUser) {
						values.put("SERVICE_RECEIVE_IMAGE", businessJson.getString("photourl"));
					}
					result = update(
							db,
							"chatList",
							values,
							" RECEIVEID=? "
							+ " and RECEIVETYPE=? ",
							new String[] {
									isUser ? businessJson.getString("userid")
											: businessJson.getString("id"),
									RECEIVETYPE });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDB(db);
			}
		return result;
	}

	/*** =======================新建群组 ====================== */
	/**新建群组写入列表*/
	public int insertChatListByGroup(AddBookPo pro) {

		// Returns 1 if the conversation already exists, the new row id if it is inserted (-1 when
		// insert fails), and 0 on exception.
		int reuslt = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			c = existChatListById(db, pro.getId(),pro.getDeptid());
			if (!c.moveToFirst()) {// 不存在
				ContentValues values = new ContentValues();
				// 插入会话内容体
				values.put("USERID", com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID());// 个人用户ID
				values.put("RECEIVEID", pro.getId());// 接收人ID(好友ID 群组ID)
				values.put("RECEIVENAME", pro.getName());// 接收人姓名(好友姓名 群组姓名)
				values.put("RECEIVETYPE", pro.getDeptid());// 接收人类型（群组）
				values.put("API_URL", com.bradatro.eforp.utils.PreferenceUtils.getServerURL());
				values.put("SENDCONTENT", "");// 第一条发送消息
				values.put("CONTENTTYPE", "0");
				values.put("SENDTIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
				values.put("ISAITE", "0");
				// The new conversation is marked read, so it does not add to
				// getChatListNoReaderNum. Its SENDTIME is the current time, so it sorts near the
				// top of queryChatList.
				values.put("ISREADER", "1");// 是否已读(0.未读 1.已读)
				values.put("isadmin", pro.getIsadmin());
				values.put("ismyavoid", pro.getIsmyavoid());
				values.put("ismycommonlinkman", pro.getIsmycommonlinkman());
				
				int i = add(db, "chatList", values);
				reuslt = i;
			} else {// 存在
				reuslt = 1;
			}

		} catch (Exception e) {
			reuslt = 0;
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return reuslt;
	}

	/**删除群组删除列表*/
	public int deleteChatListByGroupId(String groupId, String resiverType) {
		// Deletes the group conversation's messages before its conversation row. The returned
		// count is from the chatList delete, or 0 when no conversation matches.
		int isDelete = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			c = existChatListById(db, groupId, resiverType);
			if (c.moveToFirst()) {
				int chatListId = c.getInt(c
						.getColumnIndex("ID"));
				if (chatListId > 0) {
					isDelete = delete(db, "chatMessage", "CHATLISTID=?",
							new String[] { chatListId + "" });
					isDelete = delete(db, "chatList", "ID=?",
							new String[] { chatListId + "" });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return isDelete;
	}

	/**获取群组名称*/
	public String getGroupNameByID(String RECEIVEID, String RECEIVEType) {
		// Returns the stored RECEIVENAME of the matching conversation, or null when there is none
		// or on error.
		String name = null;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			c = existChatListById(db, RECEIVEID, RECEIVEType);
			if (c.moveToFirst()) {
				name = c.getString(c
						.getColumnIndex("RECEIVENAME"));
			}
		} catch (Exception e) {
			name = null;
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return name;
	}

	/**根据好友号获取用户实体*/
	public AddBookPo getAddBookByUserId(String userId) {
		// Looks up a contact of the current user by FRIENDNUMBER. If several rows match, the last
		// one wins, and the result is null when none match. The type is forced to "0", so
		// insertChatList and insertMessage treat the entry as a friend.
		AddBookPo addBookPo = null;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "select * from chatFriends where USERID=? and FRIENDNUMBER=?";
			c = db.rawQuery(sql, new String[] {
					com.bradatro.eforp.utils.PreferenceUtils.getUser()
							.getUserID(),userId });// 获得游标
			if(c!=null){
				while (c.moveToNext()) {
					addBookPo = new AddBookPo();
					addBookPo.setCompid(c.getString(c
							.getColumnIndex("COMPANYID")));
					addBookPo.setDeptid("0");
					addBookPo.setName(c.getString(c
							.getColumnIndex("FRIENDNAME")));
					addBookPo.setId(c.getString(c
							.getColumnIndex("FRIENDNUMBER")));
					addBookPo.setPhotourl(c.getString(c
							.getColumnIndex("FRIEND_SERVICE_IMAGE")));
					addBookPo.setIsadmin(c.getString(c
							.getColumnIndex("isadmin")));
					addBookPo.setIsmycommonlinkman(c.getString(c
							.getColumnIndex("ismycommonlinkman")));
					addBookPo.setIsmyavoid(c.getString(c
							.getColumnIndex("ismyavoid")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return addBookPo;
	}

	/**根据好友号获取用户实体*/
	public AddBookPo getAddBookByUserId(String userId, boolean bb) {
		// Same lookup as the one-argument version, except that bb true keeps the stored
		// DEPARTMENTID instead of forcing "0".
		AddBookPo addBookPo = null;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "select * from chatFriends where USERID=? and FRIENDNUMBER=?";
			c = db.rawQuery(sql, new String[] {
					com.bradatro.eforp.utils.PreferenceUtils.getUser()
							.getUserID(),userId });// 获得游标
			if(c!=null){
				while (c.moveToNext()) {
					addBookPo = new AddBookPo();
					addBookPo.setCompid(c.getString(c
							.getColumnIndex("COMPANYID")));
					addBookPo.setDeptid(bb ? c.getString(c
							.getColumnIndex("DEPARTMENTID")) : "0");
					addBookPo.setName(c.getString(c
							.getColumnIndex("FRIENDNAME")));
					addBookPo.setId(c.getString(c
							.getColumnIndex("FRIENDNUMBER")));
					addBookPo.setPhotourl(c.getString(c
							.getColumnIndex("FRIEND_SERVICE_IMAGE")));
					addBookPo.setIsadmin(c.getString(c
							.getColumnIndex("isadmin")));
					addBookPo.setIsmycommonlinkman(c.getString(c
							.getColumnIndex("ismycommonlinkman")));
					addBookPo.setIsmyavoid(c.getString(c
							.getColumnIndex("ismyavoid")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return addBookPo;
	}

	/**删除会话列表*/
	public int deleteChatListByChatListId(String chatListId) {
		// Removes a conversation's messages before the conversation row itself. The returned count
		// is from the chatList delete.
		SQLiteDatabase db = null;
		int isDelete = 0;
		try {
			db = helper.getWritableDatabase();
			isDelete = delete(db, "chatMessage", "CHATLISTID=?",
					new String[] { chatListId });
			isDelete = delete(db, "chatList", "ID=?",
					new String[] { chatListId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			closeDB(db);
		}
		return isDelete;
	}
	
	
	/**=======================通讯录管理=======================*/
	
	/**获取好友 部门 群 */
	public List<AddBookPo> getChatGroup( String userID,boolean type) {
		// With type true, two fixed header entries (my departments, my groups) come before all
		// contacts owned by userID, in the order the query returns them.
		SQLiteDatabase db = null;
		List<AddBookPo> cglist = new ArrayList<AddBookPo>();
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			if(type){
				AddBookPo addBookPo = new AddBookPo();
				addBookPo.setCompid("☆99999999999");
				addBookPo.setDeptid("☆99999999999");
				addBookPo.setName("☆我的部门");
				addBookPo.setId("☆99999999999");
				addBookPo.setPhotourl("tongxunlu_bumenbg.png");
				cglist.add(addBookPo);
				AddBookPo addBookPo1 = new AddBookPo();
				addBookPo1.setCompid("☆99999999999");
				addBookPo1.setDeptid("☆99999999999");
				addBookPo1.setName("☆我的群组");
				addBookPo1.setId("☆99999999999");
				addBookPo1.setPhotourl("tongxunlu_qunzubg.png");
				cglist.add(addBookPo1);
			}
			
			Utils.print("SQL=====select * from chatFriends where USERID="+userID);
			c = db.rawQuery("select * from chatFriends  where USERID=? ", new String[] {userID});// 获得游标
			if(c!=null){
				while (c.moveToNext()) {
					AddBookPo addBookPo = new AddBookPo();
					addBookPo.setCompid(c.getString(c
							.getColumnIndex("COMPANYID")));
					addBookPo.setDeptid(c.getString(c
							.getColumnIndex("DEPARTMENTID")));
					addBookPo.setName(c.getString(c
							.getColumnIndex("FRIENDNAME")));
					addBookPo.setId(c.getString(c
							.getColumnIndex("FRIENDNUMBER")));
					addBookPo.setPhotourl(c.getString(c
							.getColumnIndex("FRIEND_SERVICE_IMAGE")));
					addBookPo.setIsadmin(c.getString(c
							.getColumnIndex("isadmin")));
					addBookPo.setIsmycommonlinkman(c.getString(c
							.getColumnIndex("ismycommonlinkman")));
					addBookPo.setIsmyavoid(c.getString(c
							.getColumnIndex("ismyavoid")));
					cglist.add(addBookPo);
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return cglist;
	}
	
	/**获取好友 部门 群 */
	public List<AddBookPo> getChatGroup( String userID,String name,String compid,boolean type,String haveUserIds) {
		
		// Builds the contact list in up to three sections: the optional headers sorted under ☆,
		// frequent contacts (ismycommonlinkman equal to "True") tagged 常用联系人, and then all
		// matching contacts with an empty sort letter. A frequent contact therefore appears in
		// both later sections. Both queries skip the current user and filter by owner, company and
		// a name substring.
		List<AddBookPo> cglist = new ArrayList<AddBookPo>();
		SQLiteDatabase db = null;
		
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			if(type){
				AddBookPo addBookPo = new AddBookPo();
				addBookPo.setCompid("☆99999999999");
				addBookPo.setDeptid("☆99999999999");
				addBookPo.setName("☆我的部门");
				addBookPo.setId("☆99999999999");
				addBookPo.setPhotourl("tongxunlu_bumenbg.png");
				addBookPo.setSortLetters("☆");
				cglist.add(addBookPo);
				AddBookPo addBookPo1 = new AddBookPo();
				addBookPo1.setCompid("☆99999999999");
				addBookPo1.setDeptid("☆99999999999");
				addBookPo1.setName("☆我的群组");
				addBookPo1.setId("☆99999999999");
				addBookPo1.setPhotourl("tongxunlu_qunzubg.png");
				addBookPo1.setSortLetters("☆");
				cglist.add(addBookPo1);
			}
			
			String currentUserId = com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID();
			List<String> excludeIds = new ArrayList<String>();
			StringBuilder inClause = new StringBuilder();
			// haveUserIds is a comma list whose items may be single-quoted. For example, "'a',
			// 'b'" becomes excludeIds [a, b] and inClause "?,?", so each id is bound as its own
			// parameter.
			if (!Utils.isEmpty(haveUserIds)) {
				for (String part : haveUserIds.split(",")) {
					String id = part.trim();
					// The length check keeps a lone quote character from being stripped into an
					// invalid substring.
					if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
						id = id.substring(1, id.length() - 1);
					}
					if (inClause.length() > 0) {
						inClause.append(",");
					}
					inClause.append("?");
					excludeIds.add(id);
				}
			}
			System.out.println("select * from chatFriends  where USERID=? AND COMPANYID=? AND ismycommonlinkman=`True` AND FRIENDNAME LIKE '%"+name+"%' AND FRIENDID not in'("+haveUserIds+")'");
			// With nothing to exclude, the query drops the NOT IN clause altogether.
			if(Utils.isEmpty(haveUserIds)){
				
				c = db.rawQuery("select * from chatFriends  where FRIENDID!=? AND  USERID=? AND COMPANYID=? AND ismycommonlinkman=? AND FRIENDNAME LIKE ?", new String[] {currentUserId,userID,compid,"True","%"+name+"%"});// 获得游标
			} else {
				List<String> args = new ArrayList<String>();
				args.add(currentUserId);
				args.add(userID);
				args.add(compid);
				args.add("True");
				args.add("%"+name+"%");
				// Argument order must follow the placeholders: the five fixed values first, then
				// the excluded ids in the same order as inClause.
				args.addAll(excludeIds);
				c = db.rawQuery("select * from chatFriends  where FRIENDID!=? AND USERID=? AND COMPANYID=? AND ismycommonlinkman=?  AND FRIENDNAME LIKE ? AND FRIENDID not in ("+inClause+")", args.toArray(new String[args.size()]));// 获得游标
			}
			if(c!=null){
				while (c.moveToNext()) {
					AddBookPo addBookPo = new AddBookPo();
					addBookPo.setId(c.getString(c
							.getColumnIndex("FRIENDID")));
					addBookPo.setCompid(c.getString(c
							.getColumnIndex("COMPANYID")));
					addBookPo.setDeptid(c.getString(c
							.getColumnIndex("DEPARTMENTID")));
					addBookPo.setName(c.getString(c
							.getColumnIndex("FRIENDNAME")));
					// This second setId overwrites the FRIENDID value set above; addBook stores
					// the same id in both columns.
					addBookPo.setId(c.getString(c
							.getColumnIndex("FRIENDNUMBER")));
					addBookPo.setPhotourl(c.getString(c
							.getColumnIndex("FRIEND_SERVICE_IMAGE")));
					addBookPo.setIsadmin(c.getString(c
							.getColumnIndex("isadmin")));
					addBookPo.setIsmycommonlinkman(c.getString(c
							.getColumnIndex("ismycommonlinkman")));
					addBookPo.setIsmyavoid(c.getString(c
							.getColumnIndex("ismyavoid")));
					addBookPo.setSortLetters("常用联系人");
					cglist.add(addBookPo);
				}
			
			}
			System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
			System.out.println("select * from chatFriends  where USERID=? AND COMPANYID=? AND FRIENDNAME LIKE '%"+name+"%' AND FRIENDID not in'("+haveUserIds+")'");
			Utils.print("SQL=====select * from chatFriends where FRIENDID!='"+com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID()+"' AND USERID="+userID+ " AND FRIENDNAME="+name+" AND COMPANYID="+compid);
			// This pass has no ismycommonlinkman filter, so it returns every matching contact,
			// frequent ones included.
			if(Utils.isEmpty(haveUserIds)){
				
				c = db.rawQuery("select * from chatFriends  where FRIENDID!=? AND  USERID=? AND COMPANYID=? AND FRIENDNAME LIKE ?", new String[] {currentUserId,userID,compid,"%"+name+"%"});// 获得游标
			} else {
				List<String> args = new ArrayList<String>();
				args.add(currentUserId);
				args.add(userID);
				args.add(compid);
				args.add("%"+name+"%");
				args.addAll(excludeIds);
				c = db.rawQuery("select * from chatFriends  where FRIENDID!=? AND USERID=? AND COMPANYID=? AND FRIENDNAME LIKE ? AND FRIENDID not in ("+inClause+")", args.toArray(new String[args.size()]));// 获得游标
			}
			if(c!=null){
				while (c.moveToNext()) {
					AddBookPo addBookPo = new AddBookPo();
					addBookPo.setId(c.getString(c
							.getColumnIndex("FRIENDID")));
					addBookPo.setCompid(c.getString(c
							.getColumnIndex("COMPANYID")));
					addBookPo.setDeptid(c.getString(c
							.getColumnIndex("DEPARTMENTID")));
					addBookPo.setName(c.getString(c
							.getColumnIndex("FRIENDNAME")));
					addBookPo.setId(c.getString(c
							.getColumnIndex("FRIENDNUMBER")));
					addBookPo.setPhotourl(c.getString(c
							.getColumnIndex("FRIEND_SERVICE_IMAGE")));
					addBookPo.setIsadmin(c.getString(c
							.getColumnIndex("isadmin")));
					addBookPo.setIsmycommonlinkman(c.getString(c
							.getColumnIndex("ismycommonlinkman")));
					addBookPo.setIsmyavoid(c.getString(c
							.getColumnIndex("ismyavoid")));
					addBookPo.setSortLetters("");
					cglist.add(addBookPo);
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return cglist;
	}
	
	
	/** 根据ID取相应的通讯录表实体类 */
	public AddBookPo getAddBookPoById(String addbookId,String userId) {
		// Returns the first contact whose FRIENDID matches for the given owner, or null when none
		// matches or on error.
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			Utils.print("SQL=====select * from chatFriends where USERID="+userId+ " AND FRIENDID="+addbookId);
				c = db.rawQuery("select * from chatFriends  where USERID=? AND FRIENDID=? ", new String[] {userId,addbookId});// 获得游标
				if (c != null && c.getCount() > 0) {
					if (c.moveToFirst()) {
						AddBookPo po = new AddBookPo();
						po.setId(c.getString(c
								.getColumnIndex("FRIENDID")));
						po.setCompid(c.getString(c
								.getColumnIndex("COMPANYID")));
						po.setDeptid(c.getString(c
								.getColumnIndex("DEPARTMENTID")));
						po.setName(c.getString(c
								.getColumnIndex("FRIENDNAME")));
						po.setId(c.getString(c
								.getColumnIndex("FRIENDNUMBER")));
						po.setPhotourl(c.getString(c
								.getColumnIndex("FRIEND_SERVICE_IMAGE")));
						po.setIsadmin(c.getString(c
								.getColumnIndex("isadmin")));
						po.setIsmycommonlinkman(c.getString(c
								.getColumnIndex("ismycommonlinkman")));
						po.setIsmyavoid(c.getString(c
								.getColumnIndex("ismyavoid")));
						return po;
					}
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if (c != null) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return null;
	}
	
	/**获取同部门*/
	public List<AddBookPo> getDept( String userID,String deptid) {
		// Returns the owner's contacts in one department, in query order, and an empty list on
		// error.
		List<AddBookPo> cglist = new ArrayList<AddBookPo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			Utils.print("SQL=====select * from chatFriends where USERID="+userID+ " AND DEPARTMENTID="+deptid);
				c = db.rawQuery("select * from chatFriends  where USERID=? AND DEPARTMENTID=? ", new String[] {userID,deptid});// 获得游标
				if(c!=null){
					while (c.moveToNext()) {
						AddBookPo addBookPo = new AddBookPo();
						addBookPo.setId(c.getString(c
								.getColumnIndex("FRIENDID")));
						addBookPo.setCompid(c.getString(c
								.getColumnIndex("COMPANYID")));
						addBookPo.setDeptid(c.getString(c
								.getColumnIndex("DEPARTMENTID")));
						addBookPo.setName(c.getString(c
								.getColumnIndex("FRIENDNAME")));
						addBookPo.setId(c.getString(c
								.getColumnIndex("FRIENDNUMBER")));
						addBookPo.setPhotourl(c.getString(c
								.getColumnIndex("FRIEND_SERVICE_IMAGE")));
						addBookPo.setIsadmin(c.getString(c
								.getColumnIndex("isadmin")));
						addBookPo.setIsmycommonlinkman(c.getString(c
								.getColumnIndex("ismycommonlinkman")));
						addBookPo.setIsmyavoid(c.getString(c
								.getColumnIndex("ismyavoid")));
						cglist.add(addBookPo);
					}
				return cglist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return cglist;
	}
	
	/**判断是好友关系*/
	public AddBookPo getAddBookPo(String userID) {
		// Matches FRIENDID across all owners. The result is never null: when no row matches, the
		// fields stay unset, and when several match, the last row's values remain.
		AddBookPo addBookPo = new AddBookPo();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			Utils.print("SQL=====select * from chatFriends where FRIENDID="+userID);
				c = db.rawQuery("select * from chatFriends  where FRIENDID=? ", new String[] { userID });// 获得游标
				if(c!=null){
					while (c.moveToNext()) {
						addBookPo.setId(c.getString(c
								.getColumnIndex("FRIENDID")));
						addBookPo.setCompid(c.getString(c
								.getColumnIndex("COMPANYID")));
						addBookPo.setDeptid(c.getString(c
								.getColumnIndex("DEPARTMENTID")));
						addBookPo.setName(c.getString(c
								.getColumnIndex("FRIENDNAME")));
						addBookPo.setId(c.getString(c
								.getColumnIndex("FRIENDNUMBER")));
						addBookPo.setPhotourl(c.getString(c
								.getColumnIndex("FRIEND_SERVICE_IMAGE")));
						addBookPo.setIsadmin(c.getString(c
								.getColumnIndex("isadmin")));
						addBookPo.setIsmycommonlinkman(c.getString(c
								.getColumnIndex("ismycommonlinkman")));
						addBookPo.setIsmyavoid(c.getString(c
								.getColumnIndex("ismyavoid")));
					}
				return addBookPo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDB(db);
		}
		return addBookPo;
	}
	
	/**存入通讯录*/
	public void addBook(List<AddBookPo> addBookPoList) {
		// Replaces every row of chatFriends, for all owners, with the given list, tagging each row
		// with the current user. Each entry's id is written to both FRIENDID and FRIENDNUMBER. An
		// exception partway through leaves the rows inserted so far.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			delBookList(db);
			for (int i = 0; i < addBookPoList.size(); i++) {
				db.execSQL(
						"INSERT INTO chatFriends(FRIENDID,COMPANYID,DEPARTMENTID,FRIENDNAME,FRIENDNUMBER,FRIEND_SERVICE_IMAGE,USERID,isadmin,ismycommonlinkman,ismyavoid)"
								+ " VALUES (?,?,?,?,?,?,?,?,?,?);",
						new Object[] { addBookPoList.get(i).getId(),
								addBookPoList.get(i).getCompid(),
								addBookPoList.get(i).getDeptid(),
								addBookPoList.get(i).getName(),
								addBookPoList.get(i).getId(),
								addBookPoList.get(i).getPhotourl(),
								com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID(),
								addBookPoList.get(i).getIsadmin(),
								addBookPoList.get(i).getIsmycommonlinkman(),
								addBookPoList.get(i).getIsmyavoid() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}
	
	/**修改通讯聊*/
	public boolean updateAddBook(AddBookPo addBookPo) {
		// Matches on FRIENDID and the current user, and returns true only when at least one row
		// changed. It returns false when nothing matches or on error.
		ContentValues cv = new ContentValues();
		cv.put("COMPANYID", addBookPo.getCompid());
		cv.put("DEPARTMENTID", addBookPo.getDeptid());
		cv.put("FRIENDNAME", addBookPo.getName());
		cv.put("FRIENDNUMBER", addBookPo.getId());
		cv.put("FRIEND_SERVICE_IMAGE", addBookPo.getPhotourl());
		cv.put("isadmin", addBookPo.getIsadmin());
		cv.put("ismycommonlinkman", addBookPo.getIsmycommonlinkman());
		cv.put("ismyavoid", addBookPo.getIsmyavoid());
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			int row = db.update("chatFriends", cv, "FRIENDID=? and USERID=?",
					new String[] { addBookPo.getId(),com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID() });
			db.close();
			if (row > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null && db.isOpen()) {
				db.close();
			}
			return false;
		}
		return false;
	}
	
	/**根据对外ID 更改名称*/
	public int updateChatListNameByRECEIVEID(String name,
			String RECEIVEID, String RECEIVETYPE) {
		// Matches only on RECEIVEID and RECEIVETYPE, without USERID or server URL, so conversation
		// rows for that receiver are renamed for every stored account.
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("RECEIVENAME", name);
			result = update(
					db,
					"chatList",
					values,
					" RECEIVEID=? "
					+ "and RECEIVETYPE=? ",
					new String[] {
							RECEIVEID,
							RECEIVETYPE });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDB(db);
			}
		return result;
	}
	
	/**
	 * Deletes every row of chatFriends regardless of owner; the handle stays open for the caller.
	 */
	public void delBookList(SQLiteDatabase db){
		db.execSQL("delete from "+"chatFriends ", new Object[0]
			);
	}
	
	/**
	 * Safe to call with null or with an already closed handle, since it only closes an open one.
	 */
	public void closeDB(SQLiteDatabase db){
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * Returns the same handle when it is open, otherwise a new writable one, so callers must use
	 * the returned value.
	 */
	public SQLiteDatabase isDBOpen(SQLiteDatabase db){
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		return db;
	}
	
	

	/*聊天背景
	 * 设置聊天背景图*/
	public boolean insertChatBg(ChatBg chatbg){
		// Returns true when insert gives a row id, since insert reports failure as -1. Earlier
		// rows for the user are kept, so replacing a background needs deleteChatBgByUserID first.
		ContentValues cv = new ContentValues();
		cv.put("USERID", chatbg.getUSERID());
		cv.put("IMG_CHAT_BG", chatbg.getIMG_CHAT_BG());
		
		SQLiteDatabase db = helper.getWritableDatabase();
		long rowId = db.insert("chatbg", null, cv);
		db.close();
		if(rowId > -1){
			return true;
		}
		return false;
	}
	
	
	public void deleteChatBgByUserID(String UserId){
		// Removes all background rows for the user id; errors are not caught here.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete  from chatbg where USERID=?",new String[]{UserId});
		db.close();
	}
	
	public ChatBg selectChatBgByUserID(String UserId){
		// Reads the first background row for the user and returns null when there is none or on
		// error. The integer ID is turned into a string for ChatBg.
		SQLiteDatabase db = null;
		ChatBg bg;
		try {
			db = helper.getWritableDatabase();
			Cursor cursor = db.query("chatbg", null, "USERID=?", new String[]{UserId}, null, null, null);
			if (cursor == null) {
				return null;
			}
			if (cursor.getCount() == 0) {
				System.out.println("hhhhhhhhhjhhhhhhhhhhhhhhhhhhhhhh1");
				cursor.close();
				db.close();
				return null;
			}
			
			cursor.moveToFirst();
			bg = new ChatBg();
			bg.setID(cursor.getInt(cursor.getColumnIndex("ID"))+"");
			bg.setUSERID(cursor.getString(cursor.getColumnIndex("USERID")));
			bg.setIMG_CHAT_BG(cursor.getString(cursor.getColumnIndex("IMG_CHAT_BG")));
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (db !=null) {
				db.close();
			}
		}
		return bg;
	}

	/*=====================群组=======================*/
	public void deleteGroup(){
		// Clears groupTable for all users; insertGroup refills it.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL("delete from groupTable");
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db !=null) {
				db.close();
			}
		}
	}
	
	/*****删除部门表******/
	public void deleteDept(){
		// Clears the dept table for all users; insertDept refills it.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL("delete from dept");
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db !=null) {
				db.close();
			}
		}
	}
	
	/*****写入群组表******/
	public void insertGroup(JSONArray jsonArray){
		// Appends one groupTable row per array element for the current user. optString yields ""
		// for missing keys, so incomplete elements are stored rather than rejected.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				db.execSQL("INSERT INTO groupTable(GROUPID,GROUP_NAME,USERID,ismyavoid)"
						+ " VALUES (?,?,?,?)",
				  new String[]{obj.optString("id"),obj.optString("name"),com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID(),obj.optString("ismyavoid")});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db !=null) {
				db.close();
			}
		}
	}
	
	/*****写入部门表******/
	public void insertDept(JSONArray jsonArray){
		// Appends one dept row per array element for the current user, with the same handling of
		// missing keys as insertGroup.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				db.execSQL("INSERT INTO dept(DEPTID,DEPT_NAME,USERID,ismyavoid)"
						+ " VALUES (?,?,?,?)",
				  new String[]{obj.optString("id"),obj.optString("name"),com.bradatro.eforp.utils.PreferenceUtils.getUser().getUserID(),obj.optString("ismyavoid")});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (db !=null) {
				db.close();
			}
		}
	}
	
	/**
	 * Returns a map with "id" and "ismyavoid" from the first matching group row, or null when none
	 * matches or on error.
	 */
	public Map<String, String> getGroupById(String id, String userId) {
		SQLiteDatabase db = null;
		Cursor c = null;
			try {
				db = helper.getReadableDatabase();
				c = db.rawQuery("select * from groupTable where GROUPID=? and USERID=?",new String[]{id, userId});
				if (c!=null && c.getCount() > 0) {
					c.moveToFirst();
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", c.getString(c.getColumnIndex("GROUPID")));
					map.put("ismyavoid", c.getString(c.getColumnIndex("ismyavoid")));
					
					c.close();
					db.close();
					return map;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (c !=null) {
			c.close();
		}
		if (db !=null) {
			db.close();
		}
		
		return null;
	}
	
	/**
	 * Returns a map with "id" and "ismyavoid" from the first matching department row, or null when
	 * none matches or on error.
	 */
	public Map<String, String> getDeptById(String id, String userId) {
		SQLiteDatabase db = null;
		Cursor c = null;
			try {
				db = helper.getReadableDatabase();
				c = db.rawQuery("select * from dept where DEPTID=? and USERID=?",new String[]{id, userId});
				if (c!=null && c.getCount() > 0) {
					c.moveToFirst();
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", c.getString(c.getColumnIndex("DEPTID")));
					map.put("ismyavoid", c.getString(c.getColumnIndex("ismyavoid")));
					
					c.close();
					db.close();
					return map;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (c !=null) {
			c.close();
		}
		if (db !=null) {
			db.close();
		}
		
		return null;
	}
	
	/**保持最新群组*/
	public void updateGroup(JSONObject obj, String userId){
		// Updates only the ismyavoid flag of one group for the given user; a missing "id" or
		// "ismyavoid" key throws JSONException, which is caught.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("ismyavoid", obj.getString("ismyavoid"));
			db.update("groupTable", cv, " GROUPID=? and USERID=?", new String[]{obj.getString("id"),userId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}
	/**保持最新部门*/
	public void updateDept(JSONObject obj, String userId){
		// Updates only the ismyavoid flag of one department for the given user, with the same key
		// handling as updateGroup.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("ismyavoid", obj.getString("ismyavoid"));
			db.update("dept", cv, " DEPTID=? and USERID=?", new String[]{obj.getString("id"),userId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}
	
	/**
	 * Deletes the group row matching both the group id and the user id.
	 */
	public void deletGroupById(String groupId, String userId) {
		SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from groupTable where GROUPID=? and USERID=?",new String[]{groupId, userId});
			} catch (Exception e) {
				e.printStackTrace();
			}
		db.close();
	}
}
