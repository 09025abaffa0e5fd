/*
 * Shows and edits the logged-in user's profile, and uploads a new avatar. On create it binds the
 * views, then loads the profile by GET into the form, keeping Sex aside and showing the company
 * row only when the server sends a company identity. Save checks the name and phone fields and
 * posts the form, closing the screen on success. The avatar row opens a PublicMethod picker
 * dialog. The camera or gallery result comes back to onActivityResult, which sets takePhotoUri for
 * uploadHead and for Handler, where the upload response arrives.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.service.http.PublicMethod;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.xd.training.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:个人信息
 */
public class HS_InformationActivity extends BaseActivity {
	private ImageView title_Image_life;
	private TextView title_Text_content;
	private Button hS_Information_Button_Ok;
	private Button hS_Information_QuXiao;
	private EditText hS_Information_Edit_Name;
	private TextView hS_Information_Edit_Acc;
	private EditText hS_Regist_Edit_Phone;
	private EditText hS_Information_Edit_Email;
	private TextView hS_Information_Edit_QiYe;
	private EditText hS_Information_Edit_Add;
	private EditText hS_Information_Edit_ShuoMing;
	private RelativeLayout relativeLayout06,relativeLayout00;
	private CircleImageView hS_Information_Image;
	private View view06;
	private TextView title_Text_Right;
	private Activity myActivity;
	private Dialog dialog;
	private boolean type = false;// 是否点击保存(默认否)
	/**
	 * Keeps the Sex value from the last profile load so save can send it back unchanged; it stays
	 * empty if that load never succeeded.
	 */
	private String sex = "";
	/**
	 * Request codes matched in onActivityResult: CODE_CHECK for an image picked and returned in
	 * the result Intent, CODE_TAKE for a camera shot whose Uri PublicMethod holds.
	 */
	public final static int CODE_CHECK = 999;
	public final static int CODE_TAKE = 1998;
	/**
	 * Shared by onActivityResult, uploadHead and Handler; it is reset to null on every activity
	 * result and when an upload message is not a response.
	 */
	private Uri takePhotoUri;
	private PublicMethod mPublicMethod;

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.Title_Image_life: // 左上角返回按钮
				myActivity.finish();
				break;
			case R.id.RelativeLayout00: // 选择头像
				mPublicMethod.showDialog();
				break;
			case R.id.HS_Information_Button_Ok: // 保存修改按钮
				String name = hS_Information_Edit_Name.getText().toString();
				String acc = hS_Information_Edit_Acc.getText().toString();
				String phone = hS_Regist_Edit_Phone.getText().toString();
				String email = hS_Information_Edit_Email.getText().toString();
				String Companyname = hS_Information_Edit_QiYe.getText().toString();
				String address = hS_Information_Edit_Add.getText().toString();
				String introduce = hS_Information_Edit_ShuoMing.getText()
						.toString();
				// The name is checked before the phone, so with both empty only the name toast
				// shows, and nothing is sent.
				if (Utils.isEmpty(name)) {
					showToastMessage(myActivity, "真实姓名不能为空");
					return;
				}
				if (Utils.isEmpty(phone)) {
					showToastMessage(myActivity, "手机号码不能为空");
					return;
				}
				// The ID comes from the stored user, not the form, and Account is the text of a
				// read-only TextView.
				Map<String, String> map = new HashMap<String, String>();
				map.put("ID", PreferenceUtils.getHSUser().getID());
				map.put("Name", name);
				map.put("Account", acc);
				map.put("Phone", phone);
				map.put("Email", email);
				map.put("Address", address);
				map.put("Introduction", introduce);
				map.put("Sex", sex);
				update(map);
				break;
			case R.id.HS_Information_QuXiao: // 取消修改按钮
				myActivity.finish();
				break;
			case R.id.Title_Text_Right: // 修改按钮
				if (type) {
					type = false;
				} else {
					type = true;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		// Set before init and logic because the listeners and HTTP callbacks use it as their
		// context.
		myActivity = this;
		mPublicMethod = new PublicMethod(this);
		// Must come before init, whose findViewById calls need the inflated layout.
		setContentView(R.layout.hs_activity_information);
		init();
		logic();
	}

