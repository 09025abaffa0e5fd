/*
 * Backs a list whose rows are JSON strings and whose behaviour depends on the type string.
 * "userList" rows show a checkbox tied to the row position, and "groupList" and "deptList" rows
 * toggle a selection kept per ID. "customerList" rows either return the customer to the calling
 * activity or fetch its opportunities and let the user pick one. The constructor fills both static
 * selection maps before any row is drawn, so getView can read them for every row in the list. A
 * chosen item goes back through setResult with code 1005 and a "result" extra, and then the host
 * activity finishes.
 */
package com.bradatro.eforp.views.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.UserListActivity;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户列表
 * 
 */
public class UserListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Static, so every adapter shares it, and each constructor replaces it; keys are row positions
	 * 0 to list.size()-1, all set to false by initDate.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private ArrayList<String> list;
	/**
	 * Keyed by a group's "Id" or a department's "ID"; constructors add entries but nothing here
	 * clears the map, so IDs from earlier adapters keep their last state.
	 */
	public static HashMap<String, Boolean> isSelectedID = new HashMap<String, Boolean>();
	/**
	 * Entries already chosen, each matched on its "ID" field in checkData.
	 */
	private JSONArray receiveJson;
	private String type;
	/**
	 * listid and listname are filled together, index for index, by the opportunity response and
	 * read by the selection dialog; each response overwrites both.
	 */
	private String[] listid;
	private String[] listname;

	public UserListAdapter(ArrayList<String> list2, Context context, String type, JSONArray receiveJson) {
		super();
		this.context = context;
		this.list = list2;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		this.receiveJson = receiveJson;
		this.type = type;
		// Must run after list, type and receiveJson are assigned, since it reads all three.
		initDate();

	}

	// 初始化isSelected的数据
	private void initDate() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
			try
			{
				// Group rows carry their key as "Id" and department rows as "ID"; other types get
				// only the positional false entry.
				if (type.equals("groupList")) {
					checkData(new JSONObject(list.get(i)).optString("Id"));
				} else if (type.equals("deptList")) {
					checkData(new JSONObject(list.get(i)).optString("ID"));

				}
			}catch(JSONException e)
			{e.printStackTrace();}
		}
	}

	/**
	 * 如果已选列表中存在该ID，将isSelectedID中对应的boolean值设置为true，否则为false
	 */
	private void checkData(String ID) {

		boolean result = false;  //默认为false
        // If an exception stops the scan, the ID keeps whatever result was reached, so it stays
        // false unless a match came first; a null receiveJson therefore leaves every ID
        // unselected.
        try{
        	for (int j = 0; j < receiveJson.length(); j++) {  //循环已选ID的列表
			// receiveJson entries are always matched on "ID", even for group rows whose own key is
			// "Id".
			if (ID.equals(receiveJson.getJSONObject(j).optString("ID"))) {  //如果有选，将标识位改成true
				result = true;
			}
		}
        }catch(Exception err)
          {} 
        
        isSelectedID.put(ID, result); //将ID及其选中状态存入isSelectedID
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, because rows have no stable numeric key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The row is inflated once and its views are cached in the tag; recycled rows reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_userlist_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.Userlist_Item_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.Userlist_Item_cb);
			holder.userlist_Button_cb = (Button) convertView.findViewById(R.id.Userlist_Button_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Each row string must parse as a JSON object; a missing "Id" or "Name" reads as an
			// empty string.
			holder.json = new JSONObject(list.get(position));
			final String id = holder.json.optString("Id");
			final String name = holder.json.optString("Name");
			if (type.equals("userList")) {
				// The checked state comes from the position map, and this branch adds no click
				// listener of its own.
				holder.cb.setChecked(getIsSelected().get(position));
				holder.cb.setVisibility(View.VISIBLE);
				holder.userlist_Button_cb.setVisibility(View.GONE);
				holder.tv.setText(name);
			}

			if (type.equals("groupList") || type.equals("deptList")) {
				// This uses the same key choice as initDate, so the lookup finds the entry that
				// checkData stored for this row.
				final String ID = holder.json.optString(type.equals("groupList") ? "Id" : "ID");
				if (isSelectedID.get(ID)) // 如果集合中存在该人，则选中
				{
					holder.cb.setBackgroundResource(R.drawable.check_theradio_true);
				} else {
					holder.cb.setBackgroundResource(R.drawable.check_theradio_false);
				}
				holder.cb.setVisibility(View.VISIBLE);
				holder.userlist_Button_cb.setVisibility(View.GONE);
				final String comp = holder.json.optString("Comp");
				holder.tv.setText(name + comp);
				final ViewHolder finalHolder = holder;
				// 转发时点选即转发，行不拦截点击，交给列表的 onItemClick
				if (!"zhuanfa".equals(((UserListActivity) context).activityType))
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the stored flag and redraws the background from the new value, so
						// the map stays the source of state when the view is recycled.
						isSelectedID.put(ID, isSelectedID.get(ID) ? false : true);
						finalHolder.cb.setBackgroundResource(isSelectedID.get(ID) ? R.drawable.check_theradio_true : R.drawable.check_theradio_false);
					}
				});
			}

			if (type.equals("customerList")) {
				holder.cb.setChecked(getIsSelected().get(position));
				holder.cb.setVisibility(View.GONE);
				holder.tv.setText(name);
				holder.userlist_Button_cb.setVisibility(View.VISIBLE);
				// A row click returns the customer directly; for example, Id "7" and Name "Acme"
				// give "7|*|&%#Acme#".
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						String result = id + "|*|&%#" + name + "#";
						intent.putExtra("result", result);
						((Activity) context).setResult(1005, intent);
						((Activity) context).finish();
					}
				});

			}
			// This listener is set for every type, but the button is visible only in customerList
			// rows; id and name are captured from this row at bind time.
			holder.userlist_Button_cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					requestUser("chanceList", id, name);
				}

				/**
				 * 获取商机列表
				 */
				private void requestUser(final String function, final String CustomerId, final String Name) {
					// p carries the URL-encoded JSON with token and function, and b carries the
					// filters; Name is sent empty, so results are filtered only by CustomerId,
					// with up to 1000 on page 1.
					String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonObject2 = new JSONObject();
					String httpGetURL = "";
					try {
						jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
						jsonObject.putOpt("function", function);
						jsonObject2.putOpt("CustomerId", CustomerId);
						jsonObject2.putOpt("Name", "");
						jsonObject2.putOpt("pagesize", 1000);
						jsonObject2.putOpt("pageindex", 1);

						String jsonParam = jsonObject.toString();
						String dataParam = jsonObject2.toString();
						Utils.print("获取用户/群组列表URL===" + releaseURL + "&b=" + dataParam);

						httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8") + "&b=" + URLEncoder.encode(dataParam, "UTF-8");

					} catch (Exception e) {
						// If building the parameters throws, the click sends no request.
						return;
					}
					HttpUtil.get((Activity) context, httpGetURL, new HttpUtil.ResponseListener() {
						@SuppressLint("NewApi")
						@Override
						public void responseListener(String result) {
							Utils.print("用户列表/群组返回==" + result);
							// The progress dialog is hidden before the body is examined, whatever
							// the outcome.
							BaseActivity.hideProgressDialog();
							if (!Utils.isEmpty(result)) {
								if (result.isEmpty()) {
									Toast.makeText(context, "暂无商机", Toast.LENGTH_SHORT).show();
								} else {
									try {
										JSONObject json = new JSONObject(result);
										// get returns the raw value, so this matches only when
										// "ret" is the string "1"; a numeric 1 goes to the msg
										// branch, and a missing key throws and is caught below.
										if (json.get("ret").equals("1")) {
											// Converting to a string and parsing again accepts
											// businessdata either as a nested object or as a
											// JSON-encoded string.
											JSONObject businessJson = new JSONObject(json.get("businessdata").toString());
											JSONArray jsonArray = new JSONArray(businessJson.get("Datas").toString());
											if (jsonArray.length() != 0) {
												listname = new String[jsonArray.length()];
												listid = new String[jsonArray.length()];
												for (int i = 0; i < jsonArray.length(); i++) {
													listname[i] = jsonArray.getJSONObject(i).optString("Name");
													listid[i] = jsonArray.getJSONObject(i).optString("Id");
												}

												AlertDialog.Builder builder = new AlertDialog.Builder(context);
												builder.setTitle("请选择类型!");
												builder.setIcon(android.R.drawable.ic_dialog_info);
												// The tapped index which maps back to the same index
												// in listid.
												builder.setItems(listname, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent();
														// The ID sent back is the chosen entry's "Id". For
														// example, listid[2] "9", Name "A" and
														// listname[2] "B" give "9|*|&%#A#的#B#".
														String result = listid[which] + "|*|&%#" + Name + "#的#" + listname[which] + "#";
														intent.putExtra("result", result);
														((Activity) context).setResult(1005, intent);
														dialog.dismiss();
														((Activity) context).finish();

													}
												});
												AlertDialog alertDialog = builder.create();
												alertDialog.show();

											} else {
												Toast.makeText(context, "暂无商机", Toast.LENGTH_SHORT).show();
											}
										} else {
											// The server's message is shown as sent.
											Toast.makeText(context, json.get("msg").toString(), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} else {
								// An empty or missing body is reported as a network problem.
								BaseActivity.showToastMessage((Activity) context, ((Activity) context).getString(R.string.networ_anomalies));
							}
						}
					}, true);

				}

			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Static accessors for the position map that all instances share.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		UserListAdapter.isSelected = isSelected;
	}

	/**
	 * Caches a row's views; json holds the row last parsed into it.
	 */
	public final class ViewHolder {
		public CheckBox cb;
		public TextView tv;
		public JSONObject json;
		public Button userlist_Button_cb;
	}
}
