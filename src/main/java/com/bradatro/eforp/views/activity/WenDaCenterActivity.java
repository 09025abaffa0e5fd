/*
 * Shows a paged question list from the API server, which can be filtered by category and by
 * keyword. onMainCreate wires the views and listeners, then initData fires two independent
 * requests: typedata for the category list and initlistdata for the first page. pageNum,
 * searching, typeid and PageCount (taken from the last list response) are shared by every reload
 * path: pull-to-refresh, load-more, search, category choice and returning from the ask screen.
 * Each path resets or advances pageNum and calls initlistdata, which appends the results to
 * wendata for the adapter. Results from the ask and answer screens are applied in
 * onActivityResult.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.WenDaListMel;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.WenDaAdapter;
import com.bradatro.eforp.views.custom.ChatSendEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答中心
 */
public class WenDaCenterActivity extends BaseActivity{
	private PullDownView mPullDownView;
	/**
	 * Static, so it refers to the list of the most recently created instance.
	 */
	public static ScrollOverListView wendalist;
	private ArrayList<WenDaListMel> wendata=new ArrayList<WenDaListMel>();
	private WenDaAdapter wDaAdapter;
	private Activity myActivity;
	private ChatSendEditText wendalist_inputEdit;
	private TextView wendalist_type;
	private ImageView wendalist_search;
	/**
	 * The currently selected category's name and id; id 0 belongs to the leading entry that
	 * typedata inserts, and initlistdata sends typeID whenever it is not -1.
	 */
	String type="";
	int typeid=0;
	private int pageNum=1; //数据页码
	private boolean searching; //按关键字搜索中, 翻页和刷新时保留关键字
	/*头部*/
	private Button jiaoliu_left;
	private TextView jiaoliu_title;
	private Button jiaoliu_right;
	
