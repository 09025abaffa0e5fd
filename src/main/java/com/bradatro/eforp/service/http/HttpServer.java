/*
 * Two static calls fetch data from the API server. One loads the address-book list and saves it
 * through DBManager. The other loads IM connection info, stores it in preferences and starts
 * HOSTService. Each builds a GET URL whose p (and, for the address book, b) query values are
 * URL-encoded JSON carrying the stored user's token, and handles the reply in HttpUtil.get's
 * callback. The static counters numAdd and numTCP are shared by all callers and block further
 * requests once a failure has set them to 2 or more.
 */
package com.bradatro.eforp.service.http;

import android.app.Activity;
import android.content.Intent;

import com.bradatro.eforp.sqlite.DBManager;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.HOSTBaseActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;
import com.lanlatia.tcp.ImTCP;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据请求网络接口类
 */
public class HttpServer {
	/**
	 * Failure marker for getAddressBook: a failure stores num+1 here rather than incrementing, so
	 * a failure with num 1 sets it to 2 and blocks later calls.
	 */
	static int numAdd=0;
	/**
	 * Same marker for getTCP, set and checked the same way.
	 */
	static int numTCP=0;
	

	/**
	 * Receives true after the list is saved, and false when ret is not 1 or the reply fails to
	 * parse; it is not called for an empty reply or an error while building the request.
	 */
	public interface ResponseGetAddBookListener {
		public void responseListener(boolean isSuccess);
	}
	
	/**
	 * num is the caller's attempt number; the counter only changes on failure.
	 */
	public static void getAddressBook(final Activity myActivity, final int num, 
			final ResponseGetAddBookListener mAddBookListener) {
		if(numAdd>=2){
			BaseActivity.showToastMessage(myActivity, "数据初始化失败,稍后重试");
		}else if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
		} else {
			// The encoded JSON is appended after p=, and the b parameter follows it.
			String mURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
			// json请求参数
			JSONObject jsonObject1 = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject1.putOpt("function", "getusersforim");
				jsonObject2.putOpt("compid", "");
				String js1 = jsonObject1.toString();
				String js2 = jsonObject2.toString();
				// 不打印含token的参数
				Utils.print("getAddressBook===" + mURL + "&b=" + js2);
				// Encoding is needed because the JSON braces, quotes and colons cannot stand raw
				// in a query string.
				mURL += URLEncoder.encode(js1, "UTF-8") + "&b=" + URLEncoder.encode(js2, "UTF-8");
				HttpUtil.get(myActivity, mURL, new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						Utils.print("getAddressBook==" + "result==" + result);
						System.out.println("getAddressBook==" + "result==" + result);
						// An empty reply is reported as a network fault, leaving numAdd and the
						// listener untouched.
						if (result.isEmpty()) {
							BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// 获得返回码
								int errorCode = jsonObject.optInt("ret");
								// 判断是否正常返回
								if (errorCode == 1) {
									String json = jsonObject.getString("businessdata");
									// 使用GSON解析json串
									Gson gson = new GsonBuilder().serializeNulls().create();
									// The anonymous TypeToken subclass keeps the List<AddBookPo>
									// element type, which plain List.class would lose.
									List<AddBookPo> addBookPoList = gson.fromJson(json,
											new TypeToken<List<AddBookPo>>() {
											}.getType());
									// 更新到数据库
									DBManager dbManager = new DBManager(myActivity);
									// The listener is told of success only after the list has been
									// written to the database.
									dbManager.addBook(addBookPoList);
									if (mAddBookListener != null)
										mAddBookListener.responseListener(true);
								} else {
									if (mAddBookListener != null)
										mAddBookListener.responseListener(false);
									numAdd = num+1;
									BaseActivity.showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e) {
								if (mAddBookListener != null)
									mAddBookListener.responseListener(false);
								numAdd = num+1;
							}
						}
					}
				}, false);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				numAdd = num+1;
				BaseActivity.showToastMessage(myActivity,"无法连接服务器，请检查网络");
			}
		}
	}
	/**
	 * Works like getAddressBook but has no listener, and num also selects the setTCP call below.
	 */
	public static void getTCP(final Activity myActivity,final int num) {
		if(numTCP>=2){
			BaseActivity.showToastMessage(myActivity, "数据初始化失败,稍后重试");
		}else if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
		} else {
			String mURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
			// json请求参数
			JSONObject jsonObject1 = new JSONObject();
			try {
				jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject1.putOpt("function", "getiminfo");
				String js1 = jsonObject1.toString();
				// 不打印含token的参数
				Utils.print("getTCP===" + mURL);
				mURL += URLEncoder.encode(js1, "UTF-8");
				HttpUtil.get(myActivity, mURL, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {
						Utils.print("getTCP==" + "result==" + result);
						// The progress dialog is hidden before any branch, so it closes on every
						// reply, including an empty one.
						BaseActivity.hideProgressDialog();
						if (result.isEmpty()) {
							BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// 获得返回码
								int errorCode = jsonObject.optInt("ret");
								// 判断是否正常返回
								if (errorCode == 1) {
									String json = jsonObject.getString("businessdata");
									// 使用GSON解析json串
									Gson gson = new GsonBuilder().serializeNulls().create();
									ImTCP imTCP = gson.fromJson(json, new TypeToken<ImTCP>() {
									}.getType());
									// The IM info is stored before the service is started with
									// isInitIm set to true.
									PreferenceUtils.setTPC(imTCP);
									// 启动IM服务
									Intent intent=new Intent(myActivity,HOSTService.class);
									intent.putExtra("isInitIm", true);
									myActivity.startService(intent);
									
									// Only when num is exactly 5 is HOSTBaseActivity.setTCP also
									// called.
									if (num == 5) {
										HOSTBaseActivity.setTCP();
									}
									
									Utils.print("====" + imTCP.getImIp());
									Utils.print("====" + imTCP.getPort());
									Utils.print("====" + imTCP.getLoginJson());
								} else {
									numTCP = num+1;
									BaseActivity.showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON, or that lacks businessdata,
								// counts as a failure and shows no toast.
								numTCP = num+1;
							}
						}
					}
				}, true);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				numTCP = num+1;
				BaseActivity.showToastMessage(myActivity,"无法连接服务器，请检查网络");
			}
		}
	}

}
