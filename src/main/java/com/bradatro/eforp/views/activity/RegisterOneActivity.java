/*
 * Runs the first registration screen: it takes a phone number, asks the server whether that number
 * is registered and for a verification code, and runs a 120-second countdown. It then checks the
 * form and starts RegisterTwoActivity with the number, code and password. acqureVerifyCode posts
 * GetValidateCode; for an unregistered number it stores the number in receiverCode and starts
 * TimeThread. next() refuses to continue until receiverCode is set and equals the number now
 * typed. TimeThread sends the remaining seconds through handler, and isDestroy, set in onDestroy,
 * ends its loop.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOneActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RegisterOneActivity";

	private ImageView buttonBack;
	private EditText editTelNumber;
	private EditText editVerifyCode;
	private EditText editPassword;
	private EditText editAffirmPassword;
	private TextView textLeftTime; // 倒计时
	private TextView textVerifyCodeTip;
	private Button buttonVerifyCode;
	private Button btn_next;
	/**
	 * Keys under which next() stores its values in the Bundle it passes on; only the first three
	 * are written here.
	 */
	public static final String KEY_TEL = "tel";
	public static final String KEY_VERIFY_CODE = "verifyCode";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_NAME = "name";
	public static final String KEY_COMPANY = "company";

	private String tel;
	private String verifyCode = "";
	private String password = "";
	private String affirmPassword;
	/**
	 * Holds the phone number the server accepted as unregistered, not the code itself; it stays
	 * empty until such a reply arrives.
	 */
	private String receiverCode = "";
	private boolean isDestroy = false;
	/**
	 * Static, so the list is shared by every instance and outlives any one activity; instances are
	 * added but not removed here.
	 */
	public static List<Activity> reglist = new ArrayList<Activity>();
	private LinearLayout linearLayoutAdd;
	private LinearLayout linearLayoutLogin;
	private Button buttonImmediateLogin;

	/**
	 * Finishes each listed activity that is non-null and not already finishing; the entries stay
	 * in the list afterwards.
	 */
	public static void finshReg() {
		for (Activity t : reglist) {
			if (t != null && !t.isFinishing()) {
				t.finish();
			}

		}
	}

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_one);
		initComponent();
		initDataAndEvent();
		// Registering here lets finshReg close this screen later.
		reglist.add(this);

	}

	private void initComponent() {
		buttonBack = (ImageView) findViewById(R.id.Title_Image_life);
		editTelNumber = (EditText) findViewById(R.id.edit_tel_number);

		buttonVerifyCode = (Button) findViewById(R.id.button_yzm);
		textLeftTime = (TextView) findViewById(R.id.text_left_time);
		editVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
		textVerifyCodeTip = (TextView) findViewById(R.id.text_verify_code_tip);
		btn_next = (Button) findViewById(R.id.btn_next);

		editPassword = (EditText) findViewById(R.id.edit_psd);
		editAffirmPassword = (EditText) findViewById(R.id.edit_sure_psd);

		linearLayoutAdd = (LinearLayout) findViewById(R.id.linearLayout_next_step);
		linearLayoutLogin = (LinearLayout) findViewById(R.id.linearLayout_login);
		buttonImmediateLogin = (Button) findViewById(R.id.hs_immediate_login);
	}

	public void initDataAndEvent() {
		buttonVerifyCode.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		buttonImmediateLogin.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.button_yzm:
			// 获取验证码
			acqureVerifyCode();
			break;
		case R.id.btn_next:
			next();
			break;
		// This button sits in the layout shown when the server reports the number as already
		// registered, so it just returns to the previous screen.
		case R.id.hs_immediate_login:
			finish();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void acqureVerifyCode() {
		tel = editTelNumber.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			String msg = getResources().getString(R.string.tel_can_not_be_empty);
			showToastMessage(this, msg);
		} else if (!Utils.isPhoneNumberValid(tel)) {
			String msg = getResources().getString(R.string.please_input_right_tel_code);
			showToastMessage(this, msg);
		} else {
			// The overload's parameter is named code but receives the phone number.
			acqureVerifyCode(tel);
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param code
	 */
	private void acqureVerifyCode(String code) {
		// 是否网络正常
		if (Utils.haveInternet(this)) {
			// 请求验证码地址
			String url = Config.MACS_URL + "/Handlers/UserReg.ashx";
			// 服务器用JSON接收
			JSONObject mobileJson = new JSONObject();
			// put only fails for a null key or a non-finite number, so the catch is not expected
			// to run here.
			try {
				mobileJson.put("MobilePhone", code);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 公有参数，用于区分不同请求
			Map<String, Object> map = new HashMap<String, Object>();
			// The method entry selects the server operation, and Data carries the JSON body with
			// MobilePhone. Without internet the outer if skips the request and shows nothing.
			map.put("method", "GetValidateCode");
			map.put("Data", mobileJson.toString());
			HttpUtil.getHS(this, url, map, new HttpUtil.ResponseListener() {

				@Override
				public void responseListener(String result) {
					System.out.println("result--->:" + result);
					Log.d(TAG, result);
					// An empty reply is treated as a network failure.
					if (result.isEmpty()) {
						showToastMessage(RegisterOneActivity.this, getString(R.string.networ_anomalies));
					} else {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							String code = jsonObject.optString("Code");
							// Code "1" means the request succeeded; any other code shows the
							// server's Message text.
							if ("1".equals(code)) {
								// 请求成功
								JSONObject jsonObject1 = jsonObject.optJSONObject("Result");
								// Exist "0" means unregistered and "1" registered; other values
								// leave the layouts unchanged, and a missing key lands in the
								// JSONException catch.
								String regState = jsonObject1.getString("Exist");
								// 未注册
								if ("0".equals(regState)) {
									new TimeThread().start();
									// The code goes by SMS only; the server checks it when the account is registered.
									receiverCode = tel;
									System.out.println("未注册");
									linearLayoutAdd.setVisibility(View.VISIBLE);
									linearLayoutLogin.setVisibility(View.GONE);
								} else if ("1".equals(regState)) { // 已经注册
									linearLayoutAdd.setVisibility(View.GONE);
									linearLayoutLogin.setVisibility(View.VISIBLE);
								}
							} else {
								showToastMessage(RegisterOneActivity.this, jsonObject.optString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, true);
		}
	}

	/**
	 * Created on the main thread at field initialisation, so TimeThread's messages are handled
	 * there. For example, 120 hides the button and shows the countdown, 119 to 1 only update the
	 * text, and 0 brings the button back.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("msg.arg1:--->" + msg.arg1);
			textLeftTime.setText(msg.arg1 + "秒");
			if (msg.arg1 == 0) {
				buttonVerifyCode.setVisibility(View.VISIBLE);
				textLeftTime.setVisibility(View.GONE);
			} else if (msg.arg1 == 120) { // 时间重新开始
				buttonVerifyCode.setVisibility(View.GONE);
				textLeftTime.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 下一步
	 */
	private void next() {
		// Reads every field again, so edits made after the code request are checked.
		tel = editTelNumber.getText().toString().trim();
		verifyCode = editVerifyCode.getText().toString().trim();
		password = editPassword.getText().toString().trim();
		affirmPassword = editAffirmPassword.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			String msg = getResources().getString(R.string.tel_can_not_be_empty);
			showToastMessage(this, msg);
		} else if (!Utils.isPhoneNumberValid(tel)) {
			String msg = getResources().getString(R.string.please_input_right_tel_code);
			showToastMessage(this, msg);
		} else if (TextUtils.isEmpty(receiverCode)) {
			String msg = getResources().getString(R.string.please_acquire_verify_code);
			showToastMessage(this, msg);
		} else if (TextUtils.isEmpty(verifyCode)) {
			String msg = getResources().getString(R.string.verifycode_can_not_be_empty);
			showToastMessage(this, msg);
		} else if (!tel.equals(receiverCode)) { // the code was sent to another number
			textVerifyCodeTip.setVisibility(View.VISIBLE);
		} else {
			textVerifyCodeTip.setVisibility(View.GONE);
			if (TextUtils.isEmpty(password)) {
				String msg = getResources().getString(R.string.password_can_not_be_empty);
				showToastMessage(this, msg);
			} else if (TextUtils.isEmpty(affirmPassword)) {
				String msg = getResources().getString(R.string.affirmpassword_can_not_be_empty);
				showToastMessage(this, msg);
			} else if (!password.equals(affirmPassword)) {
				String msg = getResources().getString(R.string.password_affirmpassword_not_equal);
				showToastMessage(this, msg);
			} else if (!Utils.haveInternet(this)) {
				showToastMessage(this, getString(R.string.networ_anomalies));
			} else {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_TEL, tel);
				bundle.putString(KEY_VERIFY_CODE, verifyCode);
				bundle.putString(KEY_PASSWORD, password);
				Intent intent = new Intent(this, RegisterTwoActivity.class);
				// The values are nested under the "extra" key rather than put directly into the
				// intent's extras.
				intent.putExtra("extra", bundle);
				startActivity(intent);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Set before the parent teardown so TimeThread leaves its loop at its next check, at most
		// about a second later.
		isDestroy = true;
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Counts i from 120 down to 0, sending one message per second, so 121 messages. After the loop
	 * it always sends another 0, even when isDestroy cut the loop short, so the button is
	 * restored.
	 */
	class TimeThread extends Thread {

		int i = 120;

		@Override
		public void run() {
			while (i >= 0 && !isDestroy) {
				Message msg = handler.obtainMessage();
				msg.arg1 = i;
				msg.sendToTarget();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i--;
			}
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			msg.sendToTarget();
			System.out.println("verifyCode end time");
		}
	}

}
