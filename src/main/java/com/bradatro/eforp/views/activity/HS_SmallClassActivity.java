/*
 * Live course list with pull-to-refresh and load-more paging, 20 items per page. The listener sets
 * pageNum (back to 1 on refresh, plus one on more) and calls requestData. The callback clears
 * datas only for page 1 and appends the page. It shows the footer and auto-fetch only while more
 * pages remain according to PageCount.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.HS_SmallClassAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.smallclass.HS_SmallClassListPo;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播课程(HSMenuActivity的第三个标签),下拉刷新、上拉分页,每页20条
 */
public class HS_SmallClassActivity extends BaseActivity {
	private ArrayList<HS_SmallClassListPo> datas = new ArrayList<HS_SmallClassListPo>();
	private HS_SmallClassAdapter adapter;
	private Activity myActivity;
	private PullDownView mPullDownView;
	/**
	 * 1-based page index, also read in the callback to decide whether to clear or append.
	 */
	private int pageNum = 1;
	/**
	 * Total pages derived from the last reply's Count; compared with pageNum to decide whether
	 * more can be fetched.
	 */
	private int PageCount = 0;
	private int pageSize = 20;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_getcoursetest);
		findViewById(R.id.hs_topbar_layout).setVisibility(View.GONE);
		findViewById(R.id.hs_coursetest_layout).setVisibility(View.GONE);
		mPullDownView = (PullDownView) findViewById(R.id.hs_getcoursetest_listView);
		ScrollOverListView listView = mPullDownView.getListView();
		adapter = new HS_SmallClassAdapter(datas, myActivity);
		listView.setAdapter(adapter);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				requestData();
			}

			@Override
			public void onMore() {
				pageNum++;
				requestData();
			}
		});
		requestData();
	}

	private void requestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PageSize", pageSize);
		map.put("PageIndex", pageNum);
		map.put("CategoryID", "");
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/LiveCourses/GetDatas", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				// Both indicators are stopped first so the pull view never stays in a loading
				// state, whatever the outcome.
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore();
				if (result.isEmpty()) {
					// Undoes the increment from onMore so the next attempt asks for the same page
					// again; page 1 is never lowered.
					if (pageNum > 1) {
						pageNum--;
					}
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") == 0) {
						JSONObject jo = new JSONObject(jsonObject.optString("Result"));
						// Ceiling of Count / pageSize. Count 45 gives 44/20+1 = 3 and Count 40
						// gives 2. Count 0 gives -1/20+1 = 1, since Java integer division rounds
						// toward zero.
						PageCount = (jo.optInt("Count") - 1) / pageSize + 1;
						List<HS_SmallClassListPo> list = new Gson().fromJson(jo.getString("Datas"), new TypeToken<ArrayList<HS_SmallClassListPo>>() {
						}.getType());
						if (pageNum == 1) {
							datas.clear();
						}
						datas.addAll(list);
						adapter.updateDatas(datas);
						// With PageCount 3, for example, pages 1 and 2 keep the footer and
						// auto-fetch, and page 3 removes them.
						if (pageNum < PageCount) {
							mPullDownView.addFootView();
							mPullDownView.enableAutoFetchMore(true, 1);
						} else {
							mPullDownView.removeFootView();
							mPullDownView.enableAutoFetchMore(false, 1);
						}
					} else {
						showToastMessage(myActivity, jsonObject.optString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false);
	}
}
