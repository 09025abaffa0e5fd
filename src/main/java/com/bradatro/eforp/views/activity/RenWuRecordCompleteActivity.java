/*
 * Shows a paged list of completed work records, either the signed-in user's own or, when opened
 * with a Lookuserid extra naming someone else, that user's. initView wires up the pull-down list
 * and starts the first load. Refresh and load-more both go through initlistdata, which builds a
 * GET request from two JSON objects and fills the shared jiludata list when the response arrives.
 * pageNum, PageCount and jiludata are shared between the listener callbacks and the response
 * handler, so pageNum must already point at the wanted page before initlistdata runs.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.JiLuListBean;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.JiaoLiuRecordListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 工作记录
 * 
 */
public class RenWuRecordCompleteActivity extends BaseActivity implements
		View.OnClickListener {
	private Button jiaoliu_left, jiaoliu_right;
	private TextView jiaoliu_title;
	private ScrollOverListView detaillist;

	private Activity myActivity;

	/**
	 * 1-based index of the page last requested. It is sent as pageindex and compared against
	 * PageCount to decide whether more pages exist.
	 */
	private int pageNum = 1;
	private String newly = "2";
	private JiaoLiuRecordListAdapter mJiaoLiuRecordListAdapter;
	/**
	 * Backing data for the adapter. A first-page load replaces it outright; load-more appends to
	 * it.
	 */
	private ArrayList<JiLuListBean> jiludata = new ArrayList<JiLuListBean>();
	private PullDownView mPullDownView;
	/**
	 * Total page count from the latest response's businessdata.PageCount. It stays 0 until the
	 * first response is parsed.
	 */
	private int PageCount;
	private String CurrentDate = "";

	ArrayList<HashMap<String, Object>> mChecklist = new ArrayList<HashMap<String, Object>>();
	private ListView mCheckListView;

	private ImageView rw_more;
	private String LookName = "";
	private String LookByName = "";

	@Override
	protected void onMainCreate(Bundle bundle) {
		this.setContentView(R.layout.rw_record_complete);
		this.initView();
	}

	private void initView() {
		this.findViewById(R.id.margin_split_line).setVisibility(View.GONE);

		// LookByName is set only when isLook is positive and the viewed user differs from the
		// signed-in one. The local LookName gets its suffix first, so a name X yields LookByName
		// "分派给X分派的的".
		int isLook = this.getIntent().getIntExtra("isLook", 0);
		if (isLook > 0) {
			String Lookuserid = this.getIntent().getStringExtra("Lookuserid");
			String LookName = this.getIntent().getStringExtra("LookName");
			if (!Lookuserid.equals(PreferenceUtils.getUser().getUserID())) {
				LookName = LookName + "分派的";
				LookByName = "分派给" + LookName + "的";
			}
		}

		this.jiaoliu_right = (Button) this.findViewById(R.id.jiaoliu_right);
		this.jiaoliu_left = (Button) this.findViewById(R.id.jiaoliu_left);
		this.jiaoliu_title = (TextView) this.findViewById(R.id.jiaoliu_title);
		this.jiaoliu_title.setText("已完成任务");

		this.jiaoliu_right.setVisibility(View.GONE);
		this.rw_more = (ImageView) this.findViewById(R.id.rw_more);
		this.rw_more.setVisibility(View.GONE);
		this.rw_more.setOnClickListener(this);

		this.mPullDownView = (PullDownView) this
				.findViewById(R.id.jrdn_detaillist);
		this.mPullDownView.setVisibility(View.VISIBLE);
		this.detaillist = this.mPullDownView.getListView();
		this.detaillist.setBackgroundColor(this.getResources().getColor(
				R.color.white));

		// The adapter receives the same isLook extra, defaulting to 0, and starts on the
		// still-empty jiludata.
		this.mJiaoLiuRecordListAdapter = new JiaoLiuRecordListAdapter(this,
				jiludata, 1,
				this.getIntent().getIntExtra("isLook", 0));
		this.detaillist.setAdapter(mJiaoLiuRecordListAdapter);

		this.mPullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {
					@Override
					public void onRefresh() {
						// A refresh restarts at page 1 and empties the list on screen before
						// reloading, so stale rows are not shown while waiting.
						pageNum = 1;
						jiludata.clear();
						mJiaoLiuRecordListAdapter.updateList(jiludata);
						detaillist.setState(2);
						detaillist.changeHeaderViewByState();
						initlistdata(false);
					}

					@Override
					public void onMore() {
						// pageNum is advanced before the check. With PageCount 3 and pageNum 3, it
						// becomes 4, which exceeds 3, so the footer and auto-fetch are switched
						// off instead of sending a request. The toast duration 0 is LENGTH_SHORT.
						pageNum++;
						if (pageNum > PageCount) {
							mPullDownView.removeFootView();
							mPullDownView.enableAutoFetchMore(false, 1);
							Toast.makeText(RenWuRecordCompleteActivity.this,
									"没有更多信息", 0).show();
						} else {
							initlistdata(true);
						}
					}
				});

		// The first load shows the list header in state 2, the same state the refresh path sets
		// before loading.
		this.detaillist.setState(2);
		this.detaillist.changeHeaderViewByState();
		this.initlistdata(false);
	}

	private int clickTag = 0;
	private String State = "0";

	/**
	 * 加载已完成任务列表数据
	 */
	private void initlistdata(final boolean isMore) {
		String loginURL = "";
		// The final URL is domain + "?p=" + URL-encoded RequestA + "&b=" + URL-encoded RequestB,
		// each a JSON string encoded as UTF-8.
		String domain = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject RequestA = new JSONObject();
		JSONObject RequestB = new JSONObject();
		try {
			RequestA.putOpt("token", PreferenceUtils.getUser().getToken());
			RequestA.putOpt("function", "getworklist");
			// RequestB carries the list filter: State 1, a page of 10 rows at pageNum, and a
			// userid only when viewing another user.
			RequestB.putOpt("State", 1);
			String Lookuserid = this.getIntent()
					.getStringExtra("Lookuserid");
			if (Lookuserid != null && !Lookuserid.equals(PreferenceUtils.getUser().getUserID())) {
				RequestB.putOpt("userid", Lookuserid);
			}
			RequestB.putOpt("pageindex", this.pageNum);
			RequestB.putOpt("pagesize", 10);

			String para1 = RequestA.toString();
			String para2 = RequestB.toString();
			// The log line shows RequestB unencoded and leaves out RequestA.
			Utils.print("loginURL===" + domain + "&b=" + para2);
			loginURL = domain + URLEncoder.encode(para1, "UTF-8") + "&b="
					+ URLEncoder.encode(para2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.get(this, loginURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String response) {
				// Both pull states end first, so the header and footer stop spinning whatever the
				// response holds.
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore();
				Utils.print("交流" + response);
				if (!Utils.isEmpty(response)) {
					try {
						JSONObject job = new JSONObject(response);
						JSONObject data = job.getJSONObject("businessdata");
						// A missing businessdata or PageCount throws into the catch below, leaving
						// PageCount and jiludata unchanged.
						PageCount = data.getInt("PageCount");
						String listString = data.optString("Datas");

						Gson gson = new Gson();
						ArrayList<JiLuListBean> settingList = gson
								.fromJson(
										listString,
										new TypeToken<List<JiLuListBean>>() {
										}.getType());

						// Only a non-empty page changes the data; an empty page leaves the
						// previous rows in place.
						if (settingList != null
								&& (settingList == null || settingList.size() > 0)) {
							if (isMore) {
								jiludata.addAll(settingList);
							} else {
								// On a first-page load the parsed list replaces jiludata as an
								// object rather than being copied into it.
								jiludata = settingList;
							}
						}
						// With PageCount 3, pages 1 and 2 keep the footer and auto-fetch on, and
						// page 3 turns them off.
						if (pageNum < PageCount) {
							mPullDownView.addFootView();
							mPullDownView.enableAutoFetchMore(true, 1);
						} else {
							mPullDownView.removeFootView();
							mPullDownView.enableAutoFetchMore(false, 1);
						}
						// An empty result also hides the footer, even if PageCount reports more
						// pages.
						if (jiludata != null && jiludata.size() == 0) {
							mPullDownView.removeFootView();
							mPullDownView.enableAutoFetchMore(false, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (pageNum > 1) {
					pageNum--;
				}

				// The adapter is refreshed on every response, including failed ones, so it always
				// points at the current jiludata list.
				mJiaoLiuRecordListAdapter.updateList(jiludata);
			}
		}, false);

	}

	/**
	 * Bound from the layout rather than through onClick. Only the left button acts, and it closes
	 * the screen.
	 */
	public void editClick(View view) {
		switch (view.getId()) {
		case R.id.jiaoliu_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
