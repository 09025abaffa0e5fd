/*
 * Logs a training user in. It pre-fills the stored account, requires both fields, and posts the
 * account, password and device ID to User/Login. On Code 0 the returned user is parsed and given
 * the typed account and password. It is then marked to remember the password, saved through
 * PreferenceUtils, and the screen closes. Any other code shows the server message, and the
 * "logout" extra first clears the stored user's remember-password flag.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.HS_User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.google.gson.GsonBuilder;
import com.xd.training.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 培训登录;带"logout"时先退出当前培训账号
 */
public class HS_LoginActivity extends BaseActivity {
	private Activity myActivity;
	private EditText login_Edit_Name, login_Edit_Psd;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_activity_login);
		((TextView) findViewById(R.id.Title_Text_content)).setText("登录");
		login_Edit_Name = (EditText) findViewById(R.id.Login_Edit_Name);
		login_Edit_Psd = (EditText) findViewById(R.id.Login_Edit_Psd);
		HS_User user = PreferenceUtils.getHSUser();
		// Only the flag is cleared and saved; the stored account is kept so it is still pre-filled
		// below.
		if (getIntent().getBooleanExtra("logout", false)) {
			user.setRemeberPassword(false);
			PreferenceUtils.setHsUser(user);
		}
		login_Edit_Name.setText(user.getAccount());
		((ImageView) findViewById(R.id.Title_Image_life)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = login_Edit_Name.getText().toString();
				String psd = login_Edit_Psd.getText().toString();
				if (Utils.isEmpty(name) || Utils.isEmpty(psd)) {
					showToastMessage(myActivity, "请输入账号和密码");
				} else {
					login(name, psd);
				}
			}
		});
	}

	private void login(final String userName, final String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", userName);
		params.put("password", password);
		TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
		// Sent as photoIdentity alongside the credentials; TelephonyManager.getDeviceId needs the
		// phone-state permission to return it.
		params.put("photoIdentity", tm.getDeviceId());
		HttpUtil.post(myActivity, Config.HS_SERVER_URL + "/Midapi/User/Login", params, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("Code") == 0) {
						// serializeNulls only changes how JSON is written, so reading Result here
						// behaves like a plain Gson.
						HS_User user = new GsonBuilder().serializeNulls().create().fromJson(jsonObject.optString("Result"), HS_User.class);
						// The typed credentials are stored with the parsed user, so a later visit
						// to this screen can pre-fill the account.
						user.setAccount(userName);
						user.setPassword(password);
						user.setRemeberPassword(true);
						PreferenceUtils.setHsUser(user);
						finish();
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
