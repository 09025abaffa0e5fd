/*
 * Shows a paged list of dynamic messages for one user in a pull-down list, with a header holding a
 * name and avatar. onMainCreate finds the views, picks the title and header from the intent extras
 * or the logged-in user, and starts the first load. The pull listener's refresh and load-more
 * callbacks reset or advance pageNum and call requestData. requestData sends a GET whose response
 * callback appends parsed messages to datas, updates the footer and auto-fetch state, and steps
 * pageNum back when a later page fails. pageNum, datas and the static PageCount are shared between
 * the listener and that callback.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.MyDynameicAdapter;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态
 */
public class MyDynameicActivity extends BaseActivity {
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private LinearLayout noDataLayout;
	private RelativeLayout topbar_RelativeLayout;
	private TextView title_Text_content,nodata_tv;
	private ImageView title_Image_life, title_Image_right, title_Image_right02;
	
	private MyDynameicAdapter adapter;
	private ArrayList<DynamicMessage> datas;
	/**
	 * Static, so every instance of this activity shares it; it is set from each successful
	 * response and read by onMore to decide whether another page exists.
	 */
	private static int PageCount;
	private Activity myActivity;
	/**
	 * One-based page index: onMore raises it before requesting, and failed later pages lower it
	 * again so the next pull asks for the same page.
	 */
	private int pageNum=1;
	private String userId;
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mydynameic);
		myActivity = this;
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		topbar_RelativeLayout = (RelativeLayout) findViewById(R.id.topbar_RelativeLayout);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Image_right.setVisibility(View.GONE);
		title_Image_right02 = (ImageView) findViewById(R.id.Title_Image_right02);
		title_Image_right02.setVisibility(View.GONE);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		
		userId = getIntent().getStringExtra("userId");
		// The title is fixed when the passed userId is the logged-in user's ID; otherwise the
		// "name" extra is used, falling back to the fixed title when it is empty, so a name extra
		// of "X" gives "X的动态".
		if(userId != null && userId.equals(PreferenceUtils.getUser().getUserID())) {
			title_Text_content.setText("我的动态");
		} else {
			if(Utils.isEmpty(getIntent().getStringExtra("name"))) {
				title_Text_content.setText("我的动态");
			} else {
				title_Text_content.setText(getIntent().getStringExtra("name")+"的动态");
			}
			
		}
		
		title_Image_life.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myActivity.finish();
			}
		});

		pullDownView = (PullDownView) findViewById(R.id.orderlist);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata);
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		listView = pullDownView.getListView();
		View v = LayoutInflater.from(myActivity).inflate(R.layout.mydynameic_head, null);
		// The header follows the same choice as the title: the stored user's name and photo for
		// the own or unnamed case, otherwise the "name" and "photo" extras, with the photo path
		// appended to Config.URL_API_SERVER and man_m passed for both drawable arguments.
		if(userId != null && userId.equals(PreferenceUtils.getUser().getUserID())) {
			((TextView) v.findViewById(R.id.More_Text_Name))
			.setText(PreferenceUtils.getUser().getName());
			HttpUtil.cacheImageRequest((CircleImageView) v.findViewById(R.id.More_Image_User),
					Config.URL_API_SERVER+PreferenceUtils.getUser().getUserphotourl(),
							R.drawable.man_m, R.drawable.man_m, mContext);
			
		} else {
			if(Utils.isEmpty(getIntent().getStringExtra("name"))) {
				((TextView) v.findViewById(R.id.More_Text_Name))
					.setText(PreferenceUtils.getUser().getName());
				HttpUtil.cacheImageRequest((CircleImageView) v.findViewById(R.id.More_Image_User),
					Config.URL_API_SERVER+PreferenceUtils.getUser().getUserphotourl(),
					R.drawable.man_m, R.drawable.man_m, mContext);
			} else {
				((TextView) v.findViewById(R.id.More_Text_Name))
					.setText(getIntent().getStringExtra("name"));
				HttpUtil.cacheImageRequest((CircleImageView) v.findViewById(R.id.More_Image_User),
					Config.URL_API_SERVER+getIntent().getStringExtra("photo"),
					R.drawable.man_m, R.drawable.man_m, mContext);
			}
		}
		
		
		((CircleImageView)v.findViewById(R.id.More_Image_User)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar closes the screen only when a userId extra was passed.
				if(userId != null) {
					finish();
				}
			}
		});
		
		// The header is added before setAdapter, the order older Android versions require for
		// header views.
		listView.addHeaderView(v);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setPadding(0, 0, 0, 0);
		listView.setVerticalScrollBarEnabled(true); 
		
		datas = new ArrayList<DynamicMessage>();
		adapter = new MyDynameicAdapter(datas, myActivity);
		listView.setAdapter(adapter);
		
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				pageNum=1;
				// A fresh list is made here, but the adapter keeps the old one until the response
				// calls updateDatas with this list.
				datas=new ArrayList<DynamicMessage>();
				requestData();
			}

			@Override
			public void onMore() {
				pageNum++;
				// Example: with PageCount 3, pageNum goes from 3 to 4, so the footer is removed
				// and no request is sent.
				if(pageNum > PageCount){
					pullDownView.removeFootView();//移除footview
					pullDownView.enableAutoFetchMore(false, 1);//没有更多数据
					Toast.makeText(myActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
				} else {
					requestData();
				}
			}
		});
		
		// The first load mirrors a refresh; the progress dialog is hidden in the response
		// callback.
		showProgressDialog(myActivity, "请稍等...");
		pageNum=1;
		datas=new ArrayList<DynamicMessage>();
		requestData();
	}
	/**
	 * 获取数据列表
	 */
	private void requestData() {
		String httpGetURL="";
		// The query carries p, the URL-encoded header JSON (token, function), and b, the encoded
		// body JSON (type, page index, page size 10, user id); if encoding throws, httpGetURL
		// stays empty.
		String loginURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject jsonObject = new JSONObject();
		JSONObject bObject = new JSONObject();
		try {
			jsonObject.putOpt("token",PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "getdynlist");
			
			bObject.putOpt("Type", "mycreate");
			bObject.putOpt("pageindex", pageNum);
			bObject.putOpt("pagesize", 10);
			bObject.putOpt("userid", userId);
			
			String url = jsonObject.toString();
			String url1 = bObject.toString();
			Utils.print("loginURL===" + loginURL + url + "&b=" + url1);
			httpGetURL=loginURL+URLEncoder.encode(url,"UTF-8")+"&b="+ URLEncoder.encode(url1,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				Utils.print("result==" + result);
				// Both loading indicators and the dialog are stopped before parsing, so they end
				// whatever the result is.
				pullDownView.RefreshComplete();
				pullDownView.notifyDidMore();
				hideProgressDialog();
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject json=new JSONObject(result);
						// ret is compared with the String "0": on a later page the server's msg is
						// toasted and the page is stepped back, while on page 1 the no-data layout
						// shows that msg.
						if(json.get("ret").equals("0")){
							if(pageNum>1){
								Toast.makeText(myActivity, json.getString("msg"), Toast.LENGTH_LONG).show();
								pageNum--;
							}else{
								noDataLayout.setVisibility(View.VISIBLE);
								nodata_tv.setText(json.getString("msg"));
							}
						}else{
							JSONObject businessdata=json.getJSONObject("businessdata");
							PageCount= businessdata.getInt("PageCount");
							
							// Example: with PageCount 2, page 1 adds the footer and turns
							// auto-fetch on; page 3 would turn it off and toast.
							if(pageNum<=PageCount){
								pullDownView.addFootView(); //添加footview
								pullDownView.enableAutoFetchMore(true, 1);	//有更多数据
							}else{
								pullDownView.removeFootView();//移除footview
								pullDownView.enableAutoFetchMore(false, 1);//没有更多数据
								Toast.makeText(myActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
							}
							
							// Datas is read as a string and parsed by Gson into the message list.
							List<DynamicMessage> tempDynamicMessages=new GsonBuilder().serializeNulls().create().fromJson(businessdata.getString("Datas"), new TypeToken<ArrayList<DynamicMessage>>() {}.getType());
							// An empty page or a single-page result turns auto-fetch off even if
							// it was just enabled above.
							if(tempDynamicMessages.size()==0||PageCount==1){
								pullDownView.removeFootView();//移除footview
								pullDownView.enableAutoFetchMore(false, 1);//没有更多数据
							}
							// New items are appended to the list gathered across pages, and the
							// whole list is handed to the adapter.
							datas.addAll(tempDynamicMessages);
							adapter.updateDatas(datas);
							noDataLayout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						// Parse errors are only printed, leaving the list and pageNum unchanged.
						e.printStackTrace();
					}
				}else{
					// An empty result counts as a network failure: a toast is shown and a later
					// page is stepped back.
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					if(pageNum>1){
						pageNum--;
					}
				}
			}
		},false);
	}
}
