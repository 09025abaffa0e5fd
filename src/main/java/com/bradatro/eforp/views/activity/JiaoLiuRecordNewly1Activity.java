/*
 * Fetches a work list from the server and shows it in an expandable list grouped into four time
 * sections, with a two-tab segment control choosing which share type is requested. Creation stores
 * today's date in newly, then initView wires the views and calls initlistdata. That method encodes
 * two JSON objects into the query string and, in the response callback, sorts each item into a
 * section by its start and end times. Each tab switch clears the shared grouplist before
 * reloading, because the callback only appends to it. A separate icon opens another record screen
 * for the same user.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.JiLuListBean;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.SegmentControl;
import com.bradatro.eforp.views.adapter.RenwuSectionAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;
import com.teldanex.jiaoliu.GroupRenwuModel;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JiaoLiuRecordNewly1Activity extends BaseActivity implements View.OnClickListener {

	private TextView jiaoliu_title;
	private Button jiaoliu_right, jiaoliu_left;

	private Activity myActivity;

	private SegmentControl mSegmentControl;

	private int pageNum = 1;
	private int PageCount;
	/**
	 * Sent as the date filter; onMainCreate replaces this default with today's date as yyyy-MM-dd
	 * before the first request.
	 */
	private String newly = "2";

	private String CurrentDate = "";

	ArrayList<HashMap<String, Object>> mChecklist = new ArrayList<HashMap<String, Object>>();

	/**
	 * Index of the selected segment, 0 or 1; the request sends it plus one as sharetype.
	 */
	private int clickTag = 0;

	private String State = "0";

	private String LookName = "", LookByName = "";

	private ImageView rw_more;
	private RenwuSectionAdapter adapter;
	private ExpandableListView Expandablelist;

	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.jiaoliu_record_newly1);
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		newly = sdf1.format(new Date());
		myActivity = this;

		initView();

	}
	/**
	 * Index i of this array is both the section ID given to each group and the selector in the
	 * time tests of initlistdata, so reordering it changes which items land under which label.
	 */
	private String[] sections = {"过期","今天","明天","以后"};
	private ArrayList<GroupRenwuModel> grouplist = new ArrayList<GroupRenwuModel>();
	/**
	 * 初始化
	 */
	private void initView() {
		
		findViewById(R.id.margin_split_line).setVisibility(View.GONE);

		mSegmentControl = (SegmentControl) findViewById(R.id.segment_control);
		mSegmentControl.setVisibility(View.VISIBLE);
		mSegmentControl.setColors(Utils.createColorStateList(getResources().getColor(R.color.titlebg),
				getResources().getColor(R.color.titlebg), getResources().getColor(R.color.titlebg),
				getResources().getColor(R.color.white)), getResources().getColor(R.color.white));

		// isLook above zero means another user's list is being viewed, with that user's id in
		// Lookuserid.
		if (getIntent().getIntExtra("isLook", 0) > 0) {
			String Lookuserid = getIntent().getStringExtra("Lookuserid");
			String LookName = getIntent().getStringExtra("LookName");
			if (!Lookuserid.equals(PreferenceUtils.getUser().getUserID())) {
				LookByName = "分派给" + LookName + "的";
				String Look = LookName + "分派的";
			}
		}
		mSegmentControl.setText("分派的", "接收的");
		
		jiaoliu_right = (Button) findViewById(R.id.jiaoliu_right);
		jiaoliu_left = (Button) findViewById(R.id.jiaoliu_left);
		jiaoliu_right.setVisibility(View.GONE);
		rw_more = (ImageView) findViewById(R.id.rw_more);
		rw_more.setBackgroundResource(R.drawable.rw_more_y);
		rw_more.setVisibility(View.VISIBLE);
		rw_more.setOnClickListener(this);

		jiaoliu_title = (TextView) findViewById(R.id.jiaoliu_title);

		Expandablelist = (ExpandableListView) findViewById(R.id.Expandablelist);
		Expandablelist.setVisibility(View.VISIBLE);

		mSegmentControl.setmOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

			@Override
			public void onSegmentControlClick(int index) {
				pageNum = 1;
				clickTag = index;

				// Emptying grouplist and handing the empty list to an existing adapter clears the
				// screen at once; without the clear the callback would append the new groups after
				// the old ones.
				grouplist.clear();
				if (adapter != null) {
					if (grouplist!=null) {
						adapter.updateList(grouplist);
					}
				}
				initlistdata(false);

			}
		});

		initlistdata(false);

	}

	/**
	 * Builds a GET request from p (token and function name) and b (filters), both URL-encoded as
	 * UTF-8, and fills grouplist from the reply.
	 */
	private void initlistdata(final boolean bb) {
		String httpGetURL = "";
		String loginURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject parmaData = new JSONObject();
		// 参数对象
		JSONObject dataParmas = new JSONObject();
		try {
			// 调用参数
			parmaData.putOpt("token", PreferenceUtils.getUser().getToken());
			parmaData.putOpt("function", "getworklist1");

			System.out.println(newly);
			if (!Utils.isEmpty(newly)) {
				dataParmas.putOpt("date", newly);
			}
			// Tab 0 sends sharetype 1 and tab 1 sends 2.
			dataParmas.putOpt("sharetype", clickTag + 1);
			dataParmas.putOpt("State", State);
			String userid = getIntent().getStringExtra("Lookuserid");
			// A userid filter is sent only when a different user's id was passed in; for one's own
			// list the server receives no userid.
			if (userid != null&&!userid.equals(PreferenceUtils.getUser().getUserID())) {
				dataParmas.putOpt("userid", userid);
			}
			String p = parmaData.toString();
			String b = dataParmas.toString();

			// p carries the token and is left out of the log
			Utils.print("loginURL===" + loginURL + "&b=" + b);

			httpGetURL = loginURL + URLEncoder.encode(p, "UTF-8") + "&b=" + URLEncoder.encode(b, "UTF-8");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String json) {
				// The progress dialog is hidden first so it goes away whatever the reply holds.
				hideProgressDialog();

				Utils.print("交流" + json);
				if (!Utils.isEmpty(json)) {
					try {
						JSONObject jobj = new JSONObject(json);
						// ret of 1 marks success; any other value shows the network error toast,
						// while an empty reply does nothing beyond hiding the dialog.
						if (jobj.optInt("ret") == 1) {

							Gson gson = new Gson();
							ArrayList<JiLuListBean> tempList = gson.fromJson(jobj.optString("businessdata"),
									new TypeToken<List<JiLuListBean>>() {
							        }.getType());
							// An empty or missing list skips grouping, so the adapter is rebuilt
							// over whatever grouplist already holds.
							if (tempList!=null&&tempList.size()>0) {
								SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// Section 0 takes items whose end time is before now; the other
								// sections keep only items not yet ended. For an item ending at
								// 10:00 today, a reply at 09:00 puts it in section 1, while one at
								// 11:00 puts it in section 0.
								for (int i = 0; i < sections.length; i++) {
									GroupRenwuModel groupmodel = new GroupRenwuModel();
									groupmodel.setSectionID(i+"");
									groupmodel.setSectionName(sections[i]);
									ArrayList<JiLuListBean> childlist = new ArrayList<JiLuListBean>();
									for (int j = 0; j < tempList.size(); j++) {
										JiLuListBean jiLuListBean = tempList.get(j);
										Date date=new Date();
										
										//string转long
										if (date.getTime()>dft.parse(jiLuListBean.getEndDate()).getTime()&&i==0) {
											childlist.add(jiLuListBean);
										}
										
										String nowDateStart =new SimpleDateFormat("yyyy-MM-dd").format(new Date())+" 00:00:00";
										String nowDateEnd =new SimpleDateFormat("yyyy-MM-dd").format(new Date())+" 23:59:59";
										// Section 1 takes items whose start-to-end span overlaps
										// today from 00:00:00 to 23:59:59.
										if (JiaoLiuRecordNewly1Activity.getNextDate(nowDateStart, 0)<=dft.parse(jiLuListBean.getEndDate()).getTime()&&JiaoLiuRecordNewly1Activity.getNextDate(nowDateEnd, 0)>=dft.parse(jiLuListBean.getStartDate()).getTime()&&i==1&&new Date().getTime()<dft.parse(jiLuListBean.getEndDate()).getTime()) {
											childlist.add(jiLuListBean);
										}
										// Section 2 takes items whose start falls within tomorrow,
										// both bounds shifted one day by getNextDate.
										if (JiaoLiuRecordNewly1Activity.getNextDate(nowDateStart, 1)<=dft.parse(jiLuListBean.getStartDate()).getTime()&&JiaoLiuRecordNewly1Activity.getNextDate(nowDateEnd, 1)>=dft.parse(jiLuListBean.getStartDate()).getTime()&&i==2&&new Date().getTime()<dft.parse(jiLuListBean.getEndDate()).getTime()) {
											childlist.add(jiLuListBean);
										}
										// Section 3 takes items starting after tomorrow's
										// 23:59:59.
										if (JiaoLiuRecordNewly1Activity.getNextDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date())+" 23:59:59", 1)<dft.parse(jiLuListBean.getStartDate()).getTime()&&i==3&&new Date().getTime()<dft.parse(jiLuListBean.getEndDate()).getTime()) {
											childlist.add(jiLuListBean);
										}
										
									}
									 // Sections with no items are left out, so group positions
									 // need not match section IDs.
									 if (childlist.size()>0) {
											groupmodel.setChildList(childlist);
											grouplist.add(groupmodel);
										}
								}
								
							}
							
							// A fresh adapter is built on every successful reply, replacing the
							// one the tab switch updates.
							adapter = new RenwuSectionAdapter(myActivity, grouplist);
							Expandablelist.setAdapter(adapter);
							Expandablelist.setAdapter(adapter);
							// Every group is expanded so all items show without a tap.
							for(int i = 0; i < grouplist.size(); i++)
							{
								Expandablelist.expandGroup(i);
							}
						} else {
							showToastMessage(myActivity, getResources().getString(R.string.networ_anomalies));
						}
					} catch (Exception e) {
						// A start or end date that does not parse as yyyy-MM-dd HH:mm:ss lands
						// here, which stops grouping and leaves the adapter untouched.
						e.printStackTrace();
					}
				}

			}
		}, true);
	}

	/**
	 * 输入的日期 前一天或后一天
	 * 
	 * @param data
	 * @param idate
	 *            0->正常 1->第二天
	 */
	public static Long getNextDate(String data, int idate) {
		// Parses a full date-time and moves it by idate days, keeping the time of day; today's
		// 23:59:59 with idate 1 returns tomorrow's 23:59:59 in milliseconds. On a parse failure
		// the calendar keeps the current time before the shift.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(data));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.DAY_OF_MONTH, idate);
		return c.getTimeInMillis();
	}

	/**
	 * Ends this screen when the left title button is the clicked view; other views are ignored.
	 */
	public void editClick(View v) {
		switch (v.getId()) {
		case R.id.jiaoliu_left:
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * add carries into the month and year, so +1 on the last day of a month gives day 1 of the
	 * next month. If parsing fails, today's date is used.
	 */
	public static String getLastDate(String data, int isStart) {
		// Only the day is parsed and printed, so any time part in data is not carried into the
		// result.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(data));
		} catch (ParseException e) {
		}
        // + 1 next day
        //- 1 previous day
		c.add(Calendar.DAY_OF_MONTH, isStart);
		return sdf.format(c.getTime());

	}

	@Override
	protected void onResume() {

		super.onResume();

	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rw_more:
			Intent intent = new Intent(myActivity, RenWuRecordCompleteActivity.class);
			// The target screen gets the viewed user's id when isLook is set, otherwise the
			// logged-in user's id.
			int lookstatus = getIntent().getIntExtra("isLook", 0);
			String Lookuserid = lookstatus > 0 ? getIntent().getStringExtra("Lookuserid")
					: PreferenceUtils.getUser().getUserID();
			
			intent.putExtra("Lookuserid", Lookuserid);
			
			
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

}
