/*
 * Shows one question and its answers in a pull-to-refresh list, and lets the user post an answer.
 * onMainCreate binds views in initview, reads the question ID, list position and answer flag from
 * the launching Intent, then initlistdata fetches one page. Refresh resets pageNum and clears
 * wendatad, while load-more advances pageNum, so wendatad gathers answers across pages.
 * reuquestQuestion appends a locally built answer to the same list, and adopt marks an entry
 * adopted; both push wendatad back into wDaAdapter. The back key and the left title button both
 * return result code 2 with position and isAnswer.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.fragment.GengDuoFragment;
import com.bradatro.eforp.models.WenDaListMel;
import com.bradatro.eforp.models.WenDadetailMel;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.view.ExpandableTextView;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.WenDaDetailAdapter;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class WenDaDetailActivity extends BaseActivity implements
		View.OnClickListener {
	TextView name,time;
	ExpandableTextView content;
	CircleImageView avatar;
	private ImageView imgMore;
	private PullDownView mPullDownView;
private ImageView Dynic_Image_Zan;
	private String quid;
	private String CreateUserID;
	/**
	 * Holds the answers loaded so far across all fetched pages, plus any posted in this session;
	 * onRefresh clears it before reloading page 1.
	 */
	private ArrayList<WenDadetailMel> wendatad = new ArrayList<WenDadetailMel>();
	private Button jiaoliu_right;
	private Button jiaoliu_left;
	private TextView jiaoliu_title;
	 private Activity myActivity;
	 /**
	  * List position of this question in the caller, taken from the Intent extra; it stays -1 when
	  * the extra is absent and is sent back on exit.
	  */
	 private int position = -1;
	 /**
	  * This initial value is replaced in onMainCreate by the Intent extra, which is null if the
	  * caller did not supply it; it becomes "1" after a successful post.
	  */
	 private String isAnswer = "1";
     /**
      * pageNum is the next page to request, counting from 1; PageCount comes from the server and
      * stays 0 until a load parses it.
      */
     private int pageNum = 1;
     private int PageCount = 0;
     private String c_name;
     private String qus_id;
     private LinearLayout WenDa_answer_layout;
     private WenDaListMel daListMel;
     /**
      * These are static, so each initview call overwrites them with the views of the newest
      * instance.
      */
     public static LinearLayout public_send_layout;
     public static EditText public_send_EditText;
     public static Button public_send_button;
     private ScrollOverListView wendalist;// 展示内容的列表.
     private WenDaDetailAdapter wDaAdapter;
     private TextView an_num;
     public static TextView status;
 	@Override
 	protected void onMainCreate(Bundle savedInstanceState) {
 		this.setContentView(R.layout.wendadetail);
 		myActivity = this;
 		initview();

		// Read after initview but before initlistdata, because the request body built there uses
		// quid.
		quid = getIntent().getStringExtra("qid");
		position = getIntent().getIntExtra("position", -1);
		isAnswer = getIntent().getStringExtra("isAnswer");
		initlistdata();

	}

    @Override
	protected void onResume() {
		super.onResume();

	}
    
    private void initview()
    {

         mPullDownView = (PullDownView)findViewById(R.id.wedaDetail_detaillist);
     	mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// Going back to page 1 and clearing the list first keeps refreshed answers from
				// being appended to the old ones.
				pageNum = 1;
				wendatad.clear();
			         initlistdata();
			}

			@Override
			public void onMore() {
				
				// Example: with PageCount 3 and pageNum 3, this becomes 4 and exceeds PageCount,
				// so the footer and auto fetch are turned off and no request is sent.
				pageNum++;
				if(pageNum>PageCount){
					mPullDownView.removeFootView();
					mPullDownView.enableAutoFetchMore(false, 1);
					Toast.makeText(mActivity, "没有更多信息", 0).show();
				}
				else
					initlistdata();
			}
			 });
        wendalist = mPullDownView.getListView();
        name =(TextView)findViewById(R.id.username);
        content =(ExpandableTextView)findViewById(R.id.expand_text_view);
        
        time =(TextView)findViewById(R.id.time);
       
	    avatar  =(CircleImageView)findViewById(R.id.avatar);
	      
	    imgMore  =(ImageView)findViewById(R.id.img_more);
	    imgMore.setVisibility(View.GONE);
	    
	    status =(TextView)findViewById(R.id.status);
	    
	    jiaoliu_right = (Button) findViewById(R.id.jiaoliu_right);// 保存按钮
	    
	    jiaoliu_left = (Button) findViewById(R.id.jiaoliu_left);// 左返回
	    
	    jiaoliu_title = (TextView) findViewById(R.id.jiaoliu_title);// 标题栏
	    
	    jiaoliu_title.setText("问答详情");
	    
	    Dynic_Image_Zan = (ImageView) findViewById(R.id.Dynic_Image_Zan);// 回答按钮
	    
	    Dynic_Image_Zan.setVisibility(View.VISIBLE);
	    
	    public_send_layout=(LinearLayout)findViewById(R.id.public_send_layout);
	    
	    public_send_EditText=(EditText)findViewById(R.id.dongtai_inputEdit);
	    
	    public_send_button=(Button)findViewById(R.id.dongtai_sendComment);
	    
	    an_num=(TextView)findViewById(R.id.an_num);
	    
	    wendalist.setmView(public_send_layout);

	    Dynic_Image_Zan.setOnClickListener(this);
	    
	    public_send_button.setOnClickListener(this);

		 findViewById(R.id.margin_split_line).setVisibility(View.VISIBLE);

    }
    
    /**
     * Posts the text in public_send_EditText as an answer to quid with function addanswer; on
     * success it hides the input bar, bumps the answer count and appends a local copy of the
     * answer instead of reloading the list.
     */
    private void reuquestQuestion() {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser()
					.getToken());
			jsonObject.putOpt("function", "addanswer");
			jsonObject2.putOpt("QuestionID", quid);
			jsonObject2.putOpt("Content", public_send_EditText.getText().toString());
			params.put("p", jsonObject.toString());
			params.put("b", jsonObject2.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both JSON objects are sent as the form fields p and b; if building them threw, the
		// request still goes out with whatever entries were already added.
		HttpUtil.postTeldanex(myActivity, new StringBuilder(Config.URL_API_SERVER)
				.append(Config.URL_GET_RELEASE).toString(), params, new HttpUtil.ResponseListener() {

			@Override
			public void responseListener(String result) {
				Log.d("data", result);
				if (!Utils.isEmpty(result)) {
					WenDadetailMel wdmel;
					// 关闭进度条
					hideProgressDialog();
					try {
						JSONObject js = new JSONObject(result);
						// 如果请求返回数据
						if (result.isEmpty()) {
							showToastMessage(myActivity,getString(R.string.networ_anomalies));
						} else {
							if ("1".equals(js.getString("ret"))) {
								js = js.getJSONObject("businessdata");
								// Success needs ret "1" at the top level and success 1 inside
								// businessdata; in either failing case the server msg is shown.
								if(js.optInt("success")==1){
									public_send_layout.setVisibility(View.GONE);
									BaseActivity.xsrjp(myActivity, public_send_EditText);
								// The counter text is parsed and incremented, so "3" becomes "4",
								// and an empty counter becomes "1"; non-numeric text throws and is
								// caught below, skipping the rest.
								if(!Utils.isEmpty(an_num.getText().toString())){
									an_num.setText((Integer.valueOf(an_num.getText().toString()).intValue()+1)+"");										
								}
								else
									an_num.setText("1");
								// The new entry is built from the logged-in user, the returned
								// answerid and the current local time, so it shows without a
								// reload.
								wdmel = new WenDadetailMel();
								wdmel.setAnswerUserPhoto(PreferenceUtils.getUser().getUserphotourl());
								wdmel.setAdoptDate("");
								wdmel.setAnswerDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
								wdmel.setAnswerID(js.getString("answerid"));
								wdmel.setAnswerUserName(PreferenceUtils.getUser().getName());
								// The text is read here, before setText clears the field below;
								// swapping the two would store an empty answer.
								wdmel.setContent(public_send_EditText.getText().toString());
								wdmel.setQuestionID(quid);
								wdmel.setIsAdopt("0");
								wendatad.add(wdmel);
								Utils.print(wdmel.toString());
								Utils.print(wendatad.size()+"size");
								wDaAdapter.updateList(wendatad,true,CreateUserID);
								public_send_EditText.setText("");
								isAnswer = "1";
								// AnswerUserID is a comma-separated list; when the current user's
								// ID matches any entry, ignoring case, requestWarncount is called
								// once and the loop stops.
								if(!Utils.isEmpty(daListMel.getAnswerUserID())){
									String[] list = daListMel.getAnswerUserID().split(",");
									for(int i =0;i<list.length;i++){
										if(list[i].equalsIgnoreCase(PreferenceUtils.getUser().getUserID())){
											GengDuoFragment.requestWarncount(1, true);
											break;
										}
									}
								}
								}
								else
									showToastMessage(myActivity,js.getString("msg"));
							} else {
								showToastMessage(myActivity,js.getString("msg"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					showToastMessage(myActivity,getString(R.string.networ_anomalies));
				}
			}
		}, true);
	}
    

    /**
     * Requests page pageNum of the question with function getask and pagesize 1, fills the header
     * views from businessdata, appends that page's AnsColl answers to wendatad and sets a fresh
     * adapter on the list.
     */
    private void initlistdata()
    {
    	HashMap <String,String > params = new HashMap<String, String>();
    	JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		
    	try {
			jsonObject.putOpt("token",PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "getask");
			jsonObject2.putOpt("ID", quid);
			jsonObject2.putOpt("pageindex", pageNum);
			jsonObject2.putOpt("pagesize", 1);
			params.put("p", jsonObject.toString());
			params.put("b", jsonObject2.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
    	HttpUtil.postTeldanex(this, new StringBuilder(Config.URL_API_SERVER)
		.append(Config.URL_GET_RELEASE).toString(), params, new HttpUtil.ResponseListener() {
			
			@Override
			public void responseListener(String result) {
				Log.d("data", result);
				// Both pull states are closed as soon as any response arrives, empty or not, so
				// neither indicator is left loading.
				mPullDownView.RefreshComplete();
	 			mPullDownView.notifyDidMore();
				if(!Utils.isEmpty(result))
				{
					//关闭进度条
					hideProgressDialog();
					try
					{
						JSONObject js = new JSONObject(result);
						//如果请求返回数据
						if(result.isEmpty()){
							showToastMessage(WenDaDetailActivity.this,getString(R.string.networ_anomalies));
							return;
						}
						else
						{
							js= js.getJSONObject("businessdata");
							daListMel = new WenDaListMel();
							daListMel.setQuestionID(js.optString("QuestionID"));
							daListMel.setTypeID(js.optString("TypeID"));
							daListMel.setTypeName(js.optString("TypeName"));
							daListMel.setTitle(js.optString("Title"));
							daListMel.setContent(js.optString("Content"));
							daListMel.setAnswerUserID(js.optString("AnswerUserID"));
							daListMel.setAnswerUserNames(js.optString("AnswerUserNames"));
							daListMel.setIsPublic(js.optString("IsPublic"));
							daListMel.setIsAnswer(js.optString("IsAnswer"));
							daListMel.setCreateUserID(js.optString("CreateUserID"));
							daListMel.setCreateUserName(js.optString("CreateUserName"));
							daListMel.setCreateUserAccout(js.optString("CreateUserAccout"));
							daListMel.setCreateUserPhotoTime(js.optString("CreateUserPhotoTime"));
							daListMel.setCreateDate(js.optString("CreateDate"));
							daListMel.setIsResolv(js.optString("IsResolv"));
							daListMel.setResolvDate(js.optString("ResolvDate"));
							daListMel.setCreateUserPhoto(js.optString("CreateUserPhoto"));
				
						    // The photo path from the response is appended to URL_API_SERVER, and
						    // man_m is passed for both drawable arguments.
						    HttpUtil.cacheImageRequest(avatar, Config.URL_API_SERVER+daListMel.getCreateUserPhoto(), R.drawable.man_m,  R.drawable.man_m,mContext);
									
				 			name.setText(daListMel.getCreateUserName());
				 			String aite = "";
				 			if(!Utils.isEmpty(daListMel.getAnswerUserNames())){
				 				// Comma-joined names become mentions, so "A,B" gives "@A @B",
				 				// which is then put before the title with a colon.
				 				aite = "@"+daListMel.getAnswerUserNames().replace(",", " @");
				 			}
				 			content.setText((Utils.isEmpty(aite) ?"":aite+": ")+daListMel.getTitle(), new SparseBooleanArray(), 0);
				 			time.setText(daListMel.getCreateDate());
				 			// The resolved badge shows only when IsResolv is exactly "1".
				 			if(!Utils.isEmpty(daListMel.getIsResolv()) && daListMel.getIsResolv().equals("1")){
				 				status.setVisibility(View.VISIBLE);
				 			}
				 			else{
				 				status.setVisibility(View.GONE);
				 			}
							// Unlike the optString calls above, getString throws when CreateUserID
							// is missing, which skips parsing the answers and setting the adapter.
							CreateUserID = js.getString("CreateUserID");
							PageCount = js.optInt("PageCount");
							// AnsColl is a JSON string parsed by Gson into answer models; a null
							// or empty result adds nothing.
							ArrayList <WenDadetailMel> tempList =new GsonBuilder().serializeNulls().create().fromJson(js.getString("AnsColl"), new TypeToken<ArrayList <WenDadetailMel>>() {}.getType());
							if (tempList != null && tempList.size() > 0) {
								wendatad.addAll(tempList);
				        	}
							// The count shown is the number of answers loaded so far, not a total
							// from the server.
							an_num.setText(wendatad.size()+"");
						 	// A new adapter is created on every page load, each wrapping the same
						 	// wendatad list.
						 	wDaAdapter = new WenDaDetailAdapter(WenDaDetailActivity.this,wendatad, c_name,CreateUserID);
						 	wendalist.setAdapter(wDaAdapter);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// Example: pageNum 2 with PageCount 3 keeps the footer and auto fetch on,
					// while pageNum 3 turns them off; an empty list turns them off in any case.
					if (pageNum < PageCount) {
						mPullDownView.addFootView();
						mPullDownView.enableAutoFetchMore(true, 1);
					} else {
						mPullDownView.removeFootView();
						mPullDownView.enableAutoFetchMore(false, 1);
					}
					if(wendatad.size()==0){
						mPullDownView.removeFootView();
						mPullDownView.enableAutoFetchMore(false, 1);
					}
				}
				else
				{
					showToastMessage(WenDaDetailActivity.this,getString(R.string.networ_anomalies));
					// Undoes the increment made by onMore so the same page is asked for on the
					// next load-more; page 1 is never lowered.
					if(pageNum>1){
						pageNum--;
					}
				}
			}
		}, true);
    }

    public void onClick(View view) {
		switch (view.getId()) {
	
		case R.id.dongtai_sendComment:// 提交回复请求
			// Empty input is rejected here, before any request is built.
			if(Utils.isEmpty(public_send_EditText.getText().toString())){
				showToastMessage(myActivity, "请输入内容");
			}
			else
				reuquestQuestion();
			break;
		case R.id.Dynic_Image_Zan:// 回答按钮.

			public_send_EditText.requestFocus();
			public_send_EditText.setFocusable(true);
			public_send_EditText.setFocusableInTouchMode(true);
			// daListMel is only set after a list load has parsed; before that no hint is set.
			if (daListMel != null) {
				public_send_EditText.setHint("@"+daListMel.getCreateUserName());
			}
			public_send_layout.setVisibility(View.VISIBLE);
			BaseActivity.xsrjp(myActivity, public_send_EditText);
			// SOFT_INPUT_ADJUST_RESIZE resizes the window when the keyboard opens, so the input
			// bar shown above stays in view.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			break;
		default:
			break;
		}
	}
    
    public void editClick(View v) {
		switch (v.getId()) {

		case R.id.jiaoliu_left:// 左返回

			Intent intent = new Intent(this, WenDaCenterActivity.class);
			// Position is reported only when the adapter has IsAdopt set, otherwise -1;
			// realPpsition always carries the original position. The result is set before finish
			// so the caller receives these extras.
			intent.putExtra("position", wDaAdapter != null && wDaAdapter.IsAdopt?position:-1);
			intent.putExtra("isAnswer", isAnswer);
			intent.putExtra("realPpsition",position);
			setResult(2, intent);
			finish();// 结束当前activity，销毁

			break;
		default:
			break;
		}

	}
    /**
	 * 按返回键时带回结果并关闭页面
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Builds the same result as the title-bar back button; super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, WenDaCenterActivity.class);
			intent.putExtra("position", wDaAdapter != null && wDaAdapter.IsAdopt?position:-1);
			intent.putExtra("isAnswer", isAnswer);
			intent.putExtra("realPpsition",position);
			setResult(2, intent);
			finish();// 结束当前activity，销毁
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends an adopt request for answer aid over GET and, when ret is "1", marks the answer at
	 * index position in wendatad as adopted; the position parameter shadows the field.
	 */
	private void adopt(String aid,final int position){
		String releaseURL = new StringBuilder(Config.URL_API_SERVER)
				.append(Config.URL_GET_RELEASE).append("?p=").toString();
		String jsonParam = "";
		String jsonParams2 = "";
		String httpGetURL = "";
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser()
					.getToken());
			jsonObject.putOpt("function", "answeradopt");
			jsonObject2.putOpt("answerId", aid);
			jsonParam = jsonObject.toString();
			jsonParams2 = jsonObject2.toString();
			Utils.print("loginURL===" + releaseURL + "&b="
					+ jsonParams2);
			// Both JSON strings are URL-encoded as UTF-8 into the query as p and b; if encoding
			// throws, httpGetURL stays empty.
			httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8")
					+ "&b=" + URLEncoder.encode(jsonParams2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				Log.d("data", result);
				if (!Utils.isEmpty(result)) {
					// 关闭进度条
					hideProgressDialog();
					try {
						JSONObject js = new JSONObject(result);
						// 如果请求返回数据
						if (result.isEmpty()) {
							showToastMessage(WenDaDetailActivity.this,getString(R.string.networ_anomalies));
						} else {
							if ("1".equals(js.getString("ret"))) {
								showToastMessage("采纳成功");
								// position must be a valid index into wendatad; an out-of-range
								// value throws and is swallowed by the catch below with no
								// message.
								wendatad.get(position).setIsAdopt("1");
								wDaAdapter.updateList(wendatad,true,CreateUserID);
							} else {
								showToastMessage(js.getString("msg"));
							}
						}
					} catch (Exception e) {

					}

				} else {
					showToastMessage(WenDaDetailActivity.this,getString(R.string.networ_anomalies));
				}
			}
		}, true);
		
	}
}
