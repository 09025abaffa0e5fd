/*
 * Submits a new company registration and shows a timed progress bar while it waits. A background
 * MyThread adds rate to progress every heartTime ms and posts a tick to handler. The handler moves
 * the bar, picks the step text from works, and opens the success or failure screen through open.
 * open sets completed, which stops the thread and any ticks still queued. The reply in companyReg
 * either sets success, which lifts the 6000 hold and doubles the speed, or posts a failure;
 * progress, success, rate, completed and isBack are shared by the thread, the handler and that
 * callback.
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.NoDragSeekBar;
import com.xd.training.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通单位进度：提交开通申请，进度条走完后进入开通成功界面；申请失败或约6秒内无成功应答则进入开通失败界面
 */
public class HS_OpeningNewCompanyActivity extends BaseActivity implements View.OnClickListener {
	static final int STATE_OPERATING = 1;
	static final int STATE_FAILURE = 2;
	private NoDragSeekBar seekBar;
	private TextView textWorking;
	private String[] works;
	private Bundle bundle;
	/**
	 * Each entry of works is given 2000 units of progress, so max is works.length times this.
	 */
	int baseTime = 2000;
	int max = 0;
	/**
	 * Units added per tick: 100 every 100 ms before the reply, 200 once success doubles it.
	 */
	int rate = 100;
	int progress = 0;
	int heartTime = 100;
	/**
	 * Milliseconds counted by the thread; once this exceeds 6000 without success, the thread posts
	 * a failure.
	 */
	int countTime = 0;
	boolean isBack = false;
	boolean success = false;
	boolean completed = false;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hs_activity_open_operating);
		works = getResources().getStringArray(R.array.register_progress);
		// For example, four step strings give max 8000: at 100 per tick the bar holds at 6000
		// until success, then needs ten more 200-unit ticks to finish.
		max = works.length * baseTime;
		seekBar = (NoDragSeekBar) findViewById(R.id.seekbar_working_progress);
		seekBar.setMax(max);
		textWorking = (TextView) findViewById(R.id.text_current_working);
		bundle = getIntent().getBundleExtra("extra");
		((TextView) findViewById(R.id.text_unit)).setText(bundle.getString(RegisterOneActivity.KEY_COMPANY));
		((TextView) findViewById(R.id.text_tel)).setText(bundle.getString(RegisterOneActivity.KEY_TEL));
		((TextView) findViewById(R.id.text_name)).setText(bundle.getString(RegisterOneActivity.KEY_NAME));
		((ImageView) findViewById(R.id.Title_Image_life)).setOnClickListener(this);
		companyReg();
		new MyThread().start();
	}

	@Override
	public void onClick(View v) {
		// Ends the thread loop and makes the handler ignore any tick still queued.
		isBack = true;
		finish();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After a result screen has opened or the user has left, remaining messages do
			// nothing, so neither screen can open twice.
			if (completed || isBack) {
				return;
			}
			if (msg.what == STATE_FAILURE) {
				open(HS_OpenCompanyFailureActivity.class);
			} else {
				// 开通应答前进度停在6000
				if (progress > 6000 && !success) {
					progress = 6000;
				}
				// Reaching max opens the success screen; when max is 6000 or less this happens
				// whether or not the reply has arrived.
				if (progress >= max) {
					progress = max;
					open(HS_OpenCompanySuccessActivity.class);
				}
				seekBar.setProgress(progress);
				// Maps progress to a step: 1 to 2000 shows works[0], 2001 to 4000 shows works[1],
				// and max shows the last entry.
				textWorking.setText(works[(progress - 1) / baseTime]);
			}
		}
	};

	private void open(Class<?> cls) {
		// Set first so the thread loop ends and any later handler messages are ignored.
		completed = true;
		Intent intent = new Intent(this, cls);
		// The same bundle carries the form data and, after a successful reply, CompanyIdentity and
		// its QR code URL to the next screen.
		intent.putExtra("extra", bundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	class MyThread extends Thread {
		@Override
		public void run() {
			while (!completed && !isBack) {
				// Checked before each tick: countTime grows by 100 per pass, so without success
				// the failure is posted on the 62nd pass, when countTime reaches 6100.
				if (countTime > 6000 && !success) {
					handler.sendEmptyMessage(STATE_FAILURE);
					break;
				}
				progress += rate;
				handler.sendEmptyMessage(STATE_OPERATING);
				try {
					sleep(heartTime);
					// Counted only after a completed sleep, so an interrupted sleep adds no time
					// for that pass.
					countTime += heartTime;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 开通单位：应答Result带单位标识及其二维码地址，交给开通成功界面
	 */
	private void companyReg() {
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("Name", bundle.getString(RegisterOneActivity.KEY_NAME));
			dataJson.put("MobilePhone", bundle.getString(RegisterOneActivity.KEY_TEL));
			dataJson.put("CompanyName", bundle.getString(RegisterOneActivity.KEY_COMPANY));
			// The verification code goes under the request key Code, which is unrelated to the
			// Code field read from the reply.
			dataJson.put("Code", bundle.getString(RegisterOneActivity.KEY_VERIFY_CODE));
			dataJson.put("Password", bundle.getString(RegisterOneActivity.KEY_PASSWORD));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "CompanyReg");
		map.put("Data", dataJson.toString());
		HttpUtil.getHS(this, Config.MACS_URL + "/Handlers/UserReg.ashx", map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				Utils.print("开通单位==" + result);
				try {
					JSONObject json = new JSONObject(result);
					// This endpoint signals success with Code as the string "1", unlike the
					// training endpoints, which use the number 0.
					if ("1".equals(json.optString("Code"))) {
						JSONObject company = json.getJSONObject("Result");
						// getString makes a missing CompanyIdentity throw and end in failure,
						// while a missing QR code URL is stored as an empty string.
						bundle.putString("CompanyIdentity", company.getString("CompanyIdentity"));
						bundle.putString("CompanyIdentityQRcodeUrl", company.optString("CompanyIdentityQRcodeUrl"));
						success = true;
						// Doubling rate from 100 to 200 makes the bar finish faster once the
						// company has been opened.
						rate = rate * 2;
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on any other Code, on an empty or unparsable reply, or when Result or
				// CompanyIdentity is missing.
				handler.sendEmptyMessage(STATE_FAILURE);
			}
		}, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Setting this stops the thread and makes queued ticks do nothing once the back key
			// leaves the screen.
			isBack = true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
