/*
 * Shows the current month's work statistics as four swipeable charts, with an empty fifth page
 * that closes the screen when swiped to. onMainCreate builds the pager and four StatisticsBean
 * entries with fixed colours and scales, then shows them with no data yet. Each onResume requests
 * the month's figures with a GET whose p and b parameters are URL-encoded JSON. parseJson then
 * refills the same beans, sets the titles and installs a new adapter. checkColor keeps the page
 * indicators and line colours in step with the selected chart.
 */
package com.bradatro.eforp.views.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.StatisticsBean;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.adapter.StatisticsAdapter;
import com.xd.training.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsNowActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView closeIV;
	private TextView title1;
	private TextView title2;
	private ViewPager pager;
	int width;
	/**
	 * Holds five entries in page order: four charts at indexes 0 to 3, then null for the closing
	 * page. parseJson refills indexes 0 to 3 in place.
	 */
	private ArrayList<StatisticsBean> list = new ArrayList<StatisticsBean>();
	/**
	 * parseJson uses entry i as the x-axis label for the i-th week object in the response.
	 */
	public String[] weekStr = { "第一周", "第二周", "第三周", "第四周", "第五周", "第六周",
			"第七周" };
	private StatisticsAdapter adapter;

	@Override
	protected void onMainCreate(Bundle bundle) {
		setContentView(R.layout.activity_statistics_now);
		initView();
		initData();
	}

	private void initView() {
		closeIV = (ImageView) findViewById(R.id.close);
		pager = (ViewPager) findViewById(R.id.pager);

		// Makes the pager a square as wide as the screen, centred in its parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pager.setLayoutParams(layoutParams);

		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);

		closeIV.setOnClickListener(this);
		pager.addOnPageChangeListener(onPageChangeListener);

	}

	private void initData() {
		// Gives the screen width divided by the square root of two, plus 70. For a 1080-pixel-wide
		// screen: 1080*1080/2 = 583200, whose root is about 763.67, cast to 763, plus 70 = 833.
		width = (int) Math
				.pow((dm.widthPixels * dm.widthPixels / 2), 0.5) + 70;

		list.add(new StatisticsBean("任务数", Color.parseColor("#f76893"), 10, 2,
				0));
		list.add(new StatisticsBean("完成数", Color.parseColor("#f1b014"), 10, 2,
				1));
		list.add(new StatisticsBean("完成率(%)", Color.parseColor("#932aff"), 100,
				20, 2));
		list.add(new StatisticsBean("及时率(%)", Color.parseColor("#1e77ca"), 100,
				20, 3));
		// the last, empty page lets the user swipe the screen closed
		list.add(null);

		adapter = new StatisticsAdapter(this, list, width);

		pager.setAdapter(adapter);
		// Highlights the first chart's indicator and colours to match the page the pager opens on.
		checkColor(0);
	}

	/**
	 * Resets the four indicators asv0 to asv3, highlights the one for position, and paints the
	 * four line views in that chart's colour. Position must be 0 to 3: entry 4 is null, and no
	 * asv4 indicator is reset here.
	 */
	private void checkColor(int position) {

		findViewById(R.id.asv0).setBackgroundResource(R.color.activity_bg);
		findViewById(R.id.asv1).setBackgroundResource(R.color.activity_bg);
		findViewById(R.id.asv2).setBackgroundResource(R.color.activity_bg);
		findViewById(R.id.asv3).setBackgroundResource(R.color.activity_bg);
		// The view id is looked up by its name at run time, so position 2 resolves to the id named
		// asv2.
		findViewById(
				getResources().getIdentifier("asv" + position, "id",
						getPackageName())).setBackgroundResource(
				R.color.main_blue);
		int color = list.get(position).getColor();
		findViewById(
				getResources().getIdentifier("lineColor1", "id",
						getPackageName())).setBackgroundColor(color);
		findViewById(
				getResources().getIdentifier("lineColor21", "id",
						getPackageName())).setBackgroundColor(color);
		findViewById(
				getResources().getIdentifier("lineColor22", "id",
						getPackageName())).setBackgroundColor(color);
		findViewById(
				getResources().getIdentifier("lineColor23", "id",
						getPackageName())).setBackgroundColor(color);
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Page 4 is the null entry and has no colour to read, so it is skipped.
			if(position!=4)
			checkColor(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Closes the screen once the user drags from the last chart more than half a screen
			// width toward the empty page. For a 1080-pixel screen, that is past 540 pixels.
			if (position == 3 && positionOffsetPixels > dm.widthPixels / 2)
				finish();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		queryData();
	}

	private void queryData() {

		// The query covers the current month: start is the first of this month, and end is the
		// first of the next. In December, the Calendar month roll also advances the year.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01",
				Locale.CHINA);
		String start = sdf.format(c.getTime());
		c.add(Calendar.MONTH, 1);
		String end = sdf.format(c.getTime());

		String httpGetURL = "";
		JSONObject job1 = new JSONObject();
		try {
			job1.put("token", PreferenceUtils.getUser().getToken());
			job1.put("function", "getworkstat");

			JSONObject job2 = new JSONObject();
			job2.put("start", start);
			job2.put("end", end);

			// Both JSON objects are URL-encoded into query parameters: p carries the token and
			// function name, and b carries the date range.
			httpGetURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p="
					+ URLEncoder.encode(job1.toString(), "UTF-8") + "&b="
					+ URLEncoder.encode(job2.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtil.get(StatisticsNowActivity.this, httpGetURL,
				new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {
						hideProgressDialog();
						// An empty result and a parse failure each end in a different toast, and
						// the charts keep their previous data.
						if (!result.isEmpty()) {
							try {
								parseJson(result);
							} catch (Exception e) {
								e.printStackTrace();
								showToastMessage("获取数据失败！");
							}
						} else {
							showToastMessage("没有获取到数据！");
						}
					}
				}, true);

	}

	private void parseJson(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// Only ret equal to "1" is treated as success; any other value shows the server's msg.
		if (obj.getString("ret").equals("1")) {
			JSONObject obj1 = obj.getJSONObject("businessdata").getJSONObject(
					"Data");
			String MsgOne = obj1.getString("MsgOne");
			String MsgTow = obj1.getString("MsgTow");
			// A missing MsgTow, or one sent as the text "null", shows MsgOne alone in title2 and
			// hides title1. Both titles are shown only when both messages are non-empty.
			if (MsgTow == null || MsgTow.isEmpty() || MsgTow.equals("null")) {
				title1.setVisibility(View.INVISIBLE);
				title2.setVisibility(View.VISIBLE);
				title2.setText(MsgOne);
			} else if (!MsgOne.isEmpty() && !MsgTow.isEmpty()) {
				title1.setVisibility(View.VISIBLE);
				title2.setVisibility(View.VISIBLE);
				title1.setText(MsgOne);
				title2.setText(MsgTow);
			}

			JSONArray ary = obj1.getJSONArray("Datas");
			// 每次查询从头装入本月数据
			for (int i = 0; i < 4; i++) {
				list.get(i).getY1().clear();
				list.get(i).getY2().clear();
				list.get(i).getY1().add(0.00001);
				list.get(i).getY2().add(0.00001);
			}

			LinkedList<String> labels = new LinkedList<String>();
			// Labels are a blank, one name per week, then a blank. With 4 week objects, that gives
			// 6 labels, while each series holds 5 values: the leading point plus 4.
			labels.add("");

			for (int i = 0; i < ary.length(); i++) {
				labels.add(weekStr[i]);

				JSONObject obj2 = ary.getJSONObject(i);
				// Every zero from the server is stored as 0.00001 instead, so no series value is
				// exactly zero.
				list.get(0)
						.getY1()
						.add(obj2.getDouble("TaskCount") == 0 ? 0.00001
								: obj2.getDouble("TaskCount"));
				list.get(0)
						.getY2()
						.add(obj2.getDouble("AVGCount") == 0 ? 0.00001
								: obj2.getDouble("AVGCount"));

				list.get(1)
						.getY1()
						.add(obj2.getDouble("FinishCount") == 0 ? 0.00001
								: obj2.getDouble("FinishCount"));
				list.get(1)
						.getY2()
						.add(obj2.getDouble("AVGFinish") == 0 ? 0.00001
								: obj2.getDouble("AVGFinish"));

				list.get(2)
						.getY1()
						.add(obj2.getDouble("FinishNum") == 0 ? 0.00001
								: obj2.getDouble("FinishNum"));
				list.get(2)
						.getY2()
						.add(obj2.getDouble("AVGFinishNum") == 0 ? 0.00001
								: obj2.getDouble("AVGFinishNum"));

				list.get(3)
						.getY1()
						.add(obj2.getDouble("InTimeNum") == 0 ? 0.00001
								: obj2.getDouble("InTimeNum"));
				list.get(3)
						.getY2()
						.add(obj2.getDouble("AVGInTimeNum") == 0 ? 0.00001
								: obj2.getDouble("AVGInTimeNum"));
			}
			labels.add("");

			list.get(0).setX(labels);
			list.get(0).autoMaxAndAxisSteps();

			list.get(1).setX(labels);
			list.get(1).autoMaxAndAxisSteps();

			list.get(2).setX(labels);

			list.get(3).setX(labels);

			// A fresh adapter makes the pager rebuild its pages from the refilled list and go back
			// to the first page, which checkColor(0) then matches.
			adapter = new StatisticsAdapter(this, list, width);
			pager.setAdapter(adapter);
			checkColor(0);
		} else {
			showToastMessage(obj.getString("msg"));
		}
	}

}
