/*
 * Shows a paged list of work records fetched from the server, filtered by date, by share type and
 * by a switch-controlled state. onMainCreate fills the three date choices, looks up the views and
 * sets the title. Pull-to-refresh, the switch, the two tabs, the date picker and onResume all run
 * the same reset (page 1, empty list, cleared adapter) and then call initlistdata(false), while
 * load-more calls initlistdata(true). initlistdata builds its query from the shared fields
 * pageNum, newly, clickTag and State plus the optional Lookuserid extra, and its callback updates
 * jiludata, PageCount and the footer.
 */
package com.bradatro.eforp.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.JiLuListBean;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.JiaoLiuRecordListAdapter;
import com.bradatro.eforp.views.custom.SwitchButton;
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

/**
 * 交流记录
 *
 */
public class JiaoLiuRecordNewlyActivity extends BaseActivity{

	private Button 	jiaoliu_left,jiaoliu_right;
	private TextView jiaoliu_title;
	private PullDownView mPullDownView;
	private ScrollOverListView detaillist;
	/**
	 * pageNum is the 1-based page to request next; PageCount is the total page count from the last
	 * reply and bounds load-more.
	 */
	private int pageNum = 1,PageCount;
	/**
	 * Date filter sent as "date" in yyyy-MM-dd form; an empty string means no date key is sent.
	 * The initial value is replaced in onMainCreate before any request.
	 */
	private String newly = "2";
	private ArrayList<JiLuListBean> jiludata = new ArrayList<JiLuListBean>();
	private JiaoLiuRecordListAdapter mJiaoLiuRecordListAdapter;
	private String CurrentDate = "";  
	/**
	 * Date choices in the order yesterday, today, earlier; each map holds a "value" date string
	 * and a "title" label, read by position in CheckTimes and itemClick.
	 */
	ArrayList<HashMap<String, Object>> mChecklist =new ArrayList<HashMap<String, Object>>();
	private int clickTag = 0;//0我的，1分配给我的
	private	SwitchButton wiperSwitch;
	/**
	 * Sent as "State"; it stays "0" until the switch fires, then becomes "" when on and "0" when
	 * off.
	 */
	private String State = "0";
	private ListView mCheckListView;
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jiaoliu_record_newly);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		// At startup newly therefore equals the value of the "今天" choice.
		newly = formatter.format(curDate);
		getCheckData();
		initView();
		// Must follow initView, which assigns jiaoliu_title, jiaoliu_right and detaillist; the
		// title set here replaces the one initView wrote.
		changeStatus(true);
	}

	private void initView(){
		// When isLook is positive the intent must also carry Lookuserid, since equals is called on
		// it; for another user's id both tab labels are rewritten around LookName.
		if( getIntent().getIntExtra("isLook", 0) > 0){
			String Lookuserid = getIntent().getStringExtra("Lookuserid");
			String LookName = getIntent().getStringExtra("LookName");
			if(!Lookuserid.equals(PreferenceUtils.getUser().getUserID())){
				((TextView) findViewById(R.id.jrd_edit)).setText(LookName+"分派的");
				((TextView) findViewById(R.id.jrd_delete)).setText("分派给"+LookName+"的");
				}
			}
		
		jiaoliu_right = (Button) findViewById(R.id.jiaoliu_right);
		jiaoliu_left = (Button) findViewById(R.id.jiaoliu_left);

		findViewById(R.id.jrd_op_layout).setVisibility(View.VISIBLE);
		wiperSwitch = (SwitchButton) findViewById(R.id.wiperSwitch);
		wiperSwitch.setVisibility(View.VISIBLE);
		wiperSwitch.setCheck(true);
		mCheckListView = (ListView) findViewById(R.id.jrn_check_listView);
		CheckTimes mCheckTimesAdapter = new CheckTimes(this);
		mCheckListView.setAdapter(mCheckTimesAdapter);
		mCheckListView.setOnItemClickListener(itemClick);
		
		mPullDownView = (PullDownView) findViewById(R.id.jrdn_detaillist);
		mPullDownView.setVisibility(View.VISIBLE);
		detaillist = mPullDownView.getListView();
		detaillist.setBackgroundColor(getResources().getColor(R.color.white));
		// initlistdata may swap the jiludata reference, so updateList is how the adapter is handed
		// the current list.
		mJiaoLiuRecordListAdapter = new JiaoLiuRecordListAdapter(JiaoLiuRecordNewlyActivity.this, jiludata,1,0);
		detaillist.setAdapter(mJiaoLiuRecordListAdapter);
		
		jiaoliu_title = (TextView) findViewById(R.id.jiaoliu_title);
		Drawable d = getResources().getDrawable(R.drawable.jilu_newly_pull_bg);  
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		jiaoliu_title.setCompoundDrawables(null, null, d, null);
		jiaoliu_title.setCompoundDrawablePadding(10);     
		
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// Restarts from page 1 and empties the visible list before the request, so stale
				// rows never mix with the reply.
				pageNum = 1;
				jiludata.clear();
				mJiaoLiuRecordListAdapter.updateList(jiludata);
				detaillist.setState(2);
				detaillist.changeHeaderViewByState();
				initlistdata(false);
			}

			@Override
			public void onMore() {
				// pageNum advances before the bound check. With PageCount 2, the first onMore
				// fetches page 2; the second makes pageNum 3, turns off the footer and auto-fetch,
				// and sends nothing.
				pageNum +=1;
				if(pageNum > PageCount){
					mPullDownView.removeFootView();
					mPullDownView.enableAutoFetchMore(false, 1);
					Toast.makeText(JiaoLiuRecordNewlyActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
					return;
				}
				initlistdata(true);
			}
		});
		
		wiperSwitch.setOnChangeListener(new SwitchButton.OnChangeListener(){

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				Log.e("switchButton", state ? "开" : "关");
				State = state ? "":"0";
				pageNum = 1;
				jiludata.clear();
				mJiaoLiuRecordListAdapter.updateList(jiludata);
				detaillist.setState(2);
				detaillist.changeHeaderViewByState();
				initlistdata(false);
			}
		});
		jiaoliu_title.setText("今天做的事");
	}



	/**
	 * bb true appends the reply to jiludata for load-more; false replaces it.
	 */
	private void initlistdata(boolean bb) {
		String str = "";
		// The query carries two URL-encoded JSON objects: p with the token and function name, b
		// with the filters and paging.
		String loginURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "getworklist");
			System.out.println( newly );
			if(!Utils.isEmpty( newly))
				jsonObject2.putOpt("date", newly);
			// sharetype is clickTag plus one, so tab 0 sends 1 and tab 1 sends 2.
			jsonObject2.putOpt("sharetype", clickTag +1);
			jsonObject2.putOpt("State", State);
			String Lookuserid = getIntent().getStringExtra("Lookuserid");
			// userid is only added when viewing a different user's records.
			if(Lookuserid != null){
				if(!Lookuserid.equals(PreferenceUtils.getUser().getUserID())){
					jsonObject2.putOpt("userid", Lookuserid);
				}
			}
			jsonObject2.putOpt("pageindex", pageNum);
			jsonObject2.putOpt("pagesize", 30);
			String sat = jsonObject.toString();
			String sat2 = jsonObject2.toString();
			Utils.print("loginURL===" + loginURL + "&b=" +sat2);
			str = loginURL + URLEncoder.encode(sat, "UTF-8") + "&b" + "=" + URLEncoder.encode(sat2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.get(this, str, new HttpUtil.ResponseListener() {

			@Override
			public void responseListener(String result) {
				// Both indicators end first, whatever the reply, so an empty or failed reply still
				// stops them.
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore();
				Utils.print("交流" + result);
				try {
					if (!Utils.isEmpty(result)) {
						JSONObject js = new JSONObject(result);
						js = js.getJSONObject("businessdata");
						// PageCount is read before the list so the footer check below uses this
						// reply's count.
						PageCount = js.getInt("PageCount");
						Gson gson = new Gson();
						ArrayList<JiLuListBean> tempList = gson.fromJson(js.optString("Datas"),
								new TypeToken<List<JiLuListBean>>() {}.getType());
						if(tempList !=null){
							if(tempList != null && tempList.size() > 0){
								if(bb){
									jiludata.addAll(tempList);
								}else{
									// In replace mode the list reference itself changes; an empty
									// page leaves jiludata as it was, which after a reset is the
									// cleared list.
									jiludata = tempList;
								}
							}
						}
						
						// Footer and auto-fetch stay on only while pages remain: with PageCount 3,
						// pages 1 and 2 keep them and page 3 removes them.
						if(pageNum<PageCount){
							mPullDownView.addFootView();
							mPullDownView.enableAutoFetchMore(true, 1);
						}else{
							mPullDownView.removeFootView();
							mPullDownView.enableAutoFetchMore(false, 1);
						}
						// An empty list also removes the footer, whatever PageCount says.
						if(jiludata != null &&jiludata.size() ==0){
							mPullDownView.removeFootView();
							mPullDownView.enableAutoFetchMore(false, 1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the adapter always shows the current jiludata.
				mJiaoLiuRecordListAdapter.updateList(jiludata);
			}
		}, false);
	}


	public void editClick(View v) {
		switch (v.getId()) {
		case R.id.jiaoliu_left:
			finish();
			break;
		case R.id.jiaoliu_title:
			// getTag() must be non-null here, so the title view needs a starting tag; "0" means
			// the picker is hidden and "1" that it is shown.
			if(jiaoliu_title.getTag().toString().equals("0")){
				mCheckListView.setVisibility(View.VISIBLE);
				jiaoliu_title.setTag("1");
				
			}else{
				mCheckListView.setVisibility(View.GONE);
				jiaoliu_title.setTag("0");
			}
			break;
		// Both tabs set clickTag, run the same page-1 reset and reload, then recolor the tab
		// labels.
		case R.id.jrd_edit_layout:
			clickTag = 0;
			pageNum = 1;
			jiludata.clear();
			mJiaoLiuRecordListAdapter.updateList(jiludata);
			detaillist.setState(2);
			detaillist.changeHeaderViewByState();
			initlistdata(false);
			changeTextColor();
			break;
		case R.id.jrd_delete_layout:
			pageNum = 1;
			clickTag = 1;
			jiludata.clear();
			mJiaoLiuRecordListAdapter.updateList(jiludata);
			detaillist.setState(2);
			detaillist.changeHeaderViewByState();
			initlistdata(false);
			changeTextColor();
			break;
		}
	}



	

	/**
	 * 切换页面展示或者隐藏元素
	 *
	 * @param Status
	 */
	private void changeStatus(boolean Status){
		jiaoliu_title.setText("今天");
		jiaoliu_right.setVisibility(View.GONE);
		detaillist.setVisibility(View.VISIBLE);
	}
	/**
	 * 选择日期（昨天、今天、更早）后重新加载列表
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			pageNum = 1;
			jiludata.clear();
			mJiaoLiuRecordListAdapter.updateList(jiludata);
			// The picker value becomes the date filter; the "更早" entry holds "" and case 2 also
			// clears it, so no date key is sent.
			newly  = mChecklist.get(position).get("value").toString();
			String title = mChecklist.get(position).get("title").toString();
			switch (position) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				newly = "";
				break;
			default:
				break;
			}
			jiaoliu_title.setText(title);
			initlistdata(false);
			mCheckListView.setVisibility(View.GONE);
		}
	};


	public void getCheckData(){
		HashMap<String, Object> map =new HashMap<String, Object>();
		// getLastDate cannot parse the empty string, so it offsets from now: -1 yields yesterday's
		// date and 0 today's.
		map.put("value",getLastDate("", -1));
		map.put("title", "昨天");
		mChecklist.add(map);
		
		map =new HashMap<String, Object>();
		map.put("value", getLastDate("", 0));
		map.put("title", "今天");
		mChecklist.add(map);
	
		map =new HashMap<String, Object>();
		map.put("value", "");
		map.put("title", "更早");
		mChecklist.add(map);
	}

	class CheckTimes extends BaseAdapter {

		private Context context;
		private LayoutInflater layoutInflater;
		private boolean bb;


		class ViewHolder {
			TextView title;
		}

		public CheckTimes(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mChecklist.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return mChecklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder kept in the tag, so
			// recycled views only get their title text set.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.jilu_newly_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.jln_item_title);
					convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(getItem(position).get("title").toString());
			return convertView;
		}
	}
	
	/**
	 * Returns the date shifted by isStart days in yyyy-MM-dd form; Calendar.add carries across
	 * month and year ends, so the last day of a month plus 1 gives the first of the next.
	 */
	public static String getLastDate(String data,int isStart){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar lastDate = Calendar.getInstance();
			try {
				lastDate.setTime(sdf.parse(data));// 解析失败时保持当前系统时间
			} catch (ParseException e) {
			}
		lastDate.add(Calendar.DATE, isStart);// 按天偏移 isStart 天
		return sdf.format(lastDate.getTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		detaillist.setState(2);
		detaillist.changeHeaderViewByState();
		// Reloads page 1 on every return to the foreground, including the first start.
		pageNum = 1;
		jiludata.clear();
		mJiaoLiuRecordListAdapter.updateList(jiludata);
		initlistdata(false);
		// Restores the red highlight for the active tab after the reload.
		changeTextColor();
	}
	public void changeTextColor(){
		// Red marks the active tab: jrd_delete when clickTag is 1, otherwise jrd_edit.
		if(clickTag == 1){
			((TextView) findViewById(R.id.jrd_delete)).setTextColor(Color.RED);
			((TextView) findViewById(R.id.jrd_edit)).setTextColor(Color.BLACK);
		}else{
			((TextView) findViewById(R.id.jrd_delete)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.jrd_edit)).setTextColor(Color.RED);
		}
	}
}
