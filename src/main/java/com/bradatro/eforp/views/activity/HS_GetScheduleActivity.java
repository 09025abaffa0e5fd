/*
 * Shows the user's schedules of the kind given by the "type" extra. They are reloaded from
 * Schedule/GetDatas on every resume into one shared list that an inline ArrayAdapter renders. Each
 * row shows the name, the introduction, a course count and the course names joined by "、". The
 * write button opens a dialog that posts a new schedule and reloads on reply. A row's add button
 * stores that schedule's ID in HSMenuActivity, switches to tab 1 and closes this screen, so
 * courses picked there go into that schedule.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.HSMenuActivity;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课表:新建课表;"添加课程"回到点播课程标签,从那里选的课程加入该课表
 */
public class HS_GetScheduleActivity extends BaseActivity {
	private Activity myActivity;
	private String type;
	/**
	 * The adapter's backing list: getDatas clears and refills this same instance, so reassigning
	 * it would leave the adapter showing the old list.
	 */
	private List<JSONObject> schedules = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> adapter;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_getschedule);
		type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.Title_Text_content)).setText("我的课表");
		findViewById(R.id.Title_Image_life).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.hs_getschedule_write).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog();
			}
		});
		// Resource 0 is passed because getView inflates its own row layout and never uses a
		// default one.
		adapter = new ArrayAdapter<JSONObject>(myActivity, 0, schedules) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every text and the add listener are set again below for
				// the schedule at this position.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.hs_getschedule_list_group, null);
				}
				final JSONObject schedule = getItem(position);
				JSONArray courses = schedule.optJSONArray("Courses");
				String names = "";
				// The null check sits in the loop condition so a schedule without a Courses array
				// shows no names; for example courses A and B give "A、B" and "2门课程".
				for (int i = 0; courses != null && i < courses.length(); i++) {
					names += (i > 0 ? "、" : "") + courses.optJSONObject(i).optString("VideoCoursesName");
				}
				((TextView) convertView.findViewById(R.id.hs_getschedule_title)).setText(schedule.optString("Name"));
				((TextView) convertView.findViewById(R.id.hs_getschedule_typeCout)).setText((courses == null ? 0 : courses.length()) + "门课程");
				((TextView) convertView.findViewById(R.id.hs_getschedule_introduction)).setText(schedule.optString("Introduction"));
				((TextView) convertView.findViewById(R.id.hs_getschedule_type)).setText(names);
				// Set again on every bind so a recycled row adds to the schedule it now shows, not
				// the one it showed before.
				convertView.findViewById(R.id.hs_getschedule_add).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tab index 1 is the same tab that HS_MainActivity's first More button
						// switches to.
						HSMenuActivity.set(1);
						HSMenuActivity.setAddScheduleID(schedule.optString("ID"));
						finish();
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.hs_getschedule_listView)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onMainCreate loads nothing itself, so this call is the first load as well as the refresh
		// after returning.
		getDatas();
	}

	private void getDatas() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CreateUserID", PreferenceUtils.getHSUser().getID());
		map.put("Type", type);
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/Schedule/GetDatas", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") == 0) {
						// Cleared only once Code is 0, so an empty reply or an error code leaves
						// the previous rows on screen.
						schedules.clear();
						JSONArray array = new JSONArray(jsonObject.optString("Result"));
						for (int i = 0; i < array.length(); i++) {
							schedules.add(array.getJSONObject(i));
						}
						// The list view picks up the refilled rows only after this call.
						adapter.notifyDataSetChanged();
					} else {
						showToastMessage(myActivity, jsonObject.optString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false);
	}

	// 新建课表
	private void showEditDialog() {
		final Dialog dialog = new Dialog(myActivity, R.style.dialog);
		dialog.setContentView(R.layout.hs_editschedule);
		final EditText name = (EditText) dialog.findViewById(R.id.hs_updateschedule_nameInputEdit);
		final EditText info = (EditText) dialog.findViewById(R.id.hs_updateschedule_InfoInputEdit);
		dialog.findViewById(R.id.hs_updateschedule_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.hs_updateschedule_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is required, and it is trimmed before both this check and sending;
				// the introduction is sent as typed and may be empty.
				if (Utils.isEmpty(name.getText().toString().trim())) {
					showToastMessage(myActivity, "请输入课表名称");
					return;
				}
				dialog.dismiss();
				Map<String, String> map = new HashMap<String, String>();
				map.put("Name", name.getText().toString().trim());
				map.put("Introduction", info.getText().toString());
				map.put("Type", type);
				map.put("CreateUserID", PreferenceUtils.getHSUser().getID());
				HttpUtil.post(myActivity, Config.HS_SERVER_URL + "/Midapi/Schedule/SaveSchedule", map, new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						// The reply is not inspected; the list is simply reloaded so a newly saved
						// schedule appears.
						getDatas();
					}
				}, true);
			}
		});
		dialog.show();
	}
}
