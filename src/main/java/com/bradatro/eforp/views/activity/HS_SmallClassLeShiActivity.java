/*
 * Live classroom screen reached from the detail screen. On create it posts ApplyStatus 1 for the
 * course, then always loads the details, which set the title, teacher, collect icon and stream
 * address. The live button opens that address through an ACTION_VIEW intent, so the system chooses
 * the app. Collect state is kept in static fields, as on the detail screen, so setTitle can be
 * reached without an instance.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HS_AddCard;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.xd.training.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播课堂:进入即记为参加(ApplyStatus 1),"观看直播"交给系统播放器打开直播地址
 */
public class HS_SmallClassLeShiActivity extends BaseActivity implements View.OnClickListener {
	private static boolean isCollect = false;
	private static ImageView title_Image_right;
	private Activity myActivity;
	private String id;
	/**
	 * Starts empty, so the live button does nothing until getDetails has stored LiveUrl.
	 */
	private String liveUrl = "";

	/**
	 * 收藏状态变化时由HS_AddCard调用
	 */
	public static void setTitle(boolean collect) {
		isCollect = collect;
		title_Image_right.setImageResource(collect ? R.drawable.hs_xq_like_true : R.drawable.hs_xq_like);
	}

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_activity_smallclass_fullscreen);
		id = getIntent().getStringExtra("id");
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Image_right.setVisibility(View.VISIBLE);
		setTitle(false);
		title_Image_right.setOnClickListener(this);
		findViewById(R.id.Title_Image_life).setOnClickListener(this);
		findViewById(R.id.HS_Smallclassdetail_Live).setOnClickListener(this);
		// The join post runs first, and the details are requested only from its callback, so the
		// two requests never overlap.
		join();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.Title_Image_right:
			if (isCollect) {
				HS_AddCard.delShareBy(myActivity, id, "0");
			} else {
				HS_AddCard.collectOrShareByPostHttp(true, myActivity, id, "1", "0", "", "", "");
			}
			break;
		case R.id.HS_Smallclassdetail_Live:
			// An empty address, either before the details arrive or when the reply has none, makes
			// the tap a no-op.
			if (!liveUrl.isEmpty()) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(liveUrl)));
			}
			break;
		}
	}

	private void join() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ID", id);
		map.put("ApplyUserID", PreferenceUtils.getHSUser().getID());
		map.put("ApplyStatus", "1");
		HttpUtil.post(myActivity, Config.HS_SERVER_URL + "/Midapi/LiveCourses/Apply", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				// The reply is ignored: details load whether or not the join post succeeded,
				// including on network failure.
				getDetails();
			}
		}, false);
	}

	private void getDetails() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("UserID", PreferenceUtils.getHSUser().getID());
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/LiveCourses/GetData", map, new HttpUtil.ResponseListener() {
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
						((TextView) findViewById(R.id.Title_Text_content)).setText(jo.optString("Title"));
						((TextView) findViewById(R.id.HS_SmallClassDetail_teacher)).setText("讲师：" + jo.optString("TeacherName"));
						// optString gives "" when LiveUrl is missing, which the click check treats
						// as no address.
						liveUrl = jo.optString("LiveUrl");
						setTitle(jo.optString("IsCollect").equals("1"));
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
