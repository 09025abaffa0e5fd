/*
 * Shows one conversation loaded from the local database for the contact or group passed as the
 * addBook extra, and sends text, photos and voice clips by saving each as a ChatMessage and
 * appending it to the list the adapter shows. The public statics myActivity, chatListId and
 * chatMessageEntity hold the open conversation for other classes. initChat() must have run before
 * the click and text handlers fire, since they read addBookPo. onNewIntent reruns it for the new
 * contact, and onResume registers again and marks the conversation read.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.models.ChatBg;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.ChatMessageAdapter;
import com.lanlatia.addressbook.AddBookPo;
import com.lanlatia.chat.ChatMessage;
import com.xd.training.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 聊天页面：单聊（deptid 0）、群组（1）、部门（2）
 */
public class ChatMessageActivity extends BaseActivity implements View.OnClickListener {

	public static final int CODE_AITE = 10;// @成员
	public static final int CODE_CHECK = 999;// 选择图片
	public static final int CODE_UPNAME = 2997;// 修改群名称
	public static final int CODE_CAMERA = 1998;// 拍照

	public static Activity myActivity;
	public static int chatListId = 0;// 当前会话ID
	/**
	 * initChat replaces this list rather than clearing it; the scroll handler passes it to
	 * getChatMessageData for older rows, and sendMessage appends to it.
	 */
	public static ArrayList<ChatMessage> chatMessageEntity = new ArrayList<ChatMessage>();

