/*
 * Task detail screen: shows the task content as a non-selectable header of a pull-down list whose
 * rows are its discussions and evaluations. getHttp fetches the whole record, and showRecord fills
 * the header. showRecord also decides, from whether the current user created the task and from its
 * State, which operation, evaluation and discussion areas appear. The adapter gets the Comments
 * array. The record reloads on every onResume, refresh and more, unless the static isresume flag
 * was set by a child result asking for no refresh.
 */
package com.bradatro.eforp.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.Images;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.adapter.GridImageAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teldanex.jiaoliu.DetailMel;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情：任务内容、设置、任务人及讨论；分派人可编辑、评价、给任务人评分，大家可讨论、分享
 */
public class JiaoLiuRecordDetailActivity extends BaseActivity implements PullDownView.OnPullDownListener {
	/** 为 true 时回到本页不重新加载（看大图回来、子页面取消） */
	public static boolean isresume = false;
	/**
	 * Task id from the intent, default 0; sent as ID in the request body and passed on to child
	 * screens.
	 */
	private int ID;
	/**
	 * JSON text of the last loaded record, handed to the edit screen; empty until the first
	 * successful load.
	 */
	private String mWorkrecord = "";
	/**
	 * Progress percent and State from the last record. State 1 is shown as completed, 2 as
	 * awaiting evaluation, and anything else as in progress.
	 */
	private int mProgress, mState;
	private PullDownView mPDownView;
	private View mContent;
	private DetailAdapter adapter;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jiaoliu_record_detail);
		isresume = false;
		ID = getIntent().getIntExtra("ID", 0);
		((TextView) findViewById(R.id.jiaoliu_title)).setText("任务详情");
		findViewById(R.id.jiaoliu_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.jrd_edit)).setText("编辑");
		findViewById(R.id.jrd_delete_layout).setVisibility(View.GONE);
		findViewById(R.id.jrd_content_edite).setVisibility(View.GONE);
		mPDownView = (PullDownView) findViewById(R.id.jrd_detaillist);
		mPDownView.setVisibility(View.VISIBLE);
		mPDownView.setOnPullDownListener(this);
		// 任务内容随讨论列表一起滚动
		mContent = findViewById(R.id.jrd_content);
		((ViewGroup) mContent.getParent()).removeView(mContent);
		mContent.setVisibility(View.VISIBLE);
		// The false argument makes the header non-selectable.
		mPDownView.getListView().addHeaderView(mContent, null, false);
		adapter = new DetailAdapter(this, new ArrayList<DetailMel>());
		mPDownView.getListView().setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isresume) {
			// One-shot flag: it suppresses exactly one reload and is cleared immediately, so the
			// next resume loads again.
			isresume = false;
		} else {
			getHttp();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so setting the flag here skips the reload that
		// onResume would do. A result without data, or without the refresh extra (default true),
		// still reloads.
		if (data != null && !data.getBooleanExtra("refresh", true)) {
			isresume = true;
		}
	}

	/** 加载任务及其讨论 */
	private void getHttp() {
		try {
			JSONObject job1 = new JSONObject();
			job1.put("token", PreferenceUtils.getUser().getToken());
			job1.put("function", "getwork");
			JSONObject job2 = new JSONObject();
			job2.put("ID", ID);
			// Both parts are JSON objects URL-encoded as UTF-8: p carries the token and the
			// function name getwork, and b carries the task ID.
			String url = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p="
					+ URLEncoder.encode(job1.toString(), "UTF-8") + "&b="
					+ URLEncoder.encode(job2.toString(), "UTF-8");
			HttpUtil.get(this, url, new HttpUtil.ResponseListener() {
				@Override
				public void responseListener(String result) {
					Utils.print("==result==" + result);
					hideProgressDialog();
					mPDownView.RefreshComplete();
					// The footer is removed after every reply, since the whole record arrives in
					// one response and there is no next page.
					mPDownView.removeFootView();
					if (result.isEmpty()) {
						showToastMessage(JiaoLiuRecordDetailActivity.this, getString(R.string.networ_anomalies));
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Success only when ret is the string "1". A missing ret makes getString
						// throw, which lands in the catch below and shows the network message.
						if (!jsonObject.getString("ret").equals("1")) {
							showToastMessage(jsonObject.optString("msg"));
							return;
						}
						JSONObject record = jsonObject.getJSONObject("businessdata");
						mWorkrecord = record.toString();
						showRecord(record);
						ArrayList<DetailMel> list = new Gson().fromJson(record.optString("Comments"),
								new TypeToken<List<DetailMel>>() {
								}.getType());
						// A missing Comments value gives "" from optString, for which Gson returns
						// null, so an empty list is supplied instead to keep getCount working.
						adapter.updateList(list == null ? new ArrayList<DetailMel>() : list);
					} catch (JSONException e) {
						e.printStackTrace();
						showToastMessage(getString(R.string.networ_anomalies));
					}
				}
			}, true);
		} catch (Exception e) {
			// Reached when any exception is thrown while the request is being built or started.
			showToastMessage(this, "无法连接服务器，请检查网络");
		}
	}

	private void showRecord(JSONObject r) throws JSONException {
		// Compares the record's CreateUser ID with the logged-in user's ID. It gates the operation
		// bar, the rating row, evaluation and discussion below.
		boolean creator = r.getJSONObject("CreateUser").optString("ID")
				.equals(PreferenceUtils.getUser().getUserID());
		mProgress = r.optInt("Progress");
		mState = r.optInt("State");
		((TextView) mContent.findViewById(R.id.jrd_title)).setText(r.optString("WorkContent"));
		mContent.findViewById(R.id.jlx_Isimportant).setVisibility(
				"True".equalsIgnoreCase(r.optString("IsImportant")) ? View.VISIBLE : View.GONE);
		((TextView) mContent.findViewById(R.id.jlx_time)).setText(r.optString("StartDate") + " 至 " + r.optString("EndDate"));
		TextView remind = (TextView) mContent.findViewById(R.id.jlx_remind);
		// The default reminder text is the first entry of wranValue. Only when IsRemind is
		// positive are RemindMode and the view passed to getIndexValue.
		remind.setText(JiaoLiuRecordSetActivity.wranValue[0]);
		if (r.optInt("IsRemind") > 0) {
			JiaoLiuRecordSetActivity.getIndexValue(r.optString("RemindMode"), remind);
		}
		((TextView) mContent.findViewById(R.id.jlx_comment)).setText("允许讨论："
				+ JiaoLiuRecordSetActivity.pingjia[r.optInt("IsComment") > 0 ? 0 : 1]);
		((TextView) mContent.findViewById(R.id.jlx_Workload)).setText("工作量：" + r.optInt("Workload"));
		TextView degree = (TextView) mContent.findViewById(R.id.jlx_Degree);
		degree.setText("");
		// The degree text stays empty when no score matches Degree; when several match, the last
		// one wins.
		for (int i = 0; i < JiaoLiuRecordSetActivity.difficultGradeScore.length; i++) {
			if (JiaoLiuRecordSetActivity.difficultGradeScore[i] == r.optInt("Degree")) {
				degree.setText("难度：" + JiaoLiuRecordSetActivity.difficultGradeValue[i]);
			}
		}
		((TextView) mContent.findViewById(R.id.record_share_prograss)).setText(r.getJSONObject("CreateUser").optString("Name")
				+ "分派  进度" + mProgress + "%  " + (mState == 1 ? "已完成" : mState == 2 ? "待评价" : "进行中"));
		// 任务人及其评分
		LinearLayout people = (LinearLayout) mContent.findViewById(R.id.share_people_layout);
		people.removeAllViews();
		JSONArray users = r.optJSONArray("ShareUsers");
		// A missing ShareUsers array adds nothing. Each row shows the score and comment once Level
		// is above 0, and otherwise whether the person has viewed the task.
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			View v = LayoutInflater.from(this).inflate(R.layout.share_people_item, null);
			((TextView) v.findViewById(R.id.name)).setText(u.getJSONObject("User").optString("Name"));
			((TextView) v.findViewById(R.id.content)).setText(u.optInt("Level") > 0 ? u.optInt("Level") + "分  "
					+ u.optString("Comment") : (u.optInt("IsRead") > 0 ? "已查看" : "未查看"));
			people.addView(v);
		}
		// Only the creator sees the operation bar, its divider lines and the rating row.
		int show = creator ? View.VISIBLE : View.GONE;
		findViewById(R.id.jrd_op_layout).setVisibility(show);
		findViewById(R.id.jrd_op_top_splite_line).setVisibility(show);
		findViewById(R.id.jrd_op_bottom_splite_line).setVisibility(show);
		mContent.findViewById(R.id.jrd_commentPeople_layout).setVisibility(show);
		// Evaluation is offered to the creator only while the task is not completed (State != 1);
		// State 2, for example, still shows it.
		mContent.findViewById(R.id.jrd_comment_layout).setVisibility(creator && mState != 1 ? View.VISIBLE : View.GONE);
		// Discussion stays open while State is not 1: always to the creator, and to others only
		// when IsComment is positive.
		findViewById(R.id.jrd_talk_layout).setVisibility(
				mState != 1 && (creator || r.optInt("IsComment") > 0) ? View.VISIBLE : View.GONE);
	}

	public void editClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.jiaoliu_left:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.jrd_edit_layout:
			intent = new Intent(mActivity, JiaoLiuRecordEditActivity.class);
			intent.putExtra("TAG", 1);
			// The edit screen gets TAG 1 and the record JSON held in mWorkrecord, so it carries
			// data only after a successful load.
			intent.putExtra("Workrecord", mWorkrecord);
			startActivity(intent);
			break;
		case R.id.jrd_add:
		case R.id.jrd_comment_layout:
			// 0讨论;1评价
			intent = new Intent(mActivity, JiaoLiuSendReportActivity.class);
			intent.putExtra("TAG", v.getId() == R.id.jrd_add ? 0 : 1);
			intent.putExtra("prograss", mProgress);
			intent.putExtra("State", mState);
			// ID goes to this screen as a String, but to the rating and share screens as an int.
			intent.putExtra("ID", String.valueOf(ID));
			// Started for a result so the child can return refresh=false and avoid the reload when
			// this screen resumes.
			startActivityForResult(intent, 1);
			break;
		case R.id.jrd_commentPeople_layout:
			intent = new Intent(mActivity, JiaoLiuRecordPeopleCommentActivity.class);
			intent.putExtra("ID", ID);
			startActivityForResult(intent, 2);
			break;
		case R.id.share_layout:
			intent = new Intent(mActivity, JiaoLiuShareActivity.class);
			intent.putExtra("ID", ID);
			startActivity(intent);
			break;
		default:
			break;
		}
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onRefresh() {
		// Refresh and more both reload the full record; neither pages.
		getHttp();
	}

	@Override
	public void onMore() {
		getHttp();
	}

	/** 讨论/评价列表 */
	class DetailAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<DetailMel> list;

		DetailAdapter(Context context, ArrayList<DetailMel> list) {
			this.context = context;
			this.list = list;
		}

		/**
		 * Replaces the list reference rather than copying it, then redraws.
		 */
		void updateList(ArrayList<DetailMel> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public DetailMel getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.jiaoliu_record_detail_listview_item, null);
			}
			DetailMel mel = getItem(position);
			// Rows of type "comment" are discussions and get the progress suffix when progress is
			// non-empty, e.g. progress 80 appends 80%. Any other type is labelled as an evaluation
			// and never shows progress.
			boolean talk = "comment".equals(mel.getType());
			((TextView) convertView.findViewById(R.id.name)).setText(mel.getCreateUser().getName()
					+ (talk ? "" : "  [评价]"));
			((TextView) convertView.findViewById(R.id.time)).setText(mel.getCreateDate());
			((TextView) convertView.findViewById(R.id.content)).setText(mel.getComment()
					+ (talk && !Utils.isEmpty(mel.getProgress()) ? "  进度" + mel.getProgress() + "%" : ""));
			// The location row is hidden when the location is empty, so recycled rows do not keep
			// an earlier address visible.
			convertView.findViewById(R.id.jrdli_position_layout).setVisibility(
					Utils.isEmpty(mel.getLocation()) ? View.GONE : View.VISIBLE);
			((TextView) convertView.findViewById(R.id.address)).setText(mel.getLocation());
			// A null image list is treated as empty, which hides the grid. A new GridImageAdapter
			// is set on every bind because the row view may be recycled from another item.
			ArrayList<Images> images = mel.getImgFileList() == null ? new ArrayList<Images>() : mel.getImgFileList();
			GridView grid = (GridView) convertView.findViewById(R.id.jrdli_gird);
			grid.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
			grid.setAdapter(new GridImageAdapter(context, images, false));
			return convertView;
		}
	}
}
