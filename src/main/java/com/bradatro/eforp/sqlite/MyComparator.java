/*
 * Orders chat messages by their send-time text; zero-padded fixed-width times compare as strings
 * in time order, and a null time sorts first as "".
 */
package com.bradatro.eforp.sqlite;

import com.lanlatia.chat.ChatMessage;

import java.util.Comparator;

/**
 * 聊天记录按发送时间升序（时间为 yyyy-MM-dd HH:mm:ss 文本）
 */
public class MyComparator implements Comparator<ChatMessage> {

	@Override
	public int compare(ChatMessage a, ChatMessage b) {
		String ta = a.getSENDTIME() == null ? "" : a.getSENDTIME();
		String tb = b.getSENDTIME() == null ? "" : b.getSENDTIME();
		return ta.compareTo(tb);
	}
}
