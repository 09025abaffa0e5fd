/*
 * Shows the current user's record of played on-demand courses in a single list. On create it sends
 * one GET with the user ID, OperatorType 3 and CoursesType 0. The callback either fills the list
 * or shows a toast, and nothing reloads afterwards.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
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
 * 学习记录:播放过的点播课程(动作类型3)
 */
public class HS_PlayingRecordActivity extends BaseActivity {
	private Activity myActivity;
	private ListView listView;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_playing_record);
		((TextView) findViewById(R.id.Title_Text_content)).setText("学习记录");
		findViewById(R.id.Title_Image_life).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CreateUserID", PreferenceUtils.getHSUser().getID());
		map.put("OperatorType", "3");
		map.put("CoursesType", "0");
		// An empty result string is treated as a network failure. Otherwise Code 0 means success;
		// because optInt yields 0 when Code is absent, such a reply also takes the success branch.
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/CoursesAction/GetDatas", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") == 0) {
						// Here Result is itself a JSON array of courses, not the Count/Datas
						// wrapper used by the search and live lists. A fresh adapter is set on
						// each reply.
						List<CourseListPo> list = new Gson().fromJson(jsonObject.optString("Result"), new TypeToken<ArrayList<CourseListPo>>() {
						}.getType());
						listView.setAdapter(new CourseAdapter(list, myActivity));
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
