/*
 * Shows a paged, pull-to-refresh list of dynamic messages under three tabs whose ids map to the
 * request types "comp", "team" and "myreceive". Tab changes, pull-down refresh, pull-up "more" and
 * a returned activity result all set pageNum and the datas list, then call requestData. Its
 * callback parses the JSON reply, appends the page to datas, pushes it into the adapter and sets
 * the footer and auto-fetch state. Each request remembers the list it was started for, so replies
 * for a list that has since been replaced are ignored. Static fields let other classes reach this
 * fragment, its list view, adapter and top layout.
 */
package com.bradatro.eforp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ResizeLayout;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.DynamicView;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.adapter.DynicAdapter;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DongTaiFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{
	public static LinearLayout dongtai_top_layout;
	public static Fragment myFragment;
	/**
	 * Static so that setSection can scroll the list without an instance; it holds the list of the
	 * most recently created view.
	 */
	private static ScrollOverListView listView;
	private LinearLayout noDataLayout;
	private TextView nodata_tv;
	private DynamicView dynamicView;
	private ImageView title_Image_life;
	private ImageView title_Image_right;
	private ImageView title_Image_right02;
	public ResizeLayout dongtai_main_layout;
	private PullDownView pullDownView;
	private RadioGroup radioGroup;
	private RadioButton gsdt;
	private RadioButton tddt;
	private RadioButton myreceive;
	private TextView gsdt_text;
	private TextView tddt_text;
	private TextView myreceive_text;
	
	private TextView title_Text_content;
	private RelativeLayout topbar_RelativeLayout;
	public static DynicAdapter adapter;
	/**
	 * Request type sent as "Type"; the default matches the first tab.
	 */
	private String type="comp";
	/**
	 * One-based page index sent as "pageindex"; reset to 1 on every tab change or refresh, and
	 * stepped back when a later page fails.
	 */
	private int pageNum=1;
	/**
	 * Replaced by a new list on each reset rather than cleared, so its identity tells requestData
	 * whether a reply is still current.
	 */
	private ArrayList<DynamicMessage> datas ;
	/**
	 * Total page count from the last successful reply, and 0 before any. If onMore runs before a
	 * reply, pageNum 2 > 0 and "no more" is shown.
	 */
	private static int PageCount;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dongtai_list, container,false);
		  // Published statically so other classes can reach the live fragment instance.
		  myFragment=this;
		  initView(view);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		System.out.println("mPager.getCurrentItem()==1");
		// Runs 250 ms after layout. Checking the first tab fires onCheckedChanged only if it was
		// not already checked, and that loads the "comp" list.
		pullDownView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(adapter!=null){
            		gsdt.setChecked(true);
            	}
            	// The viewed mark and badge update are sent only when the main pager is on page
            	// index 1.
            	if(MainActivity.mPager.getCurrentItem()==1){
            		requestDongTai();
            		MainActivity.setBadgeView();
            	}
            }
        },250);
		
	}
	private void initView(View view) {
		dongtai_top_layout = (LinearLayout) view.findViewById(R.id.dongtai_top_layout);
		dongtai_main_layout = (ResizeLayout) view.findViewById(R.id.DongtaiResizeLayout);
		gsdt_text = (TextView) view.findViewById(R.id.gsdt_text);
		tddt_text = (TextView) view.findViewById(R.id.tddt_text);
		myreceive_text = (TextView) view.findViewById(R.id.myreceive_text);
		pullDownView = (PullDownView) view.findViewById(R.id.orderlist);
		noDataLayout = (LinearLayout) view.findViewById(R.id.nodata);
		nodata_tv = (TextView) view.findViewById(R.id.nodata_tv);
		 listView = pullDownView.getListView();
		 listView.setDivider(null);
		 listView.setDividerHeight(10);
		 listView.setPadding(10, 0, 10, 10);
		 listView.setVerticalScrollBarEnabled(true);
		 radioGroup = (RadioGroup) view.findViewById(R.id.main_group);
		 radioGroup.setOnCheckedChangeListener(this);
		 gsdt = (RadioButton) view.findViewById(R.id.gsdt);
		 tddt = (RadioButton) view.findViewById(R.id.tddt);
		 myreceive = (RadioButton) view.findViewById(R.id.myreceive);
		 // The adapter starts with this empty list; later lists reach it only through updateDatas
		 // or when a new adapter is created.
		 datas = new ArrayList<DynamicMessage>();
		 adapter = new DynicAdapter(datas,getActivity());
		 listView.setAdapter(adapter);
		 pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			 @Override
			 public void onRefresh() {
				 // Refresh empties the adapter at once and turns off auto-fetch until the reply
				 // decides whether more pages exist.
				 pageNum = 1;
				 datas = new ArrayList<DynamicMessage>();
				 adapter.updateDatas(datas);
				 pullDownView.removeFootView();
				 pullDownView.enableAutoFetchMore(false, 1);
				 requestData();
			 }

			 @Override
			 public void onMore() {
				 // pageNum is advanced before the check. With PageCount 3, a fourth pull makes
				 // pageNum 4, so only the footer is removed and a toast is shown; no request is
				 // sent.
				 pageNum++;
				 if (pageNum > PageCount) {
					 pullDownView.removeFootView();
					 pullDownView.enableAutoFetchMore(false, 1);
					 Toast.makeText(getActivity(),
							 "没有更多信息", Toast.LENGTH_SHORT).show();
				 } else {
					 requestData();
				 }

			 }
		 });
	}
	 @Override
	 public void onCheckedChanged(RadioGroup group, int checkedId) {
	 	// The three cases differ only in type and in which label and button get the titlebg
	 	// highlight. Each one resets the header state, starts again from page 1 with a fresh list
	 	// and requests data. The old items stay in the adapter until the reply arrives.
	 	switch (checkedId) {
	 	case R.id.gsdt:
	 		listView.setState(2);
	 		listView.changeHeaderViewByState();
	 		type="comp";
	 		pageNum=1;
	 		datas = new ArrayList<DynamicMessage>();
	 		gsdt_text.setBackgroundResource(R.color.titlebg);
	 		gsdt.setTextColor(getResources().getColor(R.color.titlebg));
	 		tddt_text.setBackgroundResource(R.color.dongtai_bg);
	 		tddt.setTextColor(getResources().getColor(R.color.name_huihei));
	 		myreceive_text.setBackgroundResource(R.color.dongtai_bg);
	 		myreceive.setTextColor(getResources().getColor(R.color.name_huihei));
	 		requestData();
	 		listView.setSelection(0);
	 		break;
	 	case R.id.tddt:
	 		listView.setState(2);
	 		listView.changeHeaderViewByState();
	 		type="team";
	 		pageNum=1;
	 		datas = new ArrayList<DynamicMessage>();
	 		gsdt_text.setBackgroundResource(R.color.dongtai_bg);
	 		gsdt.setTextColor(getResources().getColor(R.color.name_huihei));
	 		tddt_text.setBackgroundResource(R.color.titlebg);
	 		tddt.setTextColor(getResources().getColor(R.color.titlebg));
	 		myreceive_text.setBackgroundResource(R.color.dongtai_bg);
	 		myreceive.setTextColor(getResources().getColor(R.color.name_huihei));
	 		requestData();
	 		listView.setSelection(0);
	 		break;
	 	case R.id.myreceive:
	 		listView.setState(2);
	 		listView.changeHeaderViewByState();
	 		type="myreceive";
	 		pageNum=1;
	 		datas = new ArrayList<DynamicMessage>();
	 		gsdt_text.setBackgroundResource(R.color.dongtai_bg);
	 		gsdt.setTextColor(getResources().getColor(R.color.name_huihei));
	 		tddt_text.setBackgroundResource(R.color.dongtai_bg);
	 		tddt.setTextColor(getResources().getColor(R.color.name_huihei));
	 		myreceive_text.setBackgroundResource(R.color.titlebg);
	 		myreceive.setTextColor(getResources().getColor(R.color.titlebg));
	 		requestData();
	 		listView.setSelection(0); 
	 		break;

	 	default:
	 		break;
	 	}
	 }
	 
	/** 请求动态列表 */
	private void requestData() {
		// If building the query throws, the request is still sent with this empty URL.
		String requestURL = "";
		// The final URL has the form base + "?p=" + encoded P + "&b=" + encoded B. P carries the
		// token and function name; B carries the type, page index and a fixed page size of 10.
		String loginURL = Config.URL_API_SERVER
				+ Config.URL_GET_RELEASE 
				+ "?p=";
		JSONObject jsonObjectA = new JSONObject();
		JSONObject jsonObjectB = new JSONObject(); // 属性对象B
		try {
			jsonObjectA.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObjectA.putOpt("function", "getdynlist");
			
			jsonObjectB.putOpt("Type", type); // 属性B的key，value值
			jsonObjectB.putOpt("pageindex", pageNum); // 属性B的key，value值
			jsonObjectB.putOpt("pagesize", 10); // 属性B的key，value值

			String P = jsonObjectA.toString();
			String B = jsonObjectB.toString();
			Utils.print("loginURL===" + loginURL + "&b=" + B);
			requestURL = loginURL + URLEncoder.encode(P, "UTF-8")
					+ "&b=" + URLEncoder.encode(B, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Captures the list this request belongs to; tab switches, refresh and refreshData replace
		// datas and so make this reply stale.
		final ArrayList<DynamicMessage> requestDatas = datas;
		HttpUtil.get(getActivity(), requestURL , new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				Utils.print("result==" + result);
				// A response for a list that has since been replaced (tab switch or refresh) is
				// dropped; the newer request updates the list and its states.
				if (requestDatas != datas) {
					return;
				}
				// The refresh and load-more indicators and the progress dialog are cleared only
				// for current replies.
				pullDownView.RefreshComplete();
				pullDownView.notifyDidMore();
				BaseActivity.hideProgressDialog();
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject json=new JSONObject(result);
						// ret is compared as the string "0". On a later page the server message is
						// toasted and pageNum is stepped back, so the next pull asks for the same
						// page again. On page 1 the no-data view shows the message instead.
						if (json.get("ret").equals("0")) {
							if(pageNum > 1){
								Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
								pageNum--;
							}else{
								noDataLayout.setVisibility(View.VISIBLE);
								nodata_tv.setText(json.getString("msg"));
							}
							
						} else {
							MainActivity.setBadgeView();
							JSONObject businessdata = json.getJSONObject("businessdata");
                            // Footer rule: with pageNum 2 and PageCount 3 the footer and
                            // auto-fetch are turned on. With pageNum 4 and PageCount 3 they are
                            // turned off and a toast is shown. PageCount 1 then turns them off
                            // even though page 1 ≤ 1 had just enabled them.
                            PageCount=businessdata.getInt("PageCount");
                            if(pageNum <= PageCount){
                            	pullDownView.addFootView();
    							pullDownView.enableAutoFetchMore(true, 1);
							}else{
								pullDownView.removeFootView();
    							pullDownView.enableAutoFetchMore(false, 1);
								Toast.makeText(getActivity(),
										"没有更多信息", Toast.LENGTH_SHORT).show();
							}
                            if (PageCount == 1) {
								pullDownView.removeFootView();
								pullDownView.enableAutoFetchMore(false, 1);
							}
                            
                            // Datas arrives as a JSON string and is parsed by Gson into
                            // DynamicMessage objects; an empty page also stops auto-fetch.
                            @SuppressWarnings("unchecked")
							List<DynamicMessage> tempDynamicMessages = (List<DynamicMessage>) new GsonBuilder()
									.serializeNulls().create()
									.fromJson(businessdata.getString("Datas"), new TypeToken<ArrayList<DynamicMessage>>() {
									}.getType());
                            if (tempDynamicMessages.size() == 0){
                            	pullDownView.removeFootView();
                            	pullDownView.enableAutoFetchMore(false, 1);
							}
							// The page is appended to the same list the request was started for,
							// because the stale check above guarantees datas is still that list.
							datas.addAll(tempDynamicMessages);
							adapter.updateDatas(datas);
							noDataLayout.setVisibility(View.GONE);
							if (pageNum == 1&&datas.size() > 0) {
								listView.setSelection(0);
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				} else {
					BaseActivity.showToastMessage(getActivity(),
							getString(R.string.networ_anomalies));
					// For an empty reply page 1 stays as it is, while a later page steps back so
					// it can be fetched again.
					if(pageNum > 1){
						pageNum--;
					}
				}
			}
		},false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode);
		System.out.println(resultCode);
		System.out.println(data != null && data.getBooleanExtra("type", false));
		// Only request code 30258 with a true boolean extra "type" reloads the list from page 1.
		if (requestCode == 30258 && data != null) {
			if(data.getBooleanExtra("type", false)){
				refreshData(data);
			}
		}
	}
	
	
	/**
	 * Checks the extra itself so callers outside onActivityResult can pass any Intent. Replacing
	 * datas makes every reply still in flight stale.
	 */
	public void refreshData(Intent data) {
		if (data.getBooleanExtra("type", false)) {
			pageNum = 1;
			datas = new ArrayList<DynamicMessage>();
			requestData();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 话题列表新建的 DynicAdapter 会改写静态的数据、页面和发送按钮，回到本页时重新绑定
		if (DynicAdapter.context != getActivity()) {
			adapter = new DynicAdapter(datas, getActivity());
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Works only after a view has been created, because listView is set in initView.
	 */
	public static void setSection(int position){
		listView.setSelection(position);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time this tab becomes visible, MainActivity is asked to request message info; both
		// branches also log the visibility.
		if (isVisibleToUser){
			MainActivity.requestMessageInfo();
			Utils.print("动态===="+isVisibleToUser);
			}
		else {
			
			Utils.print("动态===="+isVisibleToUser);
			}
		
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	
	/**
	 * Posts "setvieweddyn" with the user token as form field "p" to the same endpoint as the list
	 * request. Apart from a network toast for an empty reply, the result is only logged.
	 */
	public void requestDongTai(){
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("token", PreferenceUtils.getUser().getToken()).toString();
			json.put("function", "setvieweddyn");
			map.put("p", json.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String httpUrl = Config.URL_API_SERVER + Config.URL_GET_RELEASE;
		HttpUtil.postTeldanex(getActivity(), httpUrl, map,new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {

				Utils.print("刷新提醒："+result);
				if (result.isEmpty()) {
					BaseActivity.showToastMessage(getActivity(),
							getActivity().getString(R.string.networ_anomalies));
				} else {
					try {
						JSONObject json = new JSONObject(result);
						if (json.get("ret").equals("1")) {
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, false);

		
	}
	
	
}
