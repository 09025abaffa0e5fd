/*
 * Shows the user's invite-code image and shares a registration link built from the invite code. On
 * create it binds the title bar and share button, then starts two independent requests. The first
 * loads the invite image, writes it to a per-user cache file and keeps that path in saveurl. The
 * second fetches the invite code string and builds shareURL from it. A long press on the image
 * reports whether saveurl is set, and the share button passes shareURL to PublicMethod.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.service.http.PublicMethod;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的二维码
 */
public class MyCodeActivity extends BaseActivity implements View.OnClickListener{
	private Activity myActivity;
	/**
	 * Path of the saved invite image; it stays null until the image loads and is reset to null
	 * when writing the file returns null.
	 */
	private String saveurl = null;
	private Button shareBtn;
	
	private ImageView title_Image_right;
	private ImageView title_Image_life;
	private TextView title_Text_content;
	private ImageView yaoqimaImg;
	/**
	 * Stays empty until the invite-code reply arrives, so sharing earlier sends an empty target
	 * URL.
	 */
	private String shareURL = "";
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycode);
		myActivity = this;
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		title_Text_content.setText("邀请同事");
		title_Image_right.setVisibility(View.GONE);
		title_Image_life.setOnClickListener(this);
		yaoqimaImg = (ImageView) findViewById(R.id.yaoqimaImg);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);
		yaoqimaImg.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (!Utils.isEmpty(saveurl)) {
					// Only reports the result of the earlier save; no file is written here.
					// Returning false lets other long-click handling run.
					MyCodeActivity.showToastMessage("图片保存成功");
				} else {
					MyCodeActivity.showToastMessage("图片保存失败");
				}
				return false;
			}
		});
		HttpUtil.imageRequest(null, R.drawable.icon_menu_normal, new StringBuilder(String.valueOf(Config.URL_API_SERVER)).append("/Mid/Api/InviteCode").toString(), new HttpUtil.LoadImageResule() {

			@Override
			public void loadResult(Bitmap bitmap) {
				if (bitmap!=null) {
					try{
						// The file name is the user id followed by "zcyqm.jpg", so each user has
						// one cached copy that a later load overwrites.
						File file = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH + "image", PreferenceUtils.getUser().getUserID() + "zcyqm.jpg");
						saveurl = file.getPath();
						// A null result from the write counts as a failure and clears saveurl.
						if (BitmapUtils.rotateBitmapByDegree(bitmap, 0, saveurl)==null) {
							saveurl = null;
						} 
					}catch(Exception e) {
						e.printStackTrace();
					}
					// The bitmap is shown even if saving failed.
					yaoqimaImg.setImageBitmap(bitmap);
				}
			}
		}, myActivity);
		
		Map<String, String> map = new HashMap<String, String>();
		HttpUtil.postTeldanex(this, new StringBuilder(String.valueOf(Config.URL_API_SERVER)).append("/Mid/Api/InviteCodeStr").toString(), map, new HttpUtil.ResponseListener() {

			@Override
			public void responseListener(String result) {
				
				Utils.print(result);
				try {
					JSONObject obj  = new JSONObject(result);
					// The share link is the MACS_URL base plus "/UserReg.aspx?p=" plus the
					// invitecode field; if that field is missing, shareURL keeps its previous
					// value.
					shareURL = new StringBuilder(String.valueOf(Config.MACS_URL)).append("/UserReg.aspx?p=").append(obj.getString("invitecode")).toString();
					Utils.print(shareURL);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			this.finish();
			break;
		case R.id.shareBtn:
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("content", "为了让大家轻松、高效的工作，公司为大家开通了职场在线，快点击加入组织吧！");
			parmas.put("title", "职场在线");
			parmas.put("targetUrl", shareURL);
			new PublicMethod(this).setShareContent(parmas, true, false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Activity finishes on Back, and the event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
