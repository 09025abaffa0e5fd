/*
 * Shows registration progress while a UserReg request runs. A worker thread adds rate to progress
 * every heartTime ms and posts STATE_OPERATING; the main-thread handler moves the seek bar and
 * step text, holding at 6000 until the request succeeds. The HTTP callback either marks success
 * and raises the rate or posts STATE_FAILURE, and the thread posts STATE_FAILURE itself after 6000
 * ms without success. When progress reaches max the success screen opens; a failure opens the
 * failure screen. Both screens receive the same "extra" bundle.
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.view.NoDragSeekBar;
import com.xd.training.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddingCompanyActivity extends BaseActivity implements View.OnClickListener{
	private ImageView buttonBack;
	private NoDragSeekBar seekBar;
	private String[] works;
	private TextView textWorking,textUnit,textTel,textName;
	private static final String TAG = "AddingCompanyActivity";
	/**
	 * Set by the back arrow or the back key; the worker loop checks it and stops.
	 */
	private boolean isBack = false;
	// progress units per work step
	int baseTime = 2000;
	// total progress
	int max = 0;
	// progress added per tick
	int rate = 100;
	/**
	 * 200, the per-tick step used once the server accepts the registration.
	 */
	int rate2 = rate * 2;
	// current progress
	int progress = 0;
	// tick interval in milliseconds
	int heartTime = 100;
	int throsdTime = 8000;
	// elapsed time in milliseconds
	int countTime = 0;

	/**
	 * These values serve both as Message.what codes and as values stored in the state fields.
	 */
	static final int STATE_SUCCESS = 0;
	static final int STATE_OPERATING = 1;
	static final int STATE_FAILURE = 2;
	static final int STATE_COMPLETED = 3;
	
	/**
	 * state holds the latest handler outcome, state2 records whether registration succeeded, and
	 * state3 records whether completion was reached; all three end the worker loop.
	 */
	int state = STATE_OPERATING;
	int state2 = STATE_OPERATING;
	int state3 = STATE_OPERATING;
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hs_activity_add_operating);
		works = getResources().getStringArray(R.array.add_progress);
		initComponent();
		// For example, four work steps give max = 4 × 2000 = 8000.
		max = works.length * baseTime;
		seekBar.setMax(max);
		initDataAndEvent();		
		// The request is sent before the worker starts, so the timeout is counted from roughly the
		// moment the request goes out.
		userReg();
		
		MyThread myThread = new MyThread();
		myThread.start();
	}

	@Override
	public void onClick(View v) {
		isBack = true;
		finish();
	}
	
	private void initComponent(){
		buttonBack = (ImageView) findViewById(R.id.Title_Image_life);
		seekBar = (NoDragSeekBar) findViewById(R.id.seekbar_working_progress);
		textWorking = (TextView) findViewById(R.id.text_current_working);
		textUnit = (TextView) findViewById(R.id.text_unit);
		textTel = (TextView) findViewById(R.id.text_tel);
		textName = (TextView) findViewById(R.id.text_name);
	}
	
	private void initDataAndEvent(){
		Bundle bundle = getIntent().getBundleExtra("extra");
		if(bundle!=null){
			textUnit.setText(bundle.getString("company"));
			textTel.setText(bundle.getString("tel"));
			textName.setText(bundle.getString("name"));
		}
		buttonBack.setOnClickListener(this);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STATE_FAILURE) {
				// The guard keeps a second failure message, from the timeout and from the server,
				// from opening the failure screen twice.
				if (state != STATE_FAILURE) {
					state = STATE_FAILURE;
					System.out.println("STATE_FAILURE");
					Intent intent = new Intent(AddingCompanyActivity.this,
							AddCompnayFailureActivity.class);
					Bundle bundle = getIntent().getBundleExtra("extra");
					intent.putExtra("extra", bundle);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			} else if (msg.what == STATE_COMPLETED) {
				Intent intent = new Intent(AddingCompanyActivity.this,
						AddCompanySuccessActivity.class);
				Bundle bundle = getIntent().getBundleExtra("extra");
				intent.putExtra("extra", bundle);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				// Setting these stops the worker loop, so no further ticks are posted after
				// completion.
				state = STATE_COMPLETED;
				state3 = STATE_COMPLETED;
				System.out.println("dddddddddddddddddddddddddd");
				System.out.println("STATE_COMPLETED");
			} else if (msg.what == STATE_SUCCESS){
				// The state2 guard lets rate double only once even if the message repeats.
				if (state2 != STATE_SUCCESS) {
					state2 = STATE_SUCCESS;
					rate = rate * 2;
					state = STATE_SUCCESS;
					System.out.println("STATE_SUCCESS");
				}
			} else if (msg.what == STATE_OPERATING && state != STATE_FAILURE) {
				// a tick queued before the failure must not reopen the loop that sends a second one
				// hold progress until the registration request succeeds
				if (progress > 6000 && state != STATE_FAILURE
						&& state2 != STATE_SUCCESS) {
					// Example: at 100 per tick, progress hits 6100 after 61 ticks and is pulled
					// back to 6000 each time until success.
					progress = 6000;
					System.out.println("progress=6000");
				}
				state = STATE_OPERATING;
				// The completion message is posted with a 10 ms delay and handled by the
				// STATE_COMPLETED branch above; state3 ends the worker loop.
				if (progress >= max) {
					progress = max;
					msg.what = STATE_COMPLETED;
					handler.sendEmptyMessageDelayed(STATE_COMPLETED, 10);
					state3 = STATE_COMPLETED;
					System.out.println("uuuuuuuuuuuuuuuuuuuu");
				}
				System.out.println("STATE_OPERATING");
				seekBar.setProgress(progress);
				// The step index is (progress - 1) / 2000, so 2000 maps to step 0, 2001 to step 1,
				// and 8000 to step 3. Progress is at least 100 here because the worker adds rate
				// before posting.
				textWorking.setText(works[(progress - 1) / baseTime]);
			}
		}
	};
	
	class MyThread extends Thread{
		@Override
		public void run() {
			while(state!=STATE_FAILURE&&state!=STATE_COMPLETED&&
					state3!=STATE_COMPLETED&&!isBack){
				// countTime grows by 100 after each sleep, so this fires on the check after the
				// 61st sleep (6100 ms) unless registration has succeeded.
				if(countTime>6000&&state2!=STATE_SUCCESS){
					Message msg = new Message();
					msg.what = STATE_FAILURE;
					progress+=rate;
					handler.sendMessage(msg);
					break;
				}else{
					Message msg = new Message();
					msg.what = STATE_OPERATING;
					progress+=rate;
					handler.sendMessage(msg);
					try {
						sleep(heartTime);
						countTime+=heartTime;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}



	}
	
	/**
	 * Reads the form fields from the "extra" bundle and sends them as a JSON string under "Data"
	 * with method "UserReg". The response is then judged by its "Code" field, where "1" means
	 * success.
	 */
	private void userReg(){
		Bundle bundle = getIntent().getBundleExtra("extra");
		String Name = bundle.getString("name");
		String MobilePhone = bundle.getString("tel");
		String CompanyID = bundle.getString("company");
		String Code = bundle.getString("verifyCode");
		String Password = bundle.getString("password");
		String url = Config.MACS_URL + "/Handlers/UserReg.ashx";
		
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("Name", Name);
			dataJson.put("MobilePhone", MobilePhone);
			dataJson.put("CompanyID", CompanyID);
			dataJson.put("Code", Code);
			dataJson.put("Password", Password);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "UserReg");
		map.put("Data", dataJson.toString());

		HttpUtil.getHS(this, url, map, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				System.out.println("result--->:" + result);
				Log.d(TAG, result);
				// An empty reply fails at once. A reply that is not valid JSON changes nothing
				// here, so the worker's 6000 ms timeout ends the attempt instead.
				if (result.isEmpty()) {
					handler.sendEmptyMessageDelayed(STATE_FAILURE, 10);
				} else {
					JSONObject json;
					try {
						json = new JSONObject(result);
						String Code = json.optString("Code");
						if ("1".equals(Code)) {
							state2 = STATE_SUCCESS;
							// From here the worker adds 200 per tick, and the 6000 hold no longer
							// applies.
							rate = rate2;
						} else {
							handler.sendEmptyMessageDelayed(STATE_FAILURE, 10);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, false);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the flag is set here; super.onKeyDown handles the key, and the worker sees the flag
		// on its next loop check.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			isBack = true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
