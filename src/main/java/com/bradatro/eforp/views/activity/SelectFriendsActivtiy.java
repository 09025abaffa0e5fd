/*
 * Shows the members of either a department or a group, chosen by the intent's "type" extra.
 * Department members are read from the local database once HttpServer.getAddressBook calls back.
 * Group members are fetched by getMsg from the API server and parsed with Gson. Both paths hand
 * their list to MyDepartmentAdapter. What a tapped row does depends on the intent's "TAG" extra:
 * it either returns the member's name to the caller or opens the member's contact card.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpServer;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择通讯录成员
 */
public class SelectFriendsActivtiy extends BaseActivity {

	/**
	 * Set to this in onMainCreate and used as the Context by the callbacks and the adapter, which
	 * run after creation.
	 */
	private Activity myActivity;
	private ImageView title_Image_life, title_Image_right;
	private Button title_Button_right;
	private TextView title_Text_content;
	private ListView myDep_ListView;// 部门成员;群组成员

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mydepartment);
		myActivity = this;
		init();
		logic();
	}

	private void init() {
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		myDep_ListView = (ListView) findViewById(R.id.MyDep_ListView);

		title_Image_life.setOnClickListener(onClickListener);
	}

	private void logic() {
		title_Image_life.setVisibility(View.VISIBLE);// 左标题
		title_Image_right.setVisibility(View.GONE);// 右标题
		title_Button_right.setVisibility(View.GONE);// 右按钮
		title_Text_content.setVisibility(View.VISIBLE);// 中间标题
		// The intent must carry a "type" extra, because a missing one makes equals throw here; any
		// value other than "bumen" or "qunzu" leaves the list without an adapter and the title
		// unset.
		String type = getIntent().getStringExtra("type");
		if (type.equals("bumen")) {
			// 部门
			title_Text_content.setText("我的部门成员");
			String deptid = getIntent().getStringExtra("deptid");
			// 获取通讯录的成员
			BaseActivity.showProgressDialog(myActivity, "数据加载中...");
			// The callback ignores isSuccess and always reads the department from the local
			// database, keyed by the signed-in user's ID and deptid. The list therefore shows
			// whatever is stored there, whatever the outcome of the request.
			HttpServer.getAddressBook(myActivity, 0, new HttpServer.ResponseGetAddBookListener() {

				@Override
				public void responseListener(boolean isSuccess) {

					BaseActivity.hideProgressDialog();
					MyDepartmentAdapter myDepartmentAdapter = new MyDepartmentAdapter(myActivity, EforpApplication.dbManager.getDept(PreferenceUtils.getUser().getUserID(),
							deptid));
					myDep_ListView.setAdapter(myDepartmentAdapter);

				}
			});
		}
		if (type.equals("qunzu")) {
			// 群组
			title_Text_content.setText("我的群组成员");
			String deptid = getIntent().getStringExtra("deptid");
			getMsg(deptid);
		}

	}

	/**
	 * Builds a GET URL with two JSON query parameters and fills the list from the reply: p holds
	 * the token and the function name, and b holds the group id.
	 */
	public void getMsg(String groupid) {
		// 获取数据
		if (Utils.haveInternet(myActivity)) {
			String getAddressBook = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonbObject = new JSONObject();
			try {
				jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject.putOpt("function", "getgroupusersforim");
				jsonbObject.putOpt("groupid", groupid);
				String p = jsonObject.toString();
				String b = jsonbObject.toString();
				// the p parameter carries the token and is not logged
				Utils.print("getMsg===" + getAddressBook + "&b=" + b);
				// Each JSON string is URL-encoded as UTF-8; for example, b = {"groupid":"7"}
				// becomes %7B%22groupid%22%3A%227%22%7D.
				getAddressBook += URLEncoder.encode(p, "UTF-8") + "&b=" + URLEncoder.encode(b, "UTF-8");
				HttpUtil.get(myActivity, getAddressBook, new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String response) {
						Utils.print("result==" + response);
						BaseActivity.hideProgressDialog();
						// An empty reply is treated as a network failure and only shows the toast.
						if (response.isEmpty()) {
							BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								// A ret of 1 means success, and businessdata is then a JSON array
								// string that Gson turns into AddBookPo objects; any other ret
								// shows the server's msg text instead. A malformed reply falls
								// into the empty catch and leaves the current list unchanged.
								int ret = jsonObject.optInt("ret");
								if (ret == 1) {
									String businessdata = jsonObject.getString("businessdata");
									Gson gson = new GsonBuilder().serializeNulls().create();
									List<AddBookPo> mAddBooks = gson.fromJson(businessdata, new TypeToken<ArrayList<AddBookPo>>() {
									}.getType());
									MyDepartmentAdapter myDepartmentAdapter = new MyDepartmentAdapter(myActivity, mAddBooks);
									myDep_ListView.setAdapter(myDepartmentAdapter);
								} else {
									BaseActivity.showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e1) {
							}
						}
					}
				}, true);
			} catch (Exception e) {
				// Any exception thrown while building the URL or starting the request ends here,
				// with the connection toast and no change to the list.
				Utils.print("错误＝＝" + e);
				BaseActivity.showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		} else {
			BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
		}
	}

	/**
	 * Holds the given list as is and uses the row position as the item id, so getItem and
	 * getItemId agree for the same position.
	 */
	class MyDepartmentAdapter extends BaseAdapter {
		private List<AddBookPo> list = null;
		private Context mContext;

		public MyDepartmentAdapter(Context mContext, List<AddBookPo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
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
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			// A row view is inflated only when none is offered for reuse; recycled rows get their
			// ViewHolder back from the tag, which skips the findViewById lookups.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_tongxunlu_item, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.phone = (TextView) view.findViewById(R.id.phone);
				viewHolder.tongxue_Image = (ImageView) view.findViewById(R.id.tongxue_Image);
				viewHolder.tongXun_Item_CheckBox = (CheckBox) view.findViewById(R.id.TongXun_Item_CheckBox);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The shared row layout also has a checkbox, a letter header and a phone field. Each
			// is hidden on every bind, so a recycled row never shows them.
			viewHolder.tongXun_Item_CheckBox.setVisibility(View.GONE);

			viewHolder.tvLetter.setVisibility(View.GONE);

			// The photo URL is the server base plus the member's photourl, and man_m is passed for
			// both of the two drawable arguments.
			HttpUtil.cacheImageRequest(viewHolder.tongxue_Image, Config.URL_API_SERVER + list.get(position).getPhotourl(), R.drawable.man_m, R.drawable.man_m, myActivity);

			viewHolder.tvTitle.setText(list.get(position).getName());
			viewHolder.phone.setVisibility(View.GONE);

			// 点击成员：返回名字或打开名片
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A positive "TAG" extra means pick mode. The name goes back in "aiTeName"
					// with TAG itself as the result code, and the intent naming
					// ChatMessageActivity is only returned to the caller, never started.
					if (getIntent().getIntExtra("TAG", 0) > 0) {
						Intent in = new Intent(mContext, ChatMessageActivity.class);
						in.putExtra("aiTeName", list.get(position).getName());
						SelectFriendsActivtiy.this.setResult(getIntent().getIntExtra("TAG", 0), in);
						SelectFriendsActivtiy.this.finish();
					} else {
						Intent intent = new Intent();
						Utils.print("===" + list.get(position).getName());
						intent.setClass(mContext, FriendsCardActivity.class);
						// The cast needs AddBookPo to implement Serializable; otherwise it throws
						// ClassCastException at tap time.
						intent.putExtra("addBook", (Serializable) list.get(position));
						mContext.startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			});
			return view;
		}

		public class ViewHolder { // 自定义控件集合
			TextView tvLetter;
			TextView tvTitle;
			TextView phone;
			ImageView tongxue_Image;
			CheckBox tongXun_Item_CheckBox;
		}
	}

	/**
	 * Only the left title image is registered with this listener, so it is the only view that
	 * closes the screen.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Title_Image_life:
				myActivity.finish();
				break;

			default:
				break;
			}
		}
	};

}
