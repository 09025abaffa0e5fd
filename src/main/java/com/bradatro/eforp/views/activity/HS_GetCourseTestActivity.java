/*
 * Lists the tests for the level passed in as "LevelID" for the logged-in training user. The list
 * is fetched from Exam/GetDatas each time the screen resumes and on every pull-down refresh.
 * Tapping a row opens the test screen with that test's ID. The re-grade button opens the same
 * screen with ID "-1" and closes this one. One reply supplies both the level name shown above the
 * list and the list rows.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradatro.eforp.models.TestType;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.ExamLibAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的测评:"LevelID"等级下的试卷,点一份开始测评;"重新定级"回到定级测评
 */
public class HS_GetCourseTestActivity extends BaseActivity {
	private Activity myActivity;
	private String levelID;
	private PullDownView mPullDownView;
	private ScrollOverListView listView;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_getcoursetest);
		// Read once, so every later reload asks for this same level.
		levelID = getIntent().getStringExtra("LevelID");
		((TextView) findViewById(R.id.Title_Text_content)).setText("我的测评");
		findViewById(R.id.Title_Image_life).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.hs_getcoursetest_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(myActivity, HS_MeasurementActivity.class);
				// "-1" asks the test screen for the placement test, and after it is submitted that
				// screen opens a new instance of this list for the level it returns, which is why
				// this instance finishes here instead of staying on the back stack.
				intent.putExtra("ID", "-1");
				startActivity(intent);
				finish();
			}
		});
		mPullDownView = (PullDownView) findViewById(R.id.hs_getcoursetest_listView);
		listView = mPullDownView.getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(myActivity, HS_MeasurementActivity.class);
				// The row item is the TestType the adapter was built from in getDatas, so its ID
				// selects the paper to take.
				intent.putExtra("ID", ((TestType) parent.getItemAtPosition(position)).getID());
				startActivity(intent);
			}
		});
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				getDatas();
			}

			@Override
			public void onMore() {
				// There is no paging: a load-more pull only tells the view the load is done so it
				// leaves its loading state.
				mPullDownView.notifyDidMore();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onMainCreate fetches nothing, so this is also the first load, and it refreshes the list
		// again after returning from a finished test.
		getDatas();
	}

	private void getDatas() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("LevelID", levelID);
		map.put("UserID", PreferenceUtils.getHSUser().getID());
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/Exam/GetDatas", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				// Called before any check so the pull-down indicator stops even when the reply is
				// empty or carries an error code.
				mPullDownView.RefreshComplete();
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") == 0) {
						// Result is a JSON string holding LevelName and a Datas array, and a
						// missing Datas throws and is only logged, leaving the previous list in
						// place.
						JSONObject jo = new JSONObject(jsonObject.optString("Result"));
						((TextView) findViewById(R.id.hs_getcoursetest_resultInfo)).setText("测评等级：" + jo.optString("LevelName"));
						List<TestType> tests = new Gson().fromJson(jo.getString("Datas"), new TypeToken<ArrayList<TestType>>() {
						}.getType());
						// Each load sets a new adapter instead of updating the old one in place.
						listView.setAdapter(new ExamLibAdapter(myActivity, tests));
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