	private void logic() {
		title_Text_content.setText("个人信息");
		getInformation();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared first so a gallery result with null data, or an unknown request code, leaves no
		// earlier Uri behind.
		takePhotoUri = null;
		switch (requestCode) {
		case CODE_TAKE:
			// A camera result brings no Uri in the Intent, so the one PublicMethod made before it
			// opened the camera is used; tag 1 marks the camera source and 0 the gallery source.
			takePhotoUri = mPublicMethod.takePhotoUri;
			uploadHead(1);
			break;
		case CODE_CHECK:
			if (data != null) {
				takePhotoUri = data.getData();
				uploadHead(0);
			}
			break;
		}
	}

	/**
	 * 上传头像
	 */
	public void uploadHead(int tag) {
		// 获得图片路径
		String path = mPublicMethod
				.getCheckImagePath(myActivity, takePhotoUri, tag);
		// A null path means no file could be resolved from the Uri, so no upload is made.
		if (path != null) {
			// 下面把图片添加到List中去
			HashMap<String, String> map = new HashMap<String, String>();
			// The file list holds one map whose key HeadImage names the upload part, while userID
			// travels as a plain form field.
			ArrayList<HashMap<String, File>> paths = new ArrayList<HashMap<String, File>>();
			HashMap<String, File> tempHashMap = new HashMap<String, File>();
			tempHashMap.put("HeadImage", new File(path));
			paths.add(tempHashMap);
			map.put("userID", PreferenceUtils.getHSUser().getID());
			String httpURL = Config.HS_SERVER_URL + "/Services/Images/SavePhoto";
			// The reply arrives later through Handler rather than a callback.
			HttpUtil.uploadHS(HS_InformationActivity.this, httpURL, paths, map,
					Handler, 1, 0);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries the response body in msg.obj; success 1 shows the locally held
			// takePhotoUri without fetching the image again, and a parse error or missing key
			// lands in the catch and shows the network error text.
			if (msg.what == 1) {
				try {
					JSONObject js = new JSONObject(msg.obj.toString());
					if (js.getInt("success") == 1) {
						hS_Information_Image.setImageURI(takePhotoUri);
						showToastMessage("修改成功");
					} else {
						showToastMessage(myActivity, js.optString("msg"));
					}
				} catch (Exception e) {
					showToastMessage(getResources().getString(
							R.string.networ_anomalies));
				}
			} else {
				// Any other what value counts as a failure and drops the picked Uri.
				takePhotoUri = null;
				showToastMessage(getResources().getString(
						R.string.networ_anomalies));
			}
		};
	};

