/*
 * Runs the second registration step, which shows three option cards built at runtime from an
 * in-memory list. A tap on a card reads the Account, Password and Code extras passed by
 * HS_PublicRegisteredActivity and posts them to the Register endpoint. On a success code this
 * screen finishes, which returns to the first screen because that screen stayed in the back stack.
 * The same SMS-code countdown handler and sendYZ request as in the first screen are kept here, but
 * init only binds the title views, the card container and the back image.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步选择界面
 */
public class HS_RegisteredSecondActivity extends BaseActivity {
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
	// container
	private LinearLayout Zhuce_secondLayout;
	/**
	 * Filled by initLayout. Each entry maps "title" and "info" to card text, and an entry's index
	 * becomes its card's tag.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		this.myActivity = this;
		setContentView(R.layout.hs_registered_second);
		init();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 倒计时中
			case 10086:
				String msg1 = msg.getData().getString("msg");
				hS_Registered_Button_yzm.setText(msg1 + "秒后重发");
				// 改变判断的值
				type = true;
				break;
			// 倒计时结束，可以重新获取验证码
			case 10087:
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
	 * In this screen init registers the listener on the back image only, so of the listed ids only
	 * the back case is wired here.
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
				if (Utils.isEmpty(phone)) {
					showToastMessage(myActivity, "手机号码不能为空");
				} else {
					sendYZ(phone);
				}
				break;
			default:
				break;
			}
		}
	};

	// 网络请求提交注册数据
	private void sendRegister(Map<String, String> map) {
		String loginURL = Config.HS_SERVER_URL + "/Midapi/User/Register";
		HttpUtil.post(myActivity, loginURL, map,
				new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						// Apart from the empty-result toast, the flow matches the first screen:
						// Code 0 shows the login hint and finishes, and anything else shows the
						// server's Message.
						if (result.isEmpty()) {
							showToastMessage(myActivity,
									getString(R.string.networ_anomalies));
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing or non-numeric "Code" reads as 0 through optInt and counts
							// as success.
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
		// 检测网络
		if (!Utils.haveInternet(myActivity)) {
			showToastMessage(myActivity, getString(R.string.networ_anomalies));
		} else {
			showProgressDialog(myActivity, "请稍候...");
			// 请求中
			String httpGetURL = null;
			try {
				// Sends the phone number as "account". On Code 0 the code button is disabled and
				// greyed, and a thread counts from 60 to 0 through the handler, once a second.
				httpGetURL = Config.HS_SERVER_URL + "/Midapi/User/SendRegisterCode";
				Map<String, Object> map = new HashMap<String, Object>();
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
													// i from 60 to 1 posts 10086 with the seconds left,
													// and i = 0 posts 10087, so the reset comes about 60
													// seconds after the first update.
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
				// Only errors raised while the request is set up land here, and the dialog opened
				// above is hidden again.
				Utils.print("错误＝＝" + e);
				Toast.makeText(myActivity, "无法连接服务器，请检查网络---",
						Toast.LENGTH_SHORT).show();
				BaseActivity.hideProgressDialog();
			}
		}
	}

	private void init() {
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);// 标题返回
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		title_Text_content.setText("选择");
		// The cards are added to this container one after another, in list order.
		Zhuce_secondLayout = (LinearLayout) findViewById(R.id.Zhuce_secondLayout);
		title_Image_life.setOnClickListener(onClickListener);// 标题返回
		initLayout();
	}

	private void initLayout() {
		// The list is filled in display order, so "开通新的单位" gets tag 0, "加入已有单位" tag 1 and "暂不加入单位"
		// tag 2.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", "开通新的单位");
		map.put("info", "创建单位信息，邀请同事一起开启协作沟通之旅！");
		list.add(map);

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("title", "加入已有单位");
		map1.put("info", "加入已有单位，和您的同事一起进入协作沟通平台！");
		list.add(map1);

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("title", "暂不加入单位");
		map2.put("info", "暂不加入单位，您可以先体验一下协作沟通的乐趣！");
		list.add(map2);

		for (int i = 0; i < list.size(); i++) {
			// Each card gets its own params object with 10-pixel margins on all four sides. The
			// margin fields are raw pixels, not dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			View view = (View) LayoutInflater.from(myActivity).inflate(
					R.layout.hs_registered_seconditem, null);
			params.topMargin = 10;
			params.bottomMargin = 10;
			params.leftMargin = 10;
			params.rightMargin = 10;
			// The tag holds the card's list index, from 0 to 2.
			view.setTag(i);
			TextView mtTextView = (TextView) view.findViewById(R.id.Zhuce_txt);
			mtTextView.setText(list.get(i).get("title").toString());
			TextView mtInfoTextView = (TextView) view
					.findViewById(R.id.Zhuce_info);
			mtInfoTextView.setText(list.get(i).get("info").toString());
			Zhuce_secondLayout.addView(view, params);
			// 点击
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any card registers the account typed on the screen before; the register
					// call carries no company.
					System.out.println(v.getTag().toString());
					Map<String, String> map = new HashMap<String, String>();
					// getStringExtra returns null for a missing key, and that null goes into the
					// posted map unchanged.
					map.put("Account", getIntent().getStringExtra("Account"));
					map.put("Password", getIntent().getStringExtra("Password"));
					map.put("Code", getIntent().getStringExtra("Code"));
					sendRegister(map);
				}
			});
		}
	}
}
