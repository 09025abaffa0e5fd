/*
 * Screen for setting a new password: it takes a token and a note from the launching intent, checks
 * the two password fields, and posts the token and new password as JSON to the server. onCreate
 * binds the views in init before logic fills them. The click listener calls updata only after both
 * fields pass their checks. The server's "ret" field decides between closing the screen on success
 * and showing a failure toast, and the progress dialog is hidden in the response callback or on an
 * exception.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 * 
 */
public class UpdataPassActivity extends Activity {
	private TextView updata_Title;
	private EditText upadta_Password01;
	private EditText upadta_Password02;
	private Button upadta_Button;
	private ImageView title_Image_right;
	private ImageView title_Image_life;
	private TextView title_Text_content;
	private Activity myActivity;
	/**
	 * Note text from the "editpwdnote" intent extra, shown in the screen's title view.
	 */
	private String editpwdnote;
	/**
	 * Token from the "token" intent extra, sent with the new password so the server knows whose
	 * password changes.
	 */
	private String token;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both clickable views share this listener, so the view id picks the action.
			switch (v.getId()) {
			case R.id.Upadta_Button:
				String psd = upadta_Password01.getText().toString();
				String psd2 = upadta_Password02.getText().toString();
				// Checks run in order: first field empty, second field empty, then mismatch; for
				// example "abc" and "abd" gives the mismatch toast, while "abc" twice reaches
				// updata.
				if (Utils.isEmpty(psd)) {
					BaseActivity.showToastMessage(myActivity, "新密码不能为空,请重新输入");
					return;
				} else if (Utils.isEmpty(psd2)) {
					BaseActivity.showToastMessage(myActivity, "再次新密码不能为空,请重新输入");
					return;
				} else if (!psd.equals(psd2)) {
					BaseActivity.showToastMessage(myActivity, "两次密码不一致,请重新输入");
					return;
				} else {
					updata(token, psd);
				}
				break;
			// The left title icon acts as a back button.
			case R.id.Title_Image_life:
				myActivity.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatapass);
		myActivity = this;

		// init must run before logic, because logic writes into views that init looks up.
		init();
		logic();

	}

	/**
	 * 业务逻辑
	 */
	private void logic() {

		token = getIntent().getStringExtra("token");
		editpwdnote = getIntent().getStringExtra("editpwdnote");
		updata_Title.setText(editpwdnote);
		title_Text_content.setText("修改密码");

	}

	/**
	 * 修改密码
	 */
	private void updata(String token, String psd) {

		// Without a network only a toast is shown; no progress dialog is opened, so none needs
		// hiding.
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
		} else {
			BaseActivity.showProgressDialog(myActivity, "数据正在提交，请稍候...");
			String releaseURL = Config.URL_API_SERVER + Config.URL_UPDATA_PSD;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("token", token);
				jsonObject.putOpt("pwd", psd);
				String jsonParam = jsonObject.toString();
				Utils.print("修改密码url: " + releaseURL);

				// Posted in the body: an address with the password and token would stay in logs.
				Map<String, String> params = new HashMap<String, String>();
				// The whole JSON string with the token and pwd keys travels as the single form
				// parameter "p".
				params.put("p", jsonParam);

				HttpUtil.postTeldanex(myActivity, releaseURL, params, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {
						Utils.print("result==" + result);
						BaseActivity.hideProgressDialog();
						// An empty reply is reported as a network problem rather than a failed
						// change.
						if (result.isEmpty()) {
							BaseActivity.showToastMessage(myActivity,
									getString(R.string.networ_anomalies));
						} else {
							try {

								JSONObject jsonObject = new JSONObject(result);
								// optString gives an empty string when "ret" is absent, so only
								// the exact value "1" counts as success.
								String ret = jsonObject.optString("ret");
								if (ret.equals("1")) {
									BaseActivity.showToastMessage(myActivity, "密码修改成功,请重新登录系统");
									finish();
								} else {
									BaseActivity.showToastMessage(myActivity, "密码修改失败");
								}
							} catch (JSONException e) {
								BaseActivity.showToastMessage(myActivity, e.getMessage());
							}
						}
					}
				}, true);
			} catch (Exception e) {
				// The dialog opened above is hidden here too, so a failure while building or
				// sending the request does not leave it on screen.
				Utils.print("错误＝＝" + e);
				Toast.makeText(myActivity, "无法连接服务器，请检查网络---",
						Toast.LENGTH_SHORT).show();
				BaseActivity.hideProgressDialog();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen explicitly and still passes the key on to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		updata_Title = (TextView) findViewById(R.id.Updata_Title);
		upadta_Password01 = (EditText) findViewById(R.id.Upadta_Password01);
		upadta_Password02 = (EditText) findViewById(R.id.Upadta_Password02);
		upadta_Button = (Button) findViewById(R.id.Upadta_Button);
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		// The right title icon has no use on this screen, so it is hidden.
		title_Image_right.setVisibility(View.GONE);
		upadta_Button.setOnClickListener(onClickListener);
		title_Image_life.setOnClickListener(onClickListener);

	}
}
