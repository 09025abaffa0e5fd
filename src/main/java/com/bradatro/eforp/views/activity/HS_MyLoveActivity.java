/*
 * Shows the user's favourite courses in two tabs: video (CoursesType 0) and live (CoursesType 1).
 * Both come from CoursesAction/GetDatas with OperatorType 0. select highlights the chosen tab,
 * fetches its list and sets a new adapter of the matching kind on the one shared ListView. The
 * starting tab comes from the "CurrentTab" extra, and the current tab is reloaded whenever the
 * activity restarts.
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
 * 我的收藏:点播课程/直播课程;"CurrentTab"为1时先显示直播课程
 */
public class HS_MyLoveActivity extends BaseActivity implements View.OnClickListener {
	private Activity myActivity;
	private ListView listView;
	private TextView course, live;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_my_love);
		((TextView) findViewById(R.id.Title_Text_content)).setText("我的收藏");
		findViewById(R.id.Title_Image_life).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		course = (TextView) findViewById(R.id.course);
		live = (TextView) findViewById(R.id.liveView);
		course.setOnClickListener(this);
		live.setOnClickListener(this);
		// A CurrentTab of anything but 1, or none at all, opens on the video tab.
		select(getIntent().getIntExtra("CurrentTab", 0) == 1);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The live view's selected state is the only record of the current tab, so it decides
		// which list is reloaded after returning here.
		select(live.isSelected());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.course:
			select(false);
			break;
		case R.id.liveView:
			select(true);
			break;
		}
	}

	private void select(final boolean isLive) {
		// Selection and colours change before the request, so the tab switches at once even if the
		// fetch then fails and the old list stays.
		course.setSelected(!isLive);
		live.setSelected(isLive);
		course.setTextColor(getResources().getColor(isLive ? R.color.hs_name_bg_shenhui : R.color.main_blue));
		live.setTextColor(getResources().getColor(isLive ? R.color.main_blue : R.color.hs_name_bg_shenhui));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CreateUserID", PreferenceUtils.getHSUser().getID());
		map.put("OperatorType", "0");
		// Kept in step with the adapter chosen in the reply: 1 parses live rows and 0 parses
		// course rows.
		map.put("CoursesType", isLive ? "1" : "0");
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
						// Here Result is the row array itself, not an object wrapping a Datas
						// array as in the home screen's replies.
						String datas = jsonObject.optString("Result");
						// isLive is captured per call, so a late reply still builds the adapter
						// for the tab that asked, even if the user has switched since.
						if (isLive) {
							List<HS_SmallClassListPo> list = new Gson().fromJson(datas, new TypeToken<ArrayList<HS_SmallClassListPo>>() {
							}.getType());
							listView.setAdapter(new HS_SmallClassAdapter(list, myActivity));
						} else {
							List<CourseListPo> list = new Gson().fromJson(datas, new TypeToken<ArrayList<CourseListPo>>() {
							}.getType());
							listView.setAdapter(new CourseAdapter(list, myActivity));
						}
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
