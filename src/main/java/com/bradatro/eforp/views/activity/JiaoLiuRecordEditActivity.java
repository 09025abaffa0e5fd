/*
 * Creates or edits a task record and submits it to the server. A "TAG" extra above 0 means an
 * existing record: it is parsed from the "Workrecord" JSON, and its content, importance flag,
 * settings (`set`) and assignee IDs (`share`) are pre-filled. Otherwise it is a new record,
 * optionally pre-filled from "content" and "date". The assign and settings rows open picker
 * activities whose results overwrite `share` and `set` in onActivityResult. Submit validates the
 * content and `share`, then getHttp() posts two JSON strings, "p" for auth and function and "b"
 * for the record fields, and handles the reply.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.custom.ChatSendEditText;
import com.xd.training.R;
import com.teldanex.jiaoliu.DetailMel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoLiuRecordEditActivity extends BaseActivity {
	private Button jiaoliu_left, jiaoliu_right;
	private TextView jiaoliu_title, jrd_edit, jrd_delete, jrd_share, jrd_set;
	private LinearLayout jrd_content_edite, jrd_content;
	private ChatSendEditText mChatSendEditText;
	private ImageButton jrd_add;
	private PullDownView mPDownView;
	private Dialog dialog;
	JiaoLiuRecordDetailActivity.DetailAdapter daAdapter;
	private Activity myActivity;
	private ArrayList<DetailMel> data = new ArrayList<DetailMel>();
	private boolean tag = false;
	/**
	 * A value of 0 means the server has not assigned an ID yet, so getHttp() leaves the "ID" field
	 * out. After a successful submit it holds the ID the server returned.
	 */
	private int ID = 0;
	/**
	 * Stays null for new records. The submit callback checks this null to choose between staying
	 * on screen and finishing.
	 */
	private JSONObject mJsonWorkrecord = null;
	/**
	 * Taken from the "date" extra for new records. getHttp() uses it as StartDate only when `set`
	 * is empty.
	 */
	private String mAddCurrentDate="";
	// 设置
	private String set = "";
	// 分享
	private String share = "";
	/**
	 * A value above 0 tells a new record to pre-fill its text from the "content" extra.
	 */
	private int fromActivity = 0;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jiaoliu_record_detail);
		myActivity = this;
		initView();
		// The screen always starts in edit mode. initView() must run first because changeStatus
		// dereferences the views it binds.
		changeStatus(true);
		if (getIntent().getIntExtra("TAG", 0) > 0) {
			try {
				mJsonWorkrecord = new JSONObject(getIntent().getStringExtra(
						"Workrecord"));
				// Any missing key or parse error here jumps to the outer catch. The fields not yet
				// filled keep their defaults, for example ID stays 0.
				ID = mJsonWorkrecord.getInt("ID");
				String str = mJsonWorkrecord.getString("WorkContent");
				mChatSendEditText.setText(str);
				// The comparison ignores case, so both "True" and "true" check the box.
				if (mJsonWorkrecord.getString("IsImportant").equalsIgnoreCase(
						"True"))
					((CheckBox) findViewById(R.id.hexin_box)).setChecked(true);

				// 设置
				JSONObject jsonSet = new JSONObject();
				if (mJsonWorkrecord != null && mJsonWorkrecord.length() > 0) {
					// When a key is missing, the keys copied before it are kept, so `set` can end
					// up as partial JSON.
					try {
						jsonSet.put("StartDate",
								mJsonWorkrecord.getString("StartDate"));
						jsonSet.put("EndDate",
								mJsonWorkrecord.getString("EndDate"));
						// IsRemind is stored as a number. getHttp() reads it back with getString,
						// which returns its text form.
						jsonSet.put("IsRemind",
								mJsonWorkrecord.getInt("IsRemind"));
						jsonSet.put("RemindMode",
								mJsonWorkrecord.getString("RemindMode"));
						jsonSet.put("IsComment",
								mJsonWorkrecord.getString("IsComment"));
						jsonSet.put("Workload",
								mJsonWorkrecord.getString("Workload"));
						jsonSet.put("Degree",
								mJsonWorkrecord.getString("Degree"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					set = jsonSet.toString();

					// 分享
					StringBuffer sb = new StringBuffer();
					try {
						// ShareUsers is expected to be a JSON array whose elements each hold a
						// User object with an ID. IDs 3 and 7 join to "3,7", and the last element
						// gets no trailing comma. If ShareUsers is missing, optString gives "",
						// the parse fails silently and `share` stays empty.
						JSONArray jsonArr = new JSONArray(
								mJsonWorkrecord.optString("ShareUsers"));
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject obj = jsonArr.getJSONObject(i);
							sb.append(obj.getJSONObject("User").optString("ID")
									+ (i == jsonArr.length() - 1 ? "" : ","));
						}
					} catch (Exception e) {
					}
					share = sb.toString();

					System.out.println("分享：" + share.toString());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			fromActivity = getIntent().getIntExtra("from", 0);
			if (fromActivity > 0) {
				// A null "content" extra becomes an empty string.
				mChatSendEditText.setText(getIntent().getStringExtra("content")!=null?getIntent().getStringExtra("content"):"");
			}
			
			// This may be null. getHttp() checks for null before using it.
			mAddCurrentDate = getIntent().getStringExtra("date");
			
			((LinearLayout) findViewById(R.id.jrd_op_layout))
					.setVisibility(View.VISIBLE);
			findViewById(R.id.jrd_op_bottom_splite_line).setVisibility(
					View.VISIBLE);
			findViewById(R.id.jrd_op_top_splite_line).setVisibility(
					View.VISIBLE);
		}

	}

	private void initView() {
		jiaoliu_right = (Button) findViewById(R.id.jiaoliu_right);
		jiaoliu_right.setText("提交");
		jiaoliu_left = (Button) findViewById(R.id.jiaoliu_left);
		jrd_edit = (TextView) findViewById(R.id.jrd_edit);
		jrd_delete = (TextView) findViewById(R.id.jrd_delete);
		jrd_content = (LinearLayout) findViewById(R.id.jrd_content);
		jrd_content_edite = (LinearLayout) findViewById(R.id.jrd_content_edite);
		mPDownView = (PullDownView) findViewById(R.id.jrd_detaillist);
		mChatSendEditText = (ChatSendEditText) findViewById(R.id.jrd_inputEdit);
		jrd_add = (ImageButton) findViewById(R.id.jrd_add);
		jiaoliu_title = (TextView) findViewById(R.id.jiaoliu_title);
		jrd_share = (TextView) findViewById(R.id.jrd_share);
		jrd_set = (TextView) findViewById(R.id.jrd_set);
		
		
			
			// Shows the layout that holds the importance checkbox read in onMainCreate and
			// getHttp().
			findViewById(R.id.jrd_check_layout).setVisibility(View.VISIBLE);
		
	}

	public void editClick(View v) {
		// Dispatches on the id of the view that was clicked.
		switch (v.getId()) {
		case R.id.jiaoliu_left:
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.pull_bottom_exit);
			break;
		case R.id.jiaoliu_right:
			// Whitespace-only text counts as empty.
			if (mChatSendEditText.getText().toString().trim().length() == 0) {
				showToastMessage("任务不能为空");
				break;
			}

			if (share == null || share.equals("")) {
				showToastMessage("您还没有将此任务分派给任何人！");
				break;
			}

			getHttp();

			break;
		case R.id.jrd_edit_layout:
			Intent intent = new Intent(mActivity, TongXunLuActivity.class);
			intent.putExtra("ID", ID);
			intent.putExtra("type", "fenpai");
			// The assignee IDs are rebuilt from the stored record only when `share` is empty, so
			// IDs already returned by the picker are not overwritten.
			if (mJsonWorkrecord != null && mJsonWorkrecord.length()>0
					&& Utils.isEmpty(share)) {
				StringBuffer sb = new StringBuffer();
				try {
					JSONArray jsonArr = new JSONArray(mJsonWorkrecord.optString("ShareUsers"));
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						sb.append(obj.getJSONObject("User").optString("ID")
								+ (i == jsonArr.length() - 1 ? "" : ","));
					}
				} catch (Exception e) {
				}
				share = sb.toString();
			}
			intent.putExtra("shareUserIDs", share);
			// Request code 2. The result is matched by its result code in onActivityResult, not by
			// this request code.
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.jrd_delete_layout:
			// 设置
			JSONObject jsonSet = new JSONObject();
			// As with assignees, the settings are rebuilt from the record only when `set` is still
			// empty.
			if (mJsonWorkrecord != null && mJsonWorkrecord.length()>0 &&  Utils.isEmpty(set)) {
				try {
					jsonSet.put("StartDate", mJsonWorkrecord.getString("StartDate"));
					jsonSet.put("EndDate", mJsonWorkrecord.getString("EndDate"));
					jsonSet.put("IsRemind", mJsonWorkrecord.getInt("IsRemind"));
					jsonSet.put("RemindMode", mJsonWorkrecord.getString("RemindMode"));
					jsonSet.put("IsComment", mJsonWorkrecord.getString("IsComment"));
					jsonSet.put("Workload", mJsonWorkrecord.getString("Workload"));
					jsonSet.put("Degree", mJsonWorkrecord.getString("Degree"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				set = jsonSet.toString();
			}
			Intent setIntent = new Intent(mActivity, JiaoLiuRecordSetActivity.class);
			setIntent.putExtra("ID", ID);
			// The same settings string is sent under both "Workrecord" and "set".
			setIntent.putExtra("Workrecord", set.toString());
			setIntent.putExtra("set", set);
			setIntent.putExtra("AddCurrentDate", mAddCurrentDate);
			startActivityForResult(setIntent, 1);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, so the child activities must return 1 for settings and 2
		// for assignees. RESULT_OK (-1) and RESULT_CANCELED (0) change nothing.
		switch (resultCode) {
		case 1:
			// 设置
			if (data != null) {
				set = data.getStringExtra("set");
				System.out.println(set);
			}
			break;
		case 2:
			// 分享
			if (data != null) {
				// A result without a "share" extra sets this to null, which the submit check then
				// rejects.
				share = data.getStringExtra("share");
				System.out.println(share);
			}
			break;
		}
	}

	/**
	 * true shows the editor, with submit, assign and settings visible and the list hidden. false
	 * switches to a read-only detail layout. The shown code only calls this with true.
	 */
	private void changeStatus(boolean status) {
		if (status) {
			jiaoliu_right.setVisibility(View.VISIBLE);
			jiaoliu_right.setText("提交");
			jrd_edit.setText("分派");
			jrd_delete.setText("设置");
			mPDownView.setVisibility(View.GONE);
			jiaoliu_title.setText("编辑任务");
			jiaoliu_right.setVisibility(View.VISIBLE);
			jrd_share.setVisibility(View.VISIBLE);
			jrd_set.setVisibility(View.VISIBLE);
			jrd_content.setVisibility(View.GONE);
			mChatSendEditText.setVisibility(View.VISIBLE);
			jrd_content_edite.setVisibility(View.VISIBLE);
			jrd_add.setVisibility(View.GONE);
		} else {
			ycrjp(mChatSendEditText);
			jrd_edit.setText("编辑");
			jrd_delete.setText("删除");
			jiaoliu_title.setText("记录详情");
			jiaoliu_right.setVisibility(View.GONE);
			jrd_share.setVisibility(View.GONE);
			jrd_set.setVisibility(View.GONE);
			jrd_content.setVisibility(View.VISIBLE);
			jrd_content_edite.setVisibility(View.GONE);
			mPDownView.setVisibility(View.VISIBLE);
			mChatSendEditText.setVisibility(View.GONE);
			jrd_add.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 提交记录
	 */
	private void getHttp() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();

			JSONObject job1 = new JSONObject();
			// The token comes from the stored user. "function" selects the server operation.
			job1.put("token", PreferenceUtils.getUser().getToken());
			job1.put("function", "editwork");
			Utils.print(job1.toString());

			JSONObject job2 = new JSONObject();
			job2.put("WorkContent", mChatSendEditText.getText().toString());
			job2.put("userIds", share);
			// Written as "True"/"False", the same form onMainCreate reads back.
			job2.put("IsImportant", ((CheckBox) findViewById(R.id.hexin_box)).isChecked() ? "True" : "False");
			// Settings take precedence. With no settings and a date of "2020-01-05", StartDate
			// becomes that date and EndDate becomes "".
			if (!Utils.isEmpty(set)) {
				// A key missing from `set` makes getString throw, which reaches the outer catch
				// and shows the connection toast.
				JSONObject shareobj = new JSONObject(set);
				job2.put("StartDate", shareobj.getString("StartDate"));
				job2.put("EndDate", shareobj.getString("EndDate"));
				job2.put("IsRemind", shareobj.getString("IsRemind"));
				// Empty values are sent as "" rather than as their original text.
				job2.put("RemindMode", Utils.isEmpty(shareobj.getString("RemindMode"))?"":shareobj.getString("RemindMode"));
				job2.put("IsComment", shareobj.getString("IsComment"));
				job2.put("Workload", Utils.isEmpty(shareobj.getString("Workload"))?"":shareobj.getString("Workload"));
				job2.put("Degree", Utils.isEmpty(shareobj.getString("Degree"))?"":shareobj.getString("Degree"));
			}else if(mAddCurrentDate != null && mAddCurrentDate.trim().length()>0){
				job2.put("StartDate", mAddCurrentDate);
				job2.put("EndDate", "");
			}
			if (ID > 0) {
				job2.put("ID", ID);
			}
			System.out.println(job2.toString());
			String url=Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p="
					+ URLEncoder.encode(job1.toString(), "UTF-8") + "&b="
					+ URLEncoder.encode(job2.toString(), "UTF-8");
			params.put("p", job1.toString());
			params.put("b", job2.toString());
			// The request is posted with the two form parameters "p" and "b". The callback hides
			// the progress dialog before it handles the result.
			HttpUtil.postTeldanex(
					this,
					Config.URL_API_SERVER + Config.URL_GET_RELEASE,
					params, new HttpUtil.ResponseListener() {

						@Override
						public void responseListener(String result) {
							Utils.print("==result==" + result);

							hideProgressDialog();

							// An empty response is treated as a network failure.
							if (result.isEmpty()) {
								showToastMessage(JiaoLiuRecordEditActivity.this,getString(R.string.networ_anomalies));

							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									int code = Integer.valueOf(jsonObject
											.getString("ret"));
									// "ret" equal to "1" means the call succeeded. "businessdata"
									// is itself a JSON string that is parsed again, and its
									// "Result" equal to 1 means the record was saved.
									if (jsonObject.getString("ret").toString()
											.equals("1")) {
										Utils.print(jsonObject.toString());

										JSONObject businessdata = new JSONObject(
												jsonObject.getString(
														"businessdata")
														.toString());
										if (businessdata.getInt("Result") == 1) {
											// The returned ID is kept so that a later submit sends
											// "ID" and edits this same record.
											ID = businessdata.getInt("ID");
											showToastMessage("任务提交成功");
											// The screen stays open and reveals the operation row
											// only for a new record whose row is still hidden.
											// Otherwise it returns RESULT_OK and closes.
											if (((LinearLayout) findViewById(R.id.jrd_op_layout))
													.getVisibility() != View.VISIBLE
													&& mJsonWorkrecord == null) {
												((LinearLayout) findViewById(R.id.jrd_op_layout))
														.setVisibility(View.VISIBLE);
												findViewById(
														R.id.jrd_op_bottom_splite_line)
														.setVisibility(
																View.VISIBLE);
												findViewById(
														R.id.jrd_op_top_splite_line)
														.setVisibility(
																View.VISIBLE);
											} else {
												setResult(RESULT_OK);
												finish();
												overridePendingTransition(0,
														R.anim.pull_bottom_exit);
											}

										} else {
											showToastMessage("任务提交失败");
										}
									} else {

										showToastMessage(getResources()
												.getString(
														R.string.networ_anomalies));
									}
								} catch (JSONException e) {
									// A malformed reply gets the same network toast as a failed
									// call.
									e.printStackTrace();
									showToastMessage(getResources().getString(
											R.string.networ_anomalies));
								}
							}
						}

					}, true);
		} catch (Exception e) {
			// Errors while building the request, such as bad JSON in `set`, end up here.
			e.printStackTrace();
			showToastMessage(this, "无法连接服务器，请检查网络");
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_OK and the exit animation, and the key event is then still
		// passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.pull_bottom_exit);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A single Dialog is created once and reused. Its content view is inflated again on every
	 * call, and all three buttons share onClickListener.
	 */
	public void showDialog() {
		if (dialog == null)
			dialog = new Dialog(myActivity, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(false);
		View v = getLayoutInflater().inflate(R.layout.chose_user_layout, null);
		((TextView) v.findViewById(R.id.zjlty)).setText("提示");
		((TextView) v.findViewById(R.id.xsryty)).setText("返回聊天区");
		((TextView) v.findViewById(R.id.nqryty)).setText("返回任务区");

		v.findViewById(R.id.xsryty).setOnClickListener(onClickListener);
		v.findViewById(R.id.nqryty).setOnClickListener(onClickListener);
		v.findViewById(R.id.qx).setOnClickListener(onClickListener);
		v.setPadding(10, 0, 10, 0);
		dialog.setContentView(v);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * xsryty closes this screen. nqryty also switches MainActivity's static pager to page 0 and
	 * finishes the activity held in ChatMessageActivity.myActivity, so both static fields must be
	 * set when it is tapped. qx only dismisses the dialog.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xsryty:
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, R.anim.pull_bottom_exit);
				break;
			case R.id.nqryty:// 返回任务区
				MainActivity.mPager.setCurrentItem(0);
				dialog.dismiss();
				setResult(RESULT_OK);
				ChatMessageActivity.myActivity.finish();
				finish();
				overridePendingTransition(0, R.anim.pull_bottom_exit);
				break;
			case R.id.qx:
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
}
