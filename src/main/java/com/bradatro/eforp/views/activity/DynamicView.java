/*
 * Runs a paged pull-to-refresh list inside a host activity's layout. The constructor configures
 * the PullDownView's ListView and wires refresh and load-more to requestData. Refresh resets
 * pageNum to 1 and replaces data, while load-more advances the page. responseListener parses the
 * reply's "ordersVOList" JSON array and appends each element to data as a string. A page shorter
 * than num entries turns off further fetching.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xd.training.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicView {
	/**
	 * 默认每页8条
	 */
	public static final int num = 8;

	/**
	 * 下拉刷新控件
	 */
	PullDownView pullDownView;
	/**
	 * 列表类型
	 */
	ListView listView;
	TextView nodata_tv;

	/**
	 * 列表适配器
	 */
	DynamicAdapter adapter;

	/**
	 * 列表数据
	 */
	ArrayList<String> data;
	/**
	 * 当前展示页码
	 */
	int pageNum = 1;
	Activity mainActivity;
	LinearLayout noDataLayout;

	/**
	 * The host activity must already hold a layout with orderlist, nodata and nodata_tv, because
	 * the list is reached through pullDownView straight away.
	 */
	public DynamicView(Activity mainActivity) {
		this.mainActivity = mainActivity;

		pullDownView = (PullDownView) mainActivity
				.findViewById(R.id.orderlist);
		noDataLayout = (LinearLayout) mainActivity.findViewById(R.id.nodata);
		nodata_tv = (TextView) mainActivity.findViewById(R.id.nodata_tv);
		listView = pullDownView.getListView();
		listView.setDivider(null);
		listView.setDividerHeight(10);
		listView.setPadding(10, 10, 10, 10);
		listView.setVerticalScrollBarEnabled(true);
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				pageNum = 1;
				// Replacing the list means page-1 results are not appended to rows from an earlier
				// load.
				data = new ArrayList<String>();
				requestData();
			}

			@Override
			public void onMore() {
				// 滑动至最后显示加载更多
				pageNum++;
				requestData();
			}
		});
		// Initialised before the first requestData so the response listener always has a list to
		// append to.
		data = new ArrayList<String>();
		adapter = new DynamicAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		requestData();
	}

	public class DynamicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			return null;
		}

	}

	HttpUtil.ResponseListener responseListener = new HttpUtil.ResponseListener() {
		@Override
		public void responseListener(String result) {
			// Both indicators are stopped on every reply, whichever of refresh or load-more
			// started the request.
			pullDownView.RefreshComplete();
			pullDownView.notifyDidMore();
			if (Utils.isEmpty(result)) {
				Toast.makeText(mainActivity, "无法连接到服务器", Toast.LENGTH_LONG)
						.show();
			} else {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					String list = jo.getString("ordersVOList");
					Gson gs = new GsonBuilder().create();
					JSONArray arr = new JSONArray(list);
					for (int i = 0; i < arr.length(); i++) {
						data.add(arr.getString(i));
					}
					adapter.notifyDataSetChanged();
					// With num = 8, a reply of 5 entries marks the last page and removes the
					// footer. A reply of exactly 8 keeps it, so one more onMore request follows.
					if (arr.length() < num) {
						pullDownView.removeFootView();
						pullDownView.enableAutoFetchMore(false, 1);
						Toast.makeText(mainActivity, "没有更多信息", Toast.LENGTH_LONG)
								.show();
					}
					// Hidden after every parse that succeeds, so any earlier empty-state view is
					// cleared.
					noDataLayout.setVisibility(View.GONE);
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks "ordersVOList", shows the
					// empty-state layout, while rows already in data stay listed.
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	int orderStatus;
	public void requestData() {
	}
}
