/*
 * Gives the colleague picker used when sharing a task a contact-list adapter, passing the activity
 * and list on to TongXunLuActivityAdapter with a false flag and a null final argument.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;

import com.bradatro.eforp.views.adapter.TongXunLuActivityAdapter;
import com.lanlatia.addressbook.AddBookPo;

import java.util.ArrayList;

/**
 * 分享任务时选同事的列表：通讯录多选列表，开始时都不选
 */
public class JiaoLiuShareActivityAdapter extends TongXunLuActivityAdapter {

	public JiaoLiuShareActivityAdapter(Activity myActivity, ArrayList<AddBookPo> list) {
		super(myActivity, list, false, null);
	}
}