	private AddBookPo addBookPo;
	private ChatMessageAdapter adapter;
	private ListView cm_listView;
	private TextView cm_head_title_tx;
	private EditText cm_inputEdit;
	private Button cm_record;
	private View cm_more_layout;
	private MediaRecorder mRecorder;
	private String recordPath;
	private String photoPath;
	/**
	 * Cleared only when a text is sent, so images or clips sent after picking a member also carry
	 * ISAITE 1.
	 */
	private boolean isAite = false;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_message);
		myActivity = this;
		cm_head_title_tx = (TextView) findViewById(R.id.cm_head_title_tx);
		cm_listView = (ListView) findViewById(R.id.cm_listView);
		cm_inputEdit = (EditText) findViewById(R.id.cm_inputEdit);
		cm_record = (Button) findViewById(R.id.cm_record);
		cm_more_layout = findViewById(R.id.cm_more_layout);
		findViewById(R.id.cm_back).setOnClickListener(this);
		findViewById(R.id.cm_call).setOnClickListener(this);
		findViewById(R.id.cm_voice).setOnClickListener(this);
		findViewById(R.id.cm_more).setOnClickListener(this);
		findViewById(R.id.cm_send).setOnClickListener(this);
		cm_record.setOnClickListener(this);
		cm_head_title_tx.setOnClickListener(this);
		// 聊天背景
		ChatBg bg = EforpApplication.dbManager.selectChatBgByUserID(PreferenceUtils.getUser().getUserID());
		if (bg != null && bg.getIMG_CHAT_BG() != null) {
			((ImageView) findViewById(R.id.img_chat_bg)).setImageBitmap(BitmapFactory.decodeFile(bg.getIMG_CHAT_BG()));
		}
		// 群组、部门聊天输入@选择成员
		cm_inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count == 1 means one character was just typed; only a typed @ opens the member
				// picker, and never in a one-to-one chat (deptid 0).
				if (count == 1 && s.charAt(start) == '@' && !"0".equals(addBookPo.getDeptid())) {
					Intent in = new Intent(ChatMessageActivity.this, ChatDetail.class);
					in.putExtra("addBook", addBookPo);
					in.putExtra("TAG", CODE_AITE);
					startActivityForResult(in, CODE_AITE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 滑到顶部加载更早的消息
		cm_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The oldest loaded message's chat list id and send time anchor the query, so an
				// empty list loads nothing.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
						&& chatMessageEntity.size() > 0) {
					int count = chatMessageEntity.size();
					EforpApplication.dbManager.getChatMessageData(chatMessageEntity, chatMessageEntity.get(0).getCHATLISTID() + "",
							addBookPo, chatMessageEntity.get(0).getSENDTIME());
					adapter.notifyDataSetChanged();
					// Keeps the old first row in view: with 20 rows and 15 older ones added,
					// selection is 35 - 20 = 15.
					cm_listView.setSelection(chatMessageEntity.size() - count);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		initChat();
	}

	/**
	 * 载入联系人和聊天记录
	 */
	private void initChat() {
		addBookPo = (AddBookPo) getIntent().getSerializableExtra("addBook");
		cm_head_title_tx.setText(addBookPo.getName());
		chatMessageEntity = EforpApplication.dbManager.getChatMessageDataByUserId(addBookPo);
		// A conversation with no stored messages keeps chatListId 0; sendMessage then passes 0 to
		// insertChatMessage and takes the id it returns.
		chatListId = chatMessageEntity.size() > 0 ? chatMessageEntity.get(0).getCHATLISTID() : 0;
		adapter = new ChatMessageAdapter(this, chatMessageEntity);
		cm_listView.setAdapter(adapter);
		cm_listView.setSelection(chatMessageEntity.size() - 1);
		register();
	}

	/**
	 * 注册为当前聊天页面，消息直接进入本列表
	 */
	private void register() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("adapter", adapter);
		map.put("addBookPo", addBookPo);
		HOSTBaseActivity.get(map);
		HOSTBaseActivity.get(this);
		// Marks messages read only for a conversation that already has a chat list id.
		if (chatListId > 0) {
			EforpApplication.dbManager.updateReaderState(chatListId + "");
		}
		if (HOSTBaseActivity.badgeView[1] != null) {
			HOSTBaseActivity.setBadgeView();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initChat();
	}

	@Override
	protected void onResume() {
		super.onResume();
		register();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer ChatMessageActivity may have taken myActivity since; only the current one clears
		// it and its HOSTBaseActivity registration.
		if (myActivity == this) {
			myActivity = null;
			HOSTBaseActivity.get((Activity) null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_back:
			finish();
			break;
		case R.id.cm_call:
			// 单聊看名片，群组和部门看成员
			Intent in = new Intent(this, "0".equals(addBookPo.getDeptid()) ? FriendsCardActivity.class : ChatDetail.class);
			in.putExtra("addBook", addBookPo);
			startActivity(in);
			break;
		case R.id.cm_head_title_tx:
			// 群主修改群名称
			if ("1".equals(addBookPo.getDeptid())
					&& PreferenceUtils.getUser().getUserID().equals(addBookPo.getCreateuserid())) {
				Intent up = new Intent(this, TxlUpGroupName.class);
				up.putExtra("name", addBookPo.getName());
				up.putExtra("ID", addBookPo.getId());
				up.putExtra("TAG", 2);
				startActivityForResult(up, CODE_UPNAME);
			}
			break;
		case R.id.cm_voice:
			// Swaps the record button and the text box, so exactly one of them is visible after
			// each tap.
			boolean toVoice = cm_record.getVisibility() != View.VISIBLE;
			cm_record.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			cm_inputEdit.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			break;
		case R.id.cm_record:
			// 点击开始录音，再点击发送
			if (mRecorder == null) {
				startRecord();
			} else {
				stopRecord();
			}
			break;
		case R.id.cm_more:
			cm_more_layout.setVisibility(cm_more_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.cm_send:
			String text = cm_inputEdit.getText().toString();
			// Whitespace-only text is not sent; other text is sent untrimmed.
			if (text.trim().length() > 0) {
				sendMessage("0", text);
				cm_inputEdit.setText("");
				isAite = false;
			}
			break;
		}
	}

	/** 从相册选择图片 */
	public void checkImage(View v) {
		cm_more_layout.setVisibility(View.GONE);
		startActivityForResult(new Intent(this, CheckImageActivity.class), CODE_CHECK);
	}

	/** 拍照 */
	public void takePhoto(View v) {
		cm_more_layout.setVisibility(View.GONE);
		File dir = new File(Config.PATH_SYSTEM_CACHE);
		dir.mkdirs();
		// Named by the current time in ms and kept in photoPath so onActivityResult can check that
		// the camera wrote it.
		photoPath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, CODE_CAMERA);
	}

	private void startRecord() {
		try {
			new File(Config.PATH_SYSTEM_CACHE).mkdirs();
			recordPath = Config.PATH_SYSTEM_CACHE + File.separator + System.currentTimeMillis() + ".amr";
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(recordPath);
			mRecorder.prepare();
			mRecorder.start();
			cm_record.setText("点击 发送");
		} catch (Exception e) {
			// The half-set recorder is released and mRecorder reset, so the next tap starts a new
			// attempt instead of calling stopRecord.
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
			}
			mRecorder = null;
			showToastMessage(this, "录音失败");
		}
	}

	private void stopRecord() {
		boolean send = true;
		cm_record.setText("点击 录音");
		try {
			// stop() throws when nothing usable was recorded, for example on a tap right after
			// start; the clip is then dropped, but the recorder is still released.
			mRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
			send = false;
		}
		mRecorder.release();
		mRecorder = null;
		// An empty output file is not sent either.
		if (send && new File(recordPath).length() > 0) {
			sendMessage("2", recordPath);
		}
	}

	/**
	 * 存入本地并交给适配器发送（文字走TCP，图片语音先上传）
	 * 
	 * @param type
	 *            0 文字 1 图片 2 语音
	 */
	private void sendMessage(String type, String content) {
		ChatMessage cm = new ChatMessage();
		cm.setSENDID(PreferenceUtils.getUser().getUserID());
		cm.setMESSAGETYPE("1");
		cm.setCONTENTTYPE(type);
		cm.setSENDCONTENT(content);
		cm.setSENDTIME(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		cm.setISREADER("1");
		cm.setISEND("0");
		cm.setISAITE(isAite ? "1" : "0");
		cm.setRECEIVETYPE(addBookPo.getDeptid());
		cm.setAddbook(addBookPo);
		// insertChatMessage returns {chat list id, message id}; if either is 0 or less, the
		// message is not shown. The first message of a new conversation gets its chat list id
		// here, and later sends reuse it.
		int[] key = EforpApplication.dbManager.insertChatMessage(cm, chatListId);
		if (key[0] > 0 && key[1] > 0) {
			chatListId = key[0];
			cm.setCHATLISTID(key[0]);
			cm.setID(key[1]);
			EforpApplication.dbManager.updateChatListById(cm, key[0] + "", false);
			cm.setSendStatus(1);
			chatMessageEntity.add(cm);
			adapter.notifyDataSetChanged();
			cm_listView.setSelection(chatMessageEntity.size() - 1);
		} else {
			showToastMessage(this, "发送失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The @, gallery and rename branches compare the result code with the request constants,
		// while the camera branch checks its request code and RESULT_OK.
		if (resultCode == CODE_AITE && data != null && data.getStringExtra("aiTeName") != null) {
			cm_inputEdit.append(data.getStringExtra("aiTeName") + " ");
			isAite = true;
		} else if (resultCode == CODE_CHECK && data != null) {
			ArrayList<String> list = data.getStringArrayListExtra("list");
			// Each chosen path is sent as its own image message, in list order.
			for (int i = 0; list != null && i < list.size(); i++) {
				sendMessage("1", list.get(i));
			}
		} else if (resultCode == CODE_UPNAME && data != null) {
			addBookPo.setName(data.getStringExtra("name"));
			cm_head_title_tx.setText(addBookPo.getName());
		} else if (requestCode == CODE_CAMERA && resultCode == RESULT_OK && photoPath != null
				&& new File(photoPath).exists()) {
			sendMessage("1", photoPath);
			// Cleared so that a later result cannot send the same photo again.
			photoPath = null;
		}
		Utils.print("聊天返回" + requestCode + "/" + resultCode);
	}
}
