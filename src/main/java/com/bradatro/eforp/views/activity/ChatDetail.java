/*
 * Shows the members of a chat group or a department in a four-column grid, and lets a group's
 * creator add members, remove them or dissolve the group. The deptid of the item passed in the
 * "addBook" extra picks the source: "1" loads group members from the server through getMsg, and
 * "2" reads department members from the local database. Group lists get trailing pseudo-members
 * with id "-1" (the add tile) and, for the creator, "-2" (the remove tile). getNowUsersId rebuilds
 * the id string and moves the current user to the front after each load or change. The adapter and
 * the activity share addBookPoList, so the server callbacks change that list and then call
 * updateList to redraw; every request is a GET whose p and b query parameters carry URL-encoded
 * JSON.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.fragment.TsqFragment;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.custom.MyGridView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天详情
 */
public class ChatDetail extends BaseActivity {
	private ImageView Title_Image_life;// 标题栏返回按钮
	private TextView Title_Text_content;
	private AddBookPo addBookPo;

	/**
	 * True while delete icons are shown. The remove tile or a creator's long-press turns it on,
	 * and tapping empty grid space turns it off; while it is set, taps on tiles do nothing.
	 */
	private boolean isEditMode = false;
	private Button tuichu_btn;// 退出群组按钮
	private MyGridView detail_grid;
	private MyDepartmentAdapter myDepartmentAdapter;
	private List<AddBookPo> addBookPoList = new ArrayList<AddBookPo>();
	private String type;
	private Activity myActivity;

	/**
	 * Starts with "-2," and then lists every id that was in addBookPoList when getNowUsersId last
	 * ran, so for [A,B] it reads "-2,A,B". It is handed to the member picker as haveUsersId.
	 */
	private StringBuilder nowUserIds;// 当前所有成员ID

