/*
 * Shows a paged, searchable list of downloadable documents and lets the user filter it by document
 * type. onMainCreate first asks the server for the type list (doctypedata), then binds the views
 * (init), then sets up the pull-down list and loads page 1 (logic). Every list request goes
 * through requestData, which reads the shared fields pageNum, typeid and the search text and
 * appends each page to datas. Picking a type or pressing search clears the list and restarts at
 * page 1. A row tap downloads the file; the row's download icon instead hands the file to
 * DynamicActivity.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.custom.ChatSendEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;
import com.teldanex.attachment.AttachmentPo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentActivity extends BaseActivity{
	
	private Activity myActivity;
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private ImageView title_Image_life;
	private ImageView title_Image_right;
	private TextView title_Text_content;
	private TextView doc_type;
	private ImageView doc_search;
	private ChatSendEditText doc_inputEdit;
	private AttachmentAdapter attachmentAdapter;
	private ArrayList<AttachmentPo> datas;
	private LinearLayout noDataLayout;
	/**
	 * Total page count from the latest successful response. It is static, so every instance shares
	 * it, and onMore compares against it to decide whether to fetch again.
	 */
	private static int PageCount;
	private int pageNum = 1;  //页数
	private TextView nodata_tv;
	 /**
	  * Type names for the filter dialog, filled by doctypedata, with "全部" at index 0. mItemsid
	  * holds the matching server ids at the same indexes.
	  */
	 private String[] mItems;
	 private int[] mItemsid;
	 private String type = "";
	 /**
	  * -1 until the type list loads, then 0 for "全部" or a server TypeID. requestData sends no type
	  * filter for either -1 or 0.
	  */
	 private int typeid = -1;
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_attachment);
		myActivity = this;
		// The type request is issued before init binds doc_type, yet its callback writes to
		// doc_type, so the view must be bound by the time the response arrives.
		doctypedata();
		init();
	    logic();
	}
	
	private void logic() {
		title_Text_content.setText("知识中心");
		pullDownView = (PullDownView)findViewById(R.id.orderlist);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata);
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		listView = pullDownView.getListView();
		listView.setDivider(null);
		listView.setDividerHeight(10);
		listView.setPadding(10,0,10,10);
		listView.setVerticalScrollBarEnabled(true);
		datas = new ArrayList<AttachmentPo>();
		attachmentAdapter = new AttachmentAdapter(datas,myActivity);
		listView.setAdapter(attachmentAdapter);
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				pageNum=1;
				// The fresh list reaches the adapter only when a successful response calls
				// updateDatas, so page 1 replaces the old rows instead of being appended to them.
				datas = new ArrayList<AttachmentPo>();
				requestData();
			
			}
			
			@Override
			public void onMore() {
				// pageNum is incremented before the check. With PageCount 3 and pageNum 3, it
				// becomes 4, no request is made, and the footer is removed; pageNum then stays 4
				// until a refresh or new search resets it.
				pageNum++;
				if (pageNum > PageCount) {
					pullDownView.removeFootView();
					pullDownView.enableAutoFetchMore(false, 1);
					Toast.makeText(myActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
				} else {
					requestData();
				}
			
			}
		});
		requestData();
	}
	
	/**
	 * 获取数据
	 */
	private void requestData(){
		
		// If building the query throws, url1 stays empty and the request still goes out with an
		// empty URL.
		String url1 = "";
		// The server takes two JSON bodies as query parameters: p carries the token and function
		// name, and b carries the paging and filter arguments.
		String urlApi = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.putOpt("token",PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "getdoclist");
			jsonObject2.putOpt("name","");
			jsonObject2.putOpt("pageindex",pageNum);
			jsonObject2.putOpt("pagesize",10);
			// This put replaces the empty name above, so the current search box text is always
			// what is sent.
			jsonObject2.putOpt("name",doc_inputEdit.getText().toString());
			// Both "not loaded yet" (-1) and "全部" (0) become an empty string, so no type filter is
			// applied. A typeid of 5, for example, is sent as 5.
			jsonObject2.putOpt("typeId",typeid==-1||typeid==0?"":typeid);
			String url=jsonObject.toString();
			String url2=jsonObject2.toString();
			// the first parameter carries the user token, so it is left out of the log
			Utils.print("getdoclist==="+urlApi+"&b="+url2);
			url1 =urlApi+URLEncoder.encode(url, "UTF-8")+"&b="+URLEncoder.encode(url2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.get(myActivity, url1,new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				Utils.print("result=="+result);
				// Both refresh and load-more spinners are stopped on every response, whichever one
				// started the request.
				pullDownView.RefreshComplete();
				pullDownView.notifyDidMore();
				BaseActivity.hideProgressDialog();
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// A ret of "0" means no data or an error. Any other value is treated as a
						// page of results.
						if (json.get("ret").equals("0")) {
							if(pageNum>1){
								Toast.makeText(myActivity,
										json.getString("msg"), Toast.LENGTH_LONG).show();
								// Undoes the increment made by onMore, so the next scroll asks for
								// the same page again.
								pageNum--;
							}else {
							// Only page 1 shows the empty layout with the server's message. Later
							// pages keep the rows already shown.
							noDataLayout.setVisibility(View.VISIBLE);
							nodata_tv.setText(json.getString("msg"));
							}
						} else {
							JSONObject businessdata = json.getJSONObject("businessdata");
							PageCount = businessdata.getInt("PageCount");
							// The footer and auto fetch stay on while pages after the current one
							// remain.
							if (pageNum < PageCount) {
								pullDownView.addFootView();
								pullDownView.enableAutoFetchMore(true, 1);
							} else {
								pullDownView.removeFootView();
								pullDownView.enableAutoFetchMore(false, 1);
								Toast.makeText(myActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
							}
							//響應成功用GsonBuilder反序列化JSON
							GsonBuilder gb = new GsonBuilder();
							//允许属性对应的值为空；
							gb.serializeNulls();
							Gson gson = gb.create();
							List<AttachmentPo> tempDynamicMessages = (List<AttachmentPo>) gson.fromJson(businessdata.getString("Datas"), new TypeToken<ArrayList<AttachmentPo>>(){}.getType());
							// An empty page or a single-page result turns auto fetch off, even if
							// the PageCount check above had just turned it on.
							if (tempDynamicMessages.size() == 0 || PageCount == 1) {
								pullDownView.removeFootView();
								pullDownView.enableAutoFetchMore(false, 1);
							}
							// Appends to whichever list datas points to now. After a refresh or
							// new search that list starts empty.
							datas.addAll(tempDynamicMessages);
							attachmentAdapter.updateDatas(datas);
							noDataLayout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}				
				} else {
					showToastMessage(myActivity,getString(R.string.networ_anomalies));
					// A failed load-more rolls pageNum back so the page can be retried. Page 1
					// stays at 1.
					if(pageNum>1){
						pageNum--;
					}
				}
			}

		}, false);
	}
	/**
	 * Loads the document types once per activity. It rebuilds mItems and mItemsid with the extra
	 * "全部" entry and resets the current filter to it.
	 */
	private void doctypedata(){
		String url1 = "";
		String urlApi = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("token",PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "getdoctype");
			String url=jsonObject.toString();
			// the parameter carries the user token, so it is left out of the log
			Utils.print("getdoctype==="+urlApi+"&b=");
			url1 =urlApi+URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.get(myActivity, url1,new HttpUtil.ResponseListener() {

			@Override
			public void responseListener(String result) {
				// Logs the raw response before the empty check.
				Log.d("data",result);
				if (result.isEmpty()) {
					showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
				}else{
					try {
						JSONObject js=new JSONObject(result);
						// Only ret "1" fills the type arrays. Any other value, or a parse error
						// swallowed below, leaves mItems null, so the dialog opens with no
						// choices.
						if (js.get("ret").equals("1")) {
						JSONObject business=js.getJSONObject("businessdata");
						JSONArray array=business.getJSONArray("Datas");
						// One slot more than the server returns, for the leading "全部" entry. For
						// example, 4 server types give arrays of length 5.
						mItems = new String[array.length()+1];
						mItemsid = new int[array.length()+1];
						mItems[0]="全部";
						mItemsid[0]=0;
						for (int i = 0; i<array.length(); i++) {
							mItems[i+1]=array.getJSONObject(i).getString("TypeName");
							mItemsid[i+1]=array.getJSONObject(i).getInt("TypeID");
						}
						 type=mItems[0];
						 typeid=mItemsid[0];
						 doc_type.setText(type);
						}
					} catch (Exception e) {
					}
				}
			}

		}, false);
		
	}
	public void showDocTypeDialog() {
		// Before the types have loaded, an empty array is used so the dialog can still open. With
		// no rows to click, mItemsid is never read.
		if(mItems==null||mItems.length==0){
			mItems= new String[0];
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
	    
	    View v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_title, null);
	    ((TextView) v.findViewById(R.id.dialogTitle)).setText("请选择文档分类");

	    builder.setCustomTitle(v)
	            .setCancelable(true)
	            .setAdapter(new ArrayAdapter<String>(mActivity,
	                    R.layout.simple_dropdown_item, mItems),
	                  new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int index) {
							// Choosing a type clears the search text, so the new query filters by
							// type only.
							doc_inputEdit.setText("");
							 	typeid=mItemsid[index];
							    type=mItems[index];
								doc_type.setText(type);
								if (attachmentAdapter!=null) {
									// Clears the list in place and redraws, so the old rows
									// disappear before the new page arrives.
									datas.clear();
									attachmentAdapter.notifyDataSetChanged();
								}
								pageNum = 1;
								requestData();
						}
					});
	   
	    AlertDialog dlg = builder.create();

	    Window win = dlg.getWindow();
	    // Zero offsets, so the dialog window is positioned with no shift.
	    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	    params.x = 0;
	    params.y = 0;

	    win.setAttributes(params);

	    dlg.show();
	}
	
	private void init() {
		title_Image_life = (ImageView)findViewById(R.id.Title_Image_life);
		title_Image_right = (ImageView)findViewById(R.id.Title_Image_right);
		title_Text_content = (TextView)findViewById(R.id.Title_Text_content);
		title_Image_right.setVisibility(View.GONE);
		doc_type = (TextView) findViewById(R.id.doc_type);
		doc_search = (ImageView) findViewById(R.id.doc_search);
		doc_inputEdit = (ChatSendEditText) findViewById(R.id.doc_inputEdit);
		title_Image_life.setOnClickListener(onClickListener);
		doc_type.setOnClickListener(onClickListener);
		doc_search.setOnClickListener(onClickListener);
	}
	/**
	 * One listener handles three views: the back image, the type label and the search icon.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Title_Image_life://头部左侧
				myActivity.finish();
				break;
			case R.id.doc_type:
				
				showDocTypeDialog();
				break;
			case R.id.doc_search:
				// Search reuses the current typeid together with whatever text is in
				// doc_inputEdit.
				if (attachmentAdapter!=null) {
					datas.clear();
					attachmentAdapter.notifyDataSetChanged();
				}
				pageNum = 1;
				requestData();
				break;
			default:
				break;
			}
		}
	};
	public class AttachmentAdapter extends BaseAdapter {
		Activity context;
		/**
		 * Request code passed to startActivityForResult when a file is handed to DynamicActivity.
		 */
		private int typeIntent = 30258;
		List<AttachmentPo> datas = new ArrayList<AttachmentPo>();
		public AttachmentAdapter(List<AttachmentPo> datas,Activity context) {
			// Holds the caller's list itself, not a copy, so the clear calls in the activity act
			// on the adapter's data directly.
			this.datas = datas;
			this.context = context;
		}
		
		public void updateDatas(List<AttachmentPo> datas) {
			this.datas = datas;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// Recycled rows reuse the Holder stored in their tag, so findViewById runs only when a
			// row view is first inflated.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.attachment_item, null);
				holder = new Holder();
				holder.att_Image = (ImageView) convertView.findViewById(R.id.Att_Image);
				holder.att_Name = (TextView) convertView.findViewById(R.id.Att_Name);
				holder.att_Msg = (TextView) convertView.findViewById(R.id.Att_Msg);
			    holder.att_Image_Download = (ImageView) convertView.findViewById(R.id.Att_Image_Download);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final AttachmentPo msg = datas.get(position);
			// The extension picks the icon. Anything not listed, such as "png", falls through to
			// the generic "not" drawable.
			if (msg.getExt().equals("doc")) {
				holder.att_Image.setImageResource(R.drawable.doc);
			} else if (msg.getExt().equals("docx")) {
				holder.att_Image.setImageResource(R.drawable.docx);
			} else if (msg.getExt().equals("pdf")) {
				holder.att_Image.setImageResource(R.drawable.pdf);
			} else if (msg.getExt().equals("ppt")) {
				holder.att_Image.setImageResource(R.drawable.ppt);
			} else if (msg.getExt().equals("pptx")) {
				holder.att_Image.setImageResource(R.drawable.pptx);
			} else if (msg.getExt().equals("rar")) {
				holder.att_Image.setImageResource(R.drawable.rar);
			} else if (msg.getExt().equals("rtf")) {
				holder.att_Image.setImageResource(R.drawable.rtf);
			} else if (msg.getExt().equals("txt")) {
				holder.att_Image.setImageResource(R.drawable.txt);
			} else if (msg.getExt().equals("xls")) {
				holder.att_Image.setImageResource(R.drawable.xls);
			} else if (msg.getExt().equals("xlsx")) {
				holder.att_Image.setImageResource(R.drawable.xlsx);
			} else if (msg.getExt().equals("zip")) {
				holder.att_Image.setImageResource(R.drawable.zip);
			} else {
				holder.att_Image.setImageResource(R.drawable.not);
			}
			holder.att_Name.setText(msg.getDocName());
			holder.att_Msg.setText(msg.getCreateDate()+" 来自" +msg.getCreateUserName());
			
			// The download URL is the server base, the mapped path and a __type hint. For example,
			// mapPath "up/a.pdf" with ext "pdf" gives base + "/up/a.pdf?__type=.pdf".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//附件下载
					String url =Config.URL_API_SERVER + "/"+msg.getMapPath()+"?__type=."+msg.getExt();
					// 存成带扩展名的文件, 才能按类型打开
					DownloadUtil.downloadAppendix(url, context, msg.getDocName(), msg.getDocName() + "." + msg.getExt());
				}
			});

			holder.att_Image_Download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(myActivity,DynamicActivity.class);
					intent.putExtra("type", "fujian");
					intent.putExtra("image", msg.getExt());
					// Passes the file as an HTML link with a "~/" relative path, plus the icon
					// type and the full file name, for DynamicActivity to use.
					String fujianUrl = "<a href='~/"+ msg.getMapPath() + "?__type=." + msg.getExt() + "'>"+ msg.getDocName() + "</a>";
					intent.putExtra("fujianUrl", fujianUrl);
					intent.putExtra("fujianName", msg.getDocName()+"."+msg.getExt());
					myActivity.startActivityForResult(intent, typeIntent);
					// This activity finishes right after starting DynamicActivity, so the list is
					// not there to go back to.
					myActivity.finish();
					myActivity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}
			});

			return convertView;
		}

		public class Holder {
			private ImageView att_Image;
			private TextView att_Name;
			private TextView att_Msg;
			private ImageView att_Image_Download;
		}
	}
}
