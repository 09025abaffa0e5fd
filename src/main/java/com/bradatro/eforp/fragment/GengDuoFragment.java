/*
 * Drives the "more" tab. Four rows open the training menu, a level test, the Q&A centre or
 * attachments, and two badge icons show waiting items for documents and questions. Static request
 * methods post token-bearing JSON, show or hide those badges and recompute the main tab badge;
 * they use the activity saved in onAttach and the badge views filled in onCreateView. The avatar
 * path goes from camera or gallery to the system cropper, then to MyTask, which scales and rotates
 * the image off the main thread and uploads it; handler stores the new photo URL from the reply.
 * currentCode and defaultStr carry state across the onActivityResult steps.
 */
package com.bradatro.eforp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.HS_User;
import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.FileUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.view.HSMenuActivity;
import com.bradatro.eforp.views.activity.AttachmentActivity;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.HS_GetCourseTestActivity;
import com.bradatro.eforp.views.activity.HS_MeasurementActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.SignInActivity;
import com.bradatro.eforp.views.activity.WenDaCenterActivity;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 更多*/
public class GengDuoFragment extends Fragment {
	private RelativeLayout topbar_RelativeLayout;
	/**
	 * Points at this fragment so the gallery button's anonymous listener starts the pick through
	 * the fragment, which routes its result back to this onActivityResult.
	 */
	private Fragment mGengDuoFragment;
	private ImageView title_Image_life, title_Image_right;
	private TextView title_Text_content, more_Text_Name, more_Text_XinXi, more_Text_WenDa, more_Text_Peixun, more_Text_CePing, more_Text_ZhiShi, more_Text_RiZhi;
	private TableRow TableRow1, TableRow2, TableRow3, TableRow4,TableRow5,TableRow6,TableRow7;
	private Button title_Button_right;
	private CircleImageView more_Image_User;
	private ImageView more_Image_Set;
	/**
	 * Slot 0 pairs with TAG 0 and slot 1 with TAG 1 in the static request methods. They are filled
	 * in onCreateView, so those methods need a created view before a reply arrives.
	 */
	public static ImageView[] badgeView = new ImageView[2];
	private Dialog dialog;
	private Button friend_Button_OK;
	/**
	 * Request code for the crop screen. It must differ from 999 (gallery) and 1998 (camera), which
	 * onActivityResult also switches on.
	 */
	public static final int CODE_CROP = 2997;
	/**
	 * Path of the image to upload. The camera button and cropPhoto (for gallery picks) set it and
	 * getCheckImagePath reads it; it is cleared when the avatar is tapped or the file is missing.
	 */
	private String defaultStr = null;
	private Uri takePhotoUri; 
	/**
	 * Static so the static request methods can post without an instance. It is set in onAttach and
	 * holds the last attached activity.
	 */
	private static Activity myActivity;
	/**
	 * setUserVisibleHint also reads the badge slots filled here.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View settingLayout = inflater.inflate(R.layout.activity_more, container, false);
		mGengDuoFragment = this;
		settingLayout.findViewById(R.id.segment_control).setVisibility(View.GONE);
		title_Image_life = (ImageView) settingLayout.findViewById(R.id.Title_Image_life);
		title_Image_life.setVisibility(View.GONE);
		title_Image_right = (ImageView) settingLayout.findViewById(R.id.Title_Image_right);
		title_Image_right.setVisibility(View.GONE);
		title_Button_right = (Button) settingLayout.findViewById(R.id.Title_Button_right);
		title_Text_content = (TextView) settingLayout.findViewById(R.id.Title_Text_content);
		topbar_RelativeLayout = (RelativeLayout) settingLayout.findViewById(R.id.topbar_RelativeLayout);
		topbar_RelativeLayout.setBackgroundResource(R.color.titlebg);
		title_Image_life.setImageResource(R.drawable.qiandao);
		title_Text_content.setText("知识");
		title_Text_content.setTextColor(Color.WHITE);
		title_Text_content.setTextColor(getResources().getColor(R.color.white));
		// ----------------------tab-----------------------
		TableRow1 = (TableRow) settingLayout.findViewById(R.id.tableRow1);
		TableRow2 = (TableRow) settingLayout.findViewById(R.id.tableRow2);
		TableRow3 = (TableRow) settingLayout.findViewById(R.id.tableRow3);
		TableRow4 = (TableRow) settingLayout.findViewById(R.id.tableRow4);
		// All rows share one listener, which switches on the clicked view's id.
		TableRow1.setOnClickListener(onClickListener);
		TableRow2.setOnClickListener(onClickListener);
		TableRow3.setOnClickListener(onClickListener);
		TableRow4.setOnClickListener(onClickListener);
		title_Image_life.setOnClickListener(onClickListener);
		badgeView[0] = (ImageView) settingLayout.findViewById(R.id.More_warn);
		badgeView[1] = (ImageView) settingLayout.findViewById(R.id.More_ZhiShiwarn);
		EforpApplication.createFileCatch();
		return settingLayout;
	}
	/** 使用相机、相册 Dialog */
	public void showDialog() {
		// A new Dialog is made on every call and replaces the field, so the button listeners below
		// always dismiss the latest one.
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(R.layout.check_image_from);
		// Not cancelable, so back and outside taps do nothing; only the three buttons close it.
		dialog.setCancelable(false);
		Button cif_cancle = (Button) dialog.getWindow().findViewById(R.id.cif_cancle);
		Button cif_take_photo = (Button) dialog.getWindow().findViewById(R.id.cif_take_photo);
		Button cif_check_photo = (Button) dialog.getWindow().findViewById(R.id.cif_check_photo);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		cif_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		cif_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//获取文件名
				File file= new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH + "image",System.currentTimeMillis()+".jpg");
				// The new file sits in the "image" folder under the cache path and is named by the
				// current time in milliseconds plus ".jpg". Its path is kept so the 1998 branch
				// can crop the photo, since the camera writes to EXTRA_OUTPUT.
				defaultStr = file.getPath();
				Uri imageUri = Uri.fromFile(file);
				//启动系统的照相机
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// Started from this fragment so the result comes back to this onActivityResult
				// under code 1998.
				startActivityForResult(openCameraIntent, 1998);
				dialog.dismiss();
			}
		});
		cif_check_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				// Picks from external image storage; the chosen item's URI comes back as the
				// result Intent's data under code 999.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			    mGengDuoFragment.startActivityForResult(intent, 999);
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Gallery (999) and camera (1998) results both lead to cropPhoto. The crop result (CODE_CROP)
	 * leads to getCheckImagePath and from there to the upload.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		// currentCode: 0 相册, 1 相机
		switch (requestCode) {
		case 999:
			// currentCode must be set before cropPhoto, which reads it to choose between a new
			// output file and overwriting the source.
			currentCode = 0;
			if (intent != null) {
				if (intent.getData() != null) {
					uri01 = intent.getData();
					cropPhoto(uri01);
				} 
			}
			break;
		case 1998:
			currentCode = 1;
			// Cropping starts only if the camera target path was set beforehand; otherwise the
			// camera result is ignored.
			if(!Utils.isEmpty(defaultStr)){
			uri01 = Uri.fromFile(new File(defaultStr));
			cropPhoto(uri01); 
			}
			break;
		case CODE_CROP:
			// A crop result with no Intent is dropped and nothing is uploaded.
			if (intent != null) {
				// A crop result that arrives while currentCode is still -1 is ignored.
				if (currentCode == 0 || currentCode == 1) {
					// cropPhoto wrote the crop to the file that defaultStr names (a new one for a
					// gallery pick, the camera file itself otherwise), so no URI lookup is needed.
					getCheckImagePath(null, 1);
				}
			}
			break;
		default:
			takePhotoUri = null;
			break;
		}
	}
	
	/**
	 * Asks the crop action for a square 300 by 300 JPEG and waits for its result under CODE_CROP.
	 */
	public void cropPhoto(Uri imageUri) {
    	Intent intent = new Intent("com.android.camera.action.CROP");  
    	intent.setDataAndType(imageUri, "image/*");
    	intent.putExtra("scale", true);
    	intent.putExtra("crop", "true");
    	// aspectX aspectY 是宽高的比例 
    	intent.putExtra("aspectX", 1);
    	intent.putExtra("aspectY", 1);
    	// outputX outputY 是裁剪图片宽高
    	intent.putExtra("outputX", 300);
    	intent.putExtra("outputY", 300);
    	// The result is not returned inside the Intent. The cropped JPEG goes to EXTRA_OUTPUT:
    	// a new cache file for a gallery pick, or the camera file itself, which is overwritten.
    	intent.putExtra("return-data", false);
    	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    	// When currentCode is 1, defaultStr already names the camera file, so only the gallery
    	// case needs a fresh path here.
    	Uri outputUri = imageUri;
    	if (currentCode == 0) {
    		File file = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH + "image", System.currentTimeMillis() + ".jpg");
    		defaultStr = file.getPath();
    		outputUri = Uri.fromFile(file);
    	}
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    	// Started through the fragment so the crop result returns to this onActivityResult.
    	startActivityForResult(intent, CODE_CROP);
    }
	 /**
	  * Holds the URI of the most recent image handed to cropPhoto.
	  */
	 private Uri uri01 = null;
	 /**
	  * Stays -1 until the first gallery or camera result, then becomes 0 after a gallery pick and
	  * 1 after a camera shot.
	  */
	 private int currentCode = -1;
	/**
	 * 获取图片存储路径并上传
	 * @param imageUri 图片URI
	 * @param tag 0 相册, 1 相机
	 * @return 存储路径
	 */
	 public String getCheckImagePath(Uri imageUri, int tag) {
		try {
			if (tag == 0) {
				// 将URI转换为数据库路径
				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery leaves closing the cursor to the activity.
				Cursor cursor = getActivity().managedQuery(imageUri, proj, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					defaultStr = cursor.getString(colunm_index);
				}

			}
			// If defaultStr is null, new File throws NullPointerException; the catch prints it and
			// null is returned with no upload.
			File f = new File(defaultStr);
			if (f.exists()) {
				// The path reaches the task through its constructor; doInBackground does not read
				// the "" argument.
				new MyTask(defaultStr).execute("");
			} else {
				// Cleared so the return value shows that nothing was uploaded.
				defaultStr = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultStr;
	}
	 
	/** 点击事件 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// One Intent is shared by all clicks. setClass replaces the target each time, and nothing
		// else is put on it.
		Intent intent = new Intent();

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.Title_Image_life:// 签到
				intent.setClass(getActivity(), SignInActivity.class);
				startActivity(intent);
				break;
			case R.id.tableRow1:
				// Type 1 opens the training menu after login; type 2 (next row) opens a level
				// test.
				login(getActivity(),PreferenceUtils.getUser().getUserName(),PreferenceUtils.getUser().getPassword(),1);
				break;
			case R.id.tableRow2:// 培训
				login(getActivity(),PreferenceUtils.getUser().getUserName(),PreferenceUtils.getUser().getPassword(),2);
				break;
			case R.id.tableRow3:// 问答
				// Sent before the screen opens, without waiting for the reply. The Q&A badge (slot
				// 1) clears once the server answers ret 1.
				requestSetWarnViewed(1);
				intent.setClass(getActivity(), WenDaCenterActivity.class);
				startActivity(intent);
				// Called right after startActivity, which is when overridePendingTransition takes
				// effect for the slide.
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.tableRow4:// 附件
				// Attachments use badge slot 0.
				requestSetWarnViewed(0);
				intent.setClass(getActivity(), AttachmentActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.More_Image_User:// 头像
				takePhotoUri = null;
				// Both are cleared so a path from an earlier pick cannot be uploaded by mistake.
				defaultStr = null;
				showDialog();
				break;
			}
		}
	};

	/**
	 * 异步消息处理类
	 */
	Handler handler = new Handler() {

		// The progress dialog is hidden for every message. what 1 is the avatar upload reply
		// (MyTask passes 1 to upload); what 3 ends with no toast, and any other value shows the
		// network error.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseActivity.hideProgressDialog();
			if (msg.what == 1) {
				try {
					// msg.obj carries the raw upload reply. A null obj throws here and is reported
					// as a network error.
					JSONObject js = new JSONObject(msg.obj.toString());
					// "ret" arrives as a string and is parsed; a non-numeric value throws and
					// lands in the catch as a network error.
					if (Integer.valueOf(js.getString("ret")) == 1) {
						Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
						// On success, businessdata holds photourl, a path relative to the API
						// server base.
						JSONObject  js2= js.getJSONObject("businessdata");
						PreferenceUtils.getUser().setUserphotourl(js2.getString("photourl"));
						User user = PreferenceUtils.getUser();
						user.setUserphotourl(js2.getString("photourl"));
						// The new photo URL is written back to the stored user so it survives
						// restarts. The image is then reloaded from the API server base plus that
						// relative URL.
						PreferenceUtils.setUser(user);
						HttpUtil.cacheImageRequest(more_Image_User, Config.URL_API_SERVER + js2.getString("photourl"), R.drawable.man_m, R.drawable.man_m, getActivity());
						// ----------更新图片
						LinearLayout linearMorr = (LinearLayout) getActivity().findViewById(R.id.MoreLayout);
						linearMorr.invalidate();
					} else {
						BaseActivity.showToastMessage(getActivity().getResources().getString(R.string.networ_anomalies));
					}
				} catch (Exception e) {
					BaseActivity.showToastMessage(getActivity().getResources().getString(R.string.networ_anomalies));
				}
			} else {
				if (msg.what != 3) {
					BaseActivity.showToastMessage(getActivity().getResources().getString(R.string.networ_anomalies));
				}
			}
		}
	};

	
	/**
	 * Logs in to the training server with the stored account, password and device id. On Code 0
	 * the Result JSON becomes an HS_User, with the credentials added, and is saved before any
	 * screen opens.
	 */
	private void login(final Activity myActivity,final String userName,final String password,final int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", userName);
		params.put("password", password);
		TelephonyManager tm = (TelephonyManager) myActivity.getSystemService(Activity.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; its value is sent as photoIdentity with
		// the credentials.
		String DEVICE_ID = tm.getDeviceId();
		params.put("photoIdentity", DEVICE_ID);
		String Url = Config.HS_SERVER_URL + "/Midapi/User/Login";
		HttpUtil.post(myActivity, Url, params, new HttpUtil.ResponseListener() {

			@Override
			public void responseListener(String result) {
				// An empty reply shows the toast but still goes on to parse. That parse throws
				// JSONException, which is only printed.
				if(result.isEmpty()){
					BaseActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
				}
				try {
					Utils.print("培训登陆result"+result);
					JSONObject jsonObject = new JSONObject(result);
					// Any Code other than 0 shows the server's Message text and opens nothing.
					if (jsonObject.optInt("Code") == 0) {
						// Result is itself a JSON string. Gson reads it into HS_User by field name
						// and keeps nulls.
						HS_User user =	new GsonBuilder().serializeNulls().create().fromJson( jsonObject.optString("Result"),new TypeToken<HS_User>() {}.getType());
						user.setAccount(userName);
						user.setPassword(password);
						// Account and password come from the stored app user, not from the reply.
						// The saved HS_User keeps them with remember-password on.
						user.setRemeberPassword(true);
						PreferenceUtils.setHsUser(user);
						Utils.print(PreferenceUtils.getHSUser().getCompanyID());
						if (type == 1) {
							// The intent is built with the passed activity but started through the
							// fragment.
							Intent intent = new Intent(myActivity, HSMenuActivity.class);
							startActivity(intent);
						}
						if (type == 2) {
							Intent intent = new Intent();
							// Exam level "0" or empty means no level yet, so the measurement
							// screen opens with ID "-1"; otherwise the course test for that level
							// opens.
							if ("0".equals(PreferenceUtils.getHSUser().getExamLevelID()) || Utils.isEmpty(PreferenceUtils.getHSUser().getExamLevelID())) {
								intent.setClass(myActivity, HS_MeasurementActivity.class);
								intent.putExtra("ID", "-1");
							} else {
								intent.setClass(myActivity, HS_GetCourseTestActivity.class);
								intent.putExtra("LevelID", PreferenceUtils.getHSUser().getExamLevelID());
							}
							startActivity(intent);
						}
					} else {
						BaseActivity.showToastMessage(myActivity, jsonObject.optString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, true);
	}
	
	
	/**
	 * Runs off the main thread: it reads the EXIF rotation, scales the image, rotates it if the
	 * angle is non-zero and saves it as "person" plus millis. Returns null on any failure.
	 */
	class MyTask extends AsyncTask<String, Integer, File> {
		/**
		 * Source image path handed over by getCheckImagePath.
		 */
		private String savePngPath = "";

		MyTask(String path) {
			savePngPath = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up through the upload. handler hides it when the reply arrives, and
			// onPostExecute hides it itself if preparation failed.
			BaseActivity.showProgressDialog(GengDuoFragment.this.getActivity(), "图片正在上传...");

		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// A null file means preparation failed. Only the progress dialog is closed and nothing
			// is sent.
			if (result != null) {
				HashMap<String, String> param = new HashMap<String, String>();
				try {
					// The request is a JSON string under form key "p" holding the user token and
					// the function name, the same shape the badge requests use.
					JSONObject job = new JSONObject();
					job.put("token", PreferenceUtils.getUser().getToken());
					job.put("function", "changeuserphoto");
					// If building the JSON fails, "p" stays absent and the upload goes out without
					// it.
					param.put("p", job.toString());
				} catch (Exception e) {

				}
				ArrayList<HashMap<String, File>> list = new ArrayList<HashMap<String, File>>();
				HashMap<String, File> map = new HashMap<String, File>();
				// The processed file is sent under the part name "pic".
				map.put("pic", result);
				list.add(map);
				// The reply is delivered to handler with what 1.
				HttpUtil.upload(GengDuoFragment.this.getActivity(), Config.URL_API_SERVER + Config.URL_GET_RELEASE, list, param, handler, 1, 0, false);
			} else {
				BaseActivity.hideProgressDialog();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected File doInBackground(String... params) {
			Utils.print("执行过程......");
			// Stays null if either catch runs, and onPostExecute treats null as failure.
			File f = null;
			try {
				
				try {
					int Degree =BitmapUtils.getBitmapDegree(savePngPath);
					
					Utils.print("旋转角度："+Degree);
					Utils.print("旋转前路径："+savePngPath);
					f = FileUtils.saveBitmap(Degree == 0 ?BitmapUtils.revitionImageSize(savePngPath) :BitmapUtils.rotateBitmapByDegree( BitmapUtils.revitionImageSize(savePngPath), Degree,savePngPath), "person" + System.currentTimeMillis());
				} catch (IOException e) {
					e.printStackTrace();
				}
              
			} catch (Exception e) {
				e.printStackTrace();
			}
			return f;
		}
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		// Set before super. Every attach replaces it, and the static request methods post with
		// whatever activity was attached last.
		myActivity = activity;
		super.onAttach(activity);
	}

	
	/**
	 * The main tab badge (index 2) shows while either badge here is visible and hides when both
	 * are gone.
	 */
	private static void hideMenuWarn() {
		// Example: badge 0 gone and badge 1 visible set this to true, so MainActivity.badgeView[2]
		// is shown.
		boolean bb = false;
		for (int i = 0; i < 2; i++) {
			if(badgeView[i].getVisibility() == View.VISIBLE){
				bb = true;
				break;
			}
		}
		if (bb) {
			MainActivity.badgeView[2].show();
		} else {
			MainActivity.badgeView[2].hide();
		}
	}

	/**
	 * Marks the items for TAG as viewed when its row is opened. On ret 1 it hides that badge and
	 * recomputes the main tab badge.
	 */
	public static void requestSetWarnViewed(final int TAG) {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// The function depends on TAG: 0 sends setdocviewed, 1 sends newquestioncount and any
			// other value sends userregcount.
			JSONObject jsonObject = new JSONObject();
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			if (TAG == 0) {
				jsonObject.putOpt("function", "setdocviewed");
			} else if(TAG == 1){
				jsonObject.putOpt("function", "newquestioncount");
			}else{
				jsonObject.putOpt("function", "userregcount");
			}
			// If building the JSON fails, "p" is missing and the request still goes out.
			params.put("p", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.postTeldanex(myActivity, Config.URL_API_SERVER + Config.URL_GET_RELEASE, params, new HttpUtil.ResponseListener() {

			@Override
			public void responseListener(String result) {
				// Every reply hides the shared progress dialog, whether or not one is open.
				BaseActivity.hideProgressDialog();
				Utils.print("设置已经查看所有任务=================================" + result);
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject js = new JSONObject(result);
						if (js.optInt("ret") == 1) {
							// Only ret 1 clears the badge; any other reply, or an empty one,
							// leaves it as it was.
							badgeView[TAG].setVisibility(View.GONE);
							hideMenuWarn();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		},false);
	}

	/**
	 * Fetches the new-item count for TAG. A count above zero shows the badge; zero hides it, and
	 * the main tab badge is recomputed only when isHide is true.
	 */
	public static void requestWarncount(final int TAG,final boolean isHide) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			// The mapping is the same as in requestSetWarnViewed, except that TAG 0 asks for
			// newdoccount.
			if (TAG == 0) {
				jsonObject.putOpt("function", "newdoccount");
			} else if(TAG == 1){
				Utils.print("获取问题列表");
				jsonObject.putOpt("function", "newquestioncount");
				Utils.print("获取问题列表"+jsonObject.toString());
			}else{
				jsonObject.putOpt("function", "userregcount");
			}
			params.put("p", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.print(jsonObject.toString());
		HttpUtil.postTeldanex(myActivity, Config.URL_API_SERVER + Config.URL_GET_RELEASE, params, new HttpUtil.ResponseListener() {

			@Override
			public void responseListener(String result) {
				BaseActivity.hideProgressDialog();
				Utils.print("tag"+TAG);
				Utils.print("获取待审核注册用户个数=================================" + result);
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject js = new JSONObject(result);
						if (js.optInt("ret") == 1) {
							// Example: {"ret":1,"businessdata":{"Count":3}} shows the badge, and a
							// Count of 0 or a missing Count hides it. A missing businessdata
							// throws, the exception is printed and the badge keeps its state.
							if (js.getJSONObject("businessdata").optInt("Count") > 0) {
								badgeView[TAG].setVisibility(View.VISIBLE);
							} else {
								badgeView[TAG].setVisibility(View.GONE);
								// A positive count never recomputes the main tab badge here; only
								// this zero-count path can call hideMenuWarn.
								if (isHide) {
									GengDuoFragment.hideMenuWarn();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		},false);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {//知识
			// Only hidden badges are queried. A visible badge stays until requestSetWarnViewed
			// clears it.
			for (int i = 0; i < 2; i++) {
				if (badgeView[i].getVisibility() != View.VISIBLE) {
					// isHide is false, so these checks never change the main tab badge.
					requestWarncount(i, false);
				}
			}
			Utils.print("知识===="+isVisibleToUser);
		}else{
			Utils.print("知识===="+isVisibleToUser);
		}
		// super runs after the badge checks.
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	
}
