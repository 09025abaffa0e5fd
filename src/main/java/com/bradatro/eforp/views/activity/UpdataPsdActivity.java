/*
 * Changes the logged-in user's password. The click handler checks the three fields in order and
 * shows the first problem as a toast. Only when all checks pass does updata() post the token and
 * the new password to the server. On a reply whose ret is "1", the stored user gets the new
 * password and the screen closes.
 */
package com.bradatro.eforp.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码（设置）：原密码、新密码、确认新密码
 */
public class UpdataPsdActivity extends BaseActivity implements View.OnClickListener {
	private EditText upadta_Password00;
	private EditText upadta_Password01;
	private EditText upadta_Password02;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_updatapsd);
		ImageView title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		ImageView title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		TextView title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		upadta_Password00 = (EditText) findViewById(R.id.Upadta_Password00);
		upadta_Password01 = (EditText) findViewById(R.id.Upadta_Password01);
		upadta_Password02 = (EditText) findViewById(R.id.Upadta_Password02);
		Button upadta_Button = (Button) findViewById(R.id.Upadta_Button);
		title_Text_content.setText("修改密码");
		title_Image_right.setVisibility(View.GONE);
		title_Image_life.setOnClickListener(this);
		upadta_Button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.Upadta_Button:
			String old = upadta_Password00.getText().toString();
			String psd = upadta_Password01.getText().toString();
			String psd2 = upadta_Password02.getText().toString();
			// 原密码与登录时保存的密码比对
			if (Utils.isEmpty(old)) {
				showToastMessage(this, "原密码不能为空,请重新输入");
			} else if (!old.equals(PreferenceUtils.getUser().getPassword())) {
				showToastMessage(this, "原密码错误,请重新输入");
			} else if (Utils.isEmpty(psd)) {
				showToastMessage(this, "新密码不能为空,请重新输入");
			} else if (Utils.isEmpty(psd2)) {
				showToastMessage(this, "再次新密码不能为空,请重新输入");
			} else if (!psd.equals(psd2)) {
				// Only equality of the two entries is checked; no length rule applies, and the new
				// password may equal the old one.
				showToastMessage(this, "两次密码不一致,请重新输入");
			} else {
				updata(psd);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码，与登录后强制修改（UpdataPassActivity）同一接口
	 */
	private void updata(final String psd) {
		// Without a connection nothing is sent and no progress dialog is shown.
		if (!Utils.haveInternet(this)) {
			showToastMessage(this, getString(R.string.networ_anomalies));
			return;
		}
		showProgressDialog(this, "数据正在提交，请稍候...");
		try {
			JSONObject jsonObject = new JSONObject();
			// putOpt skips null values, so a missing token leaves the key out instead of throwing.
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("pwd", psd);
			// Posted in the body: an address with the password and token would stay in logs.
			Map<String, String> params = new HashMap<String, String>();
			params.put("p", jsonObject.toString());
			HttpUtil.postTeldanex(this, Config.URL_API_SERVER + Config.URL_UPDATA_PSD, params, new HttpUtil.ResponseListener() {
				@Override
				public void responseListener(String result) {
					// The dialog is hidden first, so every branch below, a parse error included,
					// leaves the screen usable.
					hideProgressDialog();
					// An empty reply is reported as a network problem before any JSON parsing.
					if (result.isEmpty()) {
						showToastMessage(UpdataPsdActivity.this, getString(R.string.networ_anomalies));
						return;
					}
					try {
						if (new JSONObject(result).optString("ret").equals("1")) {
							User user = PreferenceUtils.getUser();
							// Saving the new password locally keeps the old-password check on this
							// screen in step with the server for the next change.
							user.setPassword(psd);
							PreferenceUtils.setUser(user);
							showToastMessage(UpdataPsdActivity.this, "密码修改成功");
							finish();
						} else {
							showToastMessage(UpdataPsdActivity.this, "密码修改失败");
						}
					} catch (JSONException e) {
						showToastMessage(UpdataPsdActivity.this, e.getMessage());
					}
				}
			}, true);
		} catch (Exception e) {
			// An error while building the request is only logged and the dialog hidden; the user
			// sees no toast.
			Utils.print("错误＝＝" + e);
			hideProgressDialog();
		}
	}
}
