/*
 * Shows one on-demand course, fetched by the "id" extra; getDetails fills the text, cover,
 * favourite icon and video grid from one response. The favourite icon and its flag are static, so
 * HS_AddCard can update them through setTitle after a favourite request. The main button adds the
 * course either to the schedule named by the AddScheduleID extra or to the cart. Tapping a video
 * reports it through HS_AddCard and then opens its URL with ACTION_VIEW.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HS_AddCard;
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
 * 点播课程详情:收藏、加入购物车(或从课表选课时加入课表)、点课时播放并记入学习记录
 */
public class HS_CourseDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static and shared by all instances; it decides whether a tap on the icon removes or adds the
	 * favourite.
	 */
	private static boolean isCollect = false;
	/**
	 * Static so the static setTitle can reach it; onMainCreate must set it before setTitle runs.
	 */
	private static ImageView title_Image_right;
	private Activity myActivity;
	private String id, addScheduleID;
	private Button button;
	/**
	 * Raw video objects from the response, read directly by the grid adapter. The list is refilled
	 * in place and never replaced, so the adapter keeps seeing it.
	 */
	private List<JSONObject> videos = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> videoAdapter;

	/**
	 * 收藏状态变化时由HS_AddCard调用
	 */
	public static void setTitle(boolean collect) {
		isCollect = collect;
		// The icon follows the flag: hs_xq_like_true when collected, hs_xq_like otherwise.
		title_Image_right.setImageResource(collect ? R.drawable.hs_xq_like_true : R.drawable.hs_xq_like);
	}

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_activity_coursedetails);
		id = getIntent().getStringExtra("id");
		addScheduleID = getIntent().getStringExtra("AddScheduleID");
		((TextView) findViewById(R.id.Title_Text_content)).setText("课程详情");
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Image_right.setVisibility(View.VISIBLE);
		// Starts as not collected until the response says otherwise.
		setTitle(false);
		title_Image_right.setOnClickListener(this);
		findViewById(R.id.Title_Image_life).setOnClickListener(this);
		button = (Button) findViewById(R.id.HS_CourseDetails_Button);
		button.setOnClickListener(this);
		videoAdapter = new ArrayAdapter<JSONObject>(myActivity, R.layout.hs_coursedetails_ji_item, videos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// ArrayAdapter is given only a layout, so that layout must be a TextView. Its
				// default toString text is replaced with VideoName.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).optString("VideoName"));
				return view;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.HS_CouDeta_DridView);
		gridView.setAdapter(videoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				JSONObject video = videos.get(position);
				// Sends the course id and this video's ID to HS_AddCard, then hands VideoUrl to
				// ACTION_VIEW.
				HS_AddCard.collectOrShareByPostHttp(false, myActivity, id, "0", "3", "", video.optString("ID"), "0");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.optString("VideoUrl"))));
			}
		});
		getDetails();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.Title_Image_right:
			// The current flag picks the request: remove when collected, add when not.
			if (isCollect) {
				HS_AddCard.delShareBy(myActivity, id, "0");
			} else {
				HS_AddCard.collectOrShareByPostHttp(true, myActivity, id, "0", "0", "", "", "");
			}
			break;
		case R.id.HS_CourseDetails_Button:
			// Opened from a schedule, the button adds to that schedule; otherwise it adds to the
			// cart.
			if (isAddSchedule()) {
				addSchedule();
			} else {
				HS_AddCard.addCart(myActivity, id);
			}
			break;
		}
	}

	private boolean isAddSchedule() {
		// A missing extra or "-1" means no schedule; any other value is used as the schedule id.
		return addScheduleID != null && !addScheduleID.equals("-1");
	}

	private void getDetails() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("UserID", PreferenceUtils.getHSUser().getID());
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/VideoCourses/GetData", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Any non-zero Code shows the server message and leaves the details unfilled.
					if (jsonObject.optInt("Code") != 0) {
						showToastMessage(myActivity, jsonObject.optString("Message"));
						return;
					}
					JSONObject jo = new JSONObject(jsonObject.optString("Result"));
					((TextView) findViewById(R.id.HS_Text_CouDeta_Name)).setText(jo.optString("VideoCoursesName"));
					String typeName = "";
					JSONArray categorys = jo.optJSONArray("Categorys");
					// Each category name is followed by a space, so two categories give "A B ".
					for (int i = 0; categorys != null && i < categorys.length(); i++) {
						typeName += categorys.getJSONObject(i).optString("CategoryName") + " ";
					}
					((TextView) findViewById(R.id.HS_Text_CouDeta_Type)).setText("分类：" + typeName);
					// IsPremium "0" marks a free course; any other value shows Price per user.
					boolean free = jo.optString("IsPremium").equals("0");
					((TextView) findViewById(R.id.HS_Text_ShuFei)).setText(free ? "免费" : jo.optString("Price") + "元/用户");
					((TextView) findViewById(R.id.HS_Text_CouDeta_JS)).setText("讲师：" + jo.optString("TeacherName"));
					((TextView) findViewById(R.id.HS_Text_CouDeta_Msg)).setText(jo.optString("Introduction"));
					HttpUtil.cacheImageRequest((ImageView) findViewById(R.id.HS_CourseDetails_ImageView), jo.optString("CoverImage"),
							R.drawable.hs_list_imagebg, R.drawable.hs_list_imagebg, myActivity);
					// The server's IsCollect replaces the initial false.
					setTitle(jo.optString("IsCollect").equals("1"));
					// Refills the same list the ArrayAdapter holds, so notifyDataSetChanged shows
					// the new videos.
					videos.clear();
					JSONArray array = jo.optJSONArray("Videos");
					for (int i = 0; array != null && i < array.length(); i++) {
						videos.add(array.getJSONObject(i));
					}
					videoAdapter.notifyDataSetChanged();
					((TextView) findViewById(R.id.HS_Text_CouDeta_Num)).setText("共" + videos.size() + "课时");
					// Opened from a schedule, the button always shows and reads 加入课表. Otherwise it
					// reads 加入购物车 and is hidden for free courses.
					button.setText(isAddSchedule() ? "加入课表" : "加入购物车");
					button.setVisibility(free && !isAddSchedule() ? View.GONE : View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	private void addSchedule() {
		Map<String, String> map = new HashMap<String, String>();
		// Sends the schedule id, course id and current user id as form fields.
		map.put("ScheduleID", addScheduleID);
		map.put("CoursesID", id);
		map.put("CreateUserID", PreferenceUtils.getHSUser().getID());
		HttpUtil.post(myActivity, Config.HS_SERVER_URL + "/Midapi/Schedule/AddCourse", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Code 0 shows 已加入课表; any other code shows the server's message.
					showToastMessage(myActivity, jsonObject.optInt("Code") == 0 ? "已加入课表" : jsonObject.optString("Message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}
}
