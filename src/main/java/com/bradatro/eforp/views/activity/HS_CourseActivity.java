/*
 * Lists on-demand courses in a grid with three filter tabs. select stores the filter in isPremium,
 * recolours the tabs and calls requestData. requestData fetches the list over HTTP and hands the
 * parsed CourseListPo list and total count to the adapter and the header. AddScheduleID is static
 * and refreshed from HSMenuActivity on every resume, so CourseAdapter reads the current value.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.view.HSMenuActivity;
import com.bradatro.eforp.views.adapter.CourseAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.course.list.CourseListPo;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播课程(HSMenuActivity的第二个标签):全部/免费/收费
 */
public class HS_CourseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 从课表选课时为课表ID,否则为"-1";CourseAdapter把它交给课程详情
	 */
	public static String AddScheduleID = "-1";
	private Activity myActivity;
	private CourseAdapter adapter;
	private TextView hS_Course_Num;
	private TextView[] tabs;
	private String isPremium = "";

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_activity_course);
		hS_Course_Num = (TextView) findViewById(R.id.HS_Course_Num);
		tabs = new TextView[] { (TextView) findViewById(R.id.HS_Course_Text_QuanBu),
				(TextView) findViewById(R.id.HS_Course_Text_MianFei), (TextView) findViewById(R.id.HS_Course_Text_ShuFei) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Starts empty; updateDatas fills it when a response arrives.
		adapter = new CourseAdapter(new ArrayList<CourseListPo>(), myActivity);
		((GridView) findViewById(R.id.HS_Course_DridView)).setAdapter(adapter);
		// Loads the "all" tab at once.
		select(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so a schedule set in HSMenuActivity applies when this screen
		// returns.
		AddScheduleID = HSMenuActivity.getAddScheduleID();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HS_Course_Text_QuanBu:
			select(0);
			break;
		case R.id.HS_Course_Text_MianFei:
			select(1);
			break;
		case R.id.HS_Course_Text_ShuFei:
			select(2);
			break;
		}
	}

	// 0全部 1免费 2收费
	private void select(int index) {
		// Maps the tab to the filter value: 0 sends an empty IsPremium, 1 sends "0" and 2 sends
		// "1". For example, select(2) gives String.valueOf(1).
		isPremium = index == 0 ? "" : String.valueOf(index - 1);
		for (int i = 0; i < tabs.length; i++) {
			// Only the chosen tab uses main_blue; the others use hs_name_bg_shenhui.
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_blue : R.color.hs_name_bg_shenhui));
		}
		// Every tab tap, including one on the current tab, fetches again from the server.
		requestData();
	}

	private void requestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("IsPremium", isPremium);
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/VideoCourses/GetDatas", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				// An empty result is treated as a network failure.
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Code 0 means success. Result is read as a string and parsed again to reach
					// Datas and Count.
					if (jsonObject.optInt("Code") == 0) {
						JSONObject jo = new JSONObject(jsonObject.optString("Result"));
						// Gson maps the Datas array to CourseListPo objects; the anonymous
						// TypeToken keeps the generic element type.
						List<CourseListPo> list = new Gson().fromJson(jo.getString("Datas"), new TypeToken<ArrayList<CourseListPo>>() {
						}.getType());
						hS_Course_Num.setText("共" + jo.optInt("Count") + "门课程");
						// A missing Datas throws JSONException before this point, leaving the grid
						// and the count unchanged.
						adapter.updateDatas(list);
					} else {
						showToastMessage(myActivity, jsonObject.optString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}
}
