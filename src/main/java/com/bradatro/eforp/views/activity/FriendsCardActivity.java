/*
 * Shows one contact's profile card and lets the viewer act on that contact. It takes an AddBookPo
 * from the "addBook" intent extra, swaps in the locally stored record when one exists, then asks
 * the server for the person's details and, if that succeeds, for their latest posts to fill three
 * thumbnails. The header's right image opens PopActivity for a result, and the returned "type"
 * code picks an admin-role request or a user-mark request; if the server accepts it, the matching
 * flag on addBookPo is changed and saved to the local database. Each request is a GET whose p and
 * b query parameters are URL-encoded JSON: p holds the session token and a function name, and b
 * holds that function's arguments.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.models.Images;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCardActivity extends BaseActivity {

	/**
	 * Request code for PopActivity; onActivityResult ignores results that carry any other code.
	 */
	private static final int REQUEST_CODE_OP = 9;
	private ImageView title_Image_life;
	private ImageView title_Image_right;
	private Button title_Button_right;
	private TextView title_Text_content;
	private CircleImageView friend_CircleImageView;
	private TextView friend_Text_Name;
	private TextView friend_Text_Card;
	private TextView friend_Text_Phone;
	private TextView friend_Text_Email;
	private TextView friend_Text_BuMen;
	private TextView friend_Text_ShangSi;
	private ImageView friend_Image01;
	private ImageView friend_Image02;
	private ImageView friend_Image03;
	private Button friend_Button_OK;
	private LinearLayout zuijingongzuo;
	/**
	 * Always this activity; the network callbacks and the click listener use it as their Context.
	 */
	private Activity myActivity;
	/**
	 * The contact on this card: first the intent extra, then the stored record if there is one.
	 * setManager and setUsermark change its flags, and it is passed on to PopActivity and
	 * MyDynameicActivity.
	 */
	private AddBookPo addBookPo;
	/**
	 * The userid returned by the details request; it stays null until that request succeeds, so
	 * the shortcuts that use it depend on getMsg.
	 */
	private String Lookuserid;
	private String LookuserName;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		// init must run before logic, because logic uses the views that init looks up.
		setContentView(R.layout.activity_friendscard);
		myActivity = this;
		init();
		logic();
	}
	/**
	 * Sets up the title bar and decides which record to show, then starts the details request. The
	 * name and avatar are filled at once from local data, and getMsg overwrites them later with
	 * the server's values.
	 */
	private void logic(){
		title_Image_life.setVisibility(View.VISIBLE);
		title_Image_right.setVisibility(View.GONE);
		title_Button_right.setVisibility(View.GONE);
		title_Text_content.setVisibility(View.VISIBLE);
		title_Text_content.setText("详细信息");
		// The caller must put an AddBookPo under "addBook"; the next statement reads its id
		// without a null check.
		addBookPo = (AddBookPo) getIntent().getSerializableExtra("addBook");
		// 以本地通讯录的记录为准（公司、部门和标记），来自聊天或同事圈的只带ID和名字
		AddBookPo stored = EforpApplication.dbManager.getAddBookPoById(addBookPo.getId(), PreferenceUtils.getUser().getUserID());
		// If there is no stored row for this id and the current user, the card keeps the thin
		// record passed in.
		addBookPo = stored != null ? stored : addBookPo;
		// Asynchronous: the other fields stay unfilled until the response arrives.
		getMsg(addBookPo.getId());
		friend_Text_Name.setText(addBookPo.getName());
		// photourl is a path appended straight to the server root; man_m shows while loading and
		// if loading fails.
		HttpUtil.cacheImageRequest(friend_CircleImageView, Config.URL_API_SERVER+addBookPo.getPhotourl(), R.drawable.man_m, R.drawable.man_m, myActivity);
	}

	/**
	 * Looks up the views and gives every clickable one the same onClickListener, which then
	 * branches on the view id.
	 */
	private void init() {
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		// The icon is set here, but logic hides this view; only the details response can show it
		// again.
		title_Image_right.setBackgroundResource(R.drawable.contact_more);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		friend_CircleImageView = (CircleImageView) findViewById(R.id.Friend_CircleImageView);
		zuijingongzuo = (LinearLayout) findViewById(R.id.zuijingongzuo);
		friend_Text_Name = (TextView) findViewById(R.id.Friend_Text_Name);
		friend_Text_Card = (TextView) findViewById(R.id.Friend_Text_Card);
		friend_Text_Phone = (TextView) findViewById(R.id.Friend_Text_Phone);
		friend_Text_Email = (TextView) findViewById(R.id.Friend_Text_Email);
		friend_Text_BuMen = (TextView) findViewById(R.id.Friend_Text_BuMen);
		friend_Text_ShangSi = (TextView) findViewById(R.id.Friend_Text_ShangSi);
		friend_Image01 = (ImageView) findViewById(R.id.Friend_Image01);
		friend_Image02 = (ImageView) findViewById(R.id.Friend_Image02);
		friend_Image03 = (ImageView) findViewById(R.id.Friend_Image03);
		friend_Button_OK = (Button) findViewById(R.id.Friend_Button_OK);
		friend_Button_OK.setOnClickListener(onClickListener);
		title_Image_life.setOnClickListener(onClickListener);
		friend_Text_Phone.setOnClickListener(onClickListener);
		zuijingongzuo.setOnClickListener(onClickListener);
		title_Image_right.setOnClickListener(onClickListener);
		findViewById(R.id.goMyRizhi).setOnClickListener(onClickListener);
	}

	/**
	 * 根据UserId获取动态列表
	 * 
	 * @param userID
	 */
	private void requestData(String userID) {

		// 放置URL
		String httpGetURL = "";

		// The base URL ends in "?p=", so the encoded p JSON comes right after it.
		String getURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";

		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "getdynlist");

			// Asks for the first page, up to 10 items, of the posts this user created.
			jsonObject2.putOpt("Type", "mycreate");
			jsonObject2.putOpt("pageindex", 1);
			jsonObject2.putOpt("pagesize", 10);
			jsonObject2.putOpt("userid", userID);

			String parameter_a = jsonObject.toString();
			String parameter_b = jsonObject2.toString();

			Utils.print("获取动态===" + getURL + parameter_a + "&b=" + parameter_b);
			// Each JSON string is encoded on its own so that its braces and quotes survive inside
			// the query string.
			httpGetURL = getURL + URLEncoder.encode(parameter_a, "UTF-8") + "&b=" + URLEncoder.encode(parameter_b, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {

			@Override
			public void responseListener(String result) {
				Utils.print("result==" + result);
				hideProgressDialog();
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// json.get returns the stored value as it is, so this test passes only
						// when ret arrives as the string "1"; getMsg reads ret with optInt
						// instead.
						if (json.get("ret").equals("1")) {
							JSONObject businessdata = json.getJSONObject("businessdata");

							// Gson turns the Datas string into DynamicMessage objects;
							// serializeNulls affects only serializing, not this parse.
							List<DynamicMessage> tempDynamicMessages = new GsonBuilder().serializeNulls().create()
									.fromJson(businessdata.getString("Datas"), new TypeToken<ArrayList<DynamicMessage>>() {
									}.getType());
							// Collects the small-image URLs in post order and then image order.
							// For example, posts with 2 and 3 images give 5 URLs, and only the
							// first three reach the slots.
							ArrayList<String> imagesList = new ArrayList<String>();
							for (int i = 0; i < tempDynamicMessages.size(); i++) {
								ArrayList<Images> arrayList = tempDynamicMessages.get(i).getImages();
								for (int j = 0; j < arrayList.size(); j++) {
									imagesList.add(arrayList.get(j).getSmallFileUrl());
								}
							}
							if (imagesList.size() > 0) {
								// Post images sit under an extra "/Mid/Api/" path, unlike the
								// avatar, which is appended straight to the server root.
								String image_root_url = Config.URL_API_SERVER + "/Mid/Api/";
								// Three or more URLs fill all three slots; the branches below
								// cover exactly two and exactly one.
								if (imagesList.size() >= 3) {
									HttpUtil.cacheImageRequest(friend_Image01,
											image_root_url + imagesList.get(0), R.drawable.account_dark,
											R.drawable.account_dark, myActivity);
									HttpUtil.cacheImageRequest(friend_Image02,
											image_root_url + imagesList.get(1), R.drawable.account_dark,
											R.drawable.account_dark, myActivity);
									HttpUtil.cacheImageRequest(friend_Image03,
											image_root_url + imagesList.get(2), R.drawable.account_dark,
											R.drawable.account_dark, myActivity);

								}
								if (imagesList.size() == 2) {
									HttpUtil.cacheImageRequest(friend_Image01,
											image_root_url + imagesList.get(0), R.drawable.account_dark,
											R.drawable.account_dark, myActivity);
									HttpUtil.cacheImageRequest(friend_Image02,
											image_root_url + imagesList.get(1), R.drawable.account_dark,
											R.drawable.account_dark, myActivity);
									// INVISIBLE rather than GONE, so the unused slot still takes
									// its space and the row layout does not shift.
									friend_Image03.setVisibility(View.INVISIBLE);
								}
								if (imagesList.size() == 1) {
									HttpUtil.cacheImageRequest(friend_Image01,
											image_root_url + imagesList.get(0), R.drawable.account_dark,
											R.drawable.account_dark, myActivity);
									friend_Image02.setVisibility(View.INVISIBLE);
									friend_Image03.setVisibility(View.INVISIBLE);
								}

							} else {
								// The user has no post images, so all three slots are hidden.
								friend_Image01.setVisibility(View.INVISIBLE);
								friend_Image02.setVisibility(View.INVISIBLE);
								friend_Image03.setVisibility(View.INVISIBLE);
							}
						} else {
							// The server answered but refused; its msg text is shown as it is.
							BaseActivity
									.showToastMessage(myActivity, json.optString("msg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// An empty response is treated as a network failure.
					BaseActivity.showToastMessage(myActivity,
							getString(R.string.networ_anomalies));
				}

			}
		}, false);

	}

	/**
	 * Loads the contact's details by userid. The device must be online, or the method only shows a
	 * toast; on success it fills the text fields and sets Lookuserid, then starts requestData.
	 */
	private void getMsg(String userid) {

		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
		} else {
			String getAddressBook = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";

			JSONObject jsonObject1 = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			try {

				jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
				// The details come from the getuserinfoforim function; its b object carries only
				// the userid.
				jsonObject1.putOpt("function", "getuserinfoforim");

				jsonObject2.putOpt("userid", userid);

				String parameter_a = jsonObject1.toString();
				String parameter_b = jsonObject2.toString();
				Utils.print("getAddressBook===" + getAddressBook + parameter_a + "&b=" + parameter_b);

				String httpGetURL = getAddressBook
						+ URLEncoder.encode(parameter_a, "UTF-8") + "&b="
						+ URLEncoder.encode(parameter_b, "UTF-8");

				HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {
						Utils.print("getAddressBook==result==" + result);
						hideProgressDialog();
						// An empty body is reported as a network error, the same as in
						// requestData.
						if (result.isEmpty()) {
							showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int errorCode = jsonObject.optInt("ret");
								if (errorCode == 1) {
									// Posts are requested only after the details succeed, and they
									// use the card's own id rather than the userid in the
									// response.
									requestData(addBookPo.getId());
									JSONObject jsonObject2 = new JSONObject(jsonObject.optString("businessdata"));
									Lookuserid = jsonObject2.getString("userid");
									// For a JSON null, get returns JSONObject.NULL, which equals
									// null, so a null field shows as blank. If the key is missing,
									// get throws JSONException; the empty catch below then leaves
									// all later fields unfilled.
									if (jsonObject2.get("name").equals(null)) {
										friend_Text_Name.setText("");
									} else {
										friend_Text_Name.setText(jsonObject2.optString("name"));
									}
									// With no account the menu stays hidden, so there is no role
									// or mark menu for that person.
									if (jsonObject2.get("account").equals(null)) {
										friend_Text_Card.setText("账号：");
										title_Image_right.setVisibility(View.GONE);
									} else {
										friend_Text_Card.setText("账号：" + jsonObject2.optString("account"));
										String account = jsonObject2.optString("account");
										// The menu is hidden when the card shows the logged-in
										// user's own account and shown for anyone else.
										if (PreferenceUtils.getUser().getUserName().equals(account)) {
											title_Image_right.setVisibility(View.GONE);
										} else {
											title_Image_right.setVisibility(View.VISIBLE);
										}
									}
									if (jsonObject2.get("phone").equals(null)) {
										friend_Text_Phone.setText("");
									} else {
										friend_Text_Phone.setText(jsonObject2.optString("phone"));
									}
									if (jsonObject2.get("email").equals(null)) {
										friend_Text_Email.setText("");
									} else {
										friend_Text_Email.setText(jsonObject2.optString("email"));
									}
									if (jsonObject2.get("deptname").equals(null)) {
										friend_Text_BuMen.setText("");
									} else {
										friend_Text_BuMen.setText(jsonObject2.optString("deptname"));
									}
									if (jsonObject2.get("superiorname").equals(null)) {
										friend_Text_ShangSi.setText("");
									} else {
										friend_Text_ShangSi.setText(jsonObject2.optString("superiorname"));
									}
									// The recent-work row is shown only when this person's
									// superiorid is the logged-in user's id. Nothing here hides it
									// again.
									if (!Utils.isEmpty(jsonObject2.getString("superiorid"))) {
										if (PreferenceUtils.getUser().getUserID()
												.equals(jsonObject2.getString("superiorid"))) {
											zuijingongzuo.setVisibility(View.VISIBLE);
										}
									}
									// Reloads the avatar using the server's photourl, which
									// replaces the one loaded in logic.
									HttpUtil.cacheImageRequest(friend_CircleImageView,
											Config.URL_API_SERVER + jsonObject2.optString("photourl"), R.drawable.man_m,
											R.drawable.man_m, myActivity);
								} else {
									showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e) {
							}
						}
					}
				}, true);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}

	/**
	 * One listener serves every clickable view and branches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This blank intent is used only by the goMyRizhi case, which calls setClass on it.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.Title_Image_life:
				myActivity.finish();
				break;
			case R.id.Title_Image_right:
				intent = new Intent(FriendsCardActivity.this, PopActivity.class);
				System.out.println(addBookPo);
				intent.putExtra("addBook", addBookPo);

				//判断登录用户是否为管理员用户
				if (PreferenceUtils.getUser().isAdmin()) {//管理员
					// PopActivity receives whether the viewer is an admin, so the extra is always
					// set to true or false.
					intent.putExtra("key_manager_visible", true);
				} else {//普通
					intent.putExtra("key_manager_visible", false);
				}
				startActivityForResult(intent, REQUEST_CODE_OP);
				// Passing 0 and 0 turns off the transition animation for the pop-up.
				myActivity.overridePendingTransition(0, 0);
				break;
			case R.id.Friend_Text_Phone:
				try {
					// The number dialled is the one getMsg displayed; when it is blank, tapping
					// does nothing.
					String phoneNumber = friend_Text_Phone.getText().toString();
					if (!Utils.isEmpty(phoneNumber)) {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call.
						Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
								+ phoneNumber));
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent2);
						myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				} catch (Exception exception) {
					// Any exception while starting the dialer is reported as a refused phone
					// permission.
					showToastMessage(myActivity, "您已拒绝拨打电话权限");
				}
				break;
			case R.id.Friend_Button_OK:
				if (ChatMessageActivity.myActivity != null) {//保证整个聊天界面只运行打开一个
					ChatMessageActivity.myActivity.finish();
				}
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, ChatMessageActivity.class);
				// 聊天对象另建，deptid "0" 表示单聊；本页的联系人记录不变
				AddBookPo chatTo = new AddBookPo();
				chatTo.setId(addBookPo.getId());
				chatTo.setName(addBookPo.getName());
				chatTo.setPhotourl(addBookPo.getPhotourl());
				chatTo.setDeptid("0");
				mIntent.putExtra("addBook", chatTo);
				myActivity.startActivity(mIntent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			// Opens the work records in look mode; Lookuserid is still null here if the details
			// request has not succeeded.
			case R.id.zuijingongzuo:
				Intent ii = new Intent(myActivity,
						RenWuRecordCompleteActivity.class);
				ii.putExtra("isLook", 1);
				ii.putExtra("Lookuserid", Lookuserid);
				ii.putExtra("LookName", friend_Text_Name.getText().toString());
				startActivity(ii);
				myActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			case R.id.goMyRizhi:
				intent.setClass(myActivity, MyDynameicActivity.class);
				// Opens the user's posts only after the details response has set Lookuserid.
				if (!Utils.isEmpty(Lookuserid)) {
					intent.putExtra("userId", Lookuserid);
					intent.putExtra("name", friend_Text_Name.getText().toString());
					intent.putExtra("photo", addBookPo.getPhotourl());
					startActivity(intent);
					myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Type codes map as follows: 3 and 2 add or remove admin; 1 and 0 add or remove the
	 * frequent-contact mark (objtype "0"); 5 and 4 add or remove the blocked mark (objtype "1").
	 * The default -1, used when there is no "type" extra, matches no branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK &&
				requestCode == REQUEST_CODE_OP){
			int type = data.getIntExtra("type", -1);
			if(type == 3){//设为管理员
				setManager(addBookPo.getId(), "add");
			}else if(type == 2){//撤销管理员
				setManager(addBookPo.getId(), "del");
			}else if(type == 1){//设为常用
				setUsermark("0", "add");
			}else if(type == 0){//撤销常用
				setUsermark("0", "del");
			}else if(type == 5){//设为屏蔽
				setUsermark("1", "add");
			}else if(type == 4){//撤销屏蔽
				setUsermark("1", "del");
			}
		}
	}

	/*
	 * Op == 操作:参数值: add/del
	 */
	private void setManager(String UserId, final String Op) {
		// Grants or removes the admin role; offline, it only shows a toast.
		if (!Utils.haveInternet(myActivity)) {
			showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
		} else {
			String getAddressBook = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";

			JSONObject jsonObject1 = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			try {

				jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject1.putOpt("function", "useradminroleset");

				jsonObject2.putOpt("UserID", UserId);
				jsonObject2.putOpt("Op", Op);
				String parameter_a = jsonObject1.toString();
				String parameter_b = jsonObject2.toString();
				Utils.print("URL===" + getAddressBook + parameter_a + "&b=" + parameter_b);

				String httpGetURL = getAddressBook
						+ URLEncoder.encode(parameter_a, "UTF-8") + "&b="
						+ URLEncoder.encode(parameter_b, "UTF-8");

				HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {
						Utils.print("setManager==result==" + result);
						hideProgressDialog();
						if (result.isEmpty()) {
							showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int errorCode = jsonObject.optInt("ret");
								if (errorCode == 1) {
									// Two checks must pass: ret must be 1 and businessdata.success
									// must be 1. A 0 in either place shows the server's msg, and
									// nothing is changed.
									int sucecss = jsonObject.getJSONObject("businessdata").optInt("success");
									if(sucecss==1){
										//撤销管理
										if("del".equals(Op)){
											// The flag is stored as the string "False" or "True",
											// not as a boolean.
											addBookPo.setIsadmin("False");
										}else if("add".equals(Op)){//设置管理
											addBookPo.setIsadmin("True");
										}
										// Saving locally means the next visit, where logic prefers
										// the stored record, shows the new role.
										boolean flag = EforpApplication.dbManager.updateAddBook(addBookPo);
										System.out.println("manager flag:--->" + flag);
									}else{
										showToastMessage(myActivity, jsonObject.optString("msg"));
									}
								}else{
									showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A response that is not valid JSON, or that has no businessdata
								// object, ends up here.
								showToastMessage(myActivity, "服务数据故障!");
							}
						}
					}
				}, true);
			} catch (Exception e) {
				e.printStackTrace();
				Utils.print("错误＝＝" + e);
				showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}
	/*
	 * Op == 操作:参数值: add/del
	 * objtype == 常用 0/屏蔽 1
	 */
	private void setUsermark(final String objType, final String Op) {
		if (!Utils.haveInternet(myActivity)) {
			showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
		} else {
			String setUsermark = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";

			JSONObject jsonObject1 = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			try {

				jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject1.putOpt("function", "usermarkset");

				jsonObject2.putOpt("objtype", objType);
				jsonObject2.putOpt("op", Op);
				// The object of the mark is always the contact on this card, read from addBookPo.
				jsonObject2.putOpt("objid", addBookPo.getId());
				String parameter_a = jsonObject1.toString();
				String parameter_b = jsonObject2.toString();
				Utils.print("URL===" + setUsermark + parameter_a + "&b=" + parameter_b);

				String httpGetURL = setUsermark
						+ URLEncoder.encode(parameter_a, "UTF-8") + "&b="
						+ URLEncoder.encode(parameter_b, "UTF-8");

				HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {
						Utils.print("setUsermark==result==" + result);
						hideProgressDialog();
						if (result.isEmpty()) {
							showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int errorCode = jsonObject.optInt("ret");
								if (errorCode == 1) {
									int sucecss = jsonObject.getJSONObject("businessdata").optInt("success");
									if(sucecss==1){
										// Only the flag for the given objType changes; an Op other
										// than "add" or "del" leaves both flags as they are, but
										// the record is still saved.
										if("0".equals(objType)){//常用
											if("del".equals(Op)){//撤销常用
												addBookPo.setIsmycommonlinkman("False");
											}else if("add".equals(Op)){//设置常用
												addBookPo.setIsmycommonlinkman("True");
											}
										}else if("1".equals(objType)){//屏蔽
											if("del".equals(Op)){
												addBookPo.setIsmyavoid("False");//撤销屏蔽
											}else if("add".equals(Op)){//设置屏蔽
												addBookPo.setIsmyavoid("True");
											}
										}
										// Saved so the next visit, which reads the stored record,
										// shows the new mark.
										boolean flag = EforpApplication.dbManager.updateAddBook(addBookPo);
										System.out.println("manager flag:--->" + flag);
									}else{
										showToastMessage(myActivity, jsonObject.optString("msg"));
									}
								}else{
									showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Reached when the response is not JSON or has no businessdata
								// object.
								showToastMessage(myActivity, "服务数据故障!");
							}
						}
					}
				}, true);
			} catch (Exception e) {
				e.printStackTrace();
				Utils.print("错误＝＝" + e);
				showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}

}
