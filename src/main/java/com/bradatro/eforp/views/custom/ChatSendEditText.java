/*
 * An EditText with no added behaviour, so layouts can name this type for chat, comment and search
 * input.
 */
package com.bradatro.eforp.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天、评论和搜索用的输入框。
 */
public class ChatSendEditText extends EditText {

	public ChatSendEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
