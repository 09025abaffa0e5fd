/*
 * Lists the user's orders from Order/GetDatas under three tabs: all, unpaid and paid. The orders
 * are held in one list that an inline ArrayAdapter renders. select colours the chosen tab, turns
 * its index into a PayStatus filter and refills the list from the reply. Each row shows the order
 * ID, company or personal type, paid state, amount and creation date.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单:全部/待付款/已付款
 */
public class HS_MyOrderListActivty extends BaseActivity implements View.OnClickListener {
	private Activity myActivity;
	/**
	 * The adapter's backing list; select clears and refills this instance rather than replacing
	 * it.
	 */
	private List<JSONObject> orders = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> adapter;
	private TextView[] tabs;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_activity_myorderlist);
		((TextView) findViewById(R.id.Title_Text_content)).setText("我的订单");
		findViewById(R.id.Title_Image_life).setOnClickListener(this);
		// Tab order must match the indexes select turns into PayStatus: 0 all, 1 unpaid, 2 paid.
		tabs = new TextView[] { (TextView) findViewById(R.id.HS_MyOrder_Text_QuanBu),
				(TextView) findViewById(R.id.HS_MyOrder_Text_StayAmt), (TextView) findViewById(R.id.HS_MyOrder_Text_HasAmt) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		adapter = new ArrayAdapter<JSONObject>(myActivity, 0, orders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.hs_myorderlist_item, null);
				}
				JSONObject order = getItem(position);
				((TextView) convertView.findViewById(R.id.HS_MyOrderList_Text_ID)).setText("订单号：" + order.optString("ID"));
				((TextView) convertView.findViewById(R.id.HS_MyOrderList_Text_Type)).setText(
						(order.optString("OrderType").equals("1") ? "企业订单" : "个人订单") + "  " + (order.optString("PayStatus").equals("1") ? "已付款" : "待付款"));
				((TextView) convertView.findViewById(R.id.HS_MyOrderList_Text_Amt)).setText("金额：" + order.optString("Amt") + "元");
				((TextView) convertView.findViewById(R.id.HS_MyOrderList_Text_Date)).setText(order.optString("CreateDate"));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.orderlist)).setAdapter(adapter);
		// Opens on the all tab; orders load only here and on tab taps, not on resume.
		select(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.HS_MyOrder_Text_QuanBu:
			select(0);
			break;
		case R.id.HS_MyOrder_Text_StayAmt:
			select(1);
			break;
		case R.id.HS_MyOrder_Text_HasAmt:
			select(2);
			break;
		}
	}

	// 0全部 1待付款(PayStatus 0) 2已付款(PayStatus 1)
	private void select(int index) {
		for (int i = 0; i < tabs.length; i++) {
			// Exactly one tab, the one at index, gets the highlight colour.
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_blue : R.color.hs_name_bg_shenhui));
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CreateUserID", PreferenceUtils.getHSUser().getID());
		// Index 0 sends an empty PayStatus for no filter, while 1 and 2 become "0" and "1"; for
		// example tapping paid gives index 2 and PayStatus "1".
		map.put("PayStatus", index == 0 ? "" : String.valueOf(index - 1));
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/Order/GetDatas", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") == 0) {
						// Cleared only after Code 0, so an empty reply or an error code keeps the
						// old rows even though the highlight has already moved.
						orders.clear();
						JSONArray array = new JSONArray(jsonObject.optString("Result"));
						for (int i = 0; i < array.length(); i++) {
							orders.add(array.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					} else {
						showToastMessage(myActivity, jsonObject.optString("Message"));
					}
				} catch (JSONException e) {
					// A list cleared before a bad Result is shown empty, not left unnotified.
					adapter.notifyDataSetChanged();
					e.printStackTrace();
				}
			}
		}, true);
	}
}
