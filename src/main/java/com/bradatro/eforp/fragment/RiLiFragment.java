/*
 * Shows a month calendar grid above a paged list of records for one selected day. onStart posts a
 * delayed task that calls getHttp ("getdates") for a month range. Its response replaces
 * mCalendarBeans, picks a day, refreshes the grid and title, and calls initlistdata
 * ("getworklist"), which appends one page at a time into jiludata. The static currentDate names
 * the day the list shows, and initlistdata uses it to drop stale responses. listPageNum and
 * PageCount drive paging through onRefresh and onMore, horizontal flings on the grid change
 * jumpMonth, and grid taps pick a new day and reload the list.
 */
package com.bradatro.eforp.fragment;

import static com.bradatro.eforp.views.adapter.CalendarAdapter.isSelectView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.JiLuListBean;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.PullDownView.OnPullDownListener;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.view.ShowView;
import com.bradatro.eforp.viewpager.MainViewPager;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordEditActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.RenWuRecordCompleteActivity;
import com.bradatro.eforp.views.activity.SignInActivity;
import com.bradatro.eforp.views.adapter.CalendarAdapter;
import com.bradatro.eforp.views.adapter.JiaoLiuRecordListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;
import com.teldanex.jiaoliu.JiluCalendarBean;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RiLiFragment extends Fragment implements OnItemClickListener,OnClickListener,OnPullDownListener{
	/**
	 * Created in onCreateView; onTouchListener and onTouchEvent dereference it, so no touch may
	 * reach them before the view is built.
	 */
	private GestureDetector gestureDetector = null;//触摸事件
	private RelativeLayout topbar_RelativeLayout;
	private ImageView title_Image_life;
	private ImageView title_Image_right; 
	private ImageView title_Image_right02; 
	private TextView title_Text_content;
	private ScrollOverListView chat_list_listView;
	private PullDownView pullDownView;
	private TextView todaytime;
	/**
	 * Set by onStop and read by onStart's delayed task, which after a stop reloads the month of
	 * currentDate instead of jumping back to the current month.
	 */
	private boolean isStop = false;
	JiaoLiuRecordListAdapter adapter;
	ImageView bottomadd;
	
	/**
	 * Month offset handed to the calendar adapter; ToLastMonth and ToNextMonth change it before
	 * their request, and an empty getdates reply restores it from shownJumpMonth.
	 */
	int jumpMonth = 0;      
	/**
	 * Offset of the month whose getdates reply was last applied, so a failed month change can fall
	 * back to it.
	 */
	private int shownJumpMonth = 0;
	int jumpYear = 0;     

	/**
	 * Filled by StringData from a GMT+8 calendar and passed unchanged to every CalendarAdapter
	 * call.
	 */
	int year_c = 0;		
	int month_c = 0;
	int day_c = 0; 
	int mWay=0;
	String week="";
	/**
	 * Day whose list is shown, as yyyy-MM-dd. It is static, so it is shared by all instances;
	 * onCreateView and onDestroy reset it to "".
	 */
	static String currentDate = "";
	String state = "";
	
	
	
	private int pageNum=1;//记录Calendar列表数据页码
	/**
	 * One-based page index sent as pageindex; onMore raises it and a fresh load resets it to 1.
	 */
	private int listPageNum=1;//记录ListView列表当天数据页码
	/**
	 * Total page count taken from the last getworklist reply.
	 */
	private int PageCount=1;//当天列表数据总页数

	/**
	 * Replaced by each getdates response, one bean per day of the month.
	 */
	ArrayList<JiluCalendarBean> mCalendarBeans=new ArrayList<JiluCalendarBean>();
	/**
	 * Backing list shared with the list adapter. initlistdata only appends, so every path that
	 * loads page 1 clears it first.
	 */
	ArrayList<JiLuListBean> jiludata= new ArrayList<JiLuListBean>();
	
	
	//当前日历gridView每个item的view
	private LinearLayout selectLayout = null;
	/**
	 * Views of the grid cell highlighted by the last tap, kept so the next tap can restore their
	 * normal look.
	 */
	private TextView selectText = null;
	private ImageView selectImage = null;
	/**
	 * Date of the highlighted cell as yyyy-MM-dd; a month change resets it to "".
	 */
	private String selectDate = "";
	
	GridView mCalendarGridView;//日历gridview
	CalendarAdapter calV;//日历的适配器
	
	/**
	 * Forwards raw touches to gestureDetector so flings reach OnGesture.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};
	/**
	 * Builds the views and wires the title bar, list and calendar. The calendar adapter starts
	 * with the still-empty mCalendarBeans and "-1" as the selected day, and no request is made
	 * here; data arrives through onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.print("onCreateView");
		currentDate = "";
		View messageLayout = inflater.inflate(R.layout.jiaoliu_main, container, false);
		topbar_RelativeLayout=(RelativeLayout) messageLayout.findViewById(R.id.topbar_RelativeLayout);
		topbar_RelativeLayout.setBackgroundResource(R.color.titlebg);
		
		title_Image_life=(ImageView) messageLayout.findViewById(R.id.Title_Image_life);
		title_Image_life.setImageResource(R.drawable.qiandao);
		
		title_Image_right=(ImageView) messageLayout.findViewById(R.id.Title_Image_right);
		title_Image_right.setBackgroundResource(R.drawable.rw_more);
		
		title_Image_right02=(ImageView) messageLayout.findViewById(R.id.Title_Image_right02);
		title_Image_right02.setVisibility(View.GONE);
		
		title_Text_content=(TextView) messageLayout.findViewById(R.id.Title_Text_content);
		title_Text_content.setText("任务");
		title_Text_content.setTextColor(getResources().getColor(R.color.white));
		title_Image_life.setVisibility(View.GONE);
		title_Image_life.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SignInActivity.class);
				startActivity(intent);
			}
		});
		title_Image_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Popup callback: flag 0 opens the completed-records screen for the logged-in user
				// with a slide animation, and flag 1 pops this fragment off the back stack.
				ShowView.showWindow(arg0,getActivity(), 2, new ShowView.CallbacklListener() {
					Intent intent;
					@Override
					public void callBack(int flag) {
						switch (flag) {
						case 0:
							intent = new Intent(
									getActivity(),
									RenWuRecordCompleteActivity.class);
							intent.putExtra("Lookuserid",PreferenceUtils.getUser().getUserID());
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							break;
						case 1:
							getActivity().getSupportFragmentManager().popBackStack();
							break;
						}
						
					}
				});
			}
		});
		
		title_Text_content=(TextView) messageLayout.findViewById(R.id.Title_Text_content);//标题
		
		pullDownView=(PullDownView ) messageLayout.findViewById(R.id.jiaoliu_list_listView);
		chat_list_listView=	pullDownView.getListView();
	
		// The adapter gets the same jiludata list object that initlistdata later fills.
		adapter = new JiaoLiuRecordListAdapter(getActivity(), jiludata, 1,0);
		chat_list_listView.setAdapter(adapter);
		
		pullDownView.setOnPullDownListener(this);
		
		
		todaytime=(TextView ) messageLayout.findViewById(R.id.today);
		bottomadd = (ImageView) messageLayout.findViewById(R.id.bottomadd);
		// Called first for its side effect: it sets year_c, month_c and day_c, which the title and
		// the CalendarAdapter below read.
		StringData();
		title_Text_content.setText(year_c + "年" + month_c + "月");
		todaytime.setText(StringData());
		mCalendarGridView=(GridView ) messageLayout.findViewById(R.id.calendar_gridview);
		gestureDetector = new GestureDetector(new OnGesture());
		calV = new CalendarAdapter(getActivity(), getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c,mCalendarBeans,"-1");
		addGridView();
		mCalendarGridView.setAdapter(calV);
		// Today becomes the list day until getHttp or a grid tap picks another.
		currentDate = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).format(new Date());
		
		bottomadd.setOnClickListener(this);
		((TextView) messageLayout.findViewById(R.id.jlm_newly)).setOnClickListener(this);
		title_Image_right02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		return messageLayout;
	}
	
	/**
	 * Reads the current time in GMT+8, stores year, month, day and weekday in fields, and returns
	 * a label. Calendar.MONTH is zero-based, hence the +1. DAY_OF_WEEK 1 is Sunday, so mWay 1
	 * yields "星期天" and 7 yields "星期六".
	 */
	public String StringData() {

		final Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		year_c = c.get(Calendar.YEAR);
		month_c = c.get(Calendar.MONTH) + 1;
		day_c = c.get(Calendar.DAY_OF_MONTH);
		mWay = c.get(Calendar.DAY_OF_WEEK);
		if ("1".equals(String.valueOf(mWay))) {
			week = "天";
		} else if ("2".equals(String.valueOf(mWay))) {
			week = "一";
		} else if ("3".equals(String.valueOf(mWay))) {
			week = "二";
		} else if ("4".equals(String.valueOf(mWay))) {
			week = "三";
		} else if ("5".equals(String.valueOf(mWay))) {
			week = "四";
		} else if ("6".equals(String.valueOf(mWay))) {
			week = "五";
		} else if ("7".equals(String.valueOf(mWay))) {
			week = "六";
		}
		return  year_c + "年" + month_c + "月" + day_c + "日" + "  星期" + week;

	}

	//获取具体某一天的消息/每日分页
	private void initlistdata(final String date){
		// Requests one page of records (page listPageNum, 10 per page) for date and appends it to
		// jiludata. currentDate is set first, so a reply still in flight for an earlier day fails
		// the check below and is ignored.
		Utils.print("currentDate" + date);
		currentDate =date;

		String httpGetURL="";
		 String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE+"?p=";
		 
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject.putOpt("function", "getworklist");
				jsonObject2.putOpt("date", date);
				jsonObject2.putOpt("pageindex", listPageNum);
				jsonObject2.putOpt("pagesize", 10);
				
				String jsonParam = jsonObject.toString();
				String jsonParam2 = jsonObject2.toString();
				Utils.print("loginURL===" + releaseURL + jsonParam+"&b="+jsonParam2);
				// p carries the URL-encoded token and function name, and b carries the URL-encoded
				// date and paging parameters.
				httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8")+"&b="+URLEncoder.encode(jsonParam2, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		    HttpUtil.get(getActivity(), httpGetURL, new HttpUtil.ResponseListener() {

				@Override
				public void responseListener(String result) {
				
					//关闭进度提示
					BaseActivity.hideProgressDialog();
		    		//结束刷新或加载更多
		    		pullDownView.RefreshComplete();
					// Both the refresh and the load-more indicators are ended before the staleness
					// check, so they stop even when a reply is discarded.
					pullDownView.notifyDidMore();
					// A response for a day no longer shown is dropped.
					if (!date.equals(currentDate)) {
						return;
					}

					if (!Utils.isEmpty(result)) {
						try {
							JSONObject js = new JSONObject(result).getJSONObject("businessdata");
							// A reply without PageCount throws JSONException, which is caught
							// below and leaves the list unchanged.
							PageCount=js.getInt("PageCount");
							Gson gson=new Gson();
							java.lang.reflect.Type typeOfT = new TypeToken<List<JiLuListBean>>(){}.getType();
							ArrayList<JiLuListBean> tempList =gson.fromJson(js.optString("Datas"), typeOfT);
							
							// Only a non-null page with at least one entry is appended.
							if(tempList!=null && ((tempList!=null && tempList.size()>0) || tempList==null)){
								jiludata.addAll(tempList);
							}
							adapter.updateList(jiludata);
							//分页加载
							if (listPageNum < PageCount) {
								pullDownView.addFootView(); // 添加底部View
								// 启动更多
								pullDownView.enableAutoFetchMore(true, 1);
							} else {
								//隐藏加载更多的view
								pullDownView.removeFootView();
								pullDownView.enableAutoFetchMore(false, 1);
							}
							 //没有数据
							if (jiludata.size()==0) {
								// An empty list never shows the footer, whatever the page counts
								// say.
								pullDownView.removeFootView();
								pullDownView.enableAutoFetchMore(false, 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (listPageNum > 1) {
						// An empty reply to a later page undoes onMore's increment, so the next
						// attempt asks for the same page. For example, 2 falls back to 1.
						listPageNum--;
					}
				}
			}, true);
			// Each call installs a listener that lets MainViewPager intercept list touches; the
			// grid's own listener switches interception off.
			chat_list_listView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					MainViewPager.setTouchIntercept(true);
					return false;
				}
			});
			
		}
	
	/**
	 * Installs the grid's touch and item-click listeners. It runs at creation and on every month
	 * change, and each call replaces the previous listeners.
	 */
	private void addGridView() {
		mCalendarGridView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Grid touches go to onTouchEvent, which stops the pager from intercepting and
				// feeds the gesture detector, so a horizontal fling changes the month instead of
				// the pager page.
				return RiLiFragment.this.onTouchEvent(event);
			}
		});
		mCalendarGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				// A tap is handled only in this band around the adapter's start and end positions.
				// With startPosition 10 and endPosition 40, positions 3 through 33 pass.
				if (startPosition <= position + 7&& position <= endPosition - 7) {
					// The cell text before the first "." is the day number; the dot is escaped
					// because split takes a regex.
					String scheduleDay =calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					int month = Integer.parseInt(scheduleMonth);
					int day = Integer.parseInt(scheduleDay);
					// The month is parsed before padding. Padding to two digits keeps dateString
					// in yyyy-MM-dd form, so "3" and "7" become "03" and "07".
					if(month< 10){
						scheduleMonth = "0" + scheduleMonth;	
					}
					if(day < 10){
						scheduleDay = "0" + scheduleDay;	
					}
					String dateString = scheduleYear+ "-" + scheduleMonth + "-" +scheduleDay;
					
					todaytime.setText(Utils.StringData(dateString));
					// A previously tapped cell exists, so it and the adapter's own marked cell
					// (isSelectView) go back to black text and the unselected star. Today's cell
					// keeps its calendar_right_mark background. Then the tapped cell turns white
					// on red.
					if(selectText != null && selectLayout != null){
						selectText.setTextColor(Color.BLACK);
						if(isSelectView != null){
							((TextView)isSelectView.findViewById(R.id.tvtext)).setTextColor(Color.BLACK);
							((ImageView)isSelectView.findViewById(R.id.red)).setBackgroundResource(R.drawable.jiaoliu_calendar_star_n);
							if(selectDate.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))){
								((LinearLayout)isSelectView.findViewById(R.id.bg)).setBackgroundResource(R.drawable.calendar_right_mark);
							}else{
								((LinearLayout)isSelectView.findViewById(R.id.bg)).setBackgroundResource(0);
							}
						}
						if(selectDate.equals(new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).format(new Date()))){
							selectLayout.setBackgroundResource(R.drawable.calendar_right_mark);
						}else{
							selectLayout.setBackgroundResource(0);
						}
						// The star is swapped only where it is visible, because a hidden star
						// marks a day with nothing to show.
						if(selectImage.getVisibility()==View.VISIBLE){
							selectImage.setBackgroundResource(R.drawable.jiaoliu_calendar_star_n);
						}
						selectImage = (ImageView)arg1.findViewById(R.id.red);
						if(selectImage.getVisibility() == View.VISIBLE){
							selectImage.setBackgroundResource(R.drawable.jiaoliu_calendar_star_y);
						}
						selectText = (TextView)arg1.findViewById(R.id.tvtext);
						selectLayout = (LinearLayout)arg1.findViewById(R.id.bg);
						selectText.setTextColor(Color.WHITE);
						selectLayout.setBackgroundColor(Color.RED);
					}else{
						// This is the first tap since the month loaded. The tapped cell is
						// highlighted, and the adapter-marked cell is reset only if a date was
						// already selected.
						selectText = (TextView)arg1.findViewById(R.id.tvtext);
						selectLayout = (LinearLayout)arg1.findViewById(R.id.bg);
						
						selectImage = (ImageView)arg1.findViewById(R.id.red);
						if(selectImage.getVisibility() == View.VISIBLE){
							selectImage.setBackgroundResource(R.drawable.jiaoliu_calendar_star_y);
						}
						selectText.setTextColor(Color.WHITE);
						selectLayout.setBackgroundColor(Color.RED);
						if(selectDate.trim().length()!=0&&isSelectView != null){
							((TextView)isSelectView.findViewById(R.id.tvtext)).setTextColor(Color.BLACK);
							if(selectDate.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))){
								((LinearLayout)isSelectView.findViewById(R.id.bg)).setBackgroundResource(R.drawable.calendar_right_mark);
							}else{
								((LinearLayout)isSelectView.findViewById(R.id.bg)).setBackgroundResource(0);
							}
							((ImageView)isSelectView.findViewById(R.id.red)).setBackgroundResource(R.drawable.jiaoliu_calendar_star_n);
						}
					}
					selectDate = dateString;
					// Cleared so later taps do not reset the adapter-marked cell again.
					isSelectView = null;
					
					jiludata.clear();
					pageNum=1;
					//跳到当月某天
					if(day <= mCalendarBeans.size() ){
						currentDate = scheduleYear + "-"+scheduleMonth + "-" + scheduleDay;
						if(mCalendarBeans.get(day - 1).getHasWork()==1){
							Utils.print(Utils.getLastDate(mCalendarBeans.get(day - 1).getDate(), 0, 0));
							jiludata.clear();
							listPageNum=1;
							PageCount=1;
							initlistdata(currentDate);
						}else{
							jiludata.clear();
							listPageNum=1;
							PageCount=1;
							initlistdata(currentDate);
						}
					}else{
						jiludata.clear();
						listPageNum=1;
						PageCount=1;
						initlistdata(scheduleYear+"-"+scheduleMonth+"-"+ scheduleDay);
					}
					
				}
			}
		});
	}
	/**
	 * Turns off pager interception before handing the event to gestureDetector, so the grid keeps
	 * horizontal swipes.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		MainViewPager.setTouchIntercept(false);
		return gestureDetector.onTouchEvent(event);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottomadd:
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			Calendar mCalendar = Calendar.getInstance();
			try {
				mCalendar.setTime(sdf.parse(currentDate+" "+mCalendar.get(Calendar.HOUR_OF_DAY)+":"+mCalendar.get(Calendar.MINUTE)+":00"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Intent intent =new Intent(getActivity(), JiaoLiuRecordEditActivity.class);
			intent.putExtra("date", "" + currentDate+" "+mCalendar.get(Calendar.HOUR_OF_DAY)+":"+mCalendar.get(Calendar.MINUTE)+":00");
		
			startActivity(intent);
			break;
		

		}
		
	}
	/**
	 * 跳转上一个月
	 */
	private void ToLastMonth() {
		// calV still shows the old month until the reply arrives, so this local currentDate, which
		// shadows the static field, is the first day of the month shown before the change. The
		// range is getLastDate(that day, -1, 0) up to that day.
		addGridView();
		jumpMonth--;
		pageNum=1;
		final String currentDate = calV.getShowYear()+"-"+calV.getShowMonth()+"-"+"01"; //当前gridview显示时间
		selectDate = "";
		Utils.print("ToLastMonthmin"+Utils.getLastDate(currentDate, -1, 0));
		Utils.print("ToLastMonthmax"+Utils.getLastDate(currentDate, -1, -1));
		getHttp(Utils.getLastDate(currentDate, -1, 0), currentDate, true);
	}

	/**
	 * 跳转下一个月
	 */
	private void ToNextMonth() {
		// Same order as ToLastMonth. The range here is getLastDate with offsets (1, 0) and (2, 0)
		// from the first day of the shown month.
		addGridView();
		jumpMonth++;
		pageNum=1;
		final String currentDate = calV.getShowYear()+"-"+calV.getShowMonth()+"-"+"01"; //当前gridview显示时间
		selectDate = "";
		Utils.print("ToNextMonthmin"+Utils.getLastDate(currentDate, 1, 0));
		Utils.print("ToNextMonthmax"+Utils.getLastDate(currentDate, 2, 0));
		getHttp(Utils.getLastDate(currentDate, 1, 0), Utils.getLastDate(currentDate, 2, 0), true);
		
		
		
	}
	/**
	 * Writes the adapter's shown year and month into the title. It is called only after a getdates
	 * reply is applied, so the title follows the month that loaded.
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	/**
	 * Only onFling acts. A swipe of more than 100 px left moves to the next month and one to the
	 * right moves to the previous month, each needing a speed above 50. For example, x from 400 to
	 * 250 is 150 px left, so next month. It returns true only when a month change started.
	 */
	public class OnGesture  implements GestureDetector.OnGestureListener{
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int gvFlag = 0;
			if (e1.getX() - e2.getX() > 100&& Math.abs(velocityX)> 50) {
				ToNextMonth();
				gvFlag++;
			} else if (e2.getX() - e1.getX() > 100
					&& Math.abs(velocityX) > 50) {
				ToLastMonth();
				gvFlag++;
			}
			if (gvFlag == 1) {
				return true;
			} else {
				return false;
			}

		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	
	/**
	 * Requests per-day flags for start..end. An empty reply shows a toast and rolls jumpMonth back
	 * to shownJumpMonth. Otherwise it replaces mCalendarBeans, picks the day to select and list,
	 * updates grid and title, and records shownJumpMonth.
	 */
	private void getHttp(String start,String end,final boolean isRefreshList){
		try  {  
			  JSONObject job1 = new JSONObject();
			  job1.put("token", PreferenceUtils.getUser().getToken());
			  job1.put("function", "getdates");
			  Utils.print(job1.toString());
			  JSONObject job2 = new JSONObject();
			  job2.put("start", start);
			  job2.put("end", end);
		      
		      String httpGetURL = Config.URL_API_SERVER+ Config.URL_GET_RELEASE+"?p="+ URLEncoder.encode(job1.toString(), "UTF-8") + "&b=" + URLEncoder.encode(job2.toString(), "UTF-8");
		      
		      HttpUtil.get(getActivity(), httpGetURL, new HttpUtil.ResponseListener()
			  {
		    	  public void responseListener(String result){
		    		  		Utils.print("==result=="+result);
		    		  		BaseActivity.hideProgressDialog();
		               if (result.isEmpty()) {
		            	   BaseActivity.showToastMessage(getActivity(), getActivity().getString(R.string.networ_anomalies));
		            	   jumpMonth = shownJumpMonth;
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								JSONObject jsonObject1 = new JSONObject(jsonObject.getString("businessdata"));
								mCalendarBeans = new GsonBuilder().serializeNulls().create().fromJson(jsonObject1.getString("Datas"),
										new TypeToken<ArrayList<JiluCalendarBean>>() {}.getType());
								// "-1" means no day selected. Otherwise it is the text after the
								// last "-" of selectDate, so a date ending in -07 gives "07".
								String isSelectDay = "-1";
								
								Utils.print("selectDate"+selectDate);
								if(selectDate.trim().length()>0) {
									isSelectDay = selectDate.substring(selectDate.lastIndexOf("-")+1);
								} 
								Utils.print("isSelectDay"+isSelectDay);
								if (mCalendarBeans != null&&mCalendarBeans.size()>0) {
									boolean isHasWork01 = false;
									
									//判断该月是不是包含本月
									boolean isThisMouth = getFormatData(mCalendarBeans.get(0).getDate()).equals(new SimpleDateFormat("yyyy-MM",Locale.CHINA).format(new Date()));
									
									if(isThisMouth){
										// In the current month with isRefreshList, today is
										// selected when no day was chosen, and today's list is
										// loaded. onStart passes false after a stop because it
										// reloads the list itself.
										if(isRefreshList){
											if(isSelectDay.equals("-1")) {
												isSelectDay =  new SimpleDateFormat("dd",Locale.CHINA)
														.format(new Date());
											}
											selectDate = Utils.getLastDate("", 0, 0);
											Utils.print("true===================="+isSelectDay);
											jiludata.clear();
											listPageNum = 1;
											PageCount = 1;
											initlistdata(new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).format(new Date()));
											todaytime.setText(Utils.StringData(new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).format(new Date())));
										} else {
											Utils.print("no===================="+isSelectDay);
										}
									} else {
										// In another month, the first day with hasWork 1 becomes
										// the selection and, with isRefreshList, the list day. The
										// loop stops at that day.
										for (int i = 0; i < mCalendarBeans.size(); i++) {
											if(mCalendarBeans.get(i).getHasWork()==1){
												isHasWork01 = true;
												Utils.print(Utils.getLastDate(mCalendarBeans.get(i).getDate(), 0, 0));
												if(isRefreshList) {
													try {
														boolean isThisMouth01 = getFormatData(mCalendarBeans.get(0).getDate()).equals(new SimpleDateFormat("yyyy-MM",Locale.CHINA).format(new Date()));
														if(isSelectDay.equals("-1")){
															isSelectDay = new SimpleDateFormat("dd",Locale.CHINA)
																	.format(new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA)
																	.parse(mCalendarBeans.get(i).getDate()));
															
						                                }
														selectDate = Utils.getLastDate(mCalendarBeans.get(i).getDate(), 0, 0);
													} catch(Exception e) {
						                    
													}
													jiludata.clear();
													listPageNum=1;
													PageCount=1;
													initlistdata(Utils.getLastDate(mCalendarBeans.get(i).getDate(), 0, 0));
													todaytime.setText(Utils.StringData(Utils.getLastDate(mCalendarBeans.get(i).getDate(), 0, 0)));
												}
												break;
											} 
										} 
										// No day in the month has work, so currentDate moves to
										// the first returned day and the list is emptied without a
										// request.
										if(!isHasWork01) {
											currentDate = Utils.getLastDate(mCalendarBeans.get(0).getDate(), 0, 0);
											jiludata.clear();
											adapter.updateList(jiludata);
											todaytime.setText(Utils.StringData(Utils.getLastDate(mCalendarBeans.get(0).getDate(), 0, 0)));
										}
									}
									
									// The grid is redrawn with the new beans, the current offsets
									// and the chosen day.
									calV.updateList(mCalendarBeans, jumpMonth,jumpYear, year_c, month_c, day_c, true,isSelectDay);
								} else {
									// An empty Datas array clears both the list and the grid.
									jiludata.clear();
									adapter.updateList(jiludata);
									calV.updateList(new ArrayList<JiluCalendarBean>(), jumpMonth,jumpYear, year_c, month_c, day_c, true,isSelectDay);
								}

								shownJumpMonth = jumpMonth;
								addTextToTopTextView(title_Text_content);
							} catch (JSONException e) {
								
							}
						}

		    		  
		    	  }
		      }, true);
			}catch(Exception e){
                // Any exception thrown while building or sending the request shows a fixed
                // network-error toast.
                BaseActivity.showToastMessage(getActivity(), "无法连接服务器，请检查网络");
			}
	}

	/**
	 * Parses the leading yyyy-MM of data and formats it back, so a yyyy-MM-dd value gives its
	 * year-month. If parsing fails, lastDate keeps the present time, and the current month is
	 * returned.
	 */
	public String getFormatData(String data){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM",Locale.CHINA);
		Calendar lastDate = Calendar.getInstance();
		try {
			lastDate.setTime(sdf.parse(data));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		lastDate.add(Calendar.MONTH, 0);
		lastDate.roll(Calendar.DAY_OF_MONTH, 0);
		return sdf.format(lastDate.getTime());
	}
	/**
	 * Acts only when the main pager shows page 0, after 500 ms on the grid. After a stop it
	 * reloads the month holding currentDate (a date ending in -15 becomes -01) without
	 * reselecting, then reloads currentDate's list. Otherwise it requests the current month with
	 * isRefreshList true, which picks the day and loads its list.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Utils.print("onStarJILUt"+MainActivity.mPager.getCurrentItem());
		if(MainActivity.mPager.getCurrentItem()==0){
			mCalendarGridView.postDelayed(new Runnable(){
		        @Override
		        public void run() {
		        	MainActivity.requestMessageInfo();
		        	if(isStop){
		        		String strDate = currentDate;
		        		strDate = strDate.substring(0,strDate.lastIndexOf("-"))+"-01";
						getHttp(strDate,Utils.getLastDate(strDate, 1, 0), false);
						jiludata.clear();
						listPageNum=1;
						PageCount=1;
						initlistdata(currentDate);
						todaytime.setText(Utils.StringData(currentDate));
						isStop = false;
		        	} else {
		        		jiludata.clear();
						pageNum=1;
		        		String currentTimes = new SimpleDateFormat("yyyy-MM",Locale.CHINA).format(new Date())+"-01";
			        	getHttp(currentTimes,Utils.getLastDate(currentTimes, 1, 0), true);
		        	}
		        }
		    }, 500);
		}
		
		
		
	}
	@Override
	public void onResume() {
		super.onResume();
		Utils.print("onResumeJiLu");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static date so a later instance does not start from this one's day.
		currentDate = "";
	}

	
	@Override
	public void onStop() {
		super.onStop();
		Utils.print("onStopJiLu");
		// Marks that onStart must restore currentDate's month and list.
		isStop = true;
	}
	
	
	/**
	 * Pull-down reload: the list is emptied and the adapter refreshed first so old rows vanish,
	 * then page 1 of currentDate is requested.
	 */
	@Override
	public void onRefresh() {
		//下拉刷新
		jiludata.clear();
		adapter.updateList(jiludata);
		listPageNum=1;
		PageCount=1;
		initlistdata(currentDate);
		
		
	}

	/**
	 * Advances the page and fetches it unless it passes PageCount. With PageCount 2, a move from 2
	 * to 3 removes the footer and sends no request.
	 */
	@Override
	public void onMore() {
		listPageNum++;
		Utils.print(listPageNum+"========"+PageCount);
		if (listPageNum > PageCount) {
			pullDownView.removeFootView();
			pullDownView.enableAutoFetchMore(false, 1);
		} else {
		initlistdata(currentDate);
		}
	}
	
}
