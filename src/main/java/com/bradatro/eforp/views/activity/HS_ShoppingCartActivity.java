/*
 * Shopping cart screen: loads cart items and the available settlement types in one GET, lets the
 * user pick one type, and posts an order with it. getDatas fills both lists and resets the
 * selection, and the type list's click handler stores the chosen index. onClick requires that
 * index before saveOrder runs, and a successful order triggers getDatas again so the cart shows
 * the server's new state. The fields items, buyTypes and selected are shared by these callbacks
 * and must stay in step.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.adapter.HS_BuyTypesAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.course.shoppingcart.BuyTypesPo;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车:列出加入的课程,选一种结算方式(个人/企业订单)后提交订单
 */
public class HS_ShoppingCartActivity extends BaseActivity implements View.OnClickListener {
	private Activity myActivity;
	/**
	 * Backing list of the item adapter. It is cleared and refilled in place, never replaced,
	 * because the ArrayAdapter keeps this same list reference.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> itemAdapter;
	/**
	 * Unlike items, this reference is replaced on every load and passed to buyTypesAdapter.update.
	 * The click handler and onClick read the field, so indices always refer to the latest list.
	 */
	private List<BuyTypesPo> buyTypes = new ArrayList<BuyTypesPo>();
	private HS_BuyTypesAdapter buyTypesAdapter;
	/**
	 * Index into buyTypes of the chosen settlement type, or -1 for none.
	 */
	private int selected = -1;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_activity_shoppingcart);
		((TextView) findViewById(R.id.Title_Text_content)).setText("购物车");
		findViewById(R.id.Title_Image_life).setOnClickListener(this);
		findViewById(R.id.HS_ShoppingCart_Button_OK).setOnClickListener(this);
		// Resource id 0 is passed because getView is overridden and inflates its own row layout.
		// Rows are plain JSONObjects read with optString, so missing keys show as empty text, and
		// any OrderType other than "1" shows as a personal order.
		itemAdapter = new ArrayAdapter<JSONObject>(myActivity, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.hs_shoppingcart_item, null);
				}
				JSONObject item = getItem(position);
				((TextView) convertView.findViewById(R.id.HSShopping_Item_Text_Name)).setText(item.optString("VideoCoursesName"));
				((TextView) convertView.findViewById(R.id.HSShopping_Item_Text_Type)).setText(item.optString("OrderType").equals("1") ? "企业订单" : "个人订单");
				((TextView) convertView.findViewById(R.id.HSShopping_Item_Text_Pic)).setText(item.optString("Price") + "元/用户");
				((TextView) convertView.findViewById(R.id.HSShopping_Text_Num)).setText(item.optString("UserNum"));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.Shopping_ListView01)).setAdapter(itemAdapter);
		buyTypesAdapter = new HS_BuyTypesAdapter(buyTypes, myActivity);
		ListView buyTypesList = (ListView) findViewById(R.id.Shopping_ListView02);
		buyTypesList.setAdapter(buyTypesAdapter);
		buyTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				// The selected index is also handed to the adapter so it can mark the chosen row.
				buyTypesAdapter.update(buyTypes, position);
			}
		});
		getDatas();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Title_Image_life) {
			finish();
		} else if (selected < 0) {
			showToastMessage(myActivity, "请选择结算方式");
		} else {
			// The chosen BuyTypesPo's ID is what is sent as OrderType.
			saveOrder(buyTypes.get(selected).getID());
		}
	}

	private void getDatas() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CreateUserID", PreferenceUtils.getHSUser().getID());
		HttpUtil.getHS(myActivity, Config.HS_SERVER_URL + "/Midapi/ShoppingCart/GetDatas", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A non-zero Code leaves both lists and the selection untouched.
					if (jsonObject.optInt("Code") != 0) {
						showToastMessage(myActivity, jsonObject.optString("Message"));
						return;
					}
					JSONObject jo = new JSONObject(jsonObject.optString("Result"));
					items.clear();
					JSONArray array = jo.getJSONArray("CartItems");
					for (int i = 0; i < array.length(); i++) {
						items.add(array.getJSONObject(i));
					}
					itemAdapter.notifyDataSetChanged();
					buyTypes = new Gson().fromJson(jo.getString("BuyTypes"), new TypeToken<ArrayList<BuyTypesPo>>() {
					}.getType());
					// Reset because the new list may differ in length or order; keeping an old
					// index could pick the wrong type or run past the end.
					selected = -1;
					buyTypesAdapter.update(buyTypes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	private void saveOrder(String orderType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CreateUserID", PreferenceUtils.getHSUser().getID());
		map.put("OrderType", orderType);
		HttpUtil.post(myActivity, Config.HS_SERVER_URL + "/Midapi/Order/SaveOrder", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") == 0) {
						showToastMessage(myActivity, "提交订单成功");
						// Reloading after a successful order shows the cart as the server now
						// holds it, and clears the selection.
						getDatas();
					} else {
						showToastMessage(myActivity, jsonObject.optString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}
}
