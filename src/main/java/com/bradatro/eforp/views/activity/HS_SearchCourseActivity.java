/*
 * Searches courses by name, either on-demand or live, depending on the CurrentTab extra read once
 * at creation. The live flag picks the header label, the adapter type and the request path, so
 * these three always agree. The search button trims the input and calls search. Its callback hands
 * the parsed Datas array to the adapter created in onMainCreate and toggles the empty-state view
 * from Count.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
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
 * 搜索课程:"CurrentTab"为0搜点播课程,为1搜直播课程
 */
public class HS_SearchCourseActivity extends BaseActivity {
	private Activity myActivity;
	/**
	 * Fixed for the activity's lifetime. It is true only when CurrentTab is exactly 1, so a
	 * missing extra (default 0) or any other value means on-demand.
	 */
	private boolean live;
	private EditText searchInput;
	/**
	 * Declared as BaseAdapter but holds either HS_SmallClassAdapter or CourseAdapter. The casts in
	 * search rely on live never changing after creation.
	 */
	private BaseAdapter adapter;
	private View noData;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_search);
		live = getIntent().getIntExtra("CurrentTab", 0) == 1;
		findViewById(R.id.Title_Text_content).setVisibility(View.GONE);
		findViewById(R.id.hs_topbar_search_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.hs_topbar_search_type)).setText(live ? "直播" : "点播");
		searchInput = (EditText) findViewById(R.id.hs_topbar_search_input);
		noData = findViewById(R.id.hs_search_nodata);
		if (live) {
			adapter = new HS_SmallClassAdapter(new ArrayList<HS_SmallClassListPo>(), myActivity);
		} else {
			adapter = new CourseAdapter(new ArrayList<CourseListPo>(), myActivity);
		}
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		findViewById(R.id.Title_Image_life).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.hs_topbar_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is still sent, as Name "", rather than blocked.
				search(searchInput.getText().toString().trim());
			}
		});
	}

	private void search(String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Name", name);
		// The same Name parameter goes to either path; only the endpoint and the parsed type
		// differ.
		String path = live ? "/Midapi/LiveCourses/GetDatas" : "/Midapi/VideoCourses/GetDatas";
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
						JSONObject jo = new JSONObject(jsonObject.optString("Result"));
						// The no-data view follows the server's Count, not the size of the parsed
						// list: Count 0 shows it, and any other value hides it.
						noData.setVisibility(jo.optInt("Count") == 0 ? View.VISIBLE : View.GONE);
						if (live) {
							List<HS_SmallClassListPo> list = new Gson().fromJson(jo.getString("Datas"), new TypeToken<ArrayList<HS_SmallClassListPo>>() {
							}.getType());
							((HS_SmallClassAdapter) adapter).updateDatas(list);
						} else {
							List<CourseListPo> list = new Gson().fromJson(jo.getString("Datas"), new TypeToken<ArrayList<CourseListPo>>() {
							}.getType());
							((CourseAdapter) adapter).updateDatas(list);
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
