/*
 * Shows the user's departments or groups: it fetches them from the server, caches them in the
 * local database and lists them, and tapping a row opens an action dialog. onMainCreate looks up
 * the views and reads the "type" extra ("bumen" or "qunzu"). onResume then calls getMsg, whose
 * response callback replaces the cached rows and installs a fresh MyDepartmentAdapter. Each row's
 * dialog gets its labels from initShuju through the shared items array, and the chosen index leads
 * to starting a chat, viewing members, renaming, leaving (tuichu) or toggling do-not-disturb
 * (setUsermark). tuichu reloads the group list on success, while setUsermark updates the row's
 * JSON object and its database record in place.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDepartmentActivity extends BaseActivity {
	private ImageView title_Image_life, title_Image_right;
	private Button title_Button_right;
	private TextView title_Text_content;
	private ListView myDep_ListView;
	private Activity myActivity;
	/**
	 * Holds "bumen" for departments or "qunzu" for groups, read from the launching intent in
	 * logic() and handed to every adapter; any other value leaves the title unset and matches no
	 * dialog branch.
	 */
	private String type;
	/**
	 * Stays empty in group mode, so onResume requests groups; in department mode logic() stores
	 * the compid extra here and getMsg sends it as the b parameter.
	 */
	String isOther ="";
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mydepartment);
		myActivity = this;
		// init must run first, because logic changes the visibility of the views that init looks
		// up.
		init();
		logic();
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		myDep_ListView = (ListView) findViewById(R.id.MyDep_ListView);
		title_Image_right.setImageResource(R.drawable.zhushou_add);
		title_Image_life.setOnClickListener(onClickListener);
		title_Image_right.setOnClickListener(onClickListener);

	}

	/**
	 * 逻辑处理
	 */
	private void logic() {
		title_Image_life.setVisibility(View.VISIBLE);
		title_Button_right.setVisibility(View.GONE);
		title_Text_content.setVisibility(View.VISIBLE);
		type = getIntent().getStringExtra("type");
		// Department mode hides the add icon, so only group mode can open TongXunLuActivity with
		// type "addQun".
		if (type.equals("bumen")) {
			title_Text_content.setText("我的部门");
			isOther = getIntent().getStringExtra("compid");
			title_Image_right.setVisibility(View.GONE);
		}
		if (type.equals("qunzu")) {
			title_Text_content.setText("我的群组");
			isOther = "";
		}
	}

	/**
	 * 事件监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The left title icon acts as back and closes this screen.
			case R.id.Title_Image_life:
				myActivity.finish();
				break;
			case R.id.Title_Image_right:
				Intent intent = new Intent();
				intent.setClass(myActivity, TongXunLuActivity.class);
				intent.putExtra("type", "addQun");
				myActivity.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 获取部门或群组列表
	 * 
	 * @param compid
	 */
	public void getMsg(int kind,String compid) {
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity,
					myActivity.getString(R.string.networ_anomalies));
		} else {
			try {
				String httpGetURL = null;
				// Every request uses the same shape: the token and a function name go in p, the
				// arguments in b, and each is JSON that is URL-encoded separately.
				String baseUrl = Config.URL_API_SERVER + Config.URL_GET_RELEASE
						+ "?p=";
				// 参数——p
				JSONObject pJson = new JSONObject();
				// 参数——b
				JSONObject bJson = new JSONObject();
				pJson.putOpt("token", PreferenceUtils.getUser().getToken());
				//部门
				if (kind ==1) {
					pJson.putOpt("function", "getdeptsforim");
					bJson.putOpt("compid", compid);
					String pParam = pJson.toString();
					String bParam = bJson.toString();
					Utils.print("getMsg===" + baseUrl + "&b=" + bParam);
					httpGetURL = baseUrl + URLEncoder.encode(pParam, "UTF-8")
							+ "&b=" + URLEncoder.encode(bParam, "UTF-8");
				}
				//群组
				if (kind ==2) {
					pJson.putOpt("function", "getgroupsforim");
					String pParam = pJson.toString();
					Utils.print("getMsg===" + baseUrl);
					httpGetURL = baseUrl + URLEncoder.encode(pParam, "UTF-8");
				}
				Utils.print("获取群组：=》" + pJson.optString("function"));
				HttpUtil.get(myActivity, httpGetURL,
						new HttpUtil.ResponseListener() {
							@Override
							public void responseListener(String result) {
								Utils.print("result==" + result);
								// The progress dialog is hidden before the result is inspected, so
								// every response path, including the empty and error ones, clears
								// it.
								hideProgressDialog();
								if (result.isEmpty()) {
									BaseActivity.showToastMessage(myActivity,
											myActivity.getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// A ret of 1 means success; any other value shows the
										// server's msg text as a toast.
										int errorCode = jsonObject.optInt("ret");
										if (errorCode == 1) {
											JSONArray jsonArray = null;
											if (kind == 1) {
												// For departments, businessdata is read as a string
												// and parsed again, and its "depts" field holds the
												// array.
												JSONObject jsonObject2 = new JSONObject(
														jsonObject.optString("businessdata"));
												jsonArray = new JSONArray(
														jsonObject2
																.optString("depts"));
												// 删了吧
												EforpApplication.dbManager
														.deleteDept();// 删除所有数据
												// 添加数据
												if (jsonArray != null
														&& jsonArray.length() > 0) {
													EforpApplication.dbManager
															.insertDept(jsonArray);
												}
											}
											if (kind == 2) {
												// For groups, businessdata is itself the array, with
												// no wrapper object.
												jsonArray = new JSONArray(
														jsonObject.optString("businessdata"));
												// 删了吧
												EforpApplication.dbManager
														.deleteGroup();// 删除所有数据
												// 添加数据
												if (jsonArray != null
														&& jsonArray.length() > 0) {
													EforpApplication.dbManager
															.insertGroup(jsonArray);
												}
											}
											
											
											// A new adapter is built on each load, which is what
											// redraws the list after tuichu calls getMsg again.
											MyDepartmentAdapter mAdapter = new MyDepartmentAdapter(
													myActivity, jsonArray,
													type);
											myDep_ListView.setAdapter(mAdapter);
										} else {
											BaseActivity
													.showToastMessage(
															myActivity,
															jsonObject
																	.optString("msg"));
										}
									} catch (JSONException e) {
										
									}
								}
							}
						}, true);
			} catch (Exception e) {
				// Failures while building the request, such as JSON or encoding errors, end here
				// with a generic connection toast.
				Utils.print("错误＝＝" + e);
				BaseActivity.showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}

	/**
	 * 退出群组
	 * 
	 * @param groupid
	 */
	private void tuichu(final String groupid) {
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity,
					myActivity.getString(R.string.networ_anomalies));
		} else {
			try {
				String baseUrl = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
				// 参数——p
				JSONObject pJson = new JSONObject();
				// 参数——b
				JSONObject bJson = new JSONObject();
				pJson.putOpt("token", PreferenceUtils.getUser().getToken());
				pJson.putOpt("function", "exitgroupforim");
				bJson.putOpt("groupid", groupid);
				String pParam = pJson.toString();
				String bParam = bJson.toString();
				Utils.print("send===" + baseUrl + "&b="
						+ URLEncoder.encode(bParam, "UTF-8"));
				String httpGetURL = baseUrl + URLEncoder.encode(pParam, "UTF-8")
						+ "&b=" + URLEncoder.encode(bParam, "UTF-8");
				HttpUtil.get(myActivity, httpGetURL,
						new HttpUtil.ResponseListener() {
							@Override
							public void responseListener(String result) {
								Utils.print("result==" + result);
								hideProgressDialog();
								if (result.isEmpty()) {
									BaseActivity.showToastMessage(myActivity,
											myActivity.getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										int errorCode = jsonObject.optInt("ret");
										if (errorCode == 1) {
											// On success the group's local chat list is removed
											// using marker "1", the same value the dialog sets as
											// deptid when opening a group chat. getMsg(2,"") then
											// reloads the groups so the row disappears.
											EforpApplication.dbManager.deleteChatListByGroupId(groupid, "1");
											getMsg(2,"");
												
										} else {
											BaseActivity
													.showToastMessage(
															myActivity,
															jsonObject
																	.optString("msg"));
										}
									} catch (JSONException e) {

									}
								}
							}
						}, true);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				BaseActivity.showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}
	
	/**
	 * 是否免打扰
	 * @param objtype
	 * 		2部门  3群组
	 * @param op
	 * 		add del
	 * @param obj
	 */
	private void setUsermark(final String objtype,final String op,final JSONObject obj) {
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity,myActivity.getString(R.string.networ_anomalies));
		} else {
			try {
				String baseUrl = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
				// 参数——p
				JSONObject pJson = new JSONObject();
				// 参数——b
				JSONObject bJson = new JSONObject();
				pJson.putOpt("token", PreferenceUtils.getUser().getToken());
				pJson.putOpt("function", "usermarkset");
				bJson.putOpt("objtype", objtype);
				bJson.putOpt("op", op);
				// getString throws when obj has no "id"; the outer catch then shows the connection
				// toast and no request is sent.
				bJson.putOpt("objid", obj.getString("id"));
				String pParam = pJson.toString();
				String bParam = bJson.toString();
				Utils.print("URL===" + baseUrl + "&b=" + bParam);
				String httpGetURL = baseUrl + URLEncoder.encode(pParam, "UTF-8")
						+ "&b=" + URLEncoder.encode(bParam, "UTF-8");
				HttpUtil.get(myActivity, httpGetURL,
						new HttpUtil.ResponseListener() {
							@Override
							public void responseListener(String result) {
								Utils.print("setUsermark==result==" + result);
								hideProgressDialog();
								if (result.isEmpty()) {
									BaseActivity.showToastMessage(myActivity,
											myActivity.getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										int errorCode = jsonObject.optInt("ret");
										if (errorCode == 1) {
											// Success needs both ret == 1 and businessdata.success
											// == 1; otherwise the top-level msg is shown.
											JSONObject bData = jsonObject.getJSONObject("businessdata");
											int success = bData.optInt("success");
											if (success == 1) {
												// ismyavoid is flipped on the JSONObject passed in,
												// which in the adapter is the row's parsed copy held
												// by its click listener. The next dialog from that
												// listener therefore shows the opposite label, while
												// the adapter's array keeps the old value until the
												// next getMsg. The database row is updated for the
												// current user's ID.
												if("2".equals(objtype)){
													if("del".equals(op)){
														obj.put("ismyavoid", "False");
													}else if("add".equals(op)){
														obj.put("ismyavoid", "True");
													}
													EforpApplication.dbManager.updateDept(obj,PreferenceUtils.getUser().getUserID());
												}else if("3".equals(objtype)){
													if("del".equals(op)){
														obj.put("ismyavoid", "False");
													}else if("add".equals(op)){
														obj.put("ismyavoid", "True");
													}
													EforpApplication.dbManager.updateGroup(obj,PreferenceUtils.getUser().getUserID());
												}
											} else {
												BaseActivity
												.showToastMessage(
														myActivity,
														jsonObject
																.optString("msg"));
											}
										} else {
											BaseActivity
													.showToastMessage(
															myActivity,
															jsonObject
																	.optString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// An unparseable or malformed response shows a data-fault
										// toast instead of changing anything.
										BaseActivity.showToastMessage(myActivity, "服务数据故障!");
									}
								}
							}
						}, true);
			} catch (Exception e) {
				e.printStackTrace();
				Utils.print("错误＝＝" + e);
				BaseActivity.showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}

	/**
	 * Renders each element of the fetched JSONArray as a name with its member count, and builds
	 * the per-row action dialog.
	 */
	class MyDepartmentAdapter extends BaseAdapter {
		private Context mContext;
		private JSONArray list = null;
		private String type;
		/**
		 * Labels for the dialog being opened, rewritten by initShuju on every tap; their positions
		 * must match the which-index branches in the dialog listener.
		 */
		private String[] items;

		public MyDepartmentAdapter(Context context, JSONArray list,
				String type) {
			mContext = context;
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			return list.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the element's string form, or "" if reading that position throws.
			String obj = "";
			try {
				obj = list.get(position).toString();
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered, and caches the TextView in a
			// ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mydepartment_item, null);
				holder.myde_Text_Name = (TextView) convertView
						.findViewById(R.id.Myde_Text_Name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Each bind parses the element into a new JSONObject, so changes made through the
				// dialog affect this copy, not the list.
				final JSONObject jsonObject = new JSONObject(list.get(position)
						.toString());
				String name = jsonObject.optString("name");
				// Names over 25 characters are cut to 20 plus "...": a 30-character name shows as
				// 23 characters, while a 24-character name is kept whole.
				if (name.length() > 25) {
					name = name.substring(0, 20) + "...";
				}
				// Shows the name in dark grey with usercount in red inside grey parentheses, for
				// example a name followed by "(12)".
				holder.myde_Text_Name.setText(Html
						.fromHtml("<font color='#343434'>"
								+ name
								+ "("
								+ "</font><font color='#FF0000'>"
								+ jsonObject
										.optString("usercount")
								+ "</font><font color='#343434'>" + ")</font>"));
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Must run before the ArrayAdapter below, which reads items at
						// construction.
						initShuju(jsonObject);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								myActivity);
						View viewDia = LayoutInflater.from(mActivity).inflate(
								R.layout.dialog_title, null);
						TextView dialogTitle = (TextView) viewDia
								.findViewById(R.id.dialogTitle);
						dialogTitle.setText("请选择");
						builder.setCustomTitle(viewDia);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								mActivity, R.layout.simple_dropdown_item, items);
						builder.setAdapter(adapter,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Index 0 opens a chat. Departments are marked with deptid
										// "2"; groups use "1" and also carry createuserid.
										if (which == 0) {// 发起聊天
											if (type.equals("bumen")) {
												AddBookPo addBook = new AddBookPo();
												addBook.setId(jsonObject
														.optString("id"));
												addBook.setName(jsonObject
														.optString("name"));
												addBook.setDeptid("2");
												Intent in1 = new Intent(myActivity,ChatMessageActivity.class);
												in1.putExtra("addBook", addBook);
												startActivity(in1);
												myActivity.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_left_out);
											}

											if (type.equals("qunzu")) {
												AddBookPo addBook = new AddBookPo();
												addBook.setId(jsonObject
														.optString("id"));
												addBook.setName(jsonObject
														.optString("name"));
												addBook.setDeptid("1");
												addBook.setCreateuserid(jsonObject.optString("createuserid"));
												Intent in1 = new Intent(myActivity,ChatMessageActivity.class);
												in1.putExtra("addBook", addBook);
												startActivity(in1);
												myActivity.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_left_out);
											}
										}
										// Index 1 lists members for either mode, passing the row
										// id as "deptid" together with the mode.
										if (which == 1) {
											// 查看成员
											Intent intent1 = new Intent(
													myActivity,SelectFriendsActivtiy.class);
											intent1.putExtra("type", type);
											intent1.putExtra("deptid",jsonObject.optString("id"));
											myActivity.startActivity(intent1);
											myActivity.overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_left_out);
										}
										// Index 2 means something different per case. For a
										// department it toggles do-not-disturb; for the group's
										// creator it opens renaming (TxlUpGroupName with TAG 1);
										// for other members it leaves the group. An ismyavoid
										// value other than "True" or "False" sends nothing.
										if (which == 2) {// 标为聊天免打扰部门和群 可修改群名
											if ("bumen".equals(type)) {
												System.out.println("标为/取消聊天免打扰");
												if("True".equals(jsonObject.optString("ismyavoid"))){//删除
													setUsermark("2","del", jsonObject);
												}else if("False".equals(jsonObject.optString("ismyavoid"))){//加入
													setUsermark("2","add", jsonObject);
												}
											} else if ("qunzu".equals(type)) {
												if (jsonObject.optString("createuserid")
														.equals(PreferenceUtils.getUser().getUserID())) {
													Intent intent1 = new Intent(
															myActivity,TxlUpGroupName.class);
													intent1.putExtra("name", jsonObject.optString("name"));
													intent1.putExtra("ID", jsonObject.optString("id"));
													intent1.putExtra("TAG", 1);
													startActivity(intent1);
													myActivity.overridePendingTransition(
															R.anim.push_right_in,
															R.anim.push_left_out);
												} else {
													tuichu(jsonObject.optString("id"));
												}
											}
										}
										// Index 3 acts only for groups: the creator leaves, and
										// other members toggle do-not-disturb. For departments it
										// is the cancel entry and falls through to dismiss.
										if (which == 3) {
											// 群主：退出群组；非群主：标为/取消聊天免打扰
											if (!"bumen".equals(type)) {
												if ("qunzu".equals(type)) {
													if (jsonObject.optString("createuserid")
															.equals(PreferenceUtils.getUser().getUserID())) {
														tuichu(jsonObject.optString("id"));
													} else {
														System.out.println("标为/取消聊天免打扰");
														if("True".equals(jsonObject.optString("ismyavoid"))){//删除
															setUsermark("3","del", jsonObject);
														}else if("False".equals(jsonObject.optString("ismyavoid"))){//加入
															setUsermark("3","add", jsonObject);
														}
													}
												}
											}
										}
										// Index 4 is the creator's do-not-disturb toggle; for
										// other group members it is cancel.
										if (which == 4) {
											if ("qunzu".equals(type)) {
												if (jsonObject.optString("createuserid")
														.equals(PreferenceUtils.getUser().getUserID())) {
													System.out.println("标为/取消聊天免打扰");
													if("True".equals(jsonObject.optString("ismyavoid"))){//删除
														setUsermark("3","del", jsonObject);
													}else if("False".equals(jsonObject.optString("ismyavoid"))){//加入
														setUsermark("3","add", jsonObject);
													}
												}
											}
										}
										// Every choice, cancel included, closes the dialog.
										dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			TextView myde_Text_Name;
		}

		/**
		 * Builds four labels for departments, six for the group's creator and five for other
		 * members. The do-not-disturb label reads "cancel" when ismyavoid is "True".
		 */
		private void initShuju(JSONObject jsonObject) {
			if (type.equals("bumen")) {
				if("True".equals(jsonObject.optString("ismyavoid"))){//已经设置为免打扰
					items = new String[] { "发起聊天", "查看成员", "取消聊天免打扰", "取消" };
				}else{
					items = new String[] { "发起聊天", "查看成员", "标为聊天免打扰", "取消" };
				}
			}
			if (type.equals("qunzu")) {
				if (jsonObject.optString("createuserid").equals(PreferenceUtils
						.getUser().getUserID())) {
					if("True".equals(jsonObject.optString("ismyavoid"))){//已经设置为免打扰
						items = new String[] { "发起聊天", "查看成员", "修改群名", "退出群组", "取消聊天免打扰", "取消" };
					}else{
						items = new String[] { "发起聊天", "查看成员", "修改群名", "退出群组", "标为聊天免打扰", "取消" };
					}
				} else {
					if("True".equals(jsonObject.optString("ismyavoid"))){//已经设置为免打扰
						items = new String[] { "发起聊天", "查看成员", "退出群组", "取消聊天免打扰", "取消" };
					}else{
						items = new String[] { "发起聊天", "查看成员", "退出群组", "标为聊天免打扰", "取消" };
					}
				}
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from renaming or adding a group shows fresh data;
		// an empty isOther selects groups, and a stored compid selects departments.
		if(Utils.isEmpty(isOther)){
			getMsg(2,isOther);
		}else{
			getMsg(1,isOther);
		}
	}
}