	/**
	 * This layout is handed to the list view through setmView in initview.
	 */
	public static LinearLayout public_send_layout;
	public static EditText public_send_EditText;
	public static Button public_send_button;
	@SuppressWarnings("rawtypes")
	private ArrayList<HashMap<String,Object>> typeLists=new ArrayList<HashMap<String,Object>>();
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wendalist);
		myActivity=this;
		initview();
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The two requests are independent, so the first page may arrive before the categories;
		// that page uses the initial typeid of 0.
		typedata();
		wDaAdapter = new WenDaAdapter(mActivity, wendata);
		wendalist.setAdapter(wDaAdapter);
		wendalist.setState(2);
		wendalist.changeHeaderViewByState();
		initlistdata(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		mPullDownView=(PullDownView)findViewById(R.id.wenda_detaillist);
		wendalist=mPullDownView.getListView();
		wendalist_inputEdit=(ChatSendEditText)findViewById(R.id.wendalist_inputEdit);
		wendalist_type=(TextView)findViewById(R.id.wendalist_type);
		wendalist_search=(ImageView)findViewById(R.id.wendalist_search);
		/*头部*/
		jiaoliu_right=(Button)findViewById(R.id.jiaoliu_right);
		jiaoliu_left=(Button)findViewById(R.id.jiaoliu_left);
		jiaoliu_title=(TextView)findViewById(R.id.jiaoliu_title);
		jiaoliu_right.setVisibility(View.VISIBLE);
		jiaoliu_right.setText("提问");
		jiaoliu_title.setText("问答中心");
		
		//tiwenLayout
		public_send_layout=(LinearLayout)findViewById(R.id.public_send_layout);
		public_send_EditText=(EditText)findViewById(R.id.dongtai_inputEdit);
		public_send_button=(Button)findViewById(R.id.dongtai_sendComment);
		
		wendalist.setmView(public_send_layout);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts at page 1 with an emptied list and keeps the keyword if a
				// search is active.
				pageNum=1;
				 wendata.clear();
				 initlistdata(searching);
			}
			@Override
			public void onMore() {
				//没有更多请求
				pageNum=pageNum+1;
				if(pageNum>PageCount   ){
					mPullDownView.removeFootView();
					mPullDownView.enableAutoFetchMore(false, 1);
					Toast.makeText(mActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
				}else{
					initlistdata(searching) ;	
				}
			}
		});

		wendalist_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		/*点击搜索*/
		wendalist_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty keyword is rejected; otherwise the list is emptied, paging restarts and
				// search mode is switched on so refresh and load-more keep the keyword.
				if(Utils.isEmpty(wendalist_inputEdit.getText().toString())){
					showToastMessage(WenDaCenterActivity.this, "搜索内容不能为空");
				}else{
					if(wDaAdapter!=null){
						wendata.clear();
						wDaAdapter.notifyDataSetChanged();
						pageNum=1;
						searching=true;
						initlistdata(true);
					}
				}
			}
		});
		wendalist_inputEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				wendalist_inputEdit.setFocusable(true);
				wendalist_inputEdit.setFocusableInTouchMode(true);
				
			}
		});
	}

	/**
	 * 问题类型选择对话框。
	 */

	public void showDialog() {
		// Before the categories arrive, the dialog opens with an empty list.
		if (mItems == null || mItems.length == 0) {
			mItems = new String[] {};
		}// 弹出dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		View v = LayoutInflater.from(myActivity).inflate(
				R.layout.dialog_title, null);
		TextView title = (TextView) v.findViewById(R.id.dialogTitle);
		title.setText("请选择问题分类");
		builder.setCustomTitle(v)
				.setCancelable(true)
				.setAdapter(
						new ArrayAdapter<String>(myActivity,
								R.layout.simple_dropdown_item, mItems),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// mItems and mItemsid are parallel arrays, so `which` selects both
								// the name and the id. Choosing a category clears the keyword and
								// search mode and reloads from page 1.
								wendalist_inputEdit.setText("");
								typeid=mItemsid[which];
								type= mItems[which];
								wendalist_type.setText(type);
								if(wDaAdapter!=null){
									wendata.clear();
									wDaAdapter.notifyDataSetChanged();
								}
								pageNum=1;
								searching=false;
								initlistdata(false);
							}

						});

		AlertDialog dlg = builder.create();

		Window win = dlg.getWindow();
		// A fresh LayoutParams with zero x/y offsets replaces the dialog window's attributes.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);

		dlg.show();
	}

	/**
	 * 获取问答分类数据
	 */
	  private String[] mItems;
	  private int[] mItemsid;
	private void typedata(){
		String httpGetURL = "";
		// The categories are fetched with GET, with the token/function JSON URL-encoded into the p
		// query parameter.
		String URL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());		
			jsonObject.putOpt("function", "getasktype"); //类结构接口function
			String B1 = jsonObject.toString();
			Utils.print("getasktype===" + URL + B1 + "&b=");
			httpGetURL = URL+ URLEncoder.encode(B1, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}		
		HttpUtil.get(this, httpGetURL,  new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String responseInfo) {
				Log.d("data",responseInfo);
				if(responseInfo.isEmpty()){
					showToastMessage(WenDaCenterActivity.this,getString(R.string.networ_anomalies));
					return;
				}
					try {
						//使用JSONObject对json前部分进行解析
						JSONObject js = new JSONObject(responseInfo);
						// ret is compared as the string "1"; any other value, or a parse failure,
						// leaves the arrays and the label unchanged.
						if (js.get("ret").equals("1")) {
							JSONArray array = js.getJSONObject("businessdata").getJSONArray("Datas");
							// Slot 0 is reserved for the leading entry with id 0, and server
							// categories shift up by one; for example, three categories give
							// arrays of length 4, with category i stored at i+1.
							mItems = new String[array.length()+1];
							mItemsid = new int[array.length()+1];
							mItems[0] = "全部";
							mItemsid[0] = 0;
							for(int i = 0; i < array.length(); i++) {
								mItems[i+1] = array.getJSONObject(i).getString("TypeName");
								mItemsid[i+1] = array.getJSONObject(i).getInt("TypeID");								
							}
							type=mItems[0];
							typeid=mItemsid[0];
							wendalist_type.setText(type);
						}
					} catch (Exception e) {
						return;
					}
			}
		},false);
	}

	/**
	 * Total page count from the latest list response; it drives both the footer and the load-more
	 * cutoff.
	 */
	private int PageCount;
	/**
	 * 获取问答数据
	 */
	private void initlistdata(boolean bb){
		JSONObject jsonObject = new JSONObject();
		JSONObject json=new JSONObject();
		String A1="";
		String B1="";
		HashMap<String,String>params=new HashMap<String,String>();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());		
			jsonObject.putOpt("function", "getasklist"); //类结构接口function
			/*参数不同时问答中心接口*/
			if(typeid !=-1){json.putOpt("typeID", typeid);}//分类ID
            if (bb){json.putOpt("name",wendalist_inputEdit.getText().toString());} //根据问题关键字搜索
			json.putOpt("pageindex", pageNum);
			json.putOpt("pagesize", 10);
			A1 = jsonObject.toString();
			B1 = json.toString();
			params.put ("p", A1.toString());
			params.put ("b", B1.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.postTeldanex(this, Config.URL_API_SERVER + Config.URL_GET_RELEASE,params, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String responseInfo) {
				Log.d("data",responseInfo);
				// The refresh and load-more indicators are finished before the empty check, so
				// they stop even when the request fails.
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore();
				if(Utils.isEmpty(responseInfo)){
					mPullDownView.RefreshComplete();
					showToastMessage(WenDaCenterActivity.this,getString(R.string.networ_anomalies));
					return;
				}
				hideProgressDialog();
					try {
						JSONObject js = new JSONObject(responseInfo);
						if(responseInfo.isEmpty()){
							showToastMessage(WenDaCenterActivity.this,getString(R.string.networ_anomalies));
							return;
						}
						// Parsed items are appended to wendata rather than replacing it, which is
						// why every restart path clears the list first. Parse errors are
						// swallowed, and the adapter is refreshed with whatever the list already
						// holds.
						js=js.getJSONObject("businessdata");
						PageCount=js.getInt("PageCount");
						Gson gson = new GsonBuilder().serializeNulls().create();
						ArrayList<WenDaListMel>tempList=  gson.fromJson(js.getString("Datas"),new TypeToken<ArrayList<WenDaListMel>>() {}.getType());
						if(tempList !=null && tempList.size()>0){
							wendata.addAll(tempList);
						}	
					} catch (Exception e) {
					}
				wDaAdapter.updateList(wendata);
	            // With PageCount 3, pages 1 and 2 show the footer and enable auto fetch, while
	            // page 3 removes them; an empty list always removes them.
	            if(pageNum<PageCount){
	            	mPullDownView.addFootView();
					mPullDownView.enableAutoFetchMore(true, 1);
	            }else{
	            	mPullDownView.removeFootView();
	            	mPullDownView.enableAutoFetchMore(false, 1);
	            }
				if(wendata.size()==0){
					mPullDownView.removeFootView();
					mPullDownView.enableAutoFetchMore(false, 1);
				}
			}
		},true);
	}
	/**
	 * 头部返回与提问按钮
	 * @param view
	 */
	public void editClick(View view){
		// The left header button closes the screen; the right one opens WenDaTiwenActivity with
		// request code 1.
		switch(view.getId()){
		case R.id.jiaoliu_left:
			finish();
			break;
		case R.id.jiaoliu_right:
			Intent intent1=null;
			intent1=new Intent(WenDaCenterActivity.this,WenDaTiwenActivity.class);
			startActivityForResult(intent1, 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		}
	}
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Dispatches on resultCode, not requestCode: 1 comes back from asking a question and
			// reloads from page 1 when "refresh" is true, keeping the search mode.
			switch (resultCode) {
			case 1://从提问回来后回调
				if(data != null){
					boolean b =data.getBooleanExtra("refresh",false);
					if(b){
						pageNum=1;
						wendata.clear();
						wDaAdapter.updateList(wendata);
						wendalist.setState(2);
						wendalist.changeHeaderViewByState();
						initlistdata(searching);
					}
				}
				break;
			// Result 2 marks the item at "position" as resolved ("1"). The item at "realPpsition"
			// becomes answerable only when its stored value is "0" and the returned "isAnswer" is
			// "1".
			case 2:
				if(data != null){
					int position =data.getIntExtra("position",-1);
					if(position >=0){
						wendata.get(position).setIsResolv("1");
						wDaAdapter.updateList(wendata);
					}
				}
				if(data != null) {
					String isAnswer = data.getStringExtra("isAnswer");
					int realpsition=data.getIntExtra("realPpsition",-1);
					String ia = wendata.get(realpsition).getIsAnswer();
					if ("0".equals(ia) && "1".equals(isAnswer)) {	//如果原值为不可回答 且成功回答一次则 更新列表
						wendata.get(realpsition).setIsAnswer(isAnswer);
						wDaAdapter.updateList(wendata);
					}
				}
				break;
			default:
				break;
			}
		}
}
