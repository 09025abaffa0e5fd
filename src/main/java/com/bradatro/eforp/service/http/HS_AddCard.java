/*
 * Static helpers for course actions against the training server: adding a course to the shopping
 * cart, and recording or removing a favourite, like, share or other action. Each one builds a form
 * map and posts it with HttpUtil.post to a path under Config.HS_SERVER_URL. Its response callback
 * treats JSON Code 0 as success and otherwise shows the server's Message in a toast. Favourite
 * changes also set the title state of the three course detail activities.
 */
package com.bradatro.eforp.service.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.HS_CourseDetailsActivity;
import com.bradatro.eforp.views.activity.HS_LoginActivity;
import com.bradatro.eforp.views.activity.HS_SmallClassDetailsActivity;
import com.bradatro.eforp.views.activity.HS_SmallClassLeShiActivity;
import com.xd.training.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HS_AddCard {
	
	
	/**
	 * Dialog choices; their indices 0, 1 and 2 are the item values the click listener switches on.
	 */
	static String[] items = new String[] { "加入到个人订单", "加入到企业订单", "取消" };
	/**
	 * Only a user with the remembered-password flag set gets a cart request; anyone else is sent
	 * to the login screen. A one-item JSON array goes out under CartItemDatas, with OrderType "0"
	 * for a personal order or "1" for a company order. Users without a company identity get "0"
	 * straight away; the others choose in the dialog.
	 */
	public static void addCart(final Activity myActivity,String ID){
		if (PreferenceUtils.getHSUser().isRemeberPassword()) {
			final JSONArray jsonArray = new JSONArray();
			final JSONObject json = new JSONObject();
			try {
				json.put("ID", "");
				json.put("CreateUserID", PreferenceUtils.getHSUser().getID());
				json.put("ItemID", "");
				json.put("CoursesID", ID);
				json.put("UserNum", "1");
				
				// Final so the dialog listener can fill it when an item is picked.
				final Map<String, String> map = new HashMap<String, String>();
				
				if (Utils.isEmpty(PreferenceUtils.getHSUser().getCompanyIdentity()))
				{
					json.put("OrderType", "0");
					jsonArray.put(json);
					map.put("CartItemDatas", jsonArray.toString());
					postCart(myActivity, map);
				}else {
					Dialog alertDialog = new AlertDialog.Builder(myActivity).
							setTitle("提示！").
							setItems(items, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int item) 
						        {
						            switch(item)
						            {
						                case 0:
						                	try {
												json.put("OrderType", "0");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											jsonArray.put(json);
											map.put("CartItemDatas", jsonArray.toString());
											HS_AddCard.postCart(myActivity, map);
						                    break;
						                case 1:
						                	try {
												json.put("OrderType", "1");
											} catch (JSONException e) {
												e.printStackTrace();
											}
							            	jsonArray.put(json);
											map.put("CartItemDatas", jsonArray.toString());
											HS_AddCard.postCart(myActivity, map);
						                 break;
						                // Cancel only dismisses; nothing is posted.
						                case 2:
						                	dialog.dismiss();
							                break;
						            }
						        }
						}).create();
					alertDialog.show();	
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		}else{
			Intent intent = new Intent();
			intent.setClass(myActivity, HS_LoginActivity.class);
			myActivity.startActivity(intent);
		}
	}
	/**
	 * An empty response shows the network error toast, and parsing the empty string then throws
	 * JSONException, which is caught, so no second toast follows.
	 */
	private static void postCart(final Activity myActivity,Map<String, String> map) {
		final String loginURL = Config.HS_SERVER_URL
				+ "/Midapi/ShoppingCart/SaveCartItem";
		HttpUtil.post(myActivity, loginURL, map,
				new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {
						if (result.isEmpty()) {
							BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							if (jsonObject.optInt("Code") == 0) {
								BaseActivity.showToastMessage(myActivity, "添加成功");
							} else {
								BaseActivity.showToastMessage(myActivity, jsonObject.optString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, true);
	}
	/**
	 * type decides whether a success toast is shown and is also passed as HttpUtil.post's last
	 * argument. ShareType is sent only for OperatorType "2", and VideoID with Percent only for
	 * "3".
	 */
	public static void collectOrShareByPostHttp(final boolean type,final Activity myActivity,
			final String CoursesID,final String CoursesType,
			final String OperatorType,final String ShareType,final String VideoID,final String Percent) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CoursesID", CoursesID);
		params.put("CoursesType", CoursesType);//课程类别ID
		params.put("OperatorType", OperatorType);//动作类型( 0:收藏,1:点赞,2:分享)
		if (OperatorType.equals("2")) {
			params.put("ShareType", ShareType);//分享类型
		}
		if (OperatorType.equals("3")) {
			params.put("VideoID", VideoID);//课时ID
			params.put("Percent", Percent);
		}
		params.put("CreateUserID", PreferenceUtils.getHSUser().getID());
		String url = Config.HS_SERVER_URL + "/Midapi/CoursesAction/ActionDetail";
		HttpUtil.post(myActivity, url, params, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") == 0) {
						if (type) {
							String Message = jsonObject.getString("Message");
							// The three known codes replace the server's Message with fixed text;
							// for "3" the server's Message is shown unchanged.
							if (OperatorType.equals("0")) {
								Message = "收藏成功";
								// Each setTitle call has its own try, so a failure in one activity
								// does not keep the others from updating.
								try {
									HS_CourseDetailsActivity.setTitle(true);
								} catch (Exception e) {}
								try {
									HS_SmallClassDetailsActivity.setTitle(true);
								} catch (Exception e) {}
								try {
									HS_SmallClassLeShiActivity.setTitle(true);
								} catch (Exception e) {}
							}
							if (OperatorType.equals("1")) {
								Message = "点赞成功";
							}
							if (OperatorType.equals("2")) {
								Message = "分享成功";
							}
							((BaseActivity) myActivity).showToastMessage(Message);
						}
					} else {
						// Failures for OperatorType "3" are silent; other codes show the server
						// message.
						if (!OperatorType.equals("3")) {
							BaseActivity.showToastMessage(myActivity, jsonObject.optString("Message"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, type);
	}
	/**
	 * Removes a recorded action. On success, "0" shows the cancel toast and clears the favourite
	 * title state in all three detail activities, "3" shows the delete toast, and other codes show
	 * nothing.
	 */
	public static void delShareBy(final Activity myActivity,String CoursesID,final String OperatorType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CoursesID", CoursesID);
		params.put("CreateUserID", PreferenceUtils.getHSUser().getID());
		params.put("OperatorType", OperatorType);
		String url = Config.HS_SERVER_URL
				+ "/Midapi/CoursesAction/DelCoursesAction";
		HttpUtil.post(myActivity, url, params,
				new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						// As in postCart, an empty response only produces the network error toast.
						if (result.isEmpty()) {
							BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
						}
						try {
							JSONObject jsonObject = new JSONObject(
									result);
							if (jsonObject.optInt("Code") == 0) {
								if (OperatorType.equals("0")) {
									((BaseActivity) myActivity).showToastMessage("取消成功");
									try {
										HS_CourseDetailsActivity.setTitle(false);
									} catch (Exception e) {}
									try {
										HS_SmallClassDetailsActivity.setTitle(false);
									} catch (Exception e) {}
									try {
										HS_SmallClassLeShiActivity.setTitle(false);
									} catch (Exception e) {}
								}
								if (OperatorType.equals("3")) {
									((BaseActivity) myActivity).showToastMessage("删除成功");
								}
							} else {
								BaseActivity.showToastMessage(myActivity, jsonObject.optString("Message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, true);
	}
}
