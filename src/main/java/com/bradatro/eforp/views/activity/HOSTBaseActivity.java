/*
 * Serves as a base screen that listens for locally broadcast chat and heartbeat messages from a
 * bound background service. It stores each chat message in the app database, then either refreshes
 * the open chat screen or raises a status-bar notification. Almost all state lives in static
 * fields shared by every instance, so the most recently created screen owns the receiver, the
 * foreground activity reference and the notification manager. A message flows from
 * MessageBackReciver.onReceive into parJson, which decides whether it belongs to the open
 * conversation and builds and stores it through getChatMessageByJson. When a sender or group name
 * is not known locally, getGroupName posts a request whose reply reaches handler, which renames
 * the chat list entry and only then notifies.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.bradatro.eforp.fragment.TsqFragment;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HOSTService;
import com.bradatro.eforp.service.http.HttpServer;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.service.http.IHOSTService;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.ChatMessageAdapter;
import com.bradatro.eforp.views.custom.BadgeView;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;
import com.lanlatia.chat.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HOSTBaseActivity extends FragmentActivity {

	/**
	 * Only index 1 is read here, by setBadgeView; it must be assigned before onResume runs or a
	 * message reaches setBadgeView.
	 */
	public static BadgeView[] badgeView = new BadgeView[4];
	public static IHOSTService iBackService;// 服务
	public static LocalBroadcastManager mLocalBroadcastManager;// 本地广播管理器
	public static MessageBackReciver mReciver;// 广播接收器
	private static Activity mActivity; // 前端页面
	private static HashMap<String, Object> mHash; // 全局变量
	private static Intent mServiceIntent;// 服务
	private static IntentFilter mIntentFilter; // 广播过滤器
	/**
	 * Codes handed to the HTTP call so its reply can be told apart in handler; only their being
	 * distinct matters here.
	 */
	private static final int CODE_NET_SUCCESS = 2997;
	private static final int CODE_NET_FAIL = 3996;
	public static NotificationManager mNotificationManager;
	private static Handler mhandler;
	/**
	 * The binder is wrapped as IHOSTService on connect and cleared on disconnect, so any user of
	 * iBackService must check it for null.
	 */
	public static ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iBackService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iBackService = IHOSTService.Stub.asInterface(service);
		}
	};

	public ArrayList<Fragment> fragmentsList;
	// 底部菜单
	public String[] menu_title = { "任务", "交流", "应用", "我" };
	/**
	 * Sized from menu_title so the view, normal-image and selected-image arrays stay parallel by
	 * tab index.
	 */
	public View[] menu_view = new View[menu_title.length];
	public int[] menu_normal_image = { R.drawable.jilu_n,
			R.drawable.jiaoliu_n, R.drawable.dongtai_n,
			R.drawable.tongxunlu_n };
	public int[] menu_select_image = { R.drawable.jilu_y,
			R.drawable.jiaoliu_y, R.drawable.dongtai_y,
			R.drawable.tongxunlu_y };

	/**
	 * Lets another screen register itself as the foreground activity, which parJson tests against
	 * ChatMessageActivity.
	 */
	public static void get(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Supplies the map parJson reads when the foreground screen is a chat; it must hold "adapter"
	 * as a ChatMessageAdapter and "addBookPo" as an AddBookPo.
	 */
	public static void get(HashMap<String, Object> mhasMap) {
		mHash = mhasMap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
		if (mReciver != null) {
			// 只留最新页面的接收器，已关闭的页面（如退出登录前的主界面）不再重复存消息
			mLocalBroadcastManager.unregisterReceiver(mReciver);
		}
		mReciver = new MessageBackReciver();
		mServiceIntent = new Intent(this, HOSTService.class);

		// 消息过滤器
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.bradatro.eforp.heart_beat_ACTION");
		mIntentFilter.addAction("com.bradatro.eforp.message_ACTION");
		// Both run before the receiver is registered below, so mNotificationManager and mBuilder
		// exist before the first message can reach showIntentActivityNotify.
		initService();
		initNotify();
		// With a saved IM address the receiver is registered and the service bound at once;
		// otherwise the address is requested, and setTCP holds the same two steps for when one is
		// available.
		if (!Utils.isEmpty(PreferenceUtils.getTCP().getImIp())) {
			mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
			bindService(mServiceIntent, conn, BIND_AUTO_CREATE);
		} else {

			HttpServer.getTCP(mActivity, 5);
		}
	}

	/**
	 * Depends on the static fields set in onCreate; called before any instance has been created,
	 * it would dereference null. The binding goes through the current foreground activity.
	 */
	public static void setTCP() {

		mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
		mActivity.bindService(mServiceIntent, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 获取群组名称
	 * 
	 * @param key
	 * @param groupId
	 * @param ob
	 */
	public void getGroupName(String key, String groupId,
			HashMap<String, Object> ob) {
		// Builds two form parameters: p carries the token and a lookup function chosen by the
		// bean's RECEIVETYPE, and b carries a single pair of key to groupId. ob travels with the
		// request, so handler receives the same "bean". Any failure, such as a missing bean, is
		// printed and no request is sent.
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject job = new JSONObject();
			job.put("token", PreferenceUtils.getUser().getToken());
			ChatMessage cm = (ChatMessage) ob.get("bean");
			// A RECEIVETYPE other than 0, 1 or 2 leaves function unset.
			if (cm.getRECEIVETYPE().equals("0")) {
				job.put("function", "getuserinfoforim");// 用户消息
			} else if (cm.getRECEIVETYPE().equals("1")) {
				job.put("function", "getgroupinfoforim");// 群组消息
			} else if (cm.getRECEIVETYPE().equals("2")) {
				job.put("function", "getdeptinfoforim");// 部门消息
			}
			params.put("p", job.toString());
			Utils.print(job.toString());
			JSONObject job1 = new JSONObject();
			job1.put(key, groupId);
			params.put("b", job1.toString());
			Utils.print(job1.toString());
			HttpUtil.uploadSpecial(this, Config.URL_API_SERVER
					+ Config.URL_GET_RELEASE, null, params, handler,
					CODE_NET_SUCCESS, CODE_NET_FAIL, ob);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/****
	 * 解析json
	 * 
	 * @param job
	 */
	@SuppressWarnings("deprecation")
	public void parJson(JSONObject job) {

		try {
			// An empty BusinessJson carries no message body; only the stored chat time is updated
			// from job, and no UI or notification change follows.
			if (Utils.isEmpty(job.getString("BusinessJson").toString())) {
				Utils.print("更新时间");
				String idList[] = job.getString("Guid").toString().split(",");
				EforpApplication.dbManager.updateChatTime(job);
			} else {
				JSONObject bussiness = new JSONObject(job.getString(
						"BusinessJson").toString());
				boolean isCurrent = false;
				String currentReceiveId = "";
				String isgroup = "";
				// Maps ReceiveType to the stored codes dept to 2, group to 1 and user to 0. Group
				// and dept conversations are identified by ToID, one-to-one chats by the sender's
				// FormUserID. Any other type leaves isgroup empty, so no notification branch below
				// matches.
				String ReceiveType = bussiness.getString("ReceiveType");
				if (ReceiveType.equals("dept")) {
					// 部门聊天
					isgroup = "2";
					currentReceiveId = bussiness.getString("ToID").toString();
					
				} else if (ReceiveType.equals("group")) {
					// 群组聊天
					isgroup = "1";

					currentReceiveId = bussiness.getString("ToID").toString();
					
				} else if (ReceiveType.equals("user")) {
					// 个人聊天
					isgroup = "0";
					currentReceiveId = bussiness.getString("FormUserID")
							.toString();
				}
				// Only a chat screen in front is compared against the open conversation held in
				// mHash.
				if (mActivity instanceof ChatMessageActivity) {
					// 是聊天消息的activity
					ChatMessageActivity mActivity = (ChatMessageActivity) HOSTBaseActivity.mActivity;
					ChatMessageAdapter mChatMessageAdapter = (ChatMessageAdapter) mHash
							.get("adapter");
					AddBookPo addBookPo = ((AddBookPo) mHash.get("addBookPo"));
					Utils.print("解析消息");
					// A message is current when the open contact's id equals the derived id and
					// its deptid holds the same type code; for example a group message with ToID
					// 42 matches only an addBookPo with id 42 and deptid 1.
					if (isgroup.equals("0")
							&& currentReceiveId.equals(addBookPo.getId())
							&& addBookPo.getDeptid().equals(isgroup)) {
						// 判断是否是当前聊天的人
						isCurrent = true;
					}
					
					if (!isgroup.equals("0")
							&& currentReceiveId.equals(addBookPo.getId())
							&& addBookPo.getDeptid().equals(isgroup)) {
						// 判断是否是当前聊天组
						isCurrent = true;
					}

					// Passing true stores a current message under ChatMessageActivity.chatListId.
					ChatMessage cm = getChatMessageByJson(job, bussiness,
							addBookPo, isCurrent, currentReceiveId,
							ChatMessageActivity.chatListId, true);
					if (cm != null) {
						// A current message is appended to the visible list; any other message
						// only produces a notification.
						if (isCurrent) {
							ChatMessageActivity.chatMessageEntity.add(cm);
							mChatMessageAdapter.notifyDataSetChanged();// 刷新ui
						} else {
							// 不是当前聊天用户
							if("0".equals(isgroup)){
								AddBookPo addBook = EforpApplication.dbManager
										.getAddBookPoById(currentReceiveId,
												PreferenceUtils.getUser()
														.getUserID());
								if (addBook != null && "False".equals(addBook.getIsmyavoid())) {
									showIntentActivityNotify(cm.getSENDCONTENT(),
											cm.getAddbook(), false);
								} else {
									showIntentActivityNotify(cm.getSENDCONTENT(),
											cm.getAddbook(), true);
								}
							}else if("2".equals(isgroup)){
								Map<String, String> map = EforpApplication.dbManager
										.getDeptById(currentReceiveId,
												PreferenceUtils.getUser()
														.getUserID());
								if (map != null && "False".equals(map.get("ismyavoid"))) {
									showIntentActivityNotify(cm.getSENDCONTENT(),
											cm.getAddbook(), false);
								} else {
									showIntentActivityNotify(cm.getSENDCONTENT(),
											cm.getAddbook(), true);
								}
							}else if("1".equals(isgroup)){
								Map<String, String> map = EforpApplication.dbManager
										.getGroupById(currentReceiveId,
												PreferenceUtils.getUser()
														.getUserID());
								System.out.println("wqp:-1--map--->"+(map != null ? map.get("ismyavoid") : null));
								if (map != null && "False".equals(map.get("ismyavoid"))) {
									showIntentActivityNotify(cm.getSENDCONTENT(),
											cm.getAddbook(), false);
								} else {
									showIntentActivityNotify(cm.getSENDCONTENT(),
											cm.getAddbook(), true);
								}
							}
						}
					}
				} else {
					// 不是聊天消息的提醒
					ChatMessage cm = getChatMessageByJson(job, bussiness,
							new AddBookPo(), isCurrent, currentReceiveId,
							0, false);
					if (cm != null) {
						if("0".equals(isgroup)){
							AddBookPo addBook = EforpApplication.dbManager
									.getAddBookPoById(currentReceiveId,
											PreferenceUtils.getUser()
													.getUserID());
							if (addBook != null && "False".equals(addBook.getIsmyavoid())) {
								showIntentActivityNotify(cm.getSENDCONTENT(),
										cm.getAddbook(), false);
							} else {
								showIntentActivityNotify(cm.getSENDCONTENT(),
										cm.getAddbook(), true);
							}
						}else if("2".equals(isgroup)){
							Map<String, String> map = EforpApplication.dbManager
									.getDeptById(currentReceiveId,
											PreferenceUtils.getUser()
													.getUserID());
							if (map != null && "False".equals(map.get("ismyavoid"))) {
								showIntentActivityNotify(cm.getSENDCONTENT(),
										cm.getAddbook(), false);
							} else {
								showIntentActivityNotify(cm.getSENDCONTENT(),
										cm.getAddbook(), true);
							}
						}else if("1".equals(isgroup)){
							Map<String, String> map = EforpApplication.dbManager
									.getGroupById(currentReceiveId,
											PreferenceUtils.getUser()
													.getUserID());
							System.out.println("wqp:-1--map--->"+(map != null ? map.get("ismyavoid") : null));
							if (map != null && "False".equals(map.get("ismyavoid"))) {
								showIntentActivityNotify(cm.getSENDCONTENT(),
										cm.getAddbook(), false);
							} else {
								showIntentActivityNotify(cm.getSENDCONTENT(),
										cm.getAddbook(), true);
							}
						}
						// Refreshes the conversation list when that fragment's adapter exists,
						// then recomputes the unread badge.
						if (TsqFragment.adapter != null) {
							// 更新数据
							TsqFragment.adapter.updateList();
						}
						setBadgeView();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将聊天信息的json转化成ChatMessage
	 * 
	 * @param job
	 *            聊天json
	 * @param bussiness
	 *            解析Businessjson
	 * @param addBookPo
	 *            聊天人
	 * @param isCurrent
	 *            是否在当前聊天
	 * @param currentReceiveId
	 *            聊天人ID
	 * @return
	 */
	private ChatMessage getChatMessageByJson(JSONObject job,
			JSONObject bussiness, AddBookPo addBookPo, boolean isCurrent,
			String currentReceiveId, int chatListId, boolean otherActivity) {
		// Returns the stored message only when it can be shown right away. It returns null when
		// storage fails, when any step throws, or when a name lookup was started, in which case
		// handler notifies later.
		ChatMessage cm = null;
		boolean needGroupName = false;
		try {
			cm = new ChatMessage();

			String ReceiveType = bussiness.getString("ReceiveType");
			String key = "";
			// For the open conversation the known contact is attached, and RECEIVETYPE and key
			// stay unset because only the lookup paths below need them.
			if (isCurrent) {
				cm.setAddbook(addBookPo);// 装载联系人
			} else if (ReceiveType.equals("dept")) {
				// 部门聊天
				key = "deptid";
				cm.setRECEIVETYPE("2");
			} else if (ReceiveType.equals("group")) {
				// 群组聊天
				key = "groupid";
				cm.setRECEIVETYPE("1");
			} else if (ReceiveType.equals("user")) {
				// 个人聊天
				key = "userid";
				cm.setRECEIVETYPE("0");
			}
			cm.setCONTENTTYPE(bussiness.getString("Type").toString());
			cm.setSENDCONTENT(bussiness.getString("Contect").toString());
			cm.setMESSAGETYPE(bussiness.getString("FormUserID").toString()
					.equals(PreferenceUtils.getUser().getUserID()) ? "1" : "0");
			cm.setSENDTIME(job.getString("Time"));
			cm.setSENDID(bussiness.getString("FormUserID").toString());
			// Messages for the open conversation are saved as read, all others as unread.
			cm.setISREADER(isCurrent ? "1" : "0");
			cm.setISEND("1");
			cm.setSendStatus(0);
			cm.setISAITE("0");
			HashMap<String, Object> hashMapGetGroupName = null;
			if (!isCurrent) {
				if (cm.getRECEIVETYPE().equals("0")) {
					// 是个人信息（判断是否是联系人）
					AddBookPo addBookPoSearch = EforpApplication.dbManager
							.getAddBookByUserId(currentReceiveId, false);
					// Unknown sender: a placeholder contact with an empty name is attached and the
					// bean is queued for a server lookup.
					if (addBookPoSearch == null) {
						AddBookPo addPo = new AddBookPo();
						addPo.setId(currentReceiveId);
						addPo.setName("");
						addPo.setDeptid(cm.getRECEIVETYPE());
						cm.setAddbook(addPo);
						hashMapGetGroupName = new HashMap<String, Object>();
						hashMapGetGroupName.put("bean", cm);
						needGroupName = true;
					} else {
						// 是联系人
						cm.setAddbook(addBookPoSearch);
					}
				} else {
					// For a group or dept the name comes from the local database; a null or blank
					// name leads to the same placeholder and lookup as an unknown sender.
					String name = EforpApplication.dbManager.getGroupNameByID(
							currentReceiveId, cm.getRECEIVETYPE());
					if (name != null && name.trim().length() != 0
							&& name != "") {
						// 获取群组名称成功
						AddBookPo addPo = new AddBookPo();
						addPo.setId(currentReceiveId);
						addPo.setDeptid(cm.getRECEIVETYPE());
						addPo.setName(name);
						cm.setAddbook(addPo);
					} else {
						// 获取群组名称失败
						AddBookPo addPo = new AddBookPo();
						addPo.setId(currentReceiveId);
						addPo.setName("");
						addPo.setDeptid(cm.getRECEIVETYPE());
						cm.setAddbook(addPo);
						hashMapGetGroupName = new HashMap<String, Object>();
						hashMapGetGroupName.put("bean", cm);
						needGroupName = true;
					}
				}
			}
			// isCurrent false 不在则添加到列表中
			int[] reuslt = null;

			// The returned pair holds the chat list id at index 0 and the message id at index 1,
			// and both must be positive for success. Non-current messages are inserted with 0 in
			// place of a list id.
			reuslt = EforpApplication.dbManager.insertChatMessage(cm,
					isCurrent ? chatListId : 0);

			// Only a successfully stored message triggers the lookup; key is the JSON field
			// matching the type, for example groupid for a group.
			if (needGroupName && hashMapGetGroupName != null && reuslt[0] > 0
					&& reuslt[1] > 0) {
				getGroupName(key, currentReceiveId, hashMapGetGroupName);
			}
			if (reuslt[0] > 0 && reuslt[1] > 0) {
				cm.setID(reuslt[1]);
				cm.setCHATLISTID(reuslt[0]);
				EforpApplication.dbManager.updateChatListById(cm, reuslt[0]
						+ "", true);
				// A pending lookup nulls the result, so parJson shows nothing now and handler
				// notifies once the name arrives.
				if (hashMapGetGroupName != null) {
					cm = null;
				}
			} else {
				cm = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cm;
	}

	/**
	 * 未读数未读信息数
	 */
	public static void setBadgeView() {
		// The chat tab badge is shown whenever the unread count is nonzero and hidden at zero.
		int num = EforpApplication.dbManager.getChatListNoReaderNum();
		System.out.println("no read:--->"+num);
		if (num != 0) {
			badgeView[1].show();
		} else {
			badgeView[1].hide();
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply first hides the shared progress dialog, whatever its code.
			BaseActivity.hideProgressDialog();
			switch (msg.what) {
			case CODE_NET_SUCCESS: {

				try {
					Utils.print("获取群组名称成功");
					// msg.obj is expected to be the map sent with getGroupName, holding the
					// original bean and a "response" entry with the server reply.
					HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
					ChatMessage bean = (ChatMessage) hashMap.get("bean");
					JSONObject BusinessJson = new JSONObject(hashMap.get(
							"response").toString());
					Utils.print("获取群组返回值"+BusinessJson);
					// Gets a flag for one-to-one chats plus the type code; only a result of 1 goes
					// on to the notification.
					int result = EforpApplication.dbManager.updateChatListName(
							BusinessJson,
							(bean.getRECEIVETYPE().equals("0") ? true : false),
							bean.getAddbook().getDeptid());
					Utils.print("修改名称返回结果=>"+result);
					if (result == 1) {
						JSONObject businessJson = new JSONObject(
								BusinessJson.getString("businessdata"));
						Utils.print("修改名称返回结果经如同送=>"+result);
						// 获取群名成功,
						String content = "图片";
						if (bean.getCONTENTTYPE().equals("0")) {
							content = bean.getSENDCONTENT();
						} else if (bean.getCONTENTTYPE().equals("2")) {
							content = "语音";
						}
						// Only a user reply is read for photourl; groups and depts take just the
						// name.
						if (bean.getRECEIVETYPE().equals("0")) {
							bean.getAddbook().setPhotourl(
									businessJson.getString("photourl"));
						}
						bean.getAddbook().setName(businessJson.getString("name"));
						String type = bean.getRECEIVETYPE();
						// Only one-to-one chats check ismyavoid here; group and dept replies
						// always get the vibrating form.
						if ("0".equals(type)) {
							AddBookPo addBook = EforpApplication.dbManager
									.getAddBookPoById(bean.getAddbook().getId(),
											PreferenceUtils.getUser()
													.getUserID());
							// The same rule as in parJson, written inverted: true unless the
							// contact exists with ismyavoid "False".
							if (addBook == null || !"False".equals(addBook.getIsmyavoid())) {
								showIntentActivityNotify(content,
										bean.getAddbook(), true);
							}else{
								showIntentActivityNotify(content,
										bean.getAddbook(), false);
							}
						} else {
							showIntentActivityNotify(content,
									bean.getAddbook(), false);
						}
						if (TsqFragment.adapter != null) {
							// 更新数据
							TsqFragment.adapter.updateList();
						}
						setBadgeView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case CODE_NET_FAIL: {
				Utils.print("获取群组名称失败");
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed each time the screen returns to the front, so unread counts changed elsewhere
		// show up.
		setBadgeView();
	}

	/**
	 * 接受广播
	 * 
	 */
	class MessageBackReciver extends BroadcastReceiver {
		public MessageBackReciver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Heartbeats are only logged.
			if (intent.getAction().equals("com.bradatro.eforp.heart_beat_ACTION")) {
				// 用于接受TCP反馈的心跳
				Utils.print("页面接收数据====Get a heart heat");
			} else {
				String message = intent.getStringExtra("message");
				// Assumes a message extra on every non-heartbeat action; a blank one is ignored,
				// and malformed JSON is printed and dropped.
				if (message.trim().length() > 0) {
					try {
						JSONObject ob = new JSONObject(message);
						parJson(ob);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Utils.print("页面接收数据====" + mActivity + "=====" + message);
			}
		}
	}

	private void initService() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * 清除某一条通知栏
	 * 
	 * @param notifyId
	 */
	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * 清除所有通知栏
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	/**
	 * 获取默认的Pending Intent
	 * 
	 * @return
	 */
	public PendingIntent getDefalutIntent(int flags) {
		// Request code 1 with an empty Intent; initNotify uses it as the builder's first content
		// intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * Every chat notification is posted with this id, so a new one replaces the previous one
	 * instead of stacking.
	 */
	int notifyId = 100;
	NotificationCompat.Builder mBuilder;

	// PendingIntent 的请求码，每条通知递增
	private int NONID = 0;

	/**
	 * 链接到聊天页面的通知
	 * 
	 * @param content
	 * @param addBookPo
	 *            发送消息的联系人
	 * @param isdisturb
	 */
	public void showIntentActivityNotify(String content, AddBookPo addBookPo,
			boolean isdisturb) {
		// mBuilder is shared and changed on each call, so settings from initNotify such as the
		// small icon carry over.
		String warnStr = "您收到来自" + addBookPo.getName() + "的一条消息";
		mBuilder.setAutoCancel(true).setContentTitle("你有一条新的消息")
				.setContentText(warnStr).setTicker(warnStr);
		// isdisturb true uses lights only; false uses vibration.
		if (isdisturb) {
			mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		} else {
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		Intent resultIntent = new Intent(this, ChatMessageActivity.class);
		resultIntent.putExtra("addBook", addBookPo);
		// SINGLE_TOP reuses a chat screen already on top instead of stacking another.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A fresh request code per notification keeps each PendingIntent distinct, since intents
		// differing only in extras would otherwise return the earlier one with the previous
		// contact.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this,
				++NONID,
				resultIntent,
				0);
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	/**
	 * 初始化通知栏构建器
	 */
	private void initNotify() {
		// Creates the shared builder; showIntentActivityNotify overwrites the title, text, ticker,
		// defaults and content intent on every call.
		mBuilder = new NotificationCompat.Builder(this);

		// 必选项
		mBuilder.setContentTitle("").setContentText("")
				.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
				.setTicker("").setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)// 设置该通知优先级
				.setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
				// Defaults 使用系统默认震动
				.setSmallIcon(R.drawable.notification);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is shared, so destroying any instance clears every notification this app has
		// posted.
		mNotificationManager.cancelAll();
	}
}
