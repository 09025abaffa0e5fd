/*
 * Searches locally stored chat list entries as the user types, shows the matches, and opens the
 * chat with a contact when a match is tapped. Each text change queries EforpApplication.dbManager
 * with the current text, keeps the result in list and posts it to handler, which builds a new
 * adapter on each message. Clearing the text posts message 0, which shows an empty list and the
 * scl_warn view again. Item clicks read from list, so list and the adapter must hold the same
 * rows.
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.ChatListAdapter;
import com.bradatro.eforp.views.custom.ChatSendEditText;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;
import com.lanlatia.chat.ChatListBean;

import java.util.ArrayList;

/**
 * 聊天记录搜索
 */
public class SearchActivity extends BaseActivity {
	private ChatListAdapter chatListAdapter;
	private ChatSendEditText mEditText;
	private ListView listView;
	private TextView cs_tx;
	private ProgressBar cs_progressBar;
	private TextView scl_warn;
	/**
	 * Latest query result. It is null until the first non-empty search and is not cleared when the
	 * text is emptied.
	 */
	private ArrayList<ChatListBean> list = null;
	@Override
	protected void onMainCreate(Bundle bundle) {
		this.setContentView(R.layout.chat_search_list);
		mEditText = (ChatSendEditText) this.findViewById(R.id.cs_inputEdit);
		mEditText.addTextChangedListener(mTextWatcher);
		listView = (ListView) this.findViewById(R.id.cs_listView);
		cs_tx = (TextView) this.findViewById(R.id.cs_tx);
		cs_progressBar = (ProgressBar) this.findViewById(R.id.cs_progressBar);	
		scl_warn=(TextView) this.findViewById(R.id.scl_warn);
		// The warning view starts visible and is hidden only once a search result arrives.
		scl_warn.setVisibility(View.VISIBLE);
		cs_tx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click maps the tapped row's RECEIVEID, RECEIVENAME, RECEIVETYPE and
				// LOCAL_RECEIVE_IMAGE onto an AddBookPo, passed as the "addBook" extra.
				// RECEIVETYPE goes into the deptid field.
				if(list!=null&&list.size()>0){		
				AddBookPo addbook = new AddBookPo();
				addbook.setId(list.get(position).getRECEIVEID());
				addbook.setName(list.get(position).getRECEIVENAME());
				addbook.setDeptid(list.get(position).getRECEIVETYPE());
				addbook.setPhotourl(list.get(position).getLOCAL_RECEIVE_IMAGE());
				Intent in = new Intent(SearchActivity.this,ChatMessageActivity.class);
				in.putExtra("addBook", addbook);
				startActivity(in);
				}
			}
		});	
	}
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The query runs on the calling thread for every change. Its result goes to handler as
			// message 1 with the list as obj, and cs_tx is relabelled 取消.
			if (s.length() > 0) {
				cs_tx.setText("取消");
				cs_progressBar.setVisibility(View.VISIBLE);
				list = EforpApplication.dbManager.getChatListByLike(s.toString());
				handler.obtainMessage(1, list).sendToTarget();
			} else {
				// Message 0 carries "error" as obj, but the handler does not read it.
				handler.obtainMessage(0, "error").sendToTarget();

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Utils.print("beforeTextChanged:" + s + "-" + start + "-" + count
					+ "-" + after);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity. Messages 0 and 1 both end by hiding the progress bar.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				chatListAdapter = new ChatListAdapter(
						SearchActivity.this,
						new ArrayList<ChatListBean>());
				listView.setAdapter(chatListAdapter);
				scl_warn.setVisibility(View.VISIBLE);
				break;
			case 1:
				scl_warn.setVisibility(View.GONE);
				// A new adapter is created for each result rather than updating the old one, and
				// obj is cast unchecked to the list type.
				chatListAdapter = new ChatListAdapter(SearchActivity.this,
						(ArrayList<ChatListBean>) msg.obj);
				listView.setAdapter(chatListAdapter);
				break;
			}
			cs_progressBar.setVisibility(View.GONE);
		}

	};
}
