/*
 * Lets the user rate and comment on each user a record was shared with, then submit all ratings at
 * once. On creation it reads the record ID from the launching intent, sets up the views and
 * fetches the share users with a GET request whose p and b query parameters carry URL-encoded
 * JSON. The adapter's row listeners write each chosen level (1–5) and typed comment back into the
 * ShareUserBean list it holds. The right button checks that list, builds the ShareUsers JSON and
 * posts it through getHttp. The back key and both title buttons set result code 1 before
 * finishing, with a "refresh" extra telling the caller whether to reload; a successful post does
 * the same.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;
import com.teldanex.jiaoliu.ShareUserBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoLiuRecordPeopleCommentActivity extends BaseActivity {
	private Button jiaoliu_left, jiaoliu_right;
	private TextView jiaoliu_title;
	private String newly = "3";

	private PeopleCommentAdapter mPeopleCommentAdapter;
	/**
	 * Starts empty so the adapter has a non-null list before the server reply arrives; a non-empty
	 * reply replaces it wholesale.
	 */
	private ArrayList<ShareUserBean> mShareUserlist = new ArrayList<ShareUserBean>();
	private ListView listView;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jiaoliu_record_newly);
		// A missing extra yields 0, which is then sent as the ID in the fetch request.
		ID = getIntent().getIntExtra("ID", 0);
		// initView must run before changeStatus, because changeStatus dereferences jiaoliu_title,
		// jiaoliu_right and listView, which are assigned there.
		initView();
		changeStatus(true);
		getShareUser();
	}

	private void initView() {
		findViewById(R.id.jrd_op_top_splite_line).setVisibility(View.GONE);
		jiaoliu_right = (Button) findViewById(R.id.jiaoliu_right);
		jiaoliu_left = (Button) findViewById(R.id.jiaoliu_left);

		findViewById(R.id.margin_split_line).setVisibility(View.GONE);

		findViewById(R.id.jrn_top_line).setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.jrn_comment_listView);

		// The adapter shares this list object; after a fetch, both the field and the adapter point
		// at the parsed list, so edits made in the rows are what editClick later reads from
		// mPeopleCommentAdapter.list.
		mPeopleCommentAdapter = new PeopleCommentAdapter(mContext,
				mShareUserlist);
		listView.setAdapter(mPeopleCommentAdapter);

		jiaoliu_title = (TextView) findViewById(R.id.jiaoliu_title);
	}

	private void getShareUser() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// 分享用户请求
			JSONObject job1 = new JSONObject();

			job1.put("token", PreferenceUtils.getUser().getToken());
			job1.put("function", "getshareusers");

			JSONObject job2 = new JSONObject();
			job2.put("ID", ID);
			// p carries the token and function name, b carries the record ID; both are URL-encoded
			// as UTF-8 so braces and quotes survive the query string, e.g. {"ID":12} becomes
			// %7B%22ID%22%3A12%7D.
			String url = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p="
					+ URLEncoder.encode(job1.toString(), "UTF-8") + "&b="
					+ URLEncoder.encode(job2.toString(), "UTF-8");

			Utils.print("获取分享用户连接" + job2.toString());
			HttpUtil.get((Activity) mContext, url,
					new HttpUtil.ResponseListener() {

						@Override
						public void responseListener(String result) {
							Utils.print("==result==" + result);
							hideProgressDialog();
							// An empty reply is treated as a network failure.
							if (result.isEmpty()) {
								showToastMessage((Activity) mContext,
										mContext.getString(R.string.networ_anomalies));
							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									// ret "1" marks success; businessdata is itself a JSON string
									// that is parsed again, and its Datas field holds the array
									// Gson turns into beans.
									if (jsonObject.getString("ret").equals("1")) {
										JSONObject businessdata = new JSONObject(
												jsonObject.getString(
														"businessdata")
														.toString());
										Gson gson = new Gson();
										ArrayList<ShareUserBean> tempList = gson
												.fromJson(
														businessdata
																.optString("Datas"),
														new TypeToken<List<ShareUserBean>>() {
														}.getType());
										// Only a non-empty list replaces the current data and
										// reveals the warning layout; a null or empty result
										// leaves both as they were.
										if (tempList != null
												&& (tempList == null || tempList
														.size() > 0)) {
											mShareUserlist = tempList;
											mPeopleCommentAdapter
													.updateListView(mShareUserlist);
											findViewById(
													R.id.jlrn_warn_layout)
													.setVisibility(View.VISIBLE);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, true);
		} catch (Exception e) {
			// Any exception while building the request, such as from a JSON put or URL encoding,
			// ends in this toast instead of a request.
			showToastMessage((Activity) mContext, "无法连接服务器，请检查网络");
		}
	}

	/**
	 * Set from the intent in onMainCreate and sent as the ID in getShareUser's b parameter.
	 */
	private int ID = 0;
	
	/**
	 * Posts form params p (token plus function editshareuser) and b (the ShareUsers JSON), so it
	 * may only run after editClick has assigned ShareUsers. If building the params throws, the
	 * post is still sent with whatever params were put.
	 */
	private void getHttp() {
		String url = Config.URL_API_SERVER + Config.URL_GET_RELEASE;
		JSONObject jsonObject = new JSONObject();
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "editshareuser");
			String pStr = jsonObject.toString();
			params.put("b", ShareUsers.toString().toString());
			params.put("p", pStr.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.postTeldanex(JiaoLiuRecordPeopleCommentActivity.this, url,
				params, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {
						hideProgressDialog();
						Utils.print("返回" + result);

						if (!Utils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getString("ret").toString()
										.equals("1")) {
									JSONObject businessdata = new JSONObject(
											jsonObject.getString("businessdata")
													.toString());
									// Result 1 means the ratings were saved; result code 1 with
									// refresh true tells the detail screen to reload before this
									// one closes.
									if (businessdata.getInt("Result") == 1) {
										showToastMessage("评价成功");
										Intent intetn = new Intent(mActivity,
												JiaoLiuRecordDetailActivity.class);
										intetn.putExtra("refresh", true);
										setResult(1, intetn);
										finish();
									} else {
										showToastMessage("评价失败");
									}

								} else {
									showToastMessage(getResources().getString(
											R.string.networ_anomalies));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, true);
	}

	/**
	 * Rebuilt on every submit click as {"ShareUsers":[{"ID":…,"Level":…,"Comment":…},…]}.
	 */
	private JSONObject ShareUsers;

	public void editClick(View v) {
		switch (v.getId()) {
		// Cancelling returns the same result code 1 but with refresh false, so the caller keeps
		// its data.
		case R.id.jiaoliu_left:
			Intent intetn = new Intent(mActivity,
					JiaoLiuRecordDetailActivity.class);
			intetn.putExtra("refresh", false);
			setResult(1, intetn);
			finish();
			break;
		case R.id.jiaoliu_right:
			ShareUsers = new JSONObject();
			try {
				JSONArray arr = new JSONArray();
				boolean bb = true;
				// Walks the rows in order and stops at the first one whose level is 0 (no button
				// picked), so nothing is sent unless every user has a level of 1–5; e.g. levels
				// [3,0,5] stop at the second row.
				for (int i = 0; i < mPeopleCommentAdapter.list.size(); i++) {
					if (Utils.isEmpty(mPeopleCommentAdapter.list.get(i)
							.getLevel() + "")
							|| mPeopleCommentAdapter.list.get(i).getLevel() == 0) {
						bb = false;
						break;
					}
					JSONObject job = new JSONObject();
					job.put("ID", Integer.valueOf(mPeopleCommentAdapter.list.get(i)
							.getShareId()));
					job.put("Level", mPeopleCommentAdapter.list.get(i)
							.getLevel());
					job.put("Comment", mPeopleCommentAdapter.list.get(i)
							.getComment());
					arr.put(job);
				}
				
				if (!bb) {
					showToastMessage("还没有评价哦");
					// This break leaves the switch, so getHttp is not called.
					break;
				}
				ShareUsers.put("ShareUsers", arr);
				getHttp();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Switches the shared layout into rating mode: hides the pull-down list, sets the title and
	 * submit label, and shows the comment list.
	 */
	private void changeStatus(boolean bb) {
		((PullDownView) findViewById(R.id.jrdn_detaillist))
				.setVisibility(View.GONE);
		jiaoliu_title.setText("任务人评价");
		jiaoliu_right.setVisibility(View.VISIBLE);
		jiaoliu_right.setText("提交");
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the left button, returning refresh false before the event is passed
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intetn = new Intent(mActivity,
					JiaoLiuRecordDetailActivity.class);
			intetn.putExtra("refresh", false);
			setResult(1, intetn);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds each row to the list entry at its position; the radio and text listeners write the
	 * level and comment straight back into that entry.
	 */
	class PeopleCommentAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private Context context;
		private ArrayList<ShareUserBean> list;

		public PeopleCommentAdapter(Context context,
				ArrayList<ShareUserBean> list) {
			this.list = list;
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Swaps the backing list reference; the activity passes the same list it stores, keeping
		 * the two in step.
		 */
		public void updateListView(
				ArrayList<ShareUserBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ShareUserBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private HashMap<Integer, Integer> IsSelect;

		@Override
		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final ShareUserBean temp = getItem(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.jiaoliu_record_people_comment_item, null);
				holder.mRadioGroup = (RadioGroup) convertView
						.findViewById(R.id.jrpci_radioGroup);
				holder.oneLevel = (RadioButton) convertView
						.findViewById(R.id.jrpci_one);
				holder.twoLevel = (RadioButton) convertView
						.findViewById(R.id.jrpci_two);
				holder.threeLevel = (RadioButton) convertView
						.findViewById(R.id.jrpci_three);
				holder.fourLevle = (RadioButton) convertView
						.findViewById(R.id.jrpci_four);
				holder.fiveLevel = (RadioButton) convertView
						.findViewById(R.id.jrpci_five);
				holder.name = (TextView) convertView
						.findViewById(R.id.jrpci_name);
				holder.mChatSendEditText = (EditText) convertView
						.findViewById(R.id.jrpci_inputEdit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(temp.getUser().getName());

			// Clearing happens before the new listener is attached, so the listener left from the
			// previous binding receives -1, falls to default and leaves its row's level untouched.
			holder.mRadioGroup.clearCheck();

			// The listener captures this position, so checking a button writes 1–5 into the entry
			// for the row being shown.
			holder.mRadioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							switch (checkedId) {
							case R.id.jrpci_one:
								list.get(position).setLevel(1);
								break;
							case R.id.jrpci_two:
								list.get(position).setLevel(2);
								break;
							case R.id.jrpci_three:
								list.get(position).setLevel(3);
								break;
							case R.id.jrpci_four:
								list.get(position).setLevel(4);
								break;
							case R.id.jrpci_five:
								list.get(position).setLevel(5);
								break;

							default:
								break;
							}
						}
					});

			// The tag records which position the EditText currently shows; watchers added in
			// earlier bindings stay attached to a recycled view, and the tag check stops them from
			// writing into their old positions.
			holder.mChatSendEditText.setTag(position);

			final ViewHolder holder1 = holder;
			holder.mChatSendEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					System.out.println(holder1.mChatSendEditText.getTag());
					if (holder1.mChatSendEditText.getTag().toString()
							.equals(position + "")) {
						list.get(position).setComment(s.toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			});

			// Restoring the stored comment fires the watchers; the one whose position matches the
			// tag writes the same text back.
			if (Utils.isEmpty(list.get(position).getComment())) {
				holder.mChatSendEditText.setText("");
			} else {
				holder.mChatSendEditText.setText(list.get(position)
						.getComment());
			}

			// setChecked triggers the listener just attached, which rewrites the same level; a
			// level of 0 leaves the group cleared.
			switch (list.get(position).getLevel()) {
			case 1:
				holder.oneLevel.setChecked(true);
				break;
			case 2:
				holder.twoLevel.setChecked(true);
				break;
			case 3:
				holder.threeLevel.setChecked(true);
				break;
			case 4:
				holder.fourLevle.setChecked(true);
				break;
			case 5:
				holder.fiveLevel.setChecked(true);
				break;

			default:
				break;
			}

			return convertView;
		}

		/**
		 * Caches the row's view lookups; it is stored as the row view's tag and reused when the
		 * view is recycled.
		 */
		class ViewHolder {
			RadioGroup mRadioGroup;// 单选
			EditText mChatSendEditText;
			TextView name;// 用户名
			RadioButton oneLevel, twoLevel, threeLevel, fourLevle, fiveLevel;
		}

	}

	private int clickposition = 0;
}
