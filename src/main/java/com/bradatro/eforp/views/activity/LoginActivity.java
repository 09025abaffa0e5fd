/*
 * Runs the login screen: it sets up the views, restores or clears the stored user, and sends the
 * login request that opens the main screen. onCreate saves a default server address if none is
 * stored, then either clears the remember flag (when started with the "logout" extra) or fills in
 * the saved credentials and logs in at once. login sends a GET whose query parameter p is
 * URL-encoded JSON and stores a User through PreferenceUtils when ret is 1. It then calls
 * getMsg(), which loads the company list and chains getMsg(1, compid) and getMsg(2, "") to rebuild
 * department and group rows through EforpApplication.dbManager. Config.URL_API_SERVER and the
 * public static compid are shared state; the server address can also come from a QR scan, checked
 * by getLoginbg, or be set to a fixed address by the choseUser dialog.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpServer;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.service.http.HttpUtil.ResponseListener;
import com.bradatro.eforp.system.Eforp;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.AES;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.ClearEditText;
import com.bradatro.eforp.views.custom.ServerURLDialog;
import com.bradatro.eforp.views.custom.ServerURLDialog.ILoginbg;
import com.xd.training.R;
import com.zl.android.utils.LogUtil;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name 登录界面
 *
 */
public class LoginActivity extends Activity implements
		ILoginbg, OnClickListener{
	
	private ClearEditText login_Edit_Name;
	private ClearEditText login_Edit_Psd;
	private CheckBox rememberCheckBox;
	private Button loginButton;
	private Button scanButton;
	private TextView btn_upPsd;
	private LinearLayout go_regist_layout;
	private Activity myActivity;
	/**
	 * Company names from the last getcompsforim reply; replaced only when it returned more than
	 * one company.
	 */
	private String[] compabyList = new String[0];
	/**
	 * Public and static, so it outlives this activity; getMsg() sets it to the first company's id,
	 * and it keeps its old value when the reply lists no companies.
	 */
	public static String compid = "";
	/**
	 * Company ids at the same indexes as compabyList.
	 */
	private String[] compabyID = new String[0];

	/**
	 * Created on the first choseUser call and reused after that; onClick(View) dismisses it, and
	 * that listener is only attached to views inside this dialog.
	 */
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must come before checkLogout, which writes to the views and may start a login.
		// logic runs last, so the setChecked calls made during restore do not fire the checkbox
		// listener.
		super.onCreate(savedInstanceState);
		myActivity = this;
		setContentView(R.layout.activity_login);
		init();
		checkLogout();
		logic();
	}
	/**
	 * @name 选择角色登陆
	 */
	@SuppressLint("InflateParams")
	public void choseUser(View v){
		if(dialog==null){
			dialog = new Dialog(this, R.style.add_dialog);
		}
		// A fresh layout is inflated on every call, so the four listeners are attached again each
		// time and the reused dialog gets new content.
		View v1 = getLayoutInflater().inflate(R.layout.chose_user_layout, null);
		v1.findViewById(R.id.zjlty).setOnClickListener(this);
		v1.findViewById(R.id.xsryty).setOnClickListener(this);
		v1.findViewById(R.id.nqryty).setOnClickListener(this);
		v1.findViewById(R.id.qx).setOnClickListener(this);
		v1.setPadding(10, 0, 10, 0);
		dialog.setContentView(v1);
		// Prevents a second show() when choseUser is triggered while the dialog is already
		// visible.
		if(!dialog.isShowing()) {
			dialog.show();
		}

	}
	
	/**
	 * 打开帮助页面
	 */
	public void yyzn(View v){
		Intent intent = new Intent(this, YYZNActivity.class);
		// With no saved server address, the help page comes from a fixed host; otherwise it is the
		// Help path under the current Config.URL_API_SERVER.
		if(Utils.isEmpty(PreferenceUtils.getServerURL())){
			intent.putExtra("url", "http://demo.server.example/Demo/Help/QuQi.htm");
		}else{
			intent.putExtra("url", Config.URL_API_SERVER+"/Help/QuQi.htm");
		}
		startActivity(intent);
	}
	
	
	
	//监听控件
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = null;
			switch (arg0.getId()) {
			case R.id.btn_scan://扫描服务器地址
				intent = new Intent(LoginActivity.this,CaptureActivity.class);
				// Request code 1 is the case onActivityResult reads "result_qrcode" from.
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_login://老账号登陆
				// 进行登录
				BaseActivity.ycrjp(myActivity, loginButton);
				// A login is only tried once a server address is saved; otherwise the
				// ServerURLDialog is shown so one can be entered.
				if (Utils.isEmpty(PreferenceUtils.getServerURL())) {
					Toast.makeText(LoginActivity.this, "请输入服务器地址",
							Toast.LENGTH_LONG).show();
					new ServerURLDialog(LoginActivity.this).show();
				} else {
					String userName = login_Edit_Name.getText().toString();
					String password = login_Edit_Psd.getText().toString();
					// The account is checked before the password, so only one toast appears even
					// when both fields are empty.
					if (Utils.isEmpty(userName)) {
						BaseActivity.showToastMessage(myActivity, "账号不能为空");
					} else if (Utils.isEmpty(password)) {
						BaseActivity.showToastMessage(myActivity, "密码不能为空");
					} else {
						login(userName, password);
					}
				}
				break;
			case R.id.btn_upPsd://修改密码
				intent = new Intent(LoginActivity.this,ForgetPsdActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			case R.id.go_regist_layout://注册
				intent = new Intent(LoginActivity.this,RegisterOneActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			}
		}
	};

    /**
     * 初始化UI控件
     */
	private void init() {
		// 未设置服务器地址时使用默认地址，已保存的地址保留
		if (Utils.isEmpty(PreferenceUtils.getServerURL())) {
			PreferenceUtils.setServerURL("http://app.server.example/working");
			Config.URL_API_SERVER= "http://app.server.example/working";
		}
		btn_upPsd = (TextView) findViewById(R.id.btn_upPsd);
		login_Edit_Name = (ClearEditText) findViewById(R.id.Login_Edit_Name);
		login_Edit_Psd = (ClearEditText) findViewById(R.id.Login_Edit_Psd);
		rememberCheckBox = (CheckBox) findViewById(R.id.cb_remember_password);
		go_regist_layout = (LinearLayout) findViewById(R.id.go_regist_layout);

		loginButton = (Button) findViewById(R.id.btn_login);
		scanButton = (Button) findViewById(R.id.btn_scan);
		loginButton.setOnClickListener(onClickListener);
		scanButton.setOnClickListener(onClickListener);
		btn_upPsd.setOnClickListener(onClickListener);
		go_regist_layout.setOnClickListener(onClickListener);
	}

	/**
	 * The checkbox only rewrites the remember flag of the already stored user, and only when that
	 * user has a name and password and the flag actually changes. Before any successful login
	 * nothing is stored; the box's state is applied later in login.
	 */
	private void logic() {
		rememberCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						User user = PreferenceUtils.getUser();
						if (isChecked) {
							if (!Utils.isEmpty(user.getUserName()) && !Utils.isEmpty(user.getPassword()) 
									&& !user.isRemeberPassword()) {
								user.setRemeberPassword(isChecked);
								PreferenceUtils.setUser(user);
							} 
						} else {
							if (!Utils.isEmpty(user.getUserName()) && !Utils.isEmpty(user.getPassword()) 
									&& user.isRemeberPassword()) {
								user.setRemeberPassword(isChecked);
								PreferenceUtils.setUser(user);
							}
						}
					}
				});
	}

	/**
	 * Builds the request as Config.URL_API_SERVER + Config.URL_LOGIN + "?p=" followed by the
	 * URL-encoded JSON of account, IMEI, the AES-encrypted password, the version code and
	 * "android". Any exception while building or sending lands in the outer catch, which hides the
	 * progress dialog.
	 */
	private void login(final String userName, final String password) {
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity,
					getString(R.string.networ_anomalies));
		} else {
			BaseActivity.showProgressDialog(myActivity, "登录中，请稍候...");
			String loginURL = Config.URL_API_SERVER + Config.URL_LOGIN
					+ "?p=";
			final JSONObject jsonObject = new JSONObject();
			try {
				TelephonyManager TelephonyMgr = (TelephonyManager) EforpApplication
						.getInstance().getSystemService(
								Service.TELEPHONY_SERVICE);
				
				// The IMEI is taken from the application-wide TelephonyManager, not from this
				// activity.
				String szImei = TelephonyMgr.getDeviceId();
				
				jsonObject.putOpt("account", userName);
				jsonObject.putOpt("IMEI", szImei);
				jsonObject.putOpt("spwd", AES.Encrypt(password));

				jsonObject.putOpt("ver",
						String.valueOf(Utils.getVersionCode(myActivity)));
				jsonObject.putOpt("sys", "android");
				String jsonParam = jsonObject.toString();
				// Only the base URL is printed; the encoded parameter is appended on the next
				// line.
				Utils.print("login url: " + loginURL);
				loginURL += URLEncoder.encode(jsonParam, "UTF-8");
				HttpUtil.get(this, loginURL, new ResponseListener() {
					@Override
					public void responseListener(String result) {
						System.out.println("dev：----》"+result);
						Utils.print("result==" + result);
						BaseActivity.hideProgressDialog();
						// An empty reply is treated as a network failure, the same way as having
						// no connection.
						if (result.isEmpty()) {
							BaseActivity.showToastMessage(myActivity,
									getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// optInt returns 0 when "ret" is missing, so a reply without it
								// follows the failure branch.
								int resultCode = jsonObject.optInt("ret");
								if (resultCode == 1) {
									String neededitpwd = jsonObject
											.optString("neededitpwd");
									String token = jsonObject
											.optString("token");
									String editpwdnote = jsonObject
											.optString("editpwdnote");
									
									//是否是管理员
									boolean isAdmin = jsonObject.optBoolean("isadmin");

									User user = new User();
									user.setUserName(userName);
									user.setPassword(password);
									user.setToken(token);
									user.setAdmin(isAdmin);		
									
									// "User" holds a JSON text that is parsed again for ID and
									// Name. If it does not parse, the JSONException catch runs and
									// no user is saved; the progress dialog is already hidden, and
									// no message is shown.
									user.setUserID(new JSONObject(jsonObject.optString("User")).optString("ID"));
									user.setName(new JSONObject(jsonObject.optString("User")).optString("Name"));
									Utils.print("===="+jsonObject.optString("userphotourl"));
									user.setUserphotourl(jsonObject.optString("userphotourl"));

									// The remember flag is taken from the checkbox at login time,
									// which is how the password gets kept for the next automatic
									// login.
									user.setRemeberPassword(rememberCheckBox
											.isChecked());
									PreferenceUtils.setUser(user);

									String serverVersion = jsonObject.optString("appversion");            //服务器APP版本
									// Any difference counts as an update, not only a newer
									// version. For example, local "1.3" and server "1.2" gives
									// true, and a missing appversion ("") also gives true.
									Eforp.isUpdateApp = checkAppUpdate(serverVersion);
									if (Eforp.isUpdateApp) {
										PreferenceUtils.setVersion(serverVersion);
									}
									// 应用下载路径
									PreferenceUtils
											.setAppDownloadURL(jsonObject
													.optString("appurl"));

									// The flag is compared as text: optString turns a JSON true
									// into "true", and a missing key gives "", which falls through
									// to the main screen.
									if (neededitpwd.equals("true")) {
										Intent intent = new Intent(LoginActivity.this, UpdataPassActivity.class);
										intent.putExtra("token", token);
										intent.putExtra("editpwdnote",editpwdnote);
										startActivity(intent);
									} else {
										BaseActivity.showToastMessage(
												myActivity, "登录成功");
										// 服务器主页路劲
										String indexUrl = jsonObject
												.optString("indexurl");
										PreferenceUtils.setIsIndex(true);
										PreferenceUtils.setIndexURL(indexUrl);
										Intent intent = new Intent(
												myActivity,
												MainActivity.class);
										myActivity.startActivity(intent);
										// The activity is finished, but myActivity is still passed
										// as the context to the address book, TCP and getMsg
										// requests that follow.
										myActivity.finish();
										//初始化 -》获取通讯录数据
										HttpServer.getAddressBook(
												myActivity, 0, null);
										//初始化 ->聊天服务器
										HttpServer.getTCP(myActivity, 0);
										getMsg();
									}
								} else {
	        						// After a failed login made from the choseUser dialog (TY flag
	        						// set), the flag is cleared and Config.URL_API_SERVER is
	        						// reassigned from the saved preference.
	        						if(PreferenceUtils.getTY()){
	        							PreferenceUtils.setTY(false);
	        							Config.URL_API_SERVER = PreferenceUtils.getServerURL();
	        						}
									BaseActivity.showToastMessage(myActivity,
											jsonObject.optString("msg"));
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON gets the same TY reset, but no
								// message.
								if(PreferenceUtils.getTY()){
									PreferenceUtils.setTY(false);
									Config.URL_API_SERVER = PreferenceUtils.getServerURL();
								}
							}
						}
					}
				}, true);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				Toast.makeText(this, "无法连接服务器，请检查网络", Toast.LENGTH_SHORT).show();
				BaseActivity.hideProgressDialog();
			}
		}
	}

	/**
	 * With the "logout" extra, only the account name is restored and the stored remember flag is
	 * cleared, so the password field stays empty and no automatic login happens.
	 */
	private void checkLogout() {
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("logout", false)) {
			User user = PreferenceUtils.getUser();
			login_Edit_Name.setText(user.getUserName());
			user.setRemeberPassword(false); // 记住密码
			PreferenceUtils.setUser(user);
			rememberCheckBox.setChecked(false);
		} else {
			checkRemeberPassword();
		}
	}

	/**
	 * When the stored user has remember set, the password is filled in and login starts straight
	 * from onCreate, before logic attaches the checkbox listener.
	 */
	private void checkRemeberPassword() {
		User user = PreferenceUtils.getUser();
		login_Edit_Name.setText(user.getUserName());
		rememberCheckBox.setChecked(user.isRemeberPassword());
		if (user.isRemeberPassword()) {
			login_Edit_Psd.setText(user.getPassword());
			login(user.getUserName(), user.getPassword());
		}
	}

	/**
	 * @name 版本更新
	 */
	private boolean checkAppUpdate(String serverVersion) {
		// This is plain string equality against Config.APP_VERSION, so versions are not ordered.
		String currentVersion = Config.APP_VERSION;
        return !(currentVersion.equals(serverVersion));
    }

	/**
	 * 获得登录背景图
	 */
	@Override
	public void getLoginbg() {
		try {
			if (!Utils.haveInternet(myActivity)) {
				BaseActivity.hideProgressDialog();
				BaseActivity.showToastMessage(myActivity,
						getString(R.string.networ_anomalies));
			} else {
				Utils.print("服务器验证＝＝＝" + Config.URL_API_SERVER
						+ Config.URL_GET_LOGIN_BG);
				HttpUtil.get(this, Config.URL_API_SERVER
						+ Config.URL_GET_LOGIN_BG, new ResponseListener() {
					@Override
					public void responseListener(String result) {
						Utils.print("返回数据＝＝＝" + result);
						if (result.isEmpty()) {
							Toast.makeText(LoginActivity.this, "服务器地址不正确",
									Toast.LENGTH_SHORT).show();
							new ServerURLDialog(myActivity).show();
							BaseActivity.hideProgressDialog();
						} else {
							try {
								System.out.println("dev:--->"+result);
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.optInt("ret") == 1) {
									Toast.makeText(LoginActivity.this, "服务器验证成功",
											Toast.LENGTH_SHORT).show();		
									
								} else {
									String errorMessage = jsonObject.optString("msg");
									// The server's own message is shown only when present, before
									// the generic toast.
									if (!TextUtils.isEmpty(errorMessage)) {
										Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
									}
									new ServerURLDialog(myActivity).show();
									Toast.makeText(LoginActivity.this, "服务器地址不正确",
											Toast.LENGTH_SHORT).show();
								}
								BaseActivity.hideProgressDialog();
							} catch (JSONException e) {
								Toast.makeText(LoginActivity.this, "服务器地址不正确",
										Toast.LENGTH_SHORT).show();
								new ServerURLDialog(myActivity).show();
								BaseActivity.hideProgressDialog();
							}
						}
					}
				}, true);
			}
		} catch (Exception e) {
			LogUtil.error("get login bg image an error", e);
			 Toast.makeText(LoginActivity.this, "服务器地址不正确", Toast.LENGTH_SHORT).show();
			 new ServerURLDialog(myActivity).show();
			 BaseActivity.hideProgressDialog();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 1 (the scanner) is handled, and resultCode is not checked; a missing
		// intent or an empty "result_qrcode" does nothing.
		switch (requestCode) {
			case 1:
 				if (data != null) {
					String result = data.getStringExtra("result_qrcode");
					if (!TextUtils.isEmpty(result)) {
						BaseActivity.showProgressDialog(myActivity,
								"服务器地址验证中");
						// The scanned address is saved before getLoginbg checks it, so it stays
						// stored even if the check fails.
						Config.URL_API_SERVER = result;
						PreferenceUtils.setServerURL(result);
						getLoginbg();
					}
				}
				break;
		}
	}

	
	@Override
	public void onClick(View v) {
		// Each of the three dialog buttons points the server at the same fixed address, sets the
		// TY flag (which login reads on failure to restore the address) and logs in with a fixed
		// account. Any other id, such as qx, only reaches dismiss.
		switch (v.getId()) {		
		case R.id.zjlty:
			Config.URL_API_SERVER = "http://demo.server.example/Demo";  
			PreferenceUtils.setTY(true);
			PreferenceUtils.setServerURL(Config.URL_API_SERVER);
			login("zongjingli", "1");		
			break;	
			
		case R.id.xsryty:
			Config.URL_API_SERVER = "http://demo.server.example/Demo";  
			PreferenceUtils.setTY(true);
			PreferenceUtils.setServerURL(Config.URL_API_SERVER);
			login("xiaoshou", "1");	
			break;	
			
		case R.id.nqryty:
			Config.URL_API_SERVER = "http://demo.server.example/Demo";  
			PreferenceUtils.setTY(true);
			PreferenceUtils.setServerURL(Config.URL_API_SERVER);
			login("neiqin", "1");	
			break;	
		
		default:
			break;
		}
		dialog.dismiss();
	}
	/**
	 * 获取群组信息
	 */
	private void getMsg(){
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity,
					myActivity.getString(R.string.networ_anomalies));
		} else {
			String getAddressBook = Config.URL_API_SERVER
					+ Config.URL_GET_RELEASE + "?p=";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject.putOpt("function", "getcompsforim");
				String jsonParam = jsonObject.toString();
				Utils.print("send===" + getAddressBook + jsonParam);
				getAddressBook += URLEncoder.encode(jsonParam, "UTF-8");
				HttpUtil.get(myActivity, getAddressBook,
						new ResponseListener() {
							@Override
							public void responseListener(String result) {
								Utils.print("result123==" + result);
								BaseActivity.hideProgressDialog();
								if (result.isEmpty()) {
									BaseActivity.showToastMessage(myActivity,
											myActivity.getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										int errorCode = jsonObject
												.optInt("ret");
										if (errorCode == 1) {

											String businessdata = jsonObject.optString("businessdata");
											JSONObject jsobj =  new JSONObject(businessdata);
											
											// "comps" holds JSON text inside businessdata, so it
											// is parsed separately from the outer reply.
											JSONArray comps = new JSONArray(jsobj.optString("comps"));
											
											if(comps.length()>1){
												compabyList = new String[comps.length()];
												compabyID = new String[comps.length()];
									            for(int i=0;i<comps.length();i++){
									            	
									            	JSONObject obj = new JSONObject(comps.get(i).toString());
						                            if(i==0){
														compid =obj.optString("id");
					                            		String ss = obj.optString("name");
					                            		System.out.println("length>1 name="+ss);
					                            		if(ss.length()>6){
															ss = ss.substring(0, 6) + "...";
					                            		}
					                            	}
													compabyList[i] = obj.optString("name");
									            	compabyID[i] = obj.optString("id");
									            }
												
											}else if(comps.length()==1){
												JSONObject obj = new JSONObject(comps.get(0).toString());
												compid =obj.optString("id");
												String ss = obj.optString("name");
												System.out.println("length=1 name="+ss);
												if(ss.length()>6){
													ss = ss.substring(0, 6) + "...";
												
												}
											}
											
											// These two calls run only on ret 1; with an empty
											// company list they use the compid left over from
											// before, which is "" on first use.
											getMsg(1, compid);
											getMsg(2, "");
											
										} else {
											BaseActivity.showToastMessage(
													myActivity,
													jsonObject.optString("msg"));
										}
									} catch (JSONException e) {
									}
								}
							}
						}, false);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				BaseActivity.showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}
	
	/**
	 * type 1 asks for departments (function "getdeptsforim") and adds a second parameter b holding
	 * {"compid": ...}; type 2 asks for groups (function "getgroupsforim") and sends only p. The
	 * compid parameter hides the static field of the same name.
	 */
	public    void getMsg(final int type,String compid){
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity,
					myActivity.getString(R.string.networ_anomalies));
		} else {
			String httpGetURL = null; 
			String getAddressBook = Config.URL_API_SERVER
					+ Config.URL_GET_RELEASE+ "?p=";
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObject1 = new JSONObject();

			try {
				jsonObject.putOpt("token",PreferenceUtils.getUser().getToken());
				if(type==1){
					jsonObject.putOpt("function", "getdeptsforim");
					jsonObject1.putOpt("compid", compid);
					String jsonParam = jsonObject.toString();
					String jsonParam1 = jsonObject1.toString();
					Utils.print("getMsg===" + getAddressBook + jsonParam+"&b="+jsonParam1);
					// For compid "7" this gives ...?p=<encoded token/function JSON>&b=<encoded
					// {"compid":"7"}>.
					httpGetURL = getAddressBook + URLEncoder.encode(jsonParam, "UTF-8")+"&b="+URLEncoder.encode(jsonParam1,"UTF-8");

				}
				if(type==2){
					jsonObject.putOpt("function", "getgroupsforim"); 
					String jsonParam = jsonObject.toString();
					Utils.print("getMsg===" + getAddressBook + jsonParam);
					httpGetURL = getAddressBook + URLEncoder.encode(jsonParam, "UTF-8");
				
				}
				Utils.print("获取群组：=》" + httpGetURL);
				HttpUtil.get(myActivity, httpGetURL,
						new ResponseListener() {
							@Override
							public void responseListener(String result) {
								Utils.print("result==" + result);
								BaseActivity.hideProgressDialog();
								if (result.isEmpty()) {
									BaseActivity.showToastMessage(myActivity,
											myActivity.getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										int errorCode = jsonObject
												.optInt("ret");
										if (errorCode == 1) {
											
											if (type == 1) {
												// For departments, businessdata is an object whose
												// "depts" is itself JSON text holding the array.
												String businessdata = jsonObject.optString("businessdata");
												JSONObject jsobj = new JSONObject(businessdata);
												JSONArray array = new JSONArray(jsobj.optString("depts"));
												// The old rows are deleted before inserting, so the
												// table is replaced rather than merged; an empty
												// array leaves it empty.
												EforpApplication.dbManager.deleteDept();
												if (array != null && array.length() > 0) {
													EforpApplication.dbManager.insertDept(array);
												}
											}
											if (type == 2) {
												// For groups, businessdata is the array itself,
												// unlike the department reply.
												JSONArray array = new JSONArray(jsonObject.optString("businessdata"));
												EforpApplication.dbManager.deleteGroup();
												if (array != null && array.length() > 0) {
													EforpApplication.dbManager.insertGroup(array);
												}
											}
										} else {
											BaseActivity.showToastMessage(
													myActivity,
													jsonObject.optString("msg"));
										}
									} catch (JSONException e) {
									}
								}
							}
						}, false);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				BaseActivity.showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}
}
