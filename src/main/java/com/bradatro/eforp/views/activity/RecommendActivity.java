/*
 * Shows a share screen whose share button sends a registration link. On creation it logs in again
 * with the stored account, the stored password and the device identifier. Only after a login reply
 * with Code 0 does it ask the server for a recommend code, which then replaces the code in
 * shareURL. Until that second reply arrives, or if it fails, shareURL keeps its initial form with
 * no code, so pressing share early sends that base link. onClick reads shareURL at click time, so
 * this field is the only state linking the network callbacks to the button.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.service.http.PublicMethod;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity  implements View.OnClickListener
{

	private ImageView title_Image_right;
	private Button shareBtn;
	private TextView title_Text_content;
	private ImageView title_Image_life;
	private Activity myActivity;
	private ImageView yaoqimaImg;
	private String saveurl = null;
	/**
	 * Starts with nothing after code=. The nested callback in login rewrites it once the server
	 * returns a code: for example, a Result of abc gives /company/registercompany?code=abc.
	 */
	private String shareURL = Config.HS_SERVER_URL + "/company/registercompany?code=";

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_recommend);
		myActivity=this;
		title_Image_right=(ImageView) findViewById(R.id.Title_Image_right);
		title_Image_life=(ImageView) findViewById(R.id.Title_Image_life);
		title_Text_content=(TextView) findViewById(R.id.Title_Text_content);
		title_Text_content.setText("推荐给朋友");
		title_Image_right.setVisibility(View.GONE);
	
		title_Image_life.setOnClickListener(this);
		yaoqimaImg=(ImageView)findViewById(R.id.yaoqimaImg);
		shareBtn=(Button)findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);  
		// The login request chain starts as soon as the views are wired, so the share button is
		// already clickable before the chain completes.
		login();
	}
	
	private void login() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", PreferenceUtils.getUser().getUserName());
		map.put("password", PreferenceUtils.getUser().getPassword());
		// The device identifier from TelephonyManager is sent as photoIdentity together with the
		// stored account and password.
		TelephonyManager tm = (TelephonyManager) myActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String DEVICE_ID = tm.getDeviceId(); // 手机唯一标识imei
		map.put("photoIdentity", DEVICE_ID);

		final String loginURL = Config.HS_SERVER_URL + "/Midapi/User/Login";
		HttpUtil.post(myActivity, loginURL, map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				if (result.isEmpty()) {
					showToastMessage(myActivity, getString(R.string.networ_anomalies));
				}
				JSONObject jsonObject;
				try {
					Utils.print("培训登陆result" + result);
					jsonObject = new JSONObject(result);
					int Code = jsonObject.optInt("Code");
					// Only a Code of 0 counts as success here, and only then is the recommend code
					// fetched; any other Code shows the server's Message.
					if (Code==0) {
						String shareURLUrl = Config.HS_SERVER_URL + "/Midapi/company/RecommendCodeStr";
						// This request is made inside the login callback, so it always runs after
						// the login reply has arrived.
						HttpUtil.getHS(myActivity, shareURLUrl, null, new HttpUtil.ResponseListener() {

							@Override
							public void responseListener(String result) {
								Utils.print("培训登陆result" + result);
								JSONObject obj;
								try {
									obj = new JSONObject(result);
									// getString throws when Result is missing; the catch below
									// then leaves shareURL as it was.
									shareURL = Config.HS_SERVER_URL + "/company/registercompany?code="+obj.getString("Result");
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, false);
					}else {
						showToastMessage(myActivity, jsonObject.optString("Message"));
						
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:  
			finish();
			break;
		case R.id.shareBtn:
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("content", "任务协作、培训提高、团队沟通、知识分享，立即开通，免费使用！");
			parmas.put("title", "职场在线");
			// shareURL is read at the moment of the press, so the link reflects whatever the
			// latest callback wrote.
			parmas.put("targetUrl", shareURL);
			PublicMethod method = new PublicMethod(this);
			method.setShareContent(parmas, true, false);
		
			break;
		}
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back finishes the activity here and then still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