	/**
	 * Id of the first member whose iscreate equals "true" in any case. It is assigned only while
	 * empty, so it keeps the first value found for the life of the activity; creator-only actions
	 * compare it with the logged-in user's id.
	 */
	private String IscreaterID;// 管理员ID

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_detail);
		// Assigned before initView because the adapter and addUserByGroup use myActivity for
		// context.
		myActivity = this;
		initView();
	}

	private void initView() {
		Title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		tuichu_btn = (Button) findViewById(R.id.tuichu_btn);
		Title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		ImageView Title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		Title_Image_right.setVisibility(View.GONE);
		detail_grid = (MyGridView) findViewById(R.id.detail_grid);
		detail_grid.setNumColumns(4);
		detail_grid.setBackgroundColor(getResources().getColor(R.color.white));
		// If the extra is missing or has any other deptid, no adapter is set and type stays null.
		// In group mode the adapter only arrives later, in getMsg's callback.
		addBookPo = (AddBookPo) getIntent().getSerializableExtra("addBook");
		if (addBookPo != null) {
			if (addBookPo.getDeptid().equals("1")) {
				Title_Text_content.setText("我的群组成员");
				type = "qunzu";
				getMsg(addBookPo.getId());
			} else if (addBookPo.getDeptid().equals("2")) {
				Title_Text_content.setText("我的部门成员");
				type = "bumen";
				System.out.println("部门ID" + addBookPo.getId());
				myDepartmentAdapter = new MyDepartmentAdapter(this, EforpApplication.dbManager.getDept(PreferenceUtils.getUser().getUserID(), addBookPo.getId()));
				detail_grid.setAdapter(myDepartmentAdapter);
			}

		}

		Title_Image_life.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A touch on grid space outside any tile leaves edit mode, but only for group lists that
		// already have an adapter. The listener returns false in every case.
		detail_grid.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				if (isEditMode) {
					if (myDepartmentAdapter != null && addBookPo.getDeptid().equals("1")) {
						isEditMode = false;
						myDepartmentAdapter.updateList();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 退群按钮
	 * 
	 * @param v
	 */
	public void tuiChu(View v) {
		// Public with a single View parameter, which matches the signature of a layout onClick
		// handler. The dialog cannot be cancelled, and only the positive button calls tuichu for
		// this screen's group.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(myActivity).inflate(R.layout.dialog_title, null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		dialogTitle.setText("是否退出群组");
		builder.setCustomTitle(view);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				tuichu(addBookPo.getId());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alertDialog = builder.show();

	}

	/**
	 * 退出群组
	 * 
	 * @param groupid
	 */
	private void tuichu(final String groupid) {
		if (!Utils.haveInternet(this)) {
			showToastMessage(this, getString(R.string.networ_anomalies));
		} else {
			// Request format shared by all three calls: "?p=" is followed by the encoded
			// token/function JSON, then "&b=" and the encoded parameter JSON. URLEncoder escapes
			// braces, quotes and colons, so {"groupid":"7"} becomes %7B%22groupid%22%3A%227%22%7D.
			String getAddressBook = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
			JSONObject jsonObject1 = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject1.putOpt("function", "exitgroupforim");
				jsonObject2.putOpt("groupid", groupid);
				// Flag 2 is sent when the current user is the recorded creator, otherwise flag 1.
				// IscreaterID is only filled by getNowUsersId, so before the member list has
				// loaded every exit goes out as flag 1.
				if (!Utils.isEmpty(IscreaterID) && IscreaterID.equals(PreferenceUtils.getUser().getUserID())) {
					jsonObject2.putOpt("flag", 2);// 普通成员退出群组flag为1，群主解散群组flag为2
				} else {
					jsonObject2.putOpt("flag", 1);// 普通成员退出群组flag为1，群主解散群组flag为2
				}

				String jsonParam1 = jsonObject1.toString();
				String jsonParam2 = jsonObject2.toString();
				// This log line leaves out the p parameter, so the token is not printed.
				Utils.print("send===" + getAddressBook + "&b=" + URLEncoder.encode(jsonParam2, "UTF-8"));

				String msgStr = getAddressBook + URLEncoder.encode(jsonParam1, "UTF-8") + "&b=" + URLEncoder.encode(jsonParam2, "UTF-8");
				HttpUtil.get(this, msgStr, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String msg) {
						Utils.print("result==" + msg);
						hideProgressDialog();
						if (msg.isEmpty()) {
							showToastMessage(ChatDetail.this, getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject resultObject = new JSONObject(msg);
								int res = resultObject.optInt("ret");
								if (res == 1) {
									showToastMessage(ChatDetail.this, "退出群组成功");
									// On success, several steps run in order. The open chat screen
									// is closed through a static field of ChatMessageActivity, and
									// the local chat rows for this group and deptid are deleted.
									// The conversation list is refreshed only if rows were deleted
									// and TsqFragment's adapter exists, and this screen finishes
									// last.
									ChatMessageActivity.myActivity.finish();
									int reuslt = EforpApplication.dbManager.deleteChatListByGroupId(groupid, addBookPo.getDeptid());
									if (reuslt > 0) {
										if (TsqFragment.adapter != null) {
											TsqFragment.adapter.updateList();
										}
									}
									finish();
								} else {
									showToastMessage(ChatDetail.this, resultObject.optString("msg"));
								}
							} catch (JSONException e) {
							}
						}

					}
				}, true);
			} catch (Exception e) {
				// Catches failures while building or encoding the JSON or while calling
				// HttpUtil.get. Inside the callbacks, a body that is not valid JSON produces no
				// message.
				Utils.print("错误＝＝" + e);
				showToastMessage(this, "无法连接服务器，请检查网络");
			}

		}

	}

	/**
	 * Fetches the members of groupid. On ret 1 it replaces addBookPoList with the businessdata
	 * array, reorders it and records the creator, appends the tiles, and installs a new adapter
	 * over that same list object.
	 */
	public void getMsg(String groupid) {
		if (!Utils.haveInternet(this)) {
			showToastMessage(this, getString(R.string.networ_anomalies));
		} else {
			String getAddressBook = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
			JSONObject jsonObject1 = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject1.putOpt("function", "getgroupusersforim");
				jsonObject2.putOpt("groupid", groupid);

				String jsonParam1 = jsonObject1.toString();
				String jsonParam2 = jsonObject2.toString();
				Utils.print("getMsg===" + getAddressBook + "&b=" + jsonParam2);

				String msgStr = getAddressBook + URLEncoder.encode(jsonParam1, "UTF-8") + "&b=" + URLEncoder.encode(jsonParam2, "UTF-8");
				HttpUtil.get(this, msgStr, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String msg) {
						Utils.print("result==" + msg);
						hideProgressDialog();
						if (msg.isEmpty()) {
							showToastMessage(ChatDetail.this, getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject resultObject = new JSONObject(msg);
								int res = resultObject.optInt("ret");
								if (res == 1) {
									GsonBuilder gb = new GsonBuilder();
									Gson g = gb.serializeNulls().create();
									addBookPoList = g.fromJson(resultObject.getString("businessdata"), new TypeToken<ArrayList<AddBookPo>>() {
									}.getType());
									// Must run before the tiles are appended, because the creator
									// check below reads the IscreaterID this call sets. As a
									// result, the id string built here lists only real members.
									getNowUsersId();

									// Add tile, recognised everywhere by id "-1". Its empty name
									// gives a blank caption, and its empty photo path makes the
									// image URL just the server base.
									AddBookPo adbook = new AddBookPo();
									adbook.setCompid("");
									adbook.setDeptid("");
									adbook.setId("-1");
									adbook.setName("");
									adbook.setPhotourl("");
									adbook.setIscreate("false");
									adbook.setSortLetters("");
									addBookPoList.add(adbook);
									
									// The remove tile is added only for the creator of a group
									// with at least two real members. With two members plus the
									// add tile the size is 3 > 2; with one member it is 2, and no
									// tile is added.
									if (addBookPoList.size() > 2 && !Utils.isEmpty(IscreaterID) && IscreaterID.equals(PreferenceUtils.getUser().getUserID())) {
										AddBookPo adbook1 = new AddBookPo();
										adbook1.setCompid("");
										adbook1.setDeptid("");
										adbook1.setId("-2");
										adbook1.setName("");
										adbook1.setPhotourl("");
										adbook1.setIscreate("false");
										adbook1.setSortLetters("");
										addBookPoList.add(adbook1);
										
									}

									myDepartmentAdapter = new MyDepartmentAdapter(ChatDetail.this, addBookPoList);
									detail_grid.setAdapter(myDepartmentAdapter);

									// The add tile keeps the size at 1 or more here, so a
									// successful load always shows the exit button.
									if (addBookPoList.size() > 0) {
										tuichu_btn.setVisibility(View.VISIBLE);
									}
								} else {
									showToastMessage(ChatDetail.this, resultObject.optString("msg"));
								}
							} catch (JSONException e) {
							}
						}
					}
				}, true);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				showToastMessage(this, "无法连接服务器，请检查网络");
			}
		}
	}

	// 获取当前所有成员ID，并把当前用户移到列表首位
	public void getNowUsersId() {
		nowUserIds = new StringBuilder();
		// The first id follows "-2," and each later id gets a leading comma, so [A,B,C] yields
		// "-2,A,B,C". Ids go in the original order, because each one is appended before any swap
		// in the same iteration.
		nowUserIds.append("-2,");
		System.out.println("管理员：" + PreferenceUtils.getUser().getUserID());
		if (addBookPoList.size() > 0) {
			AddBookPo po = null;
			for (int i = 0; i < addBookPoList.size(); i++) {
				if (addBookPoList.get(i).getIscreate() != null) {
					if (addBookPoList.get(i).getIscreate().equalsIgnoreCase("True")) {
						if (Utils.isEmpty(IscreaterID)) {
							IscreaterID = addBookPoList.get(i).getId();
						}
					}
				}
				nowUserIds.append(addBookPoList.get(i).getId() + (i == addBookPoList.size() - 1 ? "" : ","));

				// Moves the current user into slot 0. po holds the original first member unless
				// that member is already the current user. When the current user is met at i > 0,
				// the four list operations swap slots 0 and i. For [A,B,C] with C current:
				// remove(0) gives [B,C], add(0,C) gives [C,B,C], remove(2) gives [C,B], add(2,A)
				// gives [C,B,A].
				if (i == 0) {
					if (!addBookPoList.get(i).getId().equals(PreferenceUtils.getUser().getUserID())) {
						po = addBookPoList.get(i);
					}
				} else if (addBookPoList.get(i).getId().equals(PreferenceUtils.getUser().getUserID())) {
					addBookPoList.remove(0);
					addBookPoList.add(0, addBookPoList.get(i - 1));
					addBookPoList.remove(i);
					addBookPoList.add(i, po);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked: 10 is treated as a finished pick from
		// TongXunLuActivity, which the add tile starts with request code 10.
		if (resultCode == 10) {
			if (data != null) {
				@SuppressWarnings("unchecked")
				ArrayList<AddBookPo> addUserlist = (ArrayList<AddBookPo>) data.getSerializableExtra("addUserlist");
				if (addUserlist.size() > 0) {
					StringBuilder idBuilder = new StringBuilder();
					JSONArray addarray = new JSONArray();
					// Each picked user becomes an object with ID and Name. If building one entry
					// throws, it is left out of the JSON, while the whole list is still passed on
					// for local display.
					for (int i = 0; i < addUserlist.size(); i++) {
						try {
							JSONObject addob = new JSONObject();
							addob.put("ID", addUserlist.get(i).getId());
							addob.put("Name", addUserlist.get(i).getName());
							addarray.put(addob);
						} catch (Exception e) {
						}
					}
					// removePostion is only read by the remove branch, so the 0 here has no
					// effect.
					addUserByGroup(addarray, addUserlist, "add", 0);
				}

			}
		}
	}

	/**
	 * 添加或删除群成员
	 * 
	 * @param addUsersObj
	 * @param list
	 * @param type
	 * @param removePostion
	 */
	public void addUserByGroup(final JSONArray addUsersObj, final ArrayList<AddBookPo> list, final String type, final int removePostion) {

		if (!Utils.haveInternet(myActivity)) {
			showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
		} else {

			JSONObject jsonObject1 = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			String getAddressBook = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
			try {
				HashMap<String, Object> addUsermap = new HashMap<>();
				jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject1.putOpt("function", "usergroupupuserforim");
				jsonObject2.putOpt("groupid", addBookPo.getId());
				jsonObject2.putOpt("type", type);// 新增为add，删除为remove
				jsonObject2.putOpt("Users", addUsersObj);

				String jsonParam1 = jsonObject1.toString();
				String jsonParam2 = jsonObject2.toString();
				Utils.print("getMsg===" + getAddressBook + "&b=" + jsonParam2);

				String msgStr = getAddressBook + URLEncoder.encode(jsonParam1, "UTF-8") + "&b=" + URLEncoder.encode(jsonParam2, "UTF-8");
				HttpUtil.ResponseListener listener = new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String msg) {
						Utils.print("result==" + msg);
						hideProgressDialog();
						if (msg.isEmpty()) {
							showToastMessage(ChatDetail.this, getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject resultObject = new JSONObject(msg);
								int res = resultObject.optInt("ret");
								if (res == 1) {
									// Adding strips both tiles, appends the new users and rebuilds
									// the tiles so they stay last. Setting i to 0 after a removal
									// restarts the scan from index 1. Because the tiles sit at the
									// end, that restart still reaches the second one.
									if (type.equals("add")) {
										for (int i = 0; i < addBookPoList.size(); i++) {
											if (addBookPoList.get(i).getId().equals("-1") || addBookPoList.get(i).getId().equals("-2")) {
												addBookPoList.remove(i);
												i = 0;
											}
										}
										showToastMessage("添加成功");
										addBookPoList.addAll(list);

										AddBookPo adbook = new AddBookPo();
										adbook.setCompid("");
										adbook.setDeptid("");
										adbook.setId("-1");
										adbook.setName("");
										adbook.setPhotourl("");
										adbook.setIscreate("false");
										adbook.setSortLetters("");
										addBookPoList.add(adbook);
                                       
										// Same tile rule as in getMsg, applied to the enlarged
										// list.
										if (addBookPoList.size() > 2 && !Utils.isEmpty(IscreaterID) && IscreaterID.equals(PreferenceUtils.getUser().getUserID())) {
											AddBookPo adbook1 = new AddBookPo();
											adbook1.setCompid("");
											adbook1.setDeptid("");
											adbook1.setId("-2");
											adbook1.setName("");
											adbook1.setPhotourl("");
											adbook1.setIscreate("false");
											adbook1.setSortLetters("");
											addBookPoList.add(adbook1);

										}
									} else {
										// removePostion is the adapter position, and it indexes
										// this same list because the adapter was built over
										// addBookPoList. If the creator is left with size 3 (one
										// member plus both tiles), index 2 is the remove tile and
										// is dropped.
										addBookPoList.remove(removePostion);
										if (addBookPoList.size() == 3 && !Utils.isEmpty(IscreaterID) && IscreaterID.equals(PreferenceUtils.getUser().getUserID())) {
											addBookPoList.remove(2);
										}
									}
									// Reorders the list and rebuilds the id string, which from
									// here on also contains the tile ids. The grid then redraws
									// from addBookPoList.
									getNowUsersId();
									myDepartmentAdapter.updateList();
								} else {
									showToastMessage(ChatDetail.this, resultObject.optString("msg"));
								}
							} catch (JSONException e) {
							}
						}
					}
				};
				HttpUtil.get(myActivity, msgStr, listener, true);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				showToastMessage(this, "无法连接服务器，请检查网络");
			}
		}
	}

	/**
	 * Member tiles for the grid. In group mode its list is the same object as addBookPoList, so
	 * changes made in the callbacks show after updateList or notifyDataSetChanged.
	 */
	class MyDepartmentAdapter extends BaseAdapter {

		private Context mContext;
		private List<AddBookPo> list = null;

		public MyDepartmentAdapter(Context mContext, List<AddBookPo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		/**
		 * Points the adapter back at the activity's current addBookPoList before notifying, so the
		 * grid follows the field even after it has been reassigned.
		 */
		public void updateList() {
			list = addBookPoList;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Child views are found once per inflated tile and cached in its tag. Visibility and
			// listeners are set again on every call because tiles are reused for other positions.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.chat_detail_item, null);
				holder.tvTitle = (TextView) view.findViewById(R.id.name);
				holder.image_del = (ImageView) view.findViewById(R.id.image_del);
				holder.tvTitle.setVisibility(View.VISIBLE);
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				tv_title.setVisibility(View.GONE);
				holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				holder.phone = (TextView) view.findViewById(R.id.phone);
				holder.tongxue_Image = (ImageView) view.findViewById(R.id.tongxue_Image);
				holder.tongXun_Item_CheckBox = (CheckBox) view.findViewById(R.id.TongXun_Item_CheckBox);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tongXun_Item_CheckBox.setVisibility(View.GONE);
			holder.tvLetter.setVisibility(View.GONE);

			// The id decides the drawable that cacheImageRequest uses as both placeholder and
			// fallback: an add icon for "-1", a remove icon for "-2", and a default person for
			// members.
			if (list.get(position).getId().equals("-1")) {
				HttpUtil.cacheImageRequest(holder.tongxue_Image, Config.URL_API_SERVER + list.get(position).getPhotourl(), R.drawable.d_add, R.drawable.d_add, myActivity);
			} else if (list.get(position).getId().equals("-2")) {
				HttpUtil.cacheImageRequest(holder.tongxue_Image, Config.URL_API_SERVER + list.get(position).getPhotourl(), R.drawable.d_remove, R.drawable.d_remove, myActivity);
			} else {
				HttpUtil.cacheImageRequest(holder.tongxue_Image, Config.URL_API_SERVER + list.get(position).getPhotourl(), R.drawable.man_m, R.drawable.man_m, myActivity);
			}

			holder.tvTitle.setText(this.list.get(position).getName());
			holder.phone.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps only act outside edit mode. The add tile opens the picker for a result,
					// the remove tile switches on edit mode, and a member either returns a result
					// or opens a card.
					if (!isEditMode) {
						if (list.get(position).getId().equals("-1")) {
							Intent intent = new Intent();
							intent.setClass(mActivity, TongXunLuActivity.class);
							intent.putExtra("type", "add");
							intent.putExtra("other", 1);
							intent.putExtra("haveUsersId", nowUserIds.toString());
							ChatDetail.this.startActivityForResult(intent, 10);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

						} else if (list.get(position).getId().equals("-2")) {
							isEditMode = true;
							notifyDataSetChanged();
						} else {
							// With a positive TAG extra, a tap returns the member's name in
							// aiTeName instead of opening a card. The result code equals TAG, so a
							// TAG of 3 gives resultCode 3.
							if (getIntent().getIntExtra("TAG", 0) > 0) {
								Intent in = new Intent(mContext, ChatMessageActivity.class);
								in.putExtra("aiTeName", list.get(position).getName());
								setResult(getIntent().getIntExtra("TAG", 0), in);
								finish();
							} else {
								Intent intent = new Intent();
								Utils.print("===" + list.get(position).getName());
								intent.setClass(mContext, FriendsCardActivity.class);
								intent.putExtra("addBook", (Serializable) list.get(position));
								mContext.startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
						}
					}
				}
			});
			// A long-press on a real member turns on edit mode only for the creator of a group.
			// Returning false leaves the event unconsumed.
			if (!list.get(position).getId().equals("-1") && !list.get(position).getId().equals("-2")) {
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (!Utils.isEmpty(IscreaterID) && IscreaterID.equals(PreferenceUtils.getUser().getUserID())) {
							if(addBookPo.getDeptid().equals("1")){
								isEditMode = true;
								notifyDataSetChanged();
							}
						}

						return false;
					}
				});
			}
			// In edit mode the delete icon shows on every real member except the logged-in user,
			// so this grid offers no way to delete oneself.
			if (isEditMode) {

				if (!list.get(position).getId().equals("-1") && !list.get(position).getId().equals("-2")) {
					if (!PreferenceUtils.getUser().getUserID().equals(list.get(position).getId())) {
						holder.image_del.setVisibility(View.VISIBLE);
					} else {
						holder.image_del.setVisibility(View.GONE);
					}
				} else {
					holder.image_del.setVisibility(View.GONE);
				}
			} else {
				holder.image_del.setVisibility(View.GONE);

			}

			holder.image_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// For the creator, size 4 means two real members plus both tiles. Deleting
						// the other member then calls tuichu, which sends flag 2, instead of
						// removing one person. Otherwise a one-element remove array goes to
						// addUserByGroup together with this position.
						if (addBookPoList.size() == 4 && !Utils.isEmpty(IscreaterID) && IscreaterID.equals(PreferenceUtils.getUser().getUserID())) {
							tuichu(addBookPo.getId());
						} else {
							JSONArray removeArr = new JSONArray();
							JSONObject ob = new JSONObject();
							ob.put("ID", list.get(position).getId());
							ob.put("Name", list.get(position).getName());
							removeArr.put(ob);
							addUserByGroup(removeArr, null, "remove", position);
						}

					} catch (Exception e) {

					}

				}
			});
			return view;
		}

		/**
		 * Cached child views of one tile. tvLetter, phone and the checkbox are only ever hidden.
		 */
		public class ViewHolder {
			ImageView image_del;// 删除图片(删除功能)
			ImageView tongxue_Image;
			TextView tvLetter;
			TextView tvTitle;
			TextView phone;
			CheckBox tongXun_Item_CheckBox;
		}

	}

}
