/*
 * Shows a paged list of dynamic messages for the topic passed in the launching Intent under
 * "topic". onMainCreate binds the views in init, then logic attaches the adapter to the shared
 * datas list, registers the pull-down callbacks and issues the first request. requestData builds a
 * GET URL carrying two URL-encoded JSON parameters, p and b. Its reply sets PageCount, switches
 * the load-more footer on or off, and appends the parsed messages to datas. pageNum is raised by
 * onMore and lowered again when a reply fails, so the next load-more asks for the same page.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.DynicAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题动态列表
 */
public class MainItemActivity extends BaseActivity {

	/**
	 * Owns the pull-to-refresh and load-more footer state; the inner list it wraps is fetched into
	 * listView in logic.
	 */
	private PullDownView mainItem_ListView;
	private ScrollOverListView listView;
	private ImageView title_Image_lifeView;
	private ImageView title_Image_rightView;
	private TextView title_Text_contentView;
	public boolean isInit;
	/**
	 * One-based index of the page to request; it never drops below 1.
	 */
	private int pageNum = 1;// 页数
	/**
	 * Static, so it is shared by every instance; it stays 0 until the first successful reply.
	 */
	private static int PageCount = 0;// 总页数
	
	private ArrayList<DynamicMessage> datas; 
	private DynicAdapter adapter;
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mainitem);
		init();
		logic();
	}

	@SuppressLint("NewApi")
	private void initList() {
		// When a row leaves the screen, its grid images lose their bitmaps and are hidden, so a
		// reused row shows no stale pictures; every row tag must be a Holder whose grid children
		// are ImageViews.
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				DynicAdapter.Holder holder = (DynicAdapter.Holder) view.getTag();
				final int count = holder.gridLayout.getChildCount();
				for (int j = 0; j < count; j++) {
					final ImageView imageView = (ImageView) holder.gridLayout.getChildAt(j);
					imageView.setImageBitmap(null);
					imageView.setVisibility(View.GONE);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isInit = true;
				// The shared request queue is stopped during a fling and restarted when scrolling
				// stops; touch scrolling leaves it running or stopped as it was.
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					HttpUtil.requestQueue.start();
					break;
				// 手指在屏幕上滚动时
				case SCROLL_STATE_TOUCH_SCROLL:

					break;
				// 惯性滚动
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					HttpUtil.requestQueue.stop();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}
	/**
	 * 触发事件
	 */
	private String topic;
	private void logic() {
		listView = mainItem_ListView.getListView();
		
		listView.setDivider(null);
		listView.setDividerHeight(10);
		listView.setPadding(10, 0, 10, 10);
		listView.setVerticalScrollBarEnabled(true);
		datas = new ArrayList<DynamicMessage>();
		adapter = new DynicAdapter(datas, this);

		listView.setAdapter(adapter);
		mainItem_ListView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 1 with a fresh empty list; the reply hands that list
				// to the adapter through updateDatas, so the old rows stay visible until then.
				pageNum = 1;
				datas = new ArrayList<DynamicMessage>();
				Utils.print("下拉刷新");
				requestData(topic);
			}

			@Override
			public void onMore() {
				// Example: with PageCount 3 and pageNum 3, the value becomes 4, which is greater
				// than 3, so the footer is removed and no request is sent.
				pageNum++;
				if (pageNum > PageCount) {
					mainItem_ListView.removeFootView();
					mainItem_ListView.enableAutoFetchMore(false, 1);
					Toast.makeText(mActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
				} else {
					requestData(topic);
				}
			}
		});
		Intent itent = getIntent();
		// The topic is both the query filter and the title text; it is null if the extra is
		// missing.
		topic = itent.getStringExtra("topic");
		requestData(topic);
		title_Image_lifeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		title_Text_contentView.setText(topic);
	}
	
	// 请求网络数据
		private void requestData(final String topic) {
			StringBuilder loginURL = new StringBuilder();
			// The final URL has the form server + path + "?p=" + encoded app JSON + "&b=" +
			// encoded business JSON.
			loginURL.append(Config.URL_API_SERVER).append(Config.URL_GET_RELEASE).append("?p=");
			
			// ** 将值存入JsonObject
			JSONObject APP = new JSONObject();
			JSONObject business = new JSONObject();
			try {
				APP.putOpt("token", PreferenceUtils.getUser().getToken());
				APP.putOpt("function", "getdynlist");
				business.putOpt("type", "topic");
				business.putOpt("pageindex", String.valueOf(pageNum));
				business.putOpt("pagesize", "10");
				business.putOpt("topic", topic);
				String appParam = APP.toString();
				String businessParam = business.toString();
				// 日志中不输出含token的参数
				Utils.print("loginURL===" + loginURL + "&b=" + businessParam);
				loginURL.append(URLEncoder.encode(appParam, "UTF-8"));
				loginURL.append("&b=").append(URLEncoder.encode(businessParam, "UTF-8"));
			} catch (Exception e) {
				// Any failure while building the parameters, such as a missing user, skips the
				// request without a message.
				return;
			}

			HttpUtil.get(MainItemActivity.this, loginURL.toString(), new HttpUtil.ResponseListener() {

				@Override
				public void responseListener(String result) {
					Utils.print("result==" + result);
					hideProgressDialog();
					// The refresh and load-more states end on every reply.
					mainItem_ListView.RefreshComplete();
					mainItem_ListView.notifyDidMore();
					// An empty reply counts as a network failure; pageNum is lowered so a later
					// load-more retries the same page.
					if (result.isEmpty()) {
						showToastMessage(mActivity, getString(R.string.networ_anomalies));
						if (pageNum > 1) {
							pageNum--;
						}
					} else {
						if (!Utils.isEmpty(result)) {
							JSONObject json;
							try {
								json = new JSONObject(result);
								// The msg is shown and the page rolled back only when ret equals
								// the string "0"; any other value is treated as success.
								if (json.get("ret").equals("0")) {
									Toast.makeText(mActivity, json.getString("msg"), Toast.LENGTH_LONG).show();
									if (pageNum > 1) {
										pageNum--;
									}
								} else {
									JSONObject businessdata = json.getJSONObject("businessdata");
									PageCount = businessdata.getInt("PageCount");
									// Example: with pageNum 1 and PageCount 1, the footer stays
									// on; the next onMore raises pageNum to 2 and stops there.
									if (pageNum <= PageCount) {
										mainItem_ListView.addFootView();
										mainItem_ListView.enableAutoFetchMore(true, 1);
									} else {
										mainItem_ListView.removeFootView();
										mainItem_ListView.enableAutoFetchMore(false, 1);
										Toast.makeText(mActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
									}
										Gson gson = new GsonBuilder().serializeNulls().create();
										List<DynamicMessage> tempDynamicMessages = gson.fromJson(businessdata.getString("Datas"),
												new TypeToken<ArrayList<DynamicMessage>>() {
												}.getType());

										// New rows are appended, so page 2 follows page 1 in the
										// same list.
										datas.addAll(tempDynamicMessages);
										adapter.updateDatas(datas);
								}
							} catch (JSONException e) {
								// A parse error is only logged, and pageNum is not rolled back
								// here.
								e.printStackTrace();
							}
						}
					}
				}
			},true);
		}
		
	/**
	 * 初始化
	 */
	private void init() {
		mainItem_ListView = (PullDownView)findViewById(R.id.MainItem_ListView);
		title_Image_lifeView = (ImageView)findViewById(R.id.Title_Image_life);
		title_Image_rightView = (ImageView)findViewById(R.id.Title_Image_right);
		title_Text_contentView = (TextView)findViewById(R.id.Title_Text_content);
		title_Image_rightView.setVisibility(View.GONE);
	}

}
