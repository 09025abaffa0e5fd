/*
 * Shows the signed-in user's task records in a paged, pull-to-refresh list, split by a segment
 * control, and keeps the first tab badge in MainActivity in step with the server. The segment
 * click, pull refresh and load-more paths all change the shared fields clickTag, pageNum,
 * PageCount and dataList, then call initlistdata, which posts one page request through
 * HttpUtil.postTeldanex. Its callback drops replies whose trailing digit no longer matches
 * clickTag, appends the page to dataList, flags group headers and turns the footer on or off. The
 * title menu opens a record screen or swaps in RiLiFragment, and the add button opens the edit
 * screen with a prefilled date.
 */
package com.bradatro.eforp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.JiLuListBean;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.view.SegmentControl;
import com.bradatro.eforp.view.ShowView;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordEditActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.RenWuRecordCompleteActivity;
import com.bradatro.eforp.views.activity.SignInActivity;
import com.bradatro.eforp.views.adapter.JiaoLiuRecordListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RenWuFragment extends Fragment implements View.OnClickListener,
		PullDownView.OnPullDownListener {

	private ImageView bottomadd;

	/**
	 * ActionBar
	 */
	private RelativeLayout topbar_RelativeLayout;
	// 小铃铛按钮
	private Button title_Button_right;
	private ImageView title_Image_life;
	private TextView title_Text_content;
	private ImageView title_Image_right;
	private ImageView title_Image_right02;
	/**
	 * Set in onAttach, which runs before onCreateView, so it is already non-null when the adapter
	 * is built in initView.
	 */
	private Activity myActivity;
	private Fragment mFragment;

	/** segment control */
	private SegmentControl mSegmentControl;

	// 下拉刷新列表
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private JiaoLiuRecordListAdapter adapter; 
	/**
	 * Total page count from businessdata.PageCount of the latest accepted reply. It is reset to 1
	 * on segment switch and refresh, so onMore compares against a fresh value.
	 */
	private int PageCount;
	/**
	 * 1-based page index sent as pageindex. onMore raises it before asking, and a failed or empty
	 * reply for a page above 1 lowers it again so the same page is asked for next time.
	 */
	private int pageNum=1;
	ArrayList<HashMap<String, Object>> mChecklist = new ArrayList<HashMap<String, Object>>();
	// 当前选中的分段索引
	private int clickTag=0;

	//分类标题
	private String[] sections={"过期","今天","明天","以后"};
	/**
	 * Rows of every page loaded so far for the current segment. The same list object is given to
	 * the adapter and passed again to updateList after each page.
	 */
	private  ArrayList<JiLuListBean> dataList=new ArrayList<JiLuListBean>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_renwu_main, container,
				false);
		mFragment = this;
		initView(view);
		return view;
	}

	private void initView(View view) {
		// 左右切换
		mSegmentControl = (SegmentControl) view.findViewById(R.id.segment_control);
		mSegmentControl.setVisibility(View.VISIBLE);
		mSegmentControl.setColors(Utils.createColorStateList(
				getResources().getColor(R.color.white),
				getResources().getColor(R.color.white),
				getResources().getColor(R.color.white),
				getResources().getColor(R.color.titlebg)), 
				getResources().getColor(R.color.titlebg));
		//添加
		bottomadd = (ImageView) view.findViewById(R.id.bottomadd);
		bottomadd.setOnClickListener(this);
		// 标题栏
		topbar_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.topbar_RelativeLayout);
		topbar_RelativeLayout.setBackgroundResource(R.color.titlebg);
		// 小铃铛
		title_Button_right = (Button) view
				.findViewById(R.id.Title_Button_right);
		// 签到按钮
		title_Image_life = (ImageView) view.findViewById(R.id.Title_Image_life);
		title_Image_life.setImageResource(R.drawable.qiandao);
		// 更多菜单
		title_Image_right = (ImageView) view
				.findViewById(R.id.Title_Image_right);
		title_Image_right.setBackgroundResource(R.drawable.rw_more);
		title_Image_right02 = (ImageView) view
				.findViewById(R.id.Title_Image_right02);
		title_Image_right02.setVisibility(View.GONE);
		// 文字
		title_Text_content = (TextView) view
				.findViewById(R.id.Title_Text_content);
		title_Text_content.setText("");
		title_Text_content.setTextColor(getResources().getColor(R.color.white));
		title_Image_right.setOnClickListener(this);

		// 内容视图初始化
		pullDownView = (PullDownView) view.findViewById(R.id.pullDownView);
		// 获得ListView对象
		listView = pullDownView.getListView();
		// 设置监听器
		pullDownView.setOnPullDownListener(this);
		// The adapter gets dataList itself, so clearing or appending here changes what it will
		// show at its next update.
		adapter = new JiaoLiuRecordListAdapter(myActivity, dataList, 0,0);
		listView.setAdapter(adapter);
		// Switching segments resets the list and paging before loading, so pages from the old
		// segment are never appended to the new one.
		mSegmentControl.setmOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
					@Override
					public void onSegmentControlClick(int index) {
							clickTag = index;
							dataList.clear();
							pageNum=1;
							PageCount = 1;
							Utils.print("刷新=======onSegmentControlClick");
							initlistdata(false);
					}
				});
		
		title_Image_life.setVisibility(View.GONE);
		title_Image_life.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//设置 签到
				Intent intent = new Intent(getActivity(),
						SignInActivity.class); 
				startActivity(intent);
			}
		});
		// 加载内容
		initlistdata(false);

	}

	@Override
	public void onAttach(Activity activity) {
		// 保存宿主activity
		myActivity = activity;
		super.onAttach(activity);

	}

	/**
	 * 获取任务列表
	 * 
	 * @param isRefresh
	 */
	private void initlistdata(boolean isRefresh) {
		String url = Config.URL_API_SERVER + Config.URL_GET_RELEASE
				+ '?' + "p=";
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser()
					.getToken());
			jsonObject.putOpt("function", "getworklist1"); // 获取工作列表（当前账户）
			jsonObject2.putOpt("pageindex", pageNum);// 页码
			jsonObject2.putOpt("pagesize", 10); // 每页行数
			// The server gets a 1-based type: segment index 0 is sent as sharetype 1, index 3 as
			// 4.
			jsonObject2.putOpt("sharetype", clickTag + 1);
			jsonObject2.putOpt("State", "0,2");
			String data = jsonObject2.toString();
			Utils.print("loginURL===" + url + "&b=" + data);
			url += URLEncoder.encode(jsonObject.toString(), "UTF-8") + "&b="
					+ URLEncoder.encode(jsonObject2.toString(), "UTF-8");

			params.put("p", jsonObject.toString());
			params.put("b", jsonObject2.toString());
			// The segment index travels as text, for example "2", and is checked against the
			// trailing character of the reply.
			params.put("TAG", clickTag+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.print("开始时间====="+ new Date().getTime());
		HttpUtil.postTeldanex(
				getActivity(),
				Config.URL_API_SERVER + Config.URL_GET_RELEASE,
				params, new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						Utils.print("调用结束时间====="+ new Date().getTime());
						Utils.print("时间=====结果===="+ result);
						// Both spinners are stopped before any check, so they stop on every reply,
						// including empty, stale or failed ones.
						pullDownView.RefreshComplete();
						pullDownView.notifyDidMore();
						if (!Utils.isEmpty(result)) {
							try {
								// 结果末位是请求时的分段索引
								int currentTag =Integer.valueOf(result.substring(result.length()-1));
								if(currentTag==clickTag){
									// That character is cut off before JSON parsing, because the
									// rest of the string is the JSON body.
									JSONObject js = new JSONObject(result.substring(0, result.length()-1));
									JSONObject json = js.getJSONObject("businessdata");
									// PageCount is taken before ret is checked, so it updates even
									// on a ret other than 1.
									PageCount = json.getInt("PageCount");
									if (js.optInt("ret") == 1) {
										// Datas is read as a string and parsed by Gson into the
										// record list for this page.
										ArrayList<JiLuListBean> tempList = new Gson().fromJson(json.optString("Datas"), new TypeToken<List<JiLuListBean>>() {}.getType());
										dataList.addAll(tempList);
										boolean isShow1=false;
										boolean isShow2=false;
										boolean isShow3=false;
										boolean isShow4=false;
										// 每个日期分类的第一项显示分类标题
										for (JiLuListBean j : dataList) {
											if(!isShow1&&j.getDayType()==0){
												isShow1=true;
												j.setShow(true);
											}
											if(!isShow2&&j.getDayType()==1){
												isShow2=true;
												j.setShow(true);
											}
											if(!isShow3&&j.getDayType()==2){
												isShow3=true;
												j.setShow(true);
											}
											if(!isShow4&&j.getDayType()==3){
												isShow4=true;
												j.setShow(true);
											}
										}
										adapter.updateList(dataList);
										// Only the second segment (index 1) marks all tasks as
										// viewed, and only while the badge is shown. The badge
										// hides only when that call returns ret 1.
										if(clickTag==1&&MainActivity.badgeView[0].getVisibility()==View.VISIBLE){
											requestSetworkviewed();
										}
										// With pageNum 2 and PageCount 3 the footer and auto fetch
										// stay on; at 3 of 3 they are removed.
										if(pageNum<PageCount)
										{
											pullDownView.addFootView();
											pullDownView.enableAutoFetchMore(true, 1);
										}else
										{
											pullDownView.removeFootView();
											pullDownView.enableAutoFetchMore(false, 1);
										}
										// An empty result removes the footer even if PageCount
										// reported more pages.
										if(dataList.size()==0){
											pullDownView.removeFootView();
											pullDownView.enableAutoFetchMore(false, 1);
										}

									} else {
										BaseActivity
												.showToastMessage(
														myActivity,
														getResources()
																.getString(
																		R.string.networ_anomalies));
										// Rolls back the page raised by onMore so a later
										// load-more asks for the same page; page 1 is never
										// lowered.
										if(pageNum>1)
											pageNum--;
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(pageNum>1) {
							pageNum--;
						}
					}
				}, false);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Parses a full "yyyy-MM-dd HH:mm:ss" timestamp, moves it by skip days keeping the time of
	 * day, and returns epoch milliseconds. A negative skip moves back. If parsing fails, the stack
	 * trace is printed and the shift starts from the current time.
	 */
	public static Long getNextDate(String data, int skip) {
		// A new SimpleDateFormat is made per call because instances are not thread-safe and these
		// methods are static.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(data));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.add(Calendar.DATE, skip);
		return calendar.getTimeInMillis();
	}

	/**
	 * Date-only version: shifts a "yyyy-MM-dd" string by amount days and returns it in the same
	 * pattern; parse errors are ignored silently.
	 */
	public static String getLastDate(String data, int amount) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar lastDate = Calendar.getInstance();
		try {
			lastDate.setTime(sdf.parse(data));
		} catch (ParseException e) {
		}
		// add carries into the month and year. Day 31 moved by 1 becomes day 1 of the next
		// month, and a parse failure moves from today.
		lastDate.add(Calendar.DATE, amount);
		return sdf.format(lastDate.getTime());
	}

	@Override
	public void onClick(View v) {
		// Shared handler for the title more-icon and the add button; both register this fragment
		// as their listener in initView.
		switch (v.getId()) {
			case R.id.Title_Image_right:
				// 更多菜单
				ShowView.showWindow(v, getActivity(), 0,
						new ShowView.CallbacklListener() {
							// One Intent field is reused by the popup callback for whichever entry
							// is chosen.
							Intent intent;
							@Override
							public void callBack(int flag) {
								// Flag 0 opens the record screen for the user's own ID. Flag 1
								// replaces the rili_list container with a new RiLiFragment.
								switch (flag) {
									case 0:
										// 任务记录
										intent = new Intent(myActivity, RenWuRecordCompleteActivity.class);
										intent.putExtra("Lookuserid", PreferenceUtils.getUser().getUserID());
										startActivity(intent);
										myActivity.overridePendingTransition(
												R.anim.push_right_in,R.anim.push_left_out);
										break;
									case 1:
										Fragment newFragment = new RiLiFragment();
										// The activity's fragment manager is used, so rili_list
										// must be a container in the activity's view hierarchy for
										// replace to succeed.
										FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
										FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
										fragmentTransaction.setCustomAnimations(
												R.anim.push_right_in,
												R.anim.push_right_out,
												R.anim.push_right_in,
												R.anim.push_right_out);
										fragmentTransaction.replace(R.id.rili_list, newFragment).show(newFragment);
										// Adding to the back stack lets Back undo the replace and
										// show the previous fragment again.
										fragmentTransaction.addToBackStack(null);
										fragmentTransaction.commit();
										break;
								}
							}
						});
				break;
				case R.id.bottomadd:
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Calendar mCalendar = Calendar.getInstance();
					Intent intent = new Intent(myActivity, JiaoLiuRecordEditActivity.class);
					// The date part comes from RiLiFragment.currentDate when set, otherwise today.
					// Hour and minute are not zero-padded, so at 9:05 the time part is "9:5:00".
					if(Utils.isEmpty(RiLiFragment.currentDate)){
						intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())+" "
						+ mCalendar.get(Calendar.HOUR_OF_DAY)
						+ ":"
						+ mCalendar.get(Calendar.MINUTE)
						+":00");
					}else{
						intent.putExtra("date", RiLiFragment.currentDate+" "
								+ mCalendar.get(Calendar.HOUR_OF_DAY)
								+ ":"
								+ mCalendar.get(Calendar.MINUTE)
								+":00");
					}
					startActivity(intent);
					break;
		}
	}
	/**
	 * 设置所有任务为已查看
	 */
	private void requestSetworkviewed() {
		// Sends only the p payload, with no b or TAG, so its reply is parsed as plain JSON with no
		// trailing digit removed.
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "setworkviewed"); 
			params.put("p", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(jsonObject.optString("function"));
		HttpUtil.postTeldanex(getActivity(),
				Config.URL_API_SERVER + Config.URL_GET_RELEASE, params,
				new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						BaseActivity.hideProgressDialog();
						Utils.print("设置已经查看所有任务=================================" + result);
						if (!Utils.isEmpty(result)) {
							try {
								JSONObject js = new JSONObject(result);
								if (js.optInt("ret") == 1) {
									MainActivity.badgeView[0].hide();
								} 
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, false);

	}
	/**
	 * 获取新任务个数
	 */
	private void requestNewworkcount() {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "newworkcount"); 
			params.put("p", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(jsonObject.optString("function"));
		HttpUtil.postTeldanex(getActivity(),
				Config.URL_API_SERVER + Config.URL_GET_RELEASE, params,
				new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						BaseActivity.hideProgressDialog();
						Utils.print("获取新任务个数=================================" + result);
						if (!Utils.isEmpty(result)) {
							try {
								JSONObject js = new JSONObject(result);
								if (js.optInt("ret") == 1) {
									// A Count above 0 shows the badge, and 0 or a missing Count
									// hides it. A reply with ret other than 1 leaves the badge as
									// it was.
									if(js.getJSONObject("businessdata").optInt("Count")>0){
										MainActivity.badgeView[0].show();
									}else{
										MainActivity.badgeView[0].hide();
									}
								} 
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, false);

	}
	  
	
	/**
	 * Runs on each visibility change before the superclass call. The count and message queries are
	 * sent only when becoming visible while the badge is hidden, and the badge is read from
	 * MainActivity's static array.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			if(MainActivity.badgeView[0].getVisibility() != View.VISIBLE){
				requestNewworkcount();
			}
			if(MainActivity.badgeView[0].getVisibility() != View.VISIBLE){
				MainActivity.requestMessageInfo();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * ListView刷新监听
	 **/
	@Override
	public void onRefresh() {
		// Unlike a segment switch, a refresh pushes the empty list to the adapter at once, so old
		// rows vanish while the first page loads.
		dataList.clear();
		adapter.updateList(dataList);
		pageNum=1;
		PageCount=1;
		initlistdata(false);
	}

	/**
	 * ListView加载更多监听器
	 **/
	@Override
	public void onMore() {
		// The page is raised before the check: with PageCount 1, pageNum becomes 2, so the footer
		// is removed and no request is sent.
		pageNum++;
		if(pageNum>PageCount){
			pullDownView.removeFootView();
			pullDownView.enableAutoFetchMore(false, 1);
		}else{
			initlistdata(false);
		}
	}

}
