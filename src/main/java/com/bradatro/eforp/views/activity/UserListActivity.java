/*
 * Lets the user pick users, groups, departments or customers from a server-side list and either
 * return the choice to the caller or forward an item to it. onMainCreate reads the "type", "key"
 * and "value" extras, sets up the header and loads the list through requestUser. Rows then drive
 * either an immediate result, a forwarding request via zhuanfa, or user checkbox selections that
 * the Confirm button hands to bussiness1 or bussiness2. The type field is shared state that every
 * request, tap and result depends on, and the type dialog can change it.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.UserListAdapter;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户列表,选择,类型，群组，部门列表
 * 
 */
public class UserListActivity extends BaseActivity {
	// 编辑框，输入内容
	private EditText userList_Edit_Search;
	// 部门列表，群组列表等
	private ListView userList_ListView;
	// 标题返回按钮
	private ImageView title_Image_life;
	// 标题右边图标
	private ImageView title_Image_rightView;
	// 右边确定
	private Button title_Button_right;
	// 标题,显示群组列表，部门列表等
	private TextView title_Text_content;
	// 搜索按钮
	private ImageView userList_Button_Search;
	// 搜索框，数据类型,群组，部门
	private TextView userList_Text_type;
	/**
	 * List kind, which is one of "userList", "groupList", "deptList" or "customerList". It is sent
	 * as the request's function name and chooses how taps and Confirm behave.
	 */
	private String type;
	/**
	 * Order matters here: in the type dialog, index 0 switches to groupList and index 1 to
	 * deptList.
	 */
	private String[] user_type_list = { "群组", "部门" };
	private UserListAdapter userListAdapter;
	/**
	 * Each element is the JSON text of one row from the response's Datas array. It is rebuilt on
	 * every successful response, and Confirm acts only when it is non-empty.
	 */
	private ArrayList<String> arrayList;
	private int checkNum;// 记录选中的条目数量
	/**
	 * Keyed by user Id, with the value "Id|*|&%Name". It is filled only by taps in userList mode
	 * and read by bussiness1.
	 */
	private Map<String, String> map;
	/**
	 * Comes from the "key" extra. The value "zhuanfa" makes taps and Confirm send a forwarding
	 * request instead of returning a result.
	 */
	public String activityType = "";
	/**
	 * Initial selection handed to every adapter built in requestUser. It stays an empty array when
	 * the "value" extra is absent or is not valid JSON.
	 */
	private JSONArray receiveJson = new JSONArray();

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userlist);
		init();
		// The "type" extra is required, because every branch below calls equals on it.
		type = getIntent().getStringExtra("type");// 判断是哪一个列表，获取
		try {

			activityType = getIntent().getStringExtra("key");// 判断是否为转发
			Utils.print("--------" + activityType);
		} catch (Exception e) {
		}
		// 保存选中条目的ID和名称
		map = new HashMap<String, String>();
		// 保存列表的返回数据
		arrayList = new ArrayList<String>();
		// These four checks are independent. Any other type still gets a request under that
		// function name, with the default header set up by init.
		if (type.equals("userList")) {
			// 隐藏类型
			userList_Text_type.setVisibility(View.GONE);
			// 调整输入框的位置
			userList_Edit_Search.setPadding(0, 0, 130, 0);
			userList_Text_type.setText(" 全部");
			title_Text_content.setText("用户列表");
		}
		if (type.equals("groupList")) {
			type = "groupList";
			userList_Text_type.setText(" 群组");
			title_Button_right.setVisibility(View.VISIBLE);
			title_Button_right.setTextColor(getResources().getColor(
					R.color.titlebg));
			title_Button_right.setBackgroundResource(0);
			title_Button_right.setText("确定");
			title_Text_content.setText("群组列表");
			if (getIntent().getStringExtra("value") != null) {
				try {
					receiveJson = new JSONArray(
							getIntent().getStringExtra("value"));
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
		if (type.equals("deptList")) {
			type = "deptList";
			userList_Text_type.setText(" 部门");
			title_Button_right.setVisibility(View.VISIBLE);
			title_Button_right.setTextColor(getResources().getColor(
					R.color.titlebg));
			title_Button_right.setBackgroundResource(0);
			title_Button_right.setText("确定");
			title_Text_content.setText("部门列表");
			if (getIntent().getStringExtra("value") != null) {
				try {
					receiveJson = new JSONArray(
							getIntent().getStringExtra("value"));
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
		if (type.equals("customerList")) {
			// 隐藏类型
			userList_Text_type.setVisibility(View.GONE);
			// 隐藏确定按钮
			title_Button_right.setVisibility(View.GONE);
			// 调整输入框的位置
			userList_Edit_Search.setPadding(0, 0, 130, 0);
			title_Text_content.setText("客户列表");
		}
		// First load has no name filter, so it asks for page 1 with up to 1000 entries.
		requestUser(type, "");

		userList_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				Utils.print("------2-----------" + activityType + type);
				UserListAdapter.ViewHolder holder = (UserListAdapter.ViewHolder) view.getTag();

				// For departments and groups, one tap ends the screen. It either forwards to that
				// entry or returns "ID|*|&%Name" with code 1005 and a listType extra. Department
				// rows are read by "ID" and forwarded with receive type "3".
				if (type.equals("deptList")) {
					if ("zhuanfa".equals(activityType)) {
						String dynUid = getIntent()
								.getStringExtra("dynUid");
						zhuanfa(dynUid, holder.json.optString("ID"), "3");
					} else {
						Intent intent = new Intent();
						intent.putExtra("listType", "dept");
						intent.putExtra("result",
								holder.json.optString("ID") + "|*|&%"
										+ holder.json.optString("Name"));
						setResult(1005, intent);
						mActivity.finish();
					}

				}
				// Group rows use the key "Id", not "ID", and are forwarded with receive type "2".
				if (type.equals("groupList")) {
					Utils.print("------11-----------");
					if ("zhuanfa".equals(activityType)) {
						Utils.print("------22-----------");
						String dynUid = getIntent()
								.getStringExtra("dynUid");
						zhuanfa(dynUid, holder.json.optString("Id"), "2");

					} else {
						Utils.print("------33-----------");
						Intent intent = new Intent();
						intent.putExtra("listType", "group");
						intent.putExtra("result",
								holder.json.optString("Id") + "|*|&%"
										+ holder.json.optString("Name"));
						setResult(1005, intent);
						mActivity.finish();
					}

				}
				if (type.equals("customerList")) {
					Intent intent = new Intent();
					// Customer results carry no id. For example, the name Acme gives
					// "|*|&%#Acme#".
					intent.putExtra("result", "|*|&%#"
							+ holder.json.optString("Name")+"#");
					setResult(1005, intent);
					mActivity.finish();

				}

				// In userList mode a tap does not finish the screen. It toggles the checkbox,
				// stores the state by row position in the adapter's shared map, and keeps map and
				// checkNum in step, so Confirm can send the choice later.
				if (type.equals("userList")) {
					holder.cb.toggle(); // 将CheckBox的选中状况记录下来
					UserListAdapter.getIsSelected().put(position,
							holder.cb.isChecked());

					if (holder.cb.isChecked()) { // 如果是被选中的
						checkNum++;
						// Selections are keyed by user Id, so they survive a new search. A second
						// tap unchecks the row and removes its entry.
						map.put(holder.json.optString("Id"), holder.json
								.optString("Id")
								+ "|*|&%" + holder.json.optString("Name"));
					} else {
						checkNum--;
						map.remove(holder.json.optString("Id"));
					}
				}

			}

		});

	}

	/**
	 * 刷新UI, 显示目前被选中的条目的数量
	 */
	private void dataChanged() {
		userListAdapter.notifyDataSetChanged();
		Toast.makeText(mActivity, checkNum, Toast.LENGTH_SHORT).show();
	}

	// 获取职员通讯录成员
	private void requestUser(String function, final String name) {
		// The URL carries p as URL-encoded {token, function} and b as URL-encoded {Name, pagesize,
		// pageindex}. If building it throws, the method returns without sending anything.
		String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE
				+ "?p=";
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", function);// 方法名
			jsonObject2.putOpt("Name", name);
			jsonObject2.putOpt("pagesize", 1000);
			jsonObject2.putOpt("pageindex", 1);
			String jsonParam = jsonObject.toString();
			String jsonParam2 = jsonObject2.toString();
			Utils.print("获取用户/群组列表URL===" + releaseURL + jsonParam + "&b="
					+ jsonParam2);
			releaseURL += URLEncoder.encode(jsonParam, "UTF-8") + "&b="
					+ URLEncoder.encode(jsonParam2, "UTF-8");
		} catch (Exception e) {
			return;
		}
		HttpUtil.get(this, releaseURL, new HttpUtil.ResponseListener() {
			@SuppressLint("NewApi")
			@Override
			public void responseListener(String result) {
				Utils.print("用户列表/群组返回==" + result);
				hideProgressDialog();
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// The search box is cleared on every parsed response, so the search term
						// is not kept after results arrive.
						userList_Edit_Search.setText("");
						// ret is compared with the string "1". Any other value takes the error
						// branch.
						if (json.get("ret").equals("1")) {
							arrayList.clear();
							JSONObject json2 = new JSONObject(json.get(
									"businessdata").toString());
							JSONArray jsonArray = new JSONArray(json2.get(
									"Datas").toString());
							if (jsonArray.length() == 0) {
								arrayList.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								arrayList.add(jsonArray.getString(i));
							}
							// A fresh adapter is built for each response, using the current type
							// and receiveJson, so each row's checked state comes from the adapter.
							userListAdapter = new UserListAdapter(arrayList,
									mActivity, type, receiveJson);
							userList_ListView.setAdapter(userListAdapter);

						} else {
							showAlertDialog("提示", json.get("msg").toString());
							// On failure the server's msg is shown, and a null list is passed to
							// the adapter.
							userListAdapter = new UserListAdapter(null,
									mActivity, type, receiveJson);
							userList_ListView.setAdapter(userListAdapter);
						}
						// Refreshes the header so it matches a type chosen in the dialog.
						if (type.equals("groupList")) {
							userList_Text_type.setText(" 群组");
							title_Text_content.setText("群组列表");
						}
						if (type.equals("deptList")) {
							userList_Text_type.setText(" 部门");
							title_Text_content.setText("部门列表");
						}
					} catch (JSONException e) {
						showToastMessage("服务器返回数据错误");
						e.printStackTrace();
					}
				} else {
					showToastMessage(mActivity,
							getString(R.string.networ_anomalies));
				}
			}
		}, true);
	}

	private void init() {
		// 搜索框
		userList_Edit_Search = (EditText) findViewById(R.id.UserList_Edit_Search);
		// 列表
		userList_ListView = (ListView) findViewById(R.id.UserList_ListView);
		// 返回
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		// 右边图标
		title_Image_rightView = (ImageView) findViewById(R.id.Title_Image_right);
		// 右边确定按钮
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		// 标题
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		// 搜索按钮
		userList_Button_Search = (ImageView) findViewById(R.id.UserList_Button_Search);
		// 筛选类型
		userList_Text_type = (TextView) findViewById(R.id.UserList_Text_type);

		title_Image_life.setOnClickListener(onClickListener);

		title_Image_rightView.setVisibility(View.GONE);
		// Confirm is shown for every type here. onMainCreate hides it again only for customerList.
		title_Button_right.setVisibility(View.VISIBLE);
		title_Button_right.setOnClickListener(onClickListener);
		title_Button_right.setText("确定");

		title_Image_rightView.setOnClickListener(onClickListener);
		userList_Button_Search.setOnClickListener(onClickListener);
		userList_Text_type.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回按钮
			case R.id.Title_Image_life:
				mActivity.finish();
				break;
			// 确定按钮
			case R.id.Title_Button_right:
				// Confirm does nothing until a list with at least one row has loaded. A "TAG"
				// extra of 1005 selects the group/department multi-select path, and anything else
				// uses the map built from taps.
				if (arrayList.size() > 0) {
					// 判断是哪个类型请求的本界面
					if (getIntent().getIntExtra("TAG", 0) == 1005) {
						bussiness2();
					} else {
						bussiness1();
					}
				}
				break;
			// 类型筛选,群组，部门
			case R.id.UserList_Text_type:
				if (type.equals("groupList") || type.equals("deptList")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setTitle("请选择类型!");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setItems(user_type_list,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Choosing a type reloads the whole list under the new
									// function name.
									if (which == 0) {
										type = "groupList";
									}
									if (which == 1) {
										type = "deptList";
									}
									// 根据选择的类型，请求列表数据
									requestUser(type, "");
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				break;
			// 搜索按钮
			case R.id.UserList_Button_Search:
				// 搜索内容
				String searchText = userList_Edit_Search.getText().toString();
				// An empty search box reloads the full list with no name filter.
				if (!searchText.isEmpty()) {
					requestUser(type, searchText);
				} else {
					requestUser(type, "");
				}

				break;
			}
		}
	};

	/* 多选群组/部门的业务处理 */
	private void bussiness2() {
		// Collects the selected rows as a JSON array of {ID, Name} objects, for example
		// [{"ID":"5","Name":"Sales"}].
		JSONArray strArr = new JSONArray();

		try {
			for (int i = 0; i < arrayList.size(); i++) {
				JSONObject job = new JSONObject(arrayList.get(i));
				// The row key is "ID" for deptList and "Id" otherwise. A row counts only when the
				// adapter's isSelectedID map holds true for that key.
				if (UserListAdapter.isSelectedID
						.containsKey(job.optString(type.equals("deptList") ? "ID"
								: "Id"))
						&& UserListAdapter.isSelectedID.get(
								job.optString(type.equals("deptList") ? "ID"
										: "Id")).booleanValue()) {
					JSONObject strObj = new JSONObject();
					strObj.put("ID",
							job.optString(type.equals("deptList") ? "ID" : "Id"));
					strObj.put("Name", job.optString("Name"));
					strArr.put(strObj);
				}
			}

		} catch (Exception e) {

		}
		if (type.equals("deptList")) {
			Intent intent = new Intent();
			intent.putExtra("listType", "dept");
			intent.putExtra("result", strArr.toString());
			setResult(1005, intent);
			// The shared selection is cleared before finishing, so the next opening starts with
			// nothing selected.
			UserListAdapter.isSelectedID.clear();
			mActivity.finish();
		}
		if (type.equals("groupList")) {
			Intent intent = new Intent();
			intent.putExtra("listType", "group");
			intent.putExtra("result", strArr.toString());
			setResult(1005, intent);
			UserListAdapter.isSelectedID.clear();
			mActivity.finish();
		}
	}

	/* 普通业务处理 */
	private void bussiness1() {
		Intent intent = new Intent();

		StringBuffer stringBuffer = new StringBuffer();
		// Values are joined in the map's iteration order, each followed by the 12-character
		// separator. For example, "7|*|&%Ann" and "9|*|&%Bob" give
		// "7|*|&%Ann--=-=-=-=--=9|*|&%Bob--=-=-=-=--=".
		if (map.size() > 0) {
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
						.next();
				Object val = entry.getValue();
				stringBuffer.append(String.valueOf(val));
				stringBuffer.append("--=-=-=-=--=");
			}
			intent.putExtra("type", type);
			// Dropping the last 12 characters removes the trailing separator.
			intent.putExtra("result",
					stringBuffer.substring(0, stringBuffer.length() - 12));
		} else {
			// With no selection, the literal text "null" is returned and no type extra is added.
			intent.putExtra("result", "null");
		}
		if (type.equals("userList")) {
			Utils.print("----userList----" + activityType);

			if ("zhuanfa".equals(activityType)) {
				try {
					String dynUid = getIntent()
							.getStringExtra("dynUid");
					StringBuffer stringBuffer2 = new StringBuffer();
					String infoStr = stringBuffer.substring(0,
							stringBuffer.length() - 12).toString();
					// Splits the joined text back into entries and keeps the part before "|*|&%"
					// in each. The example above gives receiveID "7,9".
					String[] s1 = infoStr.split("--=-=-=-=--=");
					for (int i = 0; i < s1.length; i++) {
						String[] ss = s1[i].split("\\|\\*\\|&%");
						stringBuffer2.append(ss[0] + ",");
					}
					String receiveID = stringBuffer2.substring(0,
							stringBuffer2.length() - 1);
					// A comma-joined list of user ids is forwarded with receive type "4".
					zhuanfa(dynUid, receiveID, "4");

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Result codes depend on the list: 1004 for users, 1005 for groups and 1006 for
				// customers.
				setResult(1004, intent);
				mActivity.finish();
			}

		}
		if (type.equals("groupList")) {
			setResult(1005, intent);
			mActivity.finish();
		}
		if (type.equals("customerList")) {
			setResult(1006, intent);
			mActivity.finish();
		}
	}

	private void zhuanfa(String dynUid, String receiveID, String receiveType) {
		// The progress dialog opened here is closed in the response callback, whatever the
		// outcome.
		showProgressDialog(mActivity, "请稍等...");
		// The request uses the same p/b URL format as requestUser, with function "forwarddyn" and
		// empty location fields.
		String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE
				+ "?p=";
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "forwarddyn");// 方法名
			jsonObject2.putOpt("DynUid", dynUid);
			jsonObject2.putOpt("ReceiveID", receiveID);
			jsonObject2.putOpt("Longitude", "");
			jsonObject2.putOpt("Latitude", "");
			jsonObject2.putOpt("Location", "");
			jsonObject2.putOpt("ReceiveType", receiveType);
			String jsonParam = jsonObject.toString();
			String jsonParam2 = jsonObject2.toString();
			Utils.print("loginURL===" + releaseURL + jsonParam + "&b="
					+ jsonParam2);
			releaseURL += URLEncoder.encode(jsonParam, "UTF-8") + "&b="
					+ URLEncoder.encode(jsonParam2, "UTF-8");
		} catch (Exception e) {
			return;
		}
		HttpUtil.get(mActivity, releaseURL, new HttpUtil.ResponseListener() {
			@SuppressLint("NewApi")
			@Override
			public void responseListener(String result) {

				Utils.print("result==" + result);
				hideProgressDialog();
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject json = new JSONObject(jsonObject
								.optString("businessdata"));
						// Success is read from businessdata.success being the string "1".
						if ("1".equals(json.optString("success"))) {
							showToastMessage(mActivity, "转发成功");
							// The screen closes only on success. On failure it stays open so the
							// user can try again.
							mActivity.finish();
						} else {
							showToastMessage(mActivity, "转发失败");
						}
					} catch (Exception e) {
						showToastMessage(mActivity, "服务器返回数据错误,请稍后重试.");
						e.printStackTrace();
					}
				} else {
					// An empty response is reported as a network problem, and the screen stays
					// open.
					showToastMessage(mActivity,
							mActivity.getString(R.string.networ_anomalies));
				}

			}
		}, true);

	}
}
