/*
 * A password reset screen. The user asks for an SMS check code for a phone number, then submits
 * the phone, the code and a new password. sendYZ sends a GET. On success it disables the code
 * button and starts a thread that posts a countdown to handler once a second, and the handler
 * shows the seconds left and restores the button at zero. sendRegister posts the account, the code
 * and the AES-encrypted password, and closes the screen on success. If either reply reports
 * failure or fails to parse while PreferenceUtils.getTY() is set, the flag is cleared and the
 * static Config.URL_API_SERVER is reset to the stored server URL, which affects later requests.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.AES;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPsdActivity extends BaseActivity {

	private EditText hS_Regist_Edit_Name;
	private EditText hS_Regist_Edit_Phone;
	private EditText hS_Regist_Edit_YanZhengMa;
	private EditText hS_Regist_Edit_Psd;

	private Button hS_Registered_Button_yzm;
	private Button hS_Regist_Button_Ok;
	private ImageView title_Image_life;
	private TextView title_Text_content;

	private Activity myActivity;
	private Button btn_login;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.hs_activity_forgetpsd);
		init();

		logic();
	}

	private void logic() {
		title_Text_content.setText("找回密码");
	}

	/**
	 * Sends the phone number as both the account and the phone query parameters.
	 */
	private void sendYZ(String userName, String phone) {
		if (!Utils.haveInternet(myActivity)) {
			showToastMessage(myActivity, getString(R.string.networ_anomalies));
		} else {
			showProgressDialog(myActivity, "请稍候...");

			final String httpGetURL = Config.URL_API_SERVER
					+ "/mid/api/SendChangePwdCheckCode?account=" + phone
					+ "&phone=" + phone;

			try {
				HttpUtil.get(myActivity, httpGetURL,
						new HttpUtil.ResponseListener() {
							@Override
							public void responseListener(String result) {
								Utils.print("发送验证码==" + result);
								hideProgressDialog();
								// An empty body is treated as a network fault, the same as having
								// no connection.
								if (result.isEmpty()) {
									showToastMessage(myActivity,
											getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// optInt gives 0 when "success" is missing, so only an
										// explicit 1 counts as sent.
										if (jsonObject.optInt("success") == 1) {
											showToastMessage(myActivity,
													"短信已发送到您的手机，请查看");

											// The button stays unclickable until the countdown
											// posts code 10087, which blocks repeat requests for
											// about a minute.
											hS_Registered_Button_yzm
													.setClickable(false);
											hS_Registered_Button_yzm
													.setBackgroundResource(R.anim.hs_button_quxiao);
											hS_Registered_Button_yzm
													.setTextColor(myActivity
															.getResources()
															.getColor(
																	R.color.hs_buttontext_quxiao));
											hS_Registered_Button_yzm
													.setPadding(10, 15, 20, 15);
											showToastMessage(myActivity,
													"短信码发送成功，请根据手机短信填写");
											// The counter runs on its own thread so the one-second
											// sleeps never block the UI, and only handler touches
											// the button.
											new Thread() {
												@Override
												public void run() {
													// The loop counts from 60 down to 0, so it sends 61
													// messages. The first 60 use 10086, from "60" down
													// to "1", and the last uses 10087 at 0.
													for (int i = 60; i >= 0; i--) {
														try {
															Message message = new Message();
															Bundle bundle = new Bundle();
															if (i == 0) {
																message.what = 10087;
															} else {
																message.what = 10086;
															}
															bundle.putString(
																	"msg",
																	String.valueOf(i));
															message.setData(bundle);
															handler.sendMessage(message);
															Thread.sleep(1000);// 线程暂停1秒，单位毫秒
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
													}
												}
											}.start();
										} else {
											// On a failed reply, a set TY flag is cleared and the
											// base URL goes back to the stored server address.
											if (PreferenceUtils.getTY()) {
												PreferenceUtils.setTY(false);
												Config.URL_API_SERVER = PreferenceUtils
														.getServerURL();
											}
											showToastMessage(myActivity,
													jsonObject.optString("msg"));
										}
									} catch (JSONException e) {
										// A reply that is not JSON shows no toast, because the
										// dialog is already hidden, and it only resets the server
										// as above.
										if (PreferenceUtils.getTY()) {
											PreferenceUtils.setTY(false);
											Config.URL_API_SERVER = PreferenceUtils
													.getServerURL();
										}
									}
								}
							}
						}, true);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				Toast.makeText(myActivity, "无法连接服务器，请检查网络",
						Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		}

	}

	@SuppressWarnings({ "static-access" })
	private void sendRegister(String userName, String checkcode, String password) {
		if (!Utils.haveInternet(myActivity)) {
			showToastMessage(myActivity, getString(R.string.networ_anomalies));
		} else {
			showProgressDialog(myActivity, "请稍候...");
			HashMap<String, String> params = new HashMap<String, String>();
			try {
				params.put("account", userName);// 用户名
				params.put("checkcode", checkcode);// 验证码
				// Only the password is AES-encrypted. An exception from AES.Encrypt is caught
				// below like a connection failure.
				params.put("spwd", AES.Encrypt(password));

				HttpUtil
						.postTeldanex(myActivity, Config.URL_API_SERVER
								+ "/mid/api/ChangePwdByCheckCode", params,
								new HttpUtil.ResponseListener() {
									@Override
									public void responseListener(String result) {
										Utils.print("result==" + result);
										hideProgressDialog();
										if (result.isEmpty()) {
											showToastMessage(
													myActivity,
													getString(R.string.networ_anomalies));
										} else {
											try {
												JSONObject jsonObject = new JSONObject(
														result);
												if (jsonObject
														.optInt("success") == 1) {
													showToastMessage(myActivity,
															"密码修改成功");
													// The screen closes only on success, so on failure
													// the fields stay filled for another try.
													myActivity.finish();
												} else {
													if (PreferenceUtils.getTY()) {
														PreferenceUtils
																.setTY(false);
														Config.URL_API_SERVER = PreferenceUtils
																.getServerURL();
													}
													showToastMessage(
															myActivity,
															jsonObject
																	.optString("msg"));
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
								}, true);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				Toast.makeText(myActivity, "无法连接服务器，请检查网络",
						Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		}
	}

	/**
	 * The right title image is hidden, and the four clickable views share onClickListener, which
	 * tells them apart by id.
	 */
	private void init() {
		hS_Registered_Button_yzm = (Button) this.findViewById(R.id.HS_Registered_Button_yzm);
		ImageView title_Image_right = (ImageView) this.findViewById(R.id.Title_Image_right);
		title_Image_right.setVisibility(View.GONE);
		title_Image_life = (ImageView) this.findViewById(R.id.Title_Image_life);

		title_Text_content = (TextView) this.findViewById(R.id.Title_Text_content);

		hS_Regist_Edit_Name = (EditText) this.findViewById(R.id.HS_Regist_Edit_Name);
		hS_Regist_Edit_Phone = (EditText) this.findViewById(R.id.HS_Regist_Edit_Phone);
		hS_Regist_Edit_YanZhengMa = (EditText) this.findViewById(R.id.HS_Regist_Edit_YanZhengMa);
		hS_Regist_Edit_Psd = (EditText) this.findViewById(R.id.HS_Regist_Edit_Psd);
		hS_Regist_Button_Ok = (Button) this.findViewById(R.id.HS_Regist_Button_Ok);
		btn_login = (Button) this.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(onClickListener);
		hS_Regist_Button_Ok.setOnClickListener(this.onClickListener);
		title_Image_life.setOnClickListener(this.onClickListener);
		hS_Registered_Button_yzm.setOnClickListener(this.onClickListener);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 10086 carries the seconds left in the "msg" bundle entry, while 10087 ignores the
			// payload and restores the button's look and label.
			case 10086:
				String msg1 = msg.getData().getString("msg");
				hS_Registered_Button_yzm.setText(msg1 + "秒后重发");
				break;
			case 10087:

				hS_Registered_Button_yzm.setClickable(true);
				hS_Registered_Button_yzm.setTextColor(myActivity
						.getResources().getColor(R.color.white));
				hS_Registered_Button_yzm
						.setBackgroundResource(R.anim.zhushou_buttonbg);
				hS_Registered_Button_yzm.setText("获取验证码");
				hS_Registered_Button_yzm.setPadding(20, 15, 20, 15);
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The fields are read fresh on each click, so no input is held between clicks.
			String phone = "";
			String yanzhengma = "";
			String psd = "";
			switch (arg0.getId()) {
			case R.id.Title_Image_life:
				myActivity.finish();
				break;
			case R.id.btn_login:
				myActivity.finish();
				break;
			case R.id.HS_Registered_Button_yzm:

				phone = hS_Regist_Edit_Phone.getText().toString();
				if (Utils.isEmpty(phone)) {
					showToastMessage(myActivity, "手机号码不能为空");
				} else {
					// sendYZ sends only the phone number, so an empty name is passed.
					sendYZ("", phone);
				}

				break;
			case R.id.HS_Regist_Button_Ok:
				phone = hS_Regist_Edit_Phone.getText().toString();
				yanzhengma = hS_Regist_Edit_YanZhengMa.getText().toString();
				psd = hS_Regist_Edit_Psd.getText().toString();
				// The checks run in order, so only the first empty field is reported.
				if (Utils.isEmpty(phone)) {
					showToastMessage(myActivity, "手机号码不能为空");
				} else if (Utils.isEmpty(yanzhengma)) {
					showToastMessage(myActivity, "验证码不能为空");
				} else if (Utils.isEmpty(psd)) {
					showToastMessage(myActivity, "密码不能为空");
				} else {
					sendRegister(phone, yanzhengma, psd);
				}
				break;
			}
		}
	};

}