	/**
	 * 保存个人信息
	 */
	private void update(final Map<String, String> map) {
		String loginURL = Config.HS_SERVER_URL + "/Midapi/User/SaveUser";
		HttpUtil.post(myActivity, loginURL, map,
				new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(final String responseString) {
						if (responseString.isEmpty()) {
							showToastMessage(myActivity,
									getString(R.string.networ_anomalies));
						}
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							// Code 0 closes the screen after the toast; any other code shows the
							// server's Message and leaves the form open for correction, while JSON
							// that won't parse is only logged.
							if (jsonObject.optInt("Code") == 0) {
								showToastMessage(myActivity, "修改成功!");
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
	
	/**
	 * 获取个人信息
	 */
	private void getInformation() {
		// With no connection no request is made and the form stays blank, so sex also stays empty.
		if (!Utils.haveInternet(myActivity)) {
			showToastMessage(myActivity, getString(R.string.networ_anomalies));
		} else {
			showProgressDialog(myActivity, "请稍候...");
			try {
				String httpGetURL = Config.HS_SERVER_URL+"/Midapi/User/GetData";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", PreferenceUtils.getHSUser().getID());
				HttpUtil.getHS(myActivity, httpGetURL, map, new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(final String responseString) {
						if (responseString.isEmpty()) {
							showToastMessage(myActivity,getString(R.string.networ_anomalies));
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							if (jsonObject.optInt("Code") == 0) {
								// Result is read as a string and parsed again, which works whether
								// the server sends a nested object or JSON text.
								JSONObject jo = new JSONObject(jsonObject.optString("Result"));
								hS_Information_Edit_Name.setText(jo.optString("Name"));
								hS_Information_Edit_Acc.setText(jo.optString("Account"));
								hS_Regist_Edit_Phone.setText(jo.optString("Phone"));
								hS_Information_Edit_Email.setText(jo.optString("Email"));
								hS_Information_Edit_QiYe.setText(jo.optString("CompanyName"));
								hS_Information_Edit_Add.setText(jo.optString("Address"));
								hS_Information_Edit_ShuoMing.setText(jo.optString("Introduction"));
								sex = jo.optString("Sex");
								// man_m is passed for both drawable arguments, so the same default
								// avatar covers every case where HeadImage yields no image.
								HttpUtil.cacheImageRequest(hS_Information_Image, jo
										.optString("HeadImage"), R.drawable.man_m,
										R.drawable.man_m, myActivity);
									// The company row and its divider View06 appear together, and
									// only when CompanyIdentity is non-empty.
									if (!Utils.isEmpty(jo.optString("CompanyIdentity"))) {
										relativeLayout06.setVisibility(View.VISIBLE);
										view06.setVisibility(View.VISIBLE);
									}else{
										relativeLayout06.setVisibility(View.GONE);
										view06.setVisibility(View.GONE);
									}
								} else {
								showToastMessage(myActivity,jsonObject.optString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, true);
			} catch (Exception e) {
				// Only exceptions thrown while the request is being set up reach here, and the
				// progress dialog is hidden in that case.
				Utils.print("错误＝＝" + e);
				Toast.makeText(myActivity, "无法连接服务器，请检查网络---",Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		}
	}

	/**
	 * Only five views get the shared listener; the edit fields and the avatar image itself take no
	 * clicks, since the avatar is changed through RelativeLayout00.
	 */
	private void init() {
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		hS_Information_Button_Ok = (Button) findViewById(R.id.HS_Information_Button_Ok);
		hS_Information_QuXiao = (Button) findViewById(R.id.HS_Information_QuXiao);
		hS_Information_Edit_Name = (EditText) findViewById(R.id.HS_Information_Edit_Name);
		hS_Information_Edit_Acc = (TextView) findViewById(R.id.HS_Information_Edit_Acc);
		hS_Regist_Edit_Phone = (EditText) findViewById(R.id.HS_Regist_Edit_Phone);
		hS_Information_Edit_Email = (EditText) findViewById(R.id.HS_Information_Edit_Email);
		hS_Information_Edit_QiYe = (TextView) findViewById(R.id.HS_Information_Edit_QiYe);
		hS_Information_Edit_Add = (EditText) findViewById(R.id.HS_Information_Edit_Add);
		hS_Information_Edit_ShuoMing = (EditText) findViewById(R.id.HS_Information_Edit_ShuoMing);
		relativeLayout06 = (RelativeLayout) findViewById(R.id.RelativeLayout06);
		relativeLayout00 = (RelativeLayout) findViewById(R.id.RelativeLayout00);
		hS_Information_Image = (CircleImageView) findViewById(R.id.HS_Information_Image);
		view06 = (View) findViewById(R.id.View06);
		title_Text_Right = (TextView) findViewById(R.id.Title_Text_Right);
		title_Image_life.setOnClickListener(onClickListener);
		hS_Information_QuXiao.setOnClickListener(onClickListener);
		hS_Information_Button_Ok.setOnClickListener(onClickListener);
		title_Text_Right.setOnClickListener(onClickListener);
		relativeLayout00.setOnClickListener(onClickListener);
	}

}
