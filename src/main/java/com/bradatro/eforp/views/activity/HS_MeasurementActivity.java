/*
 * Runs one test. On create it fetches the paper named by the "ID" extra and builds one RadioGroup
 * per question. On submit it posts each chosen option's ID, keyed by question ID, to
 * Exam/SaveExam. questionIDs and groups grow together, so index i in one matches index i in the
 * other. After the score is shown, the placement test "-1" also saves the returned level on the
 * user and opens the test list for it; every accepted submit then closes the screen.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradatro.eforp.models.HS_User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线测评:答"ID"指定的试卷;"-1"为定级测评,交卷后按得到的等级打开该等级的测评列表
 */
public class HS_MeasurementActivity extends BaseActivity {
	private Activity myActivity;
	private String examID;
	private LinearLayout questionLayout;
	/**
	 * Parallel to groups: both gain one entry per question in getQuestions, and submit walks them
	 * by the same index.
	 */
	private List<String> questionIDs = new ArrayList<String>();
	private List<RadioGroup> groups = new ArrayList<RadioGroup>();

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_measurement);
		examID = getIntent().getStringExtra("ID");
		((TextView) findViewById(R.id.Title_Text_content)).setText("在线测评");
		findViewById(R.id.Title_Image_life).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		questionLayout = (LinearLayout) findViewById(R.id.hs_questionbank_layout);
		findViewById(R.id.HS_Measurement_Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		getQuestions();
	}

	private void getQuestions() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", examID);
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/Exam/GetQuestions", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// An error code returns before any view is built, so the screen shows no
					// questions.
					if (jsonObject.optInt("Code") != 0) {
						showToastMessage(myActivity, jsonObject.optString("Message"));
						return;
					}
					JSONObject jo = new JSONObject(jsonObject.optString("Result"));
					((TextView) findViewById(R.id.HS_Measurement_Title)).setText(jo.optString("Name"));
					JSONArray questions = jo.getJSONArray("Questions");
					for (int i = 0; i < questions.length(); i++) {
						JSONObject question = questions.getJSONObject(i);
						View item = getLayoutInflater().inflate(R.layout.hs_measurement_item, null);
						((TextView) item.findViewById(R.id.Hs_Measurement_Item_Name)).setText((i + 1) + "、" + question.optString("Title"));
						RadioGroup group = (RadioGroup) item.findViewById(R.id.hs_qbi_option_group);
						JSONArray options = question.getJSONArray("Options");
						for (int j = 0; j < options.length(); j++) {
							RadioButton option = new RadioButton(myActivity);
							// Ids run from 1 to n within each group, which keeps them clear of -1,
							// the value getCheckedRadioButtonId returns when nothing is checked;
							// they repeat across groups, and each group looks them up only among
							// its own buttons.
							option.setId(j + 1);
							// The tag carries the option ID that submit sends, while the text is
							// only what the user sees.
							option.setTag(options.getJSONObject(j).optString("ID"));
							option.setText(options.getJSONObject(j).optString("Name"));
							group.addView(option);
						}
						questionIDs.add(question.optString("ID"));
						groups.add(group);
						questionLayout.addView(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	private void submit() {
		JSONObject answers = new JSONObject();
		try {
			for (int i = 0; i < groups.size(); i++) {
				RadioGroup group = groups.get(i);
				// The first unanswered question stops the whole submit, so nothing is sent until
				// every group has a choice.
				if (group.getCheckedRadioButtonId() == -1) {
					showToastMessage(myActivity, "请答完所有题目");
					return;
				}
				// Maps this question's ID to the tag of its checked button, so picking the second
				// option sends that option's ID under the question's ID.
				answers.put(questionIDs.get(i), group.findViewById(group.getCheckedRadioButtonId()).getTag());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("ExamID", examID);
		map.put("UserID", PreferenceUtils.getHSUser().getID());
		map.put("Answers", answers.toString());
		HttpUtil.post(myActivity, Config.HS_SERVER_URL + "/Midapi/Exam/SaveExam", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") != 0) {
						showToastMessage(myActivity, jsonObject.optString("Message"));
						return;
					}
					JSONObject jo = new JSONObject(jsonObject.optString("Result"));
					showToastMessage(myActivity, "得分：" + jo.optString("Score"));
					// Only the placement test "-1" changes the user's level; other tests just show
					// the score and close.
					if (examID.equals("-1")) {
						HS_User user = PreferenceUtils.getHSUser();
						user.setExamLevelID(jo.optString("ExamLevelID"));
						PreferenceUtils.setHsUser(user);
						Intent intent = new Intent(myActivity, HS_GetCourseTestActivity.class);
						// Read back from the saved user, so the list opens on the level just
						// returned, or an empty one if the reply had none.
						intent.putExtra("LevelID", user.getExamLevelID());
						startActivity(intent);
					}
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}
}
