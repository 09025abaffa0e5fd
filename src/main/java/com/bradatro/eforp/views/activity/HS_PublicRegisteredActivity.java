/*
 * Runs the first registration step, where the user types a phone number, password and SMS code.
 * Tapping the code button sends the phone number to the server, and on success a background thread
 * counts down 60 seconds through the handler before the button is enabled again. Tapping next
 * starts HS_RegisteredSecondActivity and hands it the three typed values as Intent extras, without
 * finishing this screen. The init method binds every view and listener, and logic only sets the
 * title.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class HS_PublicRegisteredActivity extends BaseActivity {
	// 验证码
	private Button hS_Registered_Button_yzm;
	// 下一步
	private Button hS_Regist_Button_Ok;
	// 用户名
	private EditText hS_Regist_Edit_Name;
	// 标示
	private EditText hS_Regist_Edit_BiaoShi;
	// 手机号
	private EditText hS_Regist_Edit_Phone;
	// 确认密码
	private EditText hS_Regist_Edit_Psd;
	// 验证码
	private EditText hS_Regist_Edit_YanZhengMa;
	// 标题返回
	private ImageView title_Image_life;
	// 标题
	private TextView title_Text_content;
	// 公共上下文
	private Activity myActivity;
	// 标示获取验证码是否可以点击
	private boolean type = false;
	// 登录
	private Button btn_login;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		this.myActivity = this;
		setContentView(R.layout.hs_activity_registered);
		// Order matters here: init fills the view fields, and logic writes to title_Text_content,
		// which would still be null if logic ran first.
		init();
		logic();
	}

	private void logic() {
		title_Text_content.setText("账号注册");
	}

	/**
	 * Created in a field initializer with no Looper argument, so the handler is bound to the
	 * thread building the activity, which is the main thread. The countdown thread posts here so
	 * that every button change happens on the UI thread. Message 10086 carries the seconds left
	 * under "msg", and 10087 ends the countdown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 倒计时中
			case 10086:
				String msg1 = msg.getData().getString("msg");
				// For example, a "msg" of "42" shows "42秒后重发".
				hS_Registered_Button_yzm.setText(msg1 + "秒后重发");
				// 改变判断的值
				type = true;
				break;
			// 倒计时结束，可以重新获取验证码
			case 10087:
				// This branch undoes every change that sendYZ made on a successful send:
				// clickability, text colour, background, label and padding.
				type = false;
				// 按钮可以点击
				hS_Registered_Button_yzm.setClickable(true);
				// 字体的颜色
				hS_Registered_Button_yzm.setTextColor(myActivity.getResources()
						.getColor(R.color.white));
				// button背景图片
				hS_Registered_Button_yzm
						.setBackgroundResource(R.anim.hs_button_ok);
				hS_Registered_Button_yzm.setText("获取验证码");
				// 设置button内容与边框的间距
				hS_Registered_Button_yzm.setPadding(20, 15, 20, 15);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One listener is shared by the four views registered in init, and it branches on the clicked
	 * view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			// 点击返回
			case R.id.Title_Image_life:
				myActivity.finish();
				break;
			// 点击登录
			case R.id.btn_login:
				myActivity.finish();
				break;
			// 点击验证码
			case R.id.HS_Registered_Button_yzm:
				String phone = hS_Regist_Edit_Phone.getText().toString();
				// An empty phone number stops here with a toast. No format check is done before
				// the request.
				if (Utils.isEmpty(phone)) {
					showToastMessage(myActivity, "手机号码不能为空");
				}else{
					sendYZ(phone);
				}
				break;
			// 点击下一步
			case R.id.HS_Regist_Button_Ok:
				// The next screen registers the account with what was typed here.
				Intent intent=new Intent(myActivity,HS_RegisteredSecondActivity.class);
				// The second screen reads these values back by the keys "Account", "Password" and
				// "Code", so the keys must match on both sides.
				intent.putExtra("Account", hS_Regist_Edit_Phone.getText().toString());
				intent.putExtra("Password", hS_Regist_Edit_Psd.getText().toString());
				intent.putExtra("Code", hS_Regist_Edit_YanZhengMa.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	private void sendRegister(Map<String, String> map) {
		// The form map is posted to the Register endpoint. A Code of 0 shows a success toast and
		// closes this screen; any other Code shows the server's Message text.
		String loginURL = Config.HS_SERVER_URL + "/Midapi/User/Register";
		HttpUtil.post(myActivity, loginURL, map,
				new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						if (result.isEmpty()) {
							showToastMessage(myActivity,
									getString(R.string.networ_anomalies));
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// optInt returns 0 when "Code" is missing or not a number, so such a
							// response also takes the success branch.
							if (jsonObject.optInt("Code") == 0) {
								showToastMessage(myActivity, "注册成功，请登录");
								myActivity.finish();
							} else {
								showToastMessage(myActivity,
										jsonObject.optString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, true);
	}

	// 发送验证码
	private void sendYZ(final String phone) {
		//检测网络
		if (!Utils.haveInternet(myActivity)) {
			// With no connection, only a toast is shown and no progress dialog is opened.
			showToastMessage(myActivity, getString(R.string.networ_anomalies));
		} else {
			// The dialog opens before the request is built. The catch below hides it if building
			// or starting the request throws.
			showProgressDialog(myActivity, "请稍候...");
			// 请求中
			String httpGetURL = null;
			try {
				httpGetURL = Config.HS_SERVER_URL
						+ "/Midapi/User/SendRegisterCode";
				Map<String, Object> map = new HashMap<String, Object>();
				// The phone number is the only parameter, sent as "account".
				map.put("account", phone); 
				HttpUtil.getHS(myActivity, httpGetURL, map,
						new HttpUtil.ResponseListener() {
							@Override
							public void responseListener(String result) {
								if (result.isEmpty()) {
									showToastMessage(myActivity,
											getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// Code为0说明发送成功
										if (jsonObject.optInt("Code") == 0) {
											// While the countdown runs, the button is made
											// unclickable and greyed out, so no second code
											// request can start until message 10087 restores it.
											hS_Registered_Button_yzm.setClickable(false);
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
											// 开启线程，修改button上显示的文本
											new Thread() {
												public void run() {
													// The loop sends 61 messages: i from 60 to 1 sends
													// 10086 with that number, and i = 0 sends 10087.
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
															// The sleep comes after each send, so "60" appears
															// at once and the reset arrives about 60 seconds
															// later.
															Thread.sleep(1000);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
													}
												}
											}.start();
										} else {
											showToastMessage(
													myActivity,
													jsonObject
															.optString("Message"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, true);
			} catch (Exception e) {
				// This catch only sees exceptions thrown while the request is built and started,
				// not those inside the response callback.
				Utils.print("错误＝＝" + e);
				Toast.makeText(myActivity, "无法连接服务器，请检查网络---",
						Toast.LENGTH_SHORT).show();
				BaseActivity.hideProgressDialog();
			}
		}
	}

	private void init() {
		hS_Registered_Button_yzm = (Button) findViewById(R.id.HS_Registered_Button_yzm);// 验证码
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);// 标题返回
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		hS_Regist_Edit_Name = (EditText) findViewById(R.id.HS_Regist_Edit_Name);// 姓名
		hS_Regist_Edit_Phone = (EditText) findViewById(R.id.HS_Regist_Edit_Phone);// 手机号
		hS_Regist_Edit_YanZhengMa = (EditText) findViewById(R.id.HS_Regist_Edit_YanZhengMa);// 验证码
		hS_Regist_Edit_BiaoShi = (EditText) findViewById(R.id.HS_Regist_Edit_BiaoShi);// 标示
		hS_Regist_Edit_Psd = (EditText) findViewById(R.id.HS_Regist_Edit_Psd);// 密码
		hS_Regist_Button_Ok = (Button) findViewById(R.id.HS_Regist_Button_Ok);
		hS_Regist_Button_Ok.setText("下一步");
		// 登录
		btn_login = (Button) findViewById(R.id.btn_login);
		hS_Regist_Button_Ok.setOnClickListener(onClickListener);// 下一步
		title_Image_life.setOnClickListener(onClickListener);// 标题返回
		hS_Registered_Button_yzm.setOnClickListener(onClickListener);// 验证码
		btn_login.setOnClickListener(onClickListener);// 登录
		// These ids pick which form sections stay visible: Zhuce_qybs, Zhuce_xm and the login
		// button are hidden, and Zhuce_qrmm is shown.
		findViewById(R.id.Zhuce_qybs).setVisibility(View.GONE);
		findViewById(R.id.Zhuce_qrmm).setVisibility(View.VISIBLE);
		findViewById(R.id.Zhuce_xm).setVisibility(View.GONE);
		findViewById(R.id.btn_login).setVisibility(View.GONE);
	}
}
