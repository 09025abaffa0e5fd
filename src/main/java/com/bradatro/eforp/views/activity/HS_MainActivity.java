/*
 * Fills the training home with the first four video courses and the first four live courses. Each
 * set is fetched once on create from its own endpoint into an adapter that starts empty. request
 * tells the two apart by its flag, parses Result.Datas into CourseListPo or HS_SmallClassListPo
 * rows and hands them to the matching adapter. The two More buttons switch HSMenuActivity to tab 1
 * for courses or tab 2 for live classes.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.view.HSMenuActivity;
import com.bradatro.eforp.views.adapter.CourseAdapter;
import com.bradatro.eforp.views.adapter.HS_SmallClassAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.course.list.CourseListPo;
import com.hs.smallclass.HS_SmallClassListPo;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 培训首页(HSMenuActivity的第一个标签):最新的点播课程和直播课程,"更多"切到对应标签
 */
public class HS_MainActivity extends BaseActivity implements View.OnClickListener {
	private Activity myActivity;
	private CourseAdapter courseAdapter;
	private HS_SmallClassAdapter smallClassAdapter;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_activity_main);
		// Both adapters start empty, so each list shows nothing until its own reply arrives; the
		// two requests may finish in either order.
		courseAdapter = new CourseAdapter(new ArrayList<CourseListPo>(), myActivity);
		((ListView) findViewById(R.id.HS_HomeDetails_ListView01)).setAdapter(courseAdapter);
		smallClassAdapter = new HS_SmallClassAdapter(new ArrayList<HS_SmallClassListPo>(), myActivity);
		((ListView) findViewById(R.id.HS_HomeDetails_ListView02)).setAdapter(smallClassAdapter);
		findViewById(R.id.HS_HomeDetails_More01).setOnClickListener(this);
		findViewById(R.id.HS_HomeDetails_More02).setOnClickListener(this);
		request("/Midapi/VideoCourses/GetDatas", true);
		// Loaded only here and not on resume, so the home lists stay as first fetched for the life
		// of this activity.
		request("/Midapi/LiveCourses/GetDatas", false);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the first More button that uses this listener is treated as the
		// second and selects tab 2.
		HSMenuActivity.set(v.getId() == R.id.HS_HomeDetails_More01 ? 1 : 2);
	}

	private void request(String path, final boolean course) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Page 1 with size 4 returns only the first four items, not the full list.
		map.put("PageSize", 4);
		map.put("PageIndex", 1);
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + path, map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") == 0) {
						// Result is itself a JSON string whose Datas array holds the rows; a
						// missing Datas throws and is only logged.
						String datas = new JSONObject(jsonObject.optString("Result")).getString("Datas");
						if (course) {
							List<CourseListPo> list = new Gson().fromJson(datas, new TypeToken<ArrayList<CourseListPo>>() {
							}.getType());
							courseAdapter.updateDatas(list);
						} else {
							List<HS_SmallClassListPo> list = new Gson().fromJson(datas, new TypeToken<ArrayList<HS_SmallClassListPo>>() {
							}.getType());
							smallClassAdapter.updateDatas(list);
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
