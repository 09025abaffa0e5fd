/*
 * Success screen for opening a company account: it reads the phone, password, company identity and
 * QR code URL from the "extra" bundle, shows them, and logs in with those credentials in the
 * background. The login callback then requests an invite code, and shareURL is built from it. The
 * invite button can share only once that URL is set. Entering the system closes the registration
 * flow through RegisterOneActivity, and onActivityResult hands results to the share library's SSO
 * handler.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.service.http.PublicMethod;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.AES;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.umeng.socialize.sso.UMSsoHandler;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HS_OpenCompanySuccessActivity extends BaseActivity implements
		View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "OpenCompanySuccessFragment";
	private ImageView buttonBack;
	private TextView textAccount;
	private TextView textPassword;
	private ImageView imageQRCode;
	private TextView textUnitIdentifier;
	private Button buttonShare;
	private Button buttonEnterSystem;
	/**
	 * Created in initDataAndEvent; share() passes it the content, title and link to share.
	 */
	private PublicMethod mPublicMethodZhuCe; // 分享参数
	/**
	 * Stays empty until the invite-code response is parsed; share() refuses to share while it is
	 * empty.
	 */
	private String shareURL = ""; // 分享链接
	private Activity myActivity;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		// 设置界面
		setContentView(R.layout.hs_activity_open_new_company_success);
		myActivity = this;
		initComponent();
		initDataAndEvent();
	}

	/** 控件 */
	private void initComponent() {
		buttonBack = (ImageView) findViewById(R.id.Title_Image_life); // 返回按钮
		textAccount = (TextView) findViewById(R.id.text_account);
		textPassword = (TextView) findViewById(R.id.text_psd);
		imageQRCode = (ImageView) findViewById(R.id.image_bar_code);
		textUnitIdentifier = (TextView) findViewById(R.id.text_units_identification);
		buttonShare = (Button) findViewById(R.id.button_invite_colleague);
		buttonEnterSystem = (Button) findViewById(R.id.button_enter_system);
	}

	/**
	 * 数据初始化和监听设置
	 * 
	 */
	private void initDataAndEvent() {
		mPublicMethodZhuCe = new PublicMethod(HS_OpenCompanySuccessActivity.this);
		// 获取用户账号
		Bundle bundle = getIntent().getBundleExtra("extra");
		// Without the bundle, no fields are shown and no login is attempted, so the share link is
		// never fetched and sharing shows the error toast.
		if (bundle != null) {
			String strAccount = bundle.getString("tel");
			String strPsd = bundle.getString("password");
			String CompanyIdentity = bundle.getString("CompanyIdentity");
			textAccount.setText(strAccount);
			textPassword.setText(strPsd);
			// The login is asynchronous: this call returns at once, and the identity text and QR
			// code are set while it runs.
			login(strAccount, strPsd);
			// 单位标头
			textUnitIdentifier.setText("单位标识 : " + CompanyIdentity);
			// 二维码地址
			String url = bundle.getString("CompanyIdentityQRcodeUrl");
			// The same test_bar_code drawable is passed for both fallback images used by the
			// cached image request.
			HttpUtil.cacheImageRequest(imageQRCode, url,
					R.drawable.test_bar_code, R.drawable.test_bar_code, myActivity);
		}
		buttonBack.setOnClickListener(this);
		buttonShare.setOnClickListener(this);
		buttonEnterSystem.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// button: 返回
		case R.id.Title_Image_life:
			finish();
			break;
		// button: 进入系统
		case R.id.button_enter_system:
			// The static call closes the registration flow, then this screen finishes too.
			RegisterOneActivity.finshReg();
			finish();
			break;
		// button: 邀请同事
		case R.id.button_invite_colleague:
			share();
			break;
		default:
			break;
		}
	}

	/** 分享链接获取 */
	public void shareURL() {
		// The request is posted with an empty parameter map; the link is the MACS_URL base plus
		// "/UserReg.aspx?p=" plus the returned invitecode, and a JSON error leaves shareURL
		// unchanged.
		Map<String, String> map = new HashMap<String, String>();
		HttpUtil.postTeldanex(HS_OpenCompanySuccessActivity.this, Config.URL_API_SERVER
				+ "/Mid/Api/InviteCodeStr", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				Utils.print("登陆成功获取P参数：" + result);
				try {
					JSONObject obj = new JSONObject(result);
					shareURL = Config.MACS_URL
							+ "/UserReg.aspx?p="
							+ obj.getString("invitecode");
					Utils.print("登陆成功获取分享连接" + shareURL);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false);
	}

	/** 登陆 */
	private void login(final String userName, String password) {

		// Offline, only a toast is shown; no login runs, so the share link is never requested
		// either.
		if (!Utils.haveInternet(myActivity)) {// 当前无网络连接
			HS_OpenCompanySuccessActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
		} else {// 有网络连接
			// The parameters travel as one JSON object, URL-encoded in UTF-8, appended after
			// "?p=": the account, the device IMEI, the AES-encrypted password, the version code
			// and "android".
			String loginURL = Config.URL_API_SERVER + Config.URL_LOGIN + "?p=";
			JSONObject jsonObject = new JSONObject();
			try {
				TelephonyManager TelephonyMgr = (TelephonyManager) EforpApplication
						.getInstance().getSystemService(
								EforpApplication.getInstance().TELEPHONY_SERVICE);
				String szImei = TelephonyMgr.getDeviceId();
				jsonObject.putOpt("account", userName);
				jsonObject.putOpt("IMEI", szImei);
				jsonObject.putOpt("spwd", AES.Encrypt(password));
				jsonObject.putOpt("ver",
						String.valueOf(Utils.getVersionCode(myActivity)));
				jsonObject.putOpt("sys", "android");

				String jsonParam = jsonObject.toString();
				Utils.print("login url: " + loginURL);
				loginURL += URLEncoder.encode(jsonParam, "UTF-8");

				HttpUtil.get(myActivity, loginURL, new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						Utils.print("result==" + result);
						// The invite link is requested before the result is checked, so it is
						// fetched even when the login fails or the response is empty.
						shareURL();
						HS_OpenCompanySuccessActivity.hideProgressDialog();
						if (result.isEmpty()) {
							HS_OpenCompanySuccessActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
						} else {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
								// Success needs no further handling here; only failures are acted
								// on.
								if (jsonObject.optInt("ret") == 1) {// 登陆成功
								} else {
									// When the TY flag is set, a failed login clears it and
									// restores Config.URL_API_SERVER from the stored server URL; a
									// JSON parse error does the same below.
									if (PreferenceUtils.getTY()) {
										PreferenceUtils.setTY(false);
										Config.URL_API_SERVER = PreferenceUtils
												.getServerURL();
									}
									HS_OpenCompanySuccessActivity.showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e) {
								if (PreferenceUtils.getTY()) {
									PreferenceUtils.setTY(false);
									Config.URL_API_SERVER = PreferenceUtils
											.getServerURL();
								}
							}
						}
					}
				}, false);
			} catch (Exception e) {
				// Any exception while building the request only hides the dialog: no toast is
				// shown and no invite link is requested.
				HS_OpenCompanySuccessActivity.hideProgressDialog();
			}
		}
	}

	/** 分享 */
	private void share() {
		Utils.print("end获取分享连接====" + shareURL);
		// An empty link means the invite-code response has not been parsed yet, so an error toast
		// is shown instead of sharing.
		if (Utils.isEmpty(shareURL)) {
			this.showToastMessage("抱歉，分享出错啦");
		} else {
			Bundle bundle = getIntent().getBundleExtra("extra");
			String content = "为了让大家轻松、高效的工作，公司为大家开通了职场在线，快点击加入组织吧！";
			String title = "";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("content", content);
			map.put("title", title);
			map.put("targetUrl", shareURL);
			Utils.print("连接分享：" + shareURL);
			mPublicMethodZhuCe.setShareZhuCeContent(map);
		}
	}
	/**
	 * The SSO handler is looked up by request code and gets the result only when one exists for
	 * that code; super still runs in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = PublicMethod.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
