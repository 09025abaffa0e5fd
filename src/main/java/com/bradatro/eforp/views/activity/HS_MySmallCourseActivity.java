/*
 * Shows the signed-in user's live courses in a pull-down list, fetched twenty at a time, with
 * three tabs that filter by apply status. onMainCreate builds the views, then initData wires the
 * refresh and load-more listeners, attaches the adapter and requests page 1. requestData sends the
 * page index, page size, user ID and, when a filter tab is chosen, a status. Its callback appends
 * results to the shared datas list that the adapter renders, and recomputes PageCount to decide
 * whether the footer keeps fetching more. Refresh and every tab reset pageNum to 1 and clear datas
 * before requesting, so a new response replaces the list rather than extending it.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.HS_SmallClassAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hs.smallclass.HS_SmallClassListPo;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HS_MySmallCourseActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The single list behind the adapter: each successful page is appended, and a refresh or any
	 * tab change clears it before page 1 is requested again.
	 */
	ArrayList<HS_SmallClassListPo> datas = new ArrayList<HS_SmallClassListPo>();
	private HS_SmallClassAdapter adapter;
	private ImageView title_Image_life;// 标题头像
	private TextView title_Text_content;// 标题栏
	private TextView resultInfo;// 提示
	private Activity myActivity;
	private PullDownView mPullDownView;
	private ScrollOverListView detaillist;
	private ListView listView;
	private boolean bb = false;
	/**
	 * One-based page index; onMore raises it before requesting, and the offline and empty-response
	 * paths step it back when it is above 1.
	 */
	private int pageNum = 1;
	/**
	 * Total number of pages, computed from the server's Count on each successful response; it
	 * stays 0 until the first one arrives.
	 */
	private int PageCount = 0;
	private int pageSize = 20;
	TextView hs_mycourse_radio_all, hs_mycourse_radio_bm, hs_mycourse_radio_cj;
	/**
	 * -1 leaves ApplyStatus out of the request (the all tab); the other two tabs set it to 0 or 1,
	 * and that value is sent as ApplyStatus.
	 */
	private int tag = -1;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		// The layout is shared with another screen, so initView hides one section and shows the
		// tab row.
		this.setContentView(R.layout.hs_getcoursetest);
		myActivity = this;
		HS_MySmallCourseActivity.this.initView();
		HS_MySmallCourseActivity.this.initData();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		((LinearLayout) this.findViewById(R.id.hs_coursetest_layout))
				.setVisibility(ImageView.GONE);
		((LinearLayout) this.findViewById(R.id.hs_mycourse_radio_alyout))
				.setVisibility(ImageView.VISIBLE);
		title_Image_life = (ImageView) this.findViewById(R.id.Title_Image_life);
		title_Image_life.setOnClickListener(this);
		title_Text_content = (TextView) this
				.findViewById(R.id.Title_Text_content);
		title_Text_content.setText("我的直播课程");
		resultInfo = (TextView) this.findViewById(R.id.hs_getcoursetest_resultInfo);
		mPullDownView = (PullDownView) this.findViewById(R.id.hs_getcoursetest_listView);
		detaillist = mPullDownView.getListView();
		detaillist.setVerticalScrollBarEnabled(false);// 下拉上拉时没有滚动条
		// A divider drawable is set, but the height of 0 set just below means no line is drawn.
		detaillist.setDivider(new ColorDrawable(this.getResources().getColor(
				R.color.splite_line)));
		detaillist.setDividerHeight(0);// 去掉分割线
		hs_mycourse_radio_all = (TextView) this
				.findViewById(R.id.hs_mycourse_radio_all);
		hs_mycourse_radio_bm = (TextView) this
				.findViewById(R.id.hs_mycourse_radio_bm);
		hs_mycourse_radio_cj = (TextView) this
				.findViewById(R.id.hs_mycourse_radio_cj);
		hs_mycourse_radio_all.setOnClickListener(this);
		hs_mycourse_radio_bm.setOnClickListener(this);
		hs_mycourse_radio_cj.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		this.findViewById(R.id.hs_mycourse_radio_all).setBackgroundResource(
				R.anim.hs_button_ok);
		this.findViewById(R.id.hs_mycourse_radio_bm).setBackgroundResource(0);
		this.findViewById(R.id.hs_mycourse_radio_cj).setBackgroundResource(0);
		hs_mycourse_radio_all.setTextColor(myActivity.getResources().getColor(
				R.color.white));
		hs_mycourse_radio_bm.setTextColor(myActivity.getResources().getColor(
				R.color.hs_name_bg_shenhui));
		hs_mycourse_radio_cj.setTextColor(myActivity.getResources().getColor(
				R.color.hs_name_bg_shenhui));

		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts from page 1 and empties the list so the response replaces the
				// current rows.
				pageNum = 1;
				datas.clear();
				HS_MySmallCourseActivity.showProgressDialog(myActivity, "请稍候...");
				requestData();
			}

			@Override
			public void onMore() {
				// The page is raised before the check: with PageCount 3 and pageNum 3 it becomes
				// 4, which is above 3, so the footer is removed, auto-fetch is turned off and no
				// request is sent.
				pageNum++;
				if (pageNum > PageCount) {
					mPullDownView.removeFootView();
					mPullDownView.enableAutoFetchMore(false, 1);
					Toast.makeText(myActivity, "没有更多信息", Toast.LENGTH_SHORT)
							.show();
				} else {
					requestData();
				}
			}
		});

		// The adapter and this activity share the same datas list, which requestData fills.
		adapter = new HS_SmallClassAdapter(datas, myActivity);
		detaillist.setAdapter(adapter);
		detaillist.setState(2);
		detaillist.changeHeaderViewByState();
		requestData();
	}

	private void requestData() {
		// Without a network connection a toast is shown, the pull-down states and progress dialog
		// end, a pending load-more page is given back, and no request is sent.
		if (!Utils.haveInternet(myActivity)) {
			if (pageNum > 1)
				pageNum--;
			HS_MySmallCourseActivity.hideProgressDialog();
			mPullDownView.RefreshComplete();
			mPullDownView.notifyDidMore();
			HS_MySmallCourseActivity.showToastMessage(myActivity,
					getString(R.string.networ_anomalies));
		} else {
			try {
				String httpGetURL = Config.HS_SERVER_URL
						+ "/Midapi/LiveCourses/GetDatas";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("PageSize", pageSize);
				map.put("PageIndex", pageNum);
				map.put("CategoryID", "");
				// The user ID comes from the stored user; any exception while building or sending
				// the request lands in the outer catch, which shows a toast and hides the dialog
				// but does not end the pull-down states.
				map.put("ApplyUserID", PreferenceUtils.getHSUser().getID());
				if (tag != -1)
					map.put("ApplyStatus", tag);
				HttpUtil.getHS(myActivity, httpGetURL, map,
						new HttpUtil.ResponseListener() {
							@Override
							public void responseListener(String result) {
								// Both pull-down completions, and the refresh's progress dialog, end
								// before the result is checked, so they stop on every outcome,
								// including an empty response.
								HS_MySmallCourseActivity.hideProgressDialog();
								mPullDownView.RefreshComplete();
								mPullDownView.notifyDidMore();
								// An empty response is treated like a lost connection: a pending
								// load-more page is given back and the network error toast is
								// shown.
								if (result.isEmpty()) {
									if (pageNum > 1)
										pageNum--;
									HS_MySmallCourseActivity
											.showToastMessage(
													myActivity,
													getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(result);
										// Only Code 0 is parsed further; any other code shows the
										// server's Message and leaves the list and paging
										// unchanged.
										if (jsonObject.optInt("Code") == 0) {// 请求成功
											JSONObject jsonObjectResult = new JSONObject(jsonObject.optString("Result"));
											// Integer division rounds the count up to whole pages:
											// Count 45 gives 44/20+1 = 3, Count 40 gives 39/20+1 =
											// 2, and Count 0 gives -1/20+1 = 1, because Java
											// truncates toward zero.
											PageCount = (jsonObjectResult.optInt("Count") - 1) / pageSize + 1;
											Gson gson = new GsonBuilder().serializeNulls().create();
											List<HS_SmallClassListPo> coursePos = gson.fromJson(jsonObjectResult.getString("Datas"),new TypeToken<ArrayList<HS_SmallClassListPo>>() { }.getType());
											// A null or empty page adds nothing, but the adapter
											// is still told to redraw the list below.
											if (coursePos != null	&& coursePos.size() > 0) {
												datas.addAll(coursePos);// 收到数据
											}
											adapter.updateDatas(datas);
											// More pages remain only while the current page is
											// below PageCount; on the last page the footer goes
											// away, and the end-of-list toast shows only when this
											// is not the first page.
											if (pageNum < PageCount) {
												mPullDownView.addFootView();
												mPullDownView.enableAutoFetchMore(true, 1);// 自动显示底部加载视图
											} else {
												mPullDownView.removeFootView();
												mPullDownView.enableAutoFetchMore(false, 1);
												if (pageNum != 1)
													HS_MySmallCourseActivity.showToastMessage(myActivity, "没有更多信息");
											}
											// An empty page also turns off auto-fetch, even when
											// the page arithmetic above said more pages remain.
											if (coursePos == null || coursePos.size() == 0) {
												mPullDownView.removeFootView();
												mPullDownView.enableAutoFetchMore(false, 1);
											}
										} else {
											HS_MySmallCourseActivity.showToastMessage(myActivity, jsonObject.optString("Message"));
										}
									} catch (JSONException e) {
										// A malformed body is only printed; the dialog and
										// pull-down states were already ended above.
										e.printStackTrace();
									}
								}
							}
						}, false);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				Toast.makeText(myActivity, "无法连接服务器，请检查网络---",
						Toast.LENGTH_SHORT).show();
				HS_MySmallCourseActivity.hideProgressDialog();
			}
		}
	}

	/**
	 * 监听类
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:// 返回
			finish();
			break;
		// Each tab resets paging, clears the list and sets its own filter, highlights itself while
		// greying the other two, then requests page 1.
		case R.id.hs_mycourse_radio_all:
			pageNum = 1;
			datas.clear();
			tag=-1;
			this.findViewById(R.id.hs_mycourse_radio_all)
					.setBackgroundResource(R.anim.hs_button_ok);
			this.findViewById(R.id.hs_mycourse_radio_bm).setBackgroundResource(
					0);
			this.findViewById(R.id.hs_mycourse_radio_cj).setBackgroundResource(
					0);
			hs_mycourse_radio_all.setTextColor(myActivity.getResources()
					.getColor(R.color.white));
			hs_mycourse_radio_bm.setTextColor(myActivity.getResources()
					.getColor(R.color.hs_name_bg_shenhui));
			hs_mycourse_radio_cj.setTextColor(myActivity.getResources()
					.getColor(R.color.hs_name_bg_shenhui));
			detaillist.setState(2);
			detaillist.changeHeaderViewByState();
			requestData();
			break;
		case R.id.hs_mycourse_radio_bm:
			pageNum = 1;
			datas.clear();
			tag=0;
			this.findViewById(R.id.hs_mycourse_radio_bm)
					.setBackgroundResource(R.anim.hs_button_ok);
			this.findViewById(R.id.hs_mycourse_radio_all).setBackgroundResource(
					0);
			this.findViewById(R.id.hs_mycourse_radio_cj).setBackgroundResource(
					0);
			hs_mycourse_radio_bm.setTextColor(myActivity.getResources()
					.getColor(R.color.white));
			hs_mycourse_radio_all.setTextColor(myActivity.getResources()
					.getColor(R.color.hs_name_bg_shenhui));
			hs_mycourse_radio_cj.setTextColor(myActivity.getResources()
					.getColor(R.color.hs_name_bg_shenhui));
			detaillist.setState(2);
			detaillist.changeHeaderViewByState();
			requestData();
			break;
		case R.id.hs_mycourse_radio_cj:
			pageNum = 1;
			datas.clear();
			tag=1;
			this.findViewById(R.id.hs_mycourse_radio_cj)
					.setBackgroundResource(R.anim.hs_button_ok);
			this.findViewById(R.id.hs_mycourse_radio_bm).setBackgroundResource(
					0);
			this.findViewById(R.id.hs_mycourse_radio_all).setBackgroundResource(
					0);
			hs_mycourse_radio_cj.setTextColor(myActivity.getResources()
					.getColor(R.color.white));
			hs_mycourse_radio_bm.setTextColor(myActivity.getResources()
					.getColor(R.color.hs_name_bg_shenhui));
			hs_mycourse_radio_all.setTextColor(myActivity.getResources()
					.getColor(R.color.hs_name_bg_shenhui));
			detaillist.setState(2);
			detaillist.changeHeaderViewByState();
			requestData();
		default:
			break;
		}
	}
}
