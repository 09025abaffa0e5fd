/*
 * Draws four line charts for one month of work statistics: task count, finished count, finish rate
 * and on-time rate, each with a matching average series. Creation sizes four square boxes and
 * builds a chart and caption in each through addView. onResume sets the date window to the current
 * month and calls queryData. The arrow buttons shift the window and query again. parseJson refills
 * the four StatisticsBean objects from the reply and redraws the existing charts in place through
 * initChartView, which finds each chart by the id that addView gave it.
 */
package com.bradatro.eforp.views.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.StatisticsBean;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.LineChartView;
import com.xd.training.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsMonthActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;

	private ImageView contextLeft;
	private ImageView contextRight;

	private ImageView Title_Image_life;

	private LinearLayout l1, l2, l3, l4;
	private ImageView Title_Image_right;
	private RelativeLayout p1, p2, p3, p4;
	/**
	 * One bean per chart, built in initData and cleared and refilled by parseJson on every
	 * successful reply.
	 */
	StatisticsBean s1, s2, s3, s4;
	/**
	 * Side length of each square chart view, derived in initData from the box size.
	 */
	int width;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_statistics_month);
		initView();
		initData();
	}

	private void initView() {
		p1 = (RelativeLayout) findViewById(R.id.p1);
		p2 = (RelativeLayout) findViewById(R.id.p2);
		p3 = (RelativeLayout) findViewById(R.id.p3);
		p4 = (RelativeLayout) findViewById(R.id.p4);
		l1 = (LinearLayout) findViewById(R.id.l1);
		l2 = (LinearLayout) findViewById(R.id.l2);
		l3 = (LinearLayout) findViewById(R.id.l3);
		l4 = (LinearLayout) findViewById(R.id.l4);

		title = (TextView) findViewById(R.id.Title_Text_content);
		contextLeft = (ImageView) findViewById(R.id.contextLeft);
		contextRight = (ImageView) findViewById(R.id.contextRight);
		Title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		Title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		Title_Image_right.setVisibility(View.GONE);
		contextLeft.setVisibility(View.VISIBLE);
		contextRight.setVisibility(View.VISIBLE);
		contextLeft.setOnClickListener(this);
		contextRight.setOnClickListener(this);
		Title_Image_life.setOnClickListener(this);
	}

	private void initData() {
		// The division runs before the multiply, so the width drops to whole hundreds first.
		// Traced with 1080 px: 1080 / 100 = 10, times 79 = 790. Then width = (int) sqrt(790 * 790
		// / 2) + 70 = 558 + 70 = 628.
		int w = dm.widthPixels / 100 * 79;
		l1.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
		l2.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
		l3.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
		l4.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
		width = (int) Math.pow(w * w / 2, 0.5) + 70;

		// These colors match those passed to checkColor below, so each legend panel p1 to p4
		// matches its chart.
		s1 = new StatisticsBean("任务数", Color.parseColor("#f76893"), 10, 2, 0);
		s2 = new StatisticsBean("完成数", Color.parseColor("#f1b014"), 10, 2, 1);
		s3 = new StatisticsBean("完成率(%)", Color.parseColor("#932aff"), 100, 20, 2);
		s4 = new StatisticsBean("及时率(%)", Color.parseColor("#1e77ca"), 100, 20, 3);

		checkColor(p1, Color.parseColor("#f76893"));
		checkColor(p2, Color.parseColor("#f1b014"));
		checkColor(p3, Color.parseColor("#932aff"));
		checkColor(p4, Color.parseColor("#1e77ca"));

		addView(l1, s1);
		addView(l2, s2);
		addView(l3, s3);
		addView(l4, s4);

	}

	/**
	 * Replaces the box content with a new chart sized width by width and a caption in the bean's
	 * color below it. The chart's id is set from the bean so initChartView can find it later.
	 */
	private void addView(LinearLayout layout, StatisticsBean s) {
		layout.removeAllViews();
		s.setChartView(new LineChartView(this));
		s.getChartView().setLayoutParams(new LinearLayout.LayoutParams(width, width));
		s.getChartView().initView(s.getX(), s.getChartData(), s.getMaxX(), s.getAxisSteps());
		s.getChartView().setId(s.getId());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.point);
		layout.addView(s.getChartView());
		TextView tv = new TextView(this);
		tv.setText(s.getName());
		tv.setTextColor(s.getColor());
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(14);
		layout.addView(tv);
	}

	/**
	 * Redraws the chart already placed in the layout with the bean's current data; it depends on
	 * addView having run for that layout first.
	 */
	private void initChartView(LinearLayout layout, StatisticsBean s) {
		LineChartView chartView = (LineChartView) layout.findViewById(s.getId());
		chartView.initView(s.getX(), s.getChartData(), s.getMaxX(), s.getAxisSteps());
	}

	/**
	 * Each legend panel holds child views with the same resource names, looked up by name with
	 * getIdentifier, and all four are painted in the given color.
	 */
	private void checkColor(RelativeLayout view, int color) {
		view.findViewById(getResources().getIdentifier("lineColor1", "id", getPackageName())).setBackgroundColor(color);
		view.findViewById(getResources().getIdentifier("lineColor21", "id", getPackageName())).setBackgroundColor(color);
		view.findViewById(getResources().getIdentifier("lineColor22", "id", getPackageName())).setBackgroundColor(color);
		view.findViewById(getResources().getIdentifier("lineColor23", "id", getPackageName())).setBackgroundColor(color);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.close:
			finish();
			break;
		case R.id.contextRight:
			// The arrow stays disabled until the reply's callback re-enables it, so repeated taps
			// cannot stack month shifts or requests.
			contextRight.setEnabled(false);
			ToRightMonth();
			break;
		case R.id.contextLeft:
			contextLeft.setEnabled(false);
			ToLeftMonth();
			break;
		default:
			break;
		}
	}

	/**
	 * Date window bounds in yyyy-MM-01 form, the first of a month and the first of the next month.
	 */
	private String start;
	private String end;

	@Override
	protected void onResume() {
		super.onResume();
		// The window is reset to the current month every time the screen resumes, so any month
		// chosen with the arrows is dropped on return.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01", Locale.CHINA);
		start = sdf.format(c.getTime());
		c.add(Calendar.MONTH, 1);
		end = sdf.format(c.getTime());

		queryData();
	}

	/**
	 * Both bounds go through the same Utils.getLastDate call with -1 before the query reruns with
	 * the new window.
	 */
	private void ToLeftMonth() {
		start = Utils.getLastDate(start, -1, 0);
		end = Utils.getLastDate(end, -1, 0);
		Utils.print("ToRightMonth====>start" + start);
		Utils.print("ToRightMonth====>end" + end);

		queryData();

	}

	/**
	 * Mirror of ToLeftMonth, passing 1 to Utils.getLastDate for both bounds.
	 */
	private void ToRightMonth() {
		start = Utils.getLastDate(start, 1, 0);
		end = Utils.getLastDate(end, 1, 0);
		Utils.print("ToLeftMonth====>start" + start);
		Utils.print("ToLeftMonth====>end" + end);

		queryData();

	}

	/**
	 * Seven labels, one per row of the reply's Datas array; parseJson indexes this array by row.
	 */
	public String[] weekStr = { "   第一周", "   第二周", "   第三周", "   第四周", "   第五周", "   第六周", "   第七周" };

	/**
	 * Sends p (token and function name) and b (the start and end of the window), each URL-encoded
	 * as UTF-8, then parses the reply.
	 */
	private void queryData() {
		showProgressDialog("努力加载中......");
		JSONObject job1 = new JSONObject();
		String httpGetURL = "";
		try {
			job1.put("token", PreferenceUtils.getUser().getToken());
			job1.put("function", "getworkstat");
			JSONObject job2 = new JSONObject();
			job2.put("start", start);
			job2.put("end", end);
			httpGetURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=" +
					URLEncoder.encode(job1.toString(), "UTF-8") + "&b=" + URLEncoder.encode(job2.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If encoding fails, httpGetURL is still "" and the request is made with it anyway.
		HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String response) {
				if (!response.isEmpty()) {
					try {
						parseJson(response);
						hideProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						showToastMessage("获取数据失败！");
						hideProgressDialog();
					}
				} else {
					showToastMessage("没有获取到数据！");
					hideProgressDialog();
				}
				// Both arrows are re-enabled after every reply, whichever branch ran.
				contextRight.setEnabled(true);
				contextLeft.setEnabled(true);
			}
		}, false);

	}

	/**
	 * Empties the bean's series and seeds each Y list with one 0.00001 entry, so Y lists hold one
	 * more value than there are rows; with 3 rows, Y1 has 4 values and labels has 5.
	 */
	private void clear(StatisticsBean s) {
		s.getChartData().clear();
		s.getX().clear();
		s.getY1().clear();
		s.getY2().clear();
		s.getY1().add(0.00001);
		s.getY2().add(0.00001);
	}

	private void parseJson(String json) throws Exception {
		clear(s1);
		clear(s2);
		clear(s3);
		clear(s4);
		JSONObject obj = new JSONObject(json);
		// The title is built from start, e.g. yyyy-MM-01 becomes yyyy年MM年01, is cut to its first 7
		// characters as yyyy年MM, then gets 月.
		if (obj.getString("ret").equals("1")) {
			title.setText(start.replace("-", "年").substring(0, 7) + "月");
			JSONArray ary = obj.getJSONObject("businessdata").getJSONObject("Data").getJSONArray("Datas");
			LinkedList<String> labels = new LinkedList<String>();
			// Blank labels at both ends frame the week labels, matching the seeded first Y value.
			labels.add("");
			for (int i = 0; i < ary.length(); i++) {
				// A reply with more than seven rows indexes past weekStr and throws; queryData's
				// catch turns this into the failure toast.
				labels.add(weekStr[i]);
				JSONObject obj2 = ary.getJSONObject(i);

				// Each zero is stored as 0.00001, in the same way clear seeds the lists.
				s1.getY1().add(obj2.getDouble("TaskCount") == 0 ? 0.00001 : obj2.getDouble("TaskCount"));
				s1.getY2().add(obj2.getDouble("AVGCount") == 0 ? 0.00001 : obj2.getDouble("AVGCount"));
				s2.getY1().add(obj2.getDouble("FinishCount") == 0 ? 0.00001 : obj2.getDouble("FinishCount"));
				s2.getY2().add(obj2.getDouble("AVGFinish") == 0 ? 0.00001 : obj2.getDouble("AVGFinish"));
				s3.getY1().add(obj2.getDouble("FinishNum") == 0 ? 0.00001 : obj2.getDouble("FinishNum"));
				s3.getY2().add(obj2.getDouble("AVGFinishNum") == 0 ? 0.00001 : obj2.getDouble("AVGFinishNum"));
				s4.getY1().add(obj2.getDouble("InTimeNum") == 0 ? 0.00001 : obj2.getDouble("InTimeNum"));
				s4.getY2().add(obj2.getDouble("AVGInTimeNum") == 0 ? 0.00001 : obj2.getDouble("AVGInTimeNum"));

			}
			labels.add("");
			// The four beans share the same labels list; only s1 and s2 are passed through
			// autoMaxAndAxisSteps here.
			s1.setX(labels);
			s1.autoMaxAndAxisSteps();
			s2.setX(labels);
			s2.autoMaxAndAxisSteps();
			s3.setX(labels);
			s4.setX(labels);
			initChartView(l1, s1);
			initChartView(l2, s2);
			initChartView(l3, s3);
			initChartView(l4, s4);
		} else {
			showToastMessage(obj.getString("msg"));
		}
	}

}
