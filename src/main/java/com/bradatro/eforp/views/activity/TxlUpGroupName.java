/*
 * Lets the user rename a chat group and submit the new name to the server. The opening Intent may
 * carry TAG, ID and name. When TAG is positive, they prefill the field and supply the group id. On
 * submit, addQunZu posts the token and function as p, and the name and group id as b. A reply with
 * ret 1 updates the local chat list, may return the name to the caller, and closes the screen.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改群组名称
 * 
 */
public class TxlUpGroupName extends BaseActivity {

	private ImageView title_Image_right;
	private ImageView title_Image_life;
	private TextView title_Text_content;
	private EditText upgroupname_Edit_content;
	private Button title_Button_right;
	private Activity myActivity;
	/**
	 * ID and name are set only when the Intent's TAG is above 0. Otherwise ID stays null and is
	 * sent as such.
	 */
	private String ID;
	private String name;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The submit button sends only a non-empty name. The left title image closes the
			// screen without saving.
			if (v.getId() == R.id.Title_Button_right) {
				if (Utils.isEmpty(upgroupname_Edit_content.getText().toString())) {
					showToastMessage("群组名称不能为空");
				} else {
					addQunZu(upgroupname_Edit_content.getText().toString(), ID);
				}
			}
			if (v.getId() == R.id.Title_Image_life) {
				finish();
			}
		}
	};

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_upgroupname);
		myActivity = this;
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		title_Button_right.setVisibility(View.VISIBLE);

		title_Button_right.setText("提交");
		title_Button_right.setTextColor(getResources().getColor(
				R.color.titlebg));

		title_Button_right.setOnClickListener(onClickListener);
		title_Image_life.setOnClickListener(onClickListener);
		// Removing the background resource leaves the submit button looking like plain text in the
		// title bar.
		title_Button_right.setBackgroundResource(0);
		title_Text_content.setText("修改群组名称");
		upgroupname_Edit_content = (EditText) findViewById(R.id.upgroupname_Edit_content);

		if (getIntent().getIntExtra("TAG", 0) > 0) {
			ID = getIntent().getStringExtra("ID");
			name = getIntent().getStringExtra("name");
			upgroupname_Edit_content.setText(name);
		}

	}

	/**
	 * 提交修改后的群组名称
	 */
	private void addQunZu(final String name, final String Id) {
		// With no connection, a toast is shown and no request is built.
		if (!Utils.haveInternet(myActivity)) {
			showToastMessage(myActivity,
					myActivity.getString(R.string.networ_anomalies));
		} else {
			String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE;
			JSONObject jsonObject1 = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			HashMap<String, String> params = new HashMap<String, String>();
			try {
				jsonObject1.putOpt("token", PreferenceUtils.getUser()
						.getToken());
				jsonObject1.putOpt("function", "updateusergroupforim");
				jsonObject2.putOpt("name", name);
				jsonObject2.putOpt("groupid", Id);
				String jsonParam1 = jsonObject1.toString();
				String jsonParam2 = jsonObject2.toString();

				// The server receives the two JSON strings as form parameters named p and b.
				params.put("p", jsonParam1);
				params.put("b", jsonParam2);
				Utils.print(releaseURL);

				HttpUtil.postTeldanex(myActivity, releaseURL, params,
						new HttpUtil.ResponseListener() {

							@Override
							public void responseListener(String result) {
								Utils.print("result==" + result);
								hideProgressDialog();
								if (result.isEmpty()) {
									showToastMessage(myActivity,
											myActivity.getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// optInt returns 0 for a missing ret, and also accepts ret
										// sent as the string "1".
										if (jsonObject.optInt("ret") == 1) {
											showToastMessage(myActivity, "修改成功");
											// Renames the matching entry in the local chat list,
											// keyed by the group id, so it shows the new name.
											EforpApplication.dbManager.updateChatListNameByRECEIVEID(name, Id, "1");
											// Only an opener that passed TAG 2 gets result code
											// 2997 with the new name in the name extra. Other
											// callers are just closed.
											if(getIntent().getIntExtra("TAG", 0)==2){
												Intent intent = new Intent(TxlUpGroupName.this,ChatMessageActivity.class);
												intent.putExtra("name", name);
												setResult(2997, intent);
											}
											myActivity.finish();
										} else {
											showToastMessage(myActivity,
													jsonObject.optString("msg"));
										}
									} catch (JSONException e) {
									}
								}
							}
						}, true);
			} catch (Exception e) {
				// Any failure while building or sending the request ends in this generic toast.
				showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}

}
