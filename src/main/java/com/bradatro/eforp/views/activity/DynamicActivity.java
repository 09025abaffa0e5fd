/*
 * Composes a post from text, up to six images, the current location and a visibility scope, then
 * uploads it as a multipart request. logic() reads the launching intent's "type" extra and picks
 * one of three modes. "zhuanfa" shows a quoted post card, "fujian" shows an attachment card with
 * an icon chosen by file extension, and any other value is a plain post. Camera shots and gallery
 * picks come back through onActivityResult. MyTask resizes and rotates each one off the UI thread
 * and appends it to imagelist, which feeds the grid adapter and sets the grid height. Receiver
 * pickers also return through onActivityResult and are folded into the title and summary by
 * checkStatus, while receiveTag records which scope requestData serializes. The upload reply
 * reaches the static handler through the static myActivity, refresh and locator fields, which
 * every instance lifecycle hook reassigns or resets.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.FileUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.views.adapter.DynamicAdapter;
import com.xd.training.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.location.BaiduLon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态
 */
public class DynamicActivity extends BaseActivity {
	/**
	 * The same LayoutParams object the grid returned in init; MyTask and the delete dialog resize
	 * the grid by mutating it and setting it back.
	 */
	private LinearLayout.LayoutParams linearParams;
	private ImageView title_Image_right, title_Image_life;
	private TextView title_Text_content;
	private EditText dynameic_Edit_content;
	private LinearLayout dynameic_Text_Image;
	private RelativeLayout dynameic_RelativeLayout01, dynameic_RelativeLayout02,
			dynameic_RelativeLayout03, dynameic_RelativeLayout04,
			dynameic_RelativeLayout05, dynameic_RelativeLayout06;
	private ImageView dynameic_Image01, dynameic_Image02, dynameic_Image03,
			dynameic_Image04, dynameic_Image06;
	private GridView dynameic_Gridview;
	private TextView dynameic_Text_title, dynameic_Text_dingwei, dynameic_Text_Name, dynameic_Text_Dept, dynameic_Text_Group;
	private CircleImageView dynamic_Image_ZhuanMsg;
	private TextView dynamic_Text_ZhuanMsg;
	private Button title_Button_right;
	private LinearLayout dynameic_LinearLayout01 ;
	private DynamicAdapter dynamicAdapter;
	/**
	 * Labels for the image-source dialog. Index 0 opens the camera, 1 opens the gallery, and 2
	 * only dismisses.
	 */
	private static String[] list = { "拍照", "选择文件", "取消" };
	/**
	 * Equals Activity.RESULT_CANCELED, so onActivityResult returns before reading data whenever a
	 * launched screen is cancelled.
	 */
	private final static int NONE = 0;
	private final static int TAKE_PICTURE = 1;
	private final static int PHOTO_RESOULT = 3;
	/**
	 * Screen size in pixels, read in logic(); the grid width and row height are derived from
	 * these.
	 */
	private int width, height;
	private boolean sdcrad;//SD卡是否可用
	/**
	 * Set true only after a successful upload, and sent back as the boolean "type" extra on every
	 * finish path.
	 */
	private static boolean refresh = false;//是否刷新
	/**
	 * Static so the static handler and dialog callbacks can reach the activity; onMainCreate,
	 * onResume and onRestart reassign it to the current instance.
	 */
	private static Activity myActivity;
	/**
	 * String "true" or "false"; only the everyone scope sets "false".
	 */
	private String isTeam = "true";//全队可见
	/**
	 * Target file path of the last camera capture, written by photo() and read when TAKE_PICTURE
	 * returns.
	 */
	private String path = "";
	/**
	 * Mode string: "zhuanfa", "fujian" or "fabu". The submit button and requestData read the
	 * intent extra, not this field.
	 */
	private String type = "";
	private String DynUid = "";//动态ID
	private String ParentCommentId = "";
	/**
	 * ZhuanDynUid is the quoted post id, sent as QuoteUid and empty outside forward mode.
	 * fujianUrl is appended to the content after a space, so a plain post's content ends with a
	 * trailing space.
	 */
	private String ZhuanDynUid = "",fujianUrl = "";
	private String strAiteUserName = "";
	/**
	 * Paths of processed image files. The adapter gets this same list in init, and adds are gated
	 * to fewer than six.
	 */
	private ArrayList<String> imagelist = new ArrayList<String>();//选择图片的地址
	/**
	 * Dept picker result: an array of objects read for "Name" and "ID". checkStatus resets it to
	 * empty when the dept summary text is empty.
	 */
	private JSONArray receiveDeptIDJson = new JSONArray();
	private JSONArray receiveGroupIDJson = new JSONArray();
	/**
	 * Users from the contact picker, sent back to that picker as the "list" extra on the next
	 * launch.
	 */
	private ArrayList<User> receivePerson = new ArrayList<User>();
	/**
	 * "user", "dept", "group" or "", set from the last picker result.
	 */
	private String receiveType;
	/**
	 * 1 = self and superior, 2 = everyone, 3 = the users, depts and groups the pickers returned.
	 */
	private int receiveTag = 1; //当前选中的接受范围
	/**
	 * Request codes for the pickers. LIST_QUN serves both the dept and the group picker, and the
	 * result's "listType" tells them apart.
	 */
	private final static int LIST_USER = 1004;//查看选择的接受人
	private final static int LIST_QUN = 1005;//查看选择的接受群组
	private final static int LIST_KEHU = 1006;//查看选择@的好友
	/**
	 * Static locator, recreated in logic() and on each tap of the location text; every finish path
	 * stops it first.
	 */
	private static BaiduLon locator;
	/**
	 * @ClassName: MyTask
	 * @Description: 处理相片的耗时操作
	 */
	class MyTask extends AsyncTask<String, Integer, File> {

		/**
		 * Source image path from the constructor; doInBackground reads this field and ignores the
		 * execute() argument.
		 */
		private String path;

		MyTask(String path) {
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			Utils.print("执行完毕......" + result);

			if (null != result) {
				imagelist.add(result.getPath());
				dynameic_Gridview.getLayoutParams();
			    linearParams.width = (int) (width/1.6);
		        if(imagelist.size() > 3){
		        	linearParams.height = (int) (height/7.20)*2+10;
		        }
		        if(imagelist.size() <= 3 && imagelist.size() > 0){
		        	linearParams.height = (int) (height/7.20);
		        }
				dynameic_Gridview.setLayoutParams(linearParams);
				dynamicAdapter.update(imagelist);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected File doInBackground(String... params) {

			Utils.print("执行过程......");

			File f = null;
			Bitmap b = null;

			try {
				int Degree = BitmapUtils.getBitmapDegree(path);
				Utils.print("旋转角度：" + Degree);
				Utils.print("旋转前路径：" + path);
				if (Degree == 0) {
					b = BitmapUtils.revitionImageSize(path);
				} else {
					b = BitmapUtils.rotateBitmapByDegree(BitmapUtils.revitionImageSize(path), Degree, path);
				}
				f = FileUtils.saveBitmap(b, "dongtai" + System.currentTimeMillis());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return f;
		}
	}

	/**
	 * Static receiver for the upload result; requestData passes 40344 as the reply code and 30258
	 * as the failure code. The progress dialog is hidden first for any message.
	 */
	public static Handler handler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();  
			switch (msg.what) {
			case 40344:
				try {
					Log.i("返回", msg.obj.toString());
					JSONObject json = new JSONObject(msg.obj.toString());
					// "ret" must be the string "1"; a numeric 1 parses as an Integer and falls to
					// the else branch. A missing "ret" makes get() throw, which is caught and
					// printed with no toast.
					if (json.get("ret").equals("1")) {
						// "businessdata" holds JSON text, so it is parsed a second time, and its
						// "success" string decides the outcome.
						json = new JSONObject(json.optString("businessdata"));
						if (json.optString("success").toString().equals("1")) {
							Toast.makeText(myActivity, "发布成功", Toast.LENGTH_SHORT).show();
							refresh = true;
							locator.stop();
							// Clears BitmapUtils.drr before finishing.
							BitmapUtils.drr.clear();
							Intent intent = new Intent();
							intent.putExtra("type", refresh);
							// Every exit uses result code 30258; the caller tells success apart
							// only by the boolean "type" extra.
							myActivity.setResult(30258, intent);
							myActivity.finish();
						} else {
							Toast.makeText(myActivity, json.optString("message").toString(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(myActivity, json.get("msg").toString(), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 30258:
				Toast.makeText(myActivity, "发布失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * One listener for every clickable view, dispatched by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Reused across picker launches, so extras put by an earlier launch (such as "dyn" or
		// "list") stay on later ones.
		Intent tIntent = new Intent();

		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Title_Image_life:
				// Only spaces are stripped. With no images and no remaining text the screen
				// finishes at once; otherwise a confirm dialog asks first.
				String ss = dynameic_Edit_content.getText().toString().replaceAll(" ", "");
				if(imagelist.size() <= 0 && Utils.isEmpty(ss)){
					locator.stop();
					Intent intent = new Intent();
					intent.putExtra("type", refresh);
					myActivity.setResult(30258, intent);
					myActivity.finish();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
					View view = LayoutInflater.from(myActivity).inflate(R.layout.dialog_title, null);
					TextView textView = (TextView) view.findViewById(R.id.dialogTitle);
					textView.setText("放弃此次编辑");
					builder.setCustomTitle(view);
					builder.setPositiveButton("确定", new  DialogInterface.OnClickListener(){  
						public void onClick(DialogInterface dialog, int which) {  
							locator.stop();
							Intent intent = new Intent();
							intent.putExtra("type", refresh);
							myActivity.setResult(30258, intent);
							myActivity.finish();
							dialog.dismiss();
						}  
					});  
					builder.setNegativeButton("取消", new  DialogInterface.OnClickListener(){  
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog = builder.show();
				}
				break;
			case R.id.Title_Button_right:		

				String s = dynameic_Edit_content.getText().toString().replaceAll(" ", "");

				Utils.print("类别========="+type);

				// Forward and attachment modes skip the empty-content check. The launching intent
				// must carry a "type" extra, because this check and logic() call equals() on it
				// directly.
				if (getIntent().getStringExtra("type").equals("zhuanfa") || getIntent().getStringExtra("type").equals("fujian")) {
					if (!Utils.haveInternet(myActivity)) {
						showToastMessage(myActivity,getString(R.string.networ_anomalies));
					}else { 
						requestData();
					}
				}else {
					// A plain post needs non-space text or at least one image; text made only of
					// spaces is cleared before the toast.
					if(s.isEmpty() && imagelist.size() <= 0){
						dynameic_Edit_content.setText("");
						showToastMessage("请输入内容");
					}else if (!Utils.haveInternet(myActivity)) {
						showToastMessage(myActivity,getString(R.string.networ_anomalies));
					}else {
						requestData();
					}
				}

				break;
			case R.id.Dynameic_Text_dingwei:
				// Shows the wait text again and replaces the static locator with a new one before
				// relocating.
				dynameic_Text_dingwei.setText("  请稍等...");
				locator = new BaiduLon();
				locator.reLocation();
				break;
			case R.id.Dynameic_Text_Image:
				// The six-image cap is checked here before the source dialog and again in
				// onActivityResult before each task starts.
				if(imagelist.size() >= 6){
					showToastMessage("最多上传六张图片");
				}else{
					AlertDialog.Builder builder3 = new AlertDialog.Builder(myActivity);  
					View view = LayoutInflater.from(myActivity).inflate(R.layout.dialog_title, null);
					TextView textView = (TextView) view.findViewById(R.id.dialogTitle);
					textView.setText("请选择");
					builder3.setCustomTitle(view);
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity,R.layout.simple_dropdown_item, list);
					builder3.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Camera goes through photo() with TAKE_PICTURE. Gallery uses
							// ACTION_PICK with request code 10086, which onActivityResult resolves
							// to a file path.
							if (which == 0) {
								photo();
							} else if (which == 1) {
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								// 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
								// 所有类型则写 "image/*"
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
								startActivityForResult(intent, 10086);
								overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
							}
							dialog.dismiss();
						}
					});
					AlertDialog dialog3 = builder3.create();
					dialog3.show();
				}
				break;
			case R.id.Dynameic_RelativeLayout01:
				// Scope 1 (self and superior): clears every picker selection and its summary text,
				// hides the summary and the other check marks, and re-finds the same text views
				// that init() bound.
				dynameic_Text_title.setText("仅自己和上级可见");
				dynameic_Image01.setVisibility(View.VISIBLE);
				dynameic_Image02.setVisibility(View.GONE);
				dynameic_Image03.setVisibility(View.GONE);
				dynameic_Image04.setVisibility(View.GONE);
				dynameic_Image06.setVisibility(View.GONE);
				dynameic_LinearLayout01.setVisibility(View.GONE); 
				type = "fabu";
				receiveType = "";
				isTeam = "true";
				receiveDeptIDJson = new JSONArray();
				receiveGroupIDJson = new JSONArray();
				receivePerson.clear();
				strAiteUserName = "";
				dynameic_Text_Name = (TextView) findViewById(R.id.Dynameic_Text_Name);
				dynameic_Text_Name.setVisibility(View.GONE);
				dynameic_Text_Name.setText("");
				dynameic_Text_Dept = (TextView) findViewById(R.id.Dynameic_Text_Dept);
				dynameic_Text_Dept.setVisibility(View.GONE);
				dynameic_Text_Dept.setText("");
				dynameic_Text_Group = (TextView) findViewById(R.id.Dynameic_Text_Group);
				dynameic_Text_Group.setVisibility(View.GONE);
				dynameic_Text_Group.setText("");
				receiveTag = 1;
				break;
			case R.id.Dynameic_RelativeLayout02:
				// Scope 2 (everyone): the same reset as scope 1, but isTeam becomes "false" and
				// receiveTag becomes 2.
				dynameic_Text_title.setText("全体可见");
				dynameic_Image01.setVisibility(View.GONE);
				dynameic_Image02.setVisibility(View.VISIBLE);
				dynameic_Image03.setVisibility(View.GONE);
				dynameic_Image04.setVisibility(View.GONE);
				dynameic_Image06.setVisibility(View.GONE);
				dynameic_LinearLayout01.setVisibility(View.GONE); 
				type = "fabu";
				receiveType = "";
				receivePerson.clear();
				receiveDeptIDJson = new JSONArray();
				receiveGroupIDJson = new JSONArray();
				strAiteUserName = "";
				isTeam = "false";
				dynameic_Text_Name = (TextView) findViewById(R.id.Dynameic_Text_Name);
				dynameic_Text_Name.setVisibility(View.GONE);
				dynameic_Text_Name.setText("");
				dynameic_Text_Dept = (TextView) findViewById(R.id.Dynameic_Text_Dept);
				dynameic_Text_Dept.setVisibility(View.GONE);
				dynameic_Text_Dept.setText("");
				dynameic_Text_Group = (TextView) findViewById(R.id.Dynameic_Text_Group);
				dynameic_Text_Group.setVisibility(View.GONE);
				dynameic_Text_Group.setText("");
				receiveTag = 2;
				break;
			case R.id.Dynameic_RelativeLayout03:
				// Opens the dept list with the current dept selection as "value"; the result
				// returns under LIST_QUN with listType "dept".
				tIntent.setClass(myActivity, UserListActivity.class);
				tIntent.putExtra("type", "deptList");
				tIntent.putExtra("TAG", LIST_QUN);
				tIntent.putExtra("value",receiveDeptIDJson.toString());
				startActivityForResult(tIntent, LIST_QUN);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			case R.id.Dynameic_RelativeLayout06:
				// Same picker activity in group mode, seeded with the current group selection.
				tIntent.setClass(myActivity, UserListActivity.class);
				tIntent.putExtra("type", "groupList");
				tIntent.putExtra("TAG", LIST_QUN);
				tIntent.putExtra("value",receiveGroupIDJson.toString());
				startActivityForResult(tIntent, LIST_QUN);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			case R.id.Dynameic_RelativeLayout04:
				// Opens the contact picker with the current receivePerson; the chosen users come
				// back under LIST_USER.
				tIntent.setClass(myActivity, TongXunLuActivity.class);
				tIntent.putExtra("type", "userList");
				tIntent.putExtra("dyn", 1);
				tIntent.putExtra("list", receivePerson);
				for (User model:receivePerson) {
					System.out.println("选中用户+"+model.getUserName());
					System.out.println("选中用户+"+model.getUserID());
				}
				startActivityForResult(tIntent, LIST_USER);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			    break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dynamic);
		myActivity = this;
		init();
		logic();
	}

	@SuppressWarnings("deprecation")
	private void logic() {
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;         
		height = dm.heightPixels;  
		
		Utils.print("==width==" + width+"===height="+height);
		
		refresh = false;
		
		BaiduLon.mLocationResult = dynameic_Text_dingwei;
		dynameic_Text_dingwei.setText("  请稍等...");
		locator = new BaiduLon();
		locator.reLocation(); 
		type = getIntent().getStringExtra("type");
		// Forward mode quotes the post named by the "DynUid" extra and shows its author photo from
		// Config.URL_API_SERVER + "Photo", with man_m as both placeholder and error image.
		if (type.equals("zhuanfa")) {
			dynameic_Text_title.setText("转发好友信息");
			dynameic_Image01.setVisibility(View.VISIBLE);
			dynameic_Image02.setVisibility(View.GONE);
			dynameic_Image03.setVisibility(View.GONE);
			dynameic_Image04.setVisibility(View.GONE);
			dynameic_Image06.setVisibility(View.GONE);
			dynameic_LinearLayout01.setVisibility(View.GONE);
			ZhuanDynUid = getIntent().getStringExtra("DynUid");
			String Photo = getIntent().getStringExtra("Photo");
			title_Text_content.setText("转发");
			// The non-greedy pattern removes each opening anchor tag, and each closing tag becomes
			// a space. Example: "<a href='u'>Bob</a>hi" becomes "Bob hi".
			String Content = getIntent().getStringExtra("Content").replaceAll("<a.*?>", "").replaceAll("</a>", " ");

			HttpUtil.cacheImageRequest(dynamic_Image_ZhuanMsg,Config.URL_API_SERVER+Photo, R.drawable.man_m, R.drawable.man_m, myActivity); 

			dynameic_RelativeLayout05.setVisibility(View.VISIBLE);
			dynamic_Text_ZhuanMsg.setText(Content);

			type = "zhuanfa";
			receiveType = "";
			isTeam = "true";
			dynameic_Edit_content.setHint(getString(R.string.text_name));
		} else if(type.equals("fujian")){
			String img = getIntent().getStringExtra("image");//返回的标识 
			String fileName = getIntent().getStringExtra("fujianName");//文件的名字
			fujianUrl = getIntent().getStringExtra("fujianUrl");//文件的路径
			title_Text_content.setText("分享");
			dynameic_Text_title.setText("仅自己和上级可见");
			dynameic_Image01.setVisibility(View.VISIBLE);
			dynameic_Image02.setVisibility(View.GONE);
			dynameic_Image03.setVisibility(View.GONE);
			dynameic_Image04.setVisibility(View.GONE);
			dynameic_Image06.setVisibility(View.GONE);
			dynameic_LinearLayout01.setVisibility(View.GONE);
			dynameic_RelativeLayout05.setVisibility(View.VISIBLE);
			type = "fujian";
			receiveType = "";
			isTeam = "true";
			dynamic_Text_ZhuanMsg.setText(fileName);
			if(img.equals("doc")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.doc);
			}else if(img.equals("docx")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.docx);
			}else if(img.equals("pdf")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.pdf);
			}else if(img.equals("ppt")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.ppt);
			}else if(img.equals("pptx")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.pptx);
			}else if(img.equals("rar")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.rar);
			}else if(img.equals("rtf")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.rtf);
			}else if(img.equals("txt")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.txt);
			}else if(img.equals("xls")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.xls);
			}else if(img.equals("xlsx")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.xlsx);
			}else if(img.equals("zip")){
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.zip);
			}else{
				dynamic_Image_ZhuanMsg.setImageResource(R.drawable.not);
			}
		} else {
			title_Text_content.setText("分享");
			dynameic_Text_title.setText("仅自己和上级可见");
			dynameic_Image01.setVisibility(View.VISIBLE);
			dynameic_Image02.setVisibility(View.GONE);
			dynameic_Image03.setVisibility(View.GONE);
			dynameic_Image04.setVisibility(View.GONE);
			dynameic_Image06.setVisibility(View.GONE);
			dynameic_LinearLayout01.setVisibility(View.GONE);
			dynameic_RelativeLayout05.setVisibility(View.GONE);
			type = "fabu";
			receiveType = "";
			isTeam = "true";
		}

		EforpApplication.createFileCatch();
	}

	@Override
	protected void onResume() {
		// Reclaims the static reference in case another instance overwrote it while this one was
		// in the background.
		myActivity = this;
		super.onResume();
	}

	/* 
	 * 动态发布图片
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.print("返回状态===" + requestCode);
		// Only the cancelled code returns here; other non-OK codes continue into the request-code
		// branches.
		if (resultCode == NONE) {
			return;
		}
		// Gallery pick: the chosen URI is queried for its DATA column to get a file path for
		// MyTask.
		if (requestCode == 10086) {
			Utils.print("----------------------");
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);

			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);

			// The six-image limit is checked when a task starts, not when it adds its file in
			// onPostExecute. No cursor, row or path column leaves nothing to add.
			if (column_index >= 0 && cursor.moveToFirst() && imagelist.size() < 6 && resultCode == RESULT_OK)
				new MyTask(cursor.getString(column_index)).execute("");
		}
		// The camera wrote to the path that photo() stored, so that file is processed the same way
		// as a gallery pick.
		if (requestCode == TAKE_PICTURE && imagelist.size() < 6
				&& resultCode == RESULT_OK) {
			new MyTask(path).execute("");
		}

		// The user list replaces receivePerson. Example: users A and B give "@A,@B," and then
		// "@A,@B" after the final character is dropped. checkStatus(1) then rebuilds the summary
		// with users last.
		if (requestCode == LIST_USER) {
			receivePerson = (ArrayList<User>)data.getSerializableExtra("list");
			for (User model:receivePerson) {
				System.out.println(model.getUserName());
				System.out.println(model.getUserID());
			}
			StringBuffer stringBuffer = new StringBuffer();
			if (receivePerson != null && receivePerson.size() > 0) {
				for (User model:receivePerson) {
					stringBuffer.append("@"+model.getUserName()+",");
				}
				strAiteUserName = stringBuffer.substring(0, stringBuffer.length() - 1);
				dynameic_Image04.setVisibility(View.VISIBLE);
				dynameic_Image01.setVisibility(View.GONE);
				dynameic_Image02.setVisibility(View.GONE);
			}else {
				strAiteUserName = "";
				dynameic_Image04.setVisibility(View.GONE);
			}
			type = "fabu";
			receiveType = "user";
			isTeam = "true";
			System.out.println(strAiteUserName);
			checkStatus(1);
			// receiveTag becomes 3 only if checkStatus left the summary visible, which it does
			// when any users, dept or group selection remains.
			if (dynameic_LinearLayout01.getVisibility() == View.VISIBLE) {
				receiveTag = 3;
			}
		}


		// "result" is a JSON array of objects with "Name" and "ID". A parse failure in the first
		// try is swallowed and keeps the previous stored array.
		if (requestCode == LIST_QUN) {
			Utils.print("LIST_QUN===" + data.getStringExtra("result") + "===" + data.getStringExtra("listType"));
			receiveType = data.getStringExtra("listType");
			StringBuffer stringBuffer = new StringBuffer();
			String result = data.getStringExtra("result");
			JSONArray arrJson = null;
			try {

				if (receiveType.equals("dept")) {
					receiveDeptIDJson = new JSONArray(data.getStringExtra("result"));
				}

				if (receiveType.equals("group")) {
					receiveGroupIDJson = new JSONArray(data.getStringExtra("result"));
				}

			} catch (Exception e) {
			}


			try {
				arrJson = new JSONArray(result);
				if (!Utils.isEmpty(result)) {
					for (int i = 0; i < arrJson.length(); i++) {
						JSONObject obj = arrJson.getJSONObject(i);
						// The comma goes only between items. Example: two items A and B give
						// "@A,@B".
						stringBuffer.append("@").append(obj.optString("Name")).append(i == (arrJson.length() - 1) ? "" : ",");
					}
				}

				if (stringBuffer.length() > 0) {
					type = "fabu";
				}
				if (receiveType.equals("group")) {
					dynameic_Text_Group.setText(stringBuffer);
					if (arrJson != null && arrJson.length() > 0) {
						dynameic_Image06.setVisibility(View.VISIBLE);
						dynameic_Image01.setVisibility(View.GONE);
						dynameic_Image02.setVisibility(View.GONE);
					}else{
						dynameic_Image06.setVisibility(View.GONE);
					}
					// Group changes call checkStatus(2) and dept changes call checkStatus(3), so
					// the category just changed is listed last in the summary.
					checkStatus(2);
				} else if (receiveType.equals("dept")) {
					dynameic_Text_Dept.setText(stringBuffer);
					if (arrJson != null && arrJson.length() > 0) {
						dynameic_Image03.setVisibility(View.VISIBLE);
						dynameic_Image01.setVisibility(View.GONE);
						dynameic_Image02.setVisibility(View.GONE);
					}else{
						dynameic_Image03.setVisibility(View.GONE);
					}
					checkStatus(3);
				}
				if (dynameic_LinearLayout01.getVisibility() == View.VISIBLE) {
					receiveTag = 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		// Splits "result" by the record separator, then each record by the field separator, and
		// uses field 1 of each record as a name.
		if (requestCode == LIST_KEHU) {
			StringBuffer stringBuffer = new StringBuffer();
			String[] str = data.getStringExtra("result").split("--=-=-=-=--=");//多个用户
			if (str.length > 0) {
				type = "fabu";
			}
			for (int i = 0; i < str.length; i++) {
				String[] s = str[i].split("\\|\\*\\|&%");
				stringBuffer.append(s[1]+",");
			}
			isTeam = "true";

			int index = dynameic_Edit_content.getSelectionStart();
			Editable editable = dynameic_Edit_content.getText();// 获取EditText的文字
			editable.insert(index, dynameic_Edit_content.getText()
					+ stringBuffer.substring(0, stringBuffer.length() - 1));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示动态可见
	 * @param flag
	 */
	private void checkStatus(int flag){
		// The title parts are "部门、", "群组、" and "@邀请", each added when the dept text, group text or
		// strAiteUserName is non-empty. An empty dept or group text also resets that stored ID
		// array, so a picker that returns nothing clears its scope.
		StringBuffer sbTitlt = new StringBuffer();
		if(Utils.isEmpty(dynameic_Text_Dept.getText().toString())){
			receiveDeptIDJson = new JSONArray();
			dynameic_Text_Dept.setVisibility(View.GONE);
		}else{
			sbTitlt.append("部门、");
			dynameic_Text_Dept.setVisibility(View.GONE);
			dynameic_LinearLayout01.setVisibility(View.VISIBLE);
		}
		if (Utils.isEmpty(dynameic_Text_Group.getText().toString())) {
			dynameic_Text_Group.setVisibility(View.GONE);
			receiveGroupIDJson = new JSONArray();
		}else{
			sbTitlt.append("群组、");
			dynameic_Text_Group.setVisibility(View.GONE);
			dynameic_LinearLayout01.setVisibility(View.VISIBLE);
		}
		if (Utils.isEmpty(strAiteUserName)) {
			dynameic_Text_Name.setVisibility(View.GONE);
		}else{
			sbTitlt.append("@邀请");
			dynameic_Text_Name.setVisibility(View.VISIBLE);
			dynameic_LinearLayout01.setVisibility(View.VISIBLE);
		}
		if(!Utils.isEmpty(dynameic_Text_Group.getText().toString()) || !Utils.isEmpty(dynameic_Text_Dept.getText().toString()) || !Utils.isEmpty(strAiteUserName)){
			StringBuffer sb = new StringBuffer();
			// flag picks the summary order: 1 gives group, dept, users; 2 gives users, dept,
			// group; 3 gives users, group, dept. Empty parts add no comma.
			if(flag == 1){
				sb.append(dynameic_Text_Group.getText().toString()).append(Utils.isEmpty(dynameic_Text_Group.getText().toString()) ? "" : ",").append(dynameic_Text_Dept.getText().toString())
				.append(Utils.isEmpty(dynameic_Text_Dept.getText().toString()) ? "" : ",").append(strAiteUserName);
			}
			if(flag == 2){
				sb.append(strAiteUserName).append(Utils.isEmpty(strAiteUserName) ? "" : ",").append(dynameic_Text_Dept.getText().toString())
				.append(Utils.isEmpty(dynameic_Text_Dept.getText().toString()) ? "" : ",").append(dynameic_Text_Group.getText().toString());
			}
			if(flag == 3){
				sb.append(strAiteUserName).append(Utils.isEmpty(strAiteUserName) ? "" : ",").append(dynameic_Text_Group.getText().toString())
				.append(Utils.isEmpty(dynameic_Text_Group.getText().toString()) ? "" : ",").append(dynameic_Text_Dept.getText().toString());
			}
			// Example: "部门、@邀请" splits to two parts and joins as "部门,@邀请". "群组、" splits to one
			// part, because split drops trailing empty strings, and gives "群组可见".
			String[] str = sbTitlt.toString().split("、");
			StringBuffer titleAppend = new StringBuffer();//"、"分隔符
			for (String string : str) {
				titleAppend.append(string+",");
			}
			dynameic_Text_title.setText(titleAppend.substring(0, titleAppend.length() - 1) +"可见");
			dynameic_Text_Name.setText(sb.toString());
			dynameic_Text_Name.setVisibility(View.VISIBLE);//显示编辑
			dynameic_LinearLayout01.setVisibility(View.VISIBLE); 
		}else{
			// With nothing selected the summary is hidden; receiveTag keeps its earlier value
			// because callers set 3 only while the summary is visible.
			dynameic_LinearLayout01.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		// Same reclaim as in onResume.
		myActivity = this;
		super.onRestart();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){//键盘监听

			String s = dynameic_Edit_content.getText().toString().replaceAll(" ", "");
			if (imagelist.size() <= 0 && Utils.isEmpty(s)) {
				locator.stop();
				Intent intent = new Intent();
				intent.putExtra("type", refresh);
				myActivity.setResult(30258, intent);
				myActivity.finish();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				builder.setCancelable(false);
				View view = LayoutInflater.from(myActivity).inflate(R.layout.dialog_title, null);
				TextView textView = (TextView) view.findViewById(R.id.dialogTitle);
				textView.setText("放弃此次编辑");
				builder.setCustomTitle(view);
				builder.setPositiveButton("确定", new  DialogInterface.OnClickListener(){  
					public void onClick(DialogInterface dialog, int which) {  
						locator.stop();
						Intent intent = new Intent();
						intent.putExtra("type", refresh);
						myActivity.setResult(30258, intent);
						myActivity.finish();
						dialog.dismiss();
					}  
				});  
				builder.setNegativeButton("取消", new  DialogInterface.OnClickListener(){  
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}  
				});  
				alertDialog = builder.show();  
			}
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * 打开相机
	 */
	public void photo() {

		// The target is a millis-named .jpg under the image cache folder. Its path is stored
		// before launching so the TAKE_PICTURE result can find it, and its file URI is passed as
		// EXTRA_OUTPUT.
		final File file = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH
				+ "image", String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Binds views and listeners. Location-five (the quote card) gets no click listener.
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		title_Text_content.setText("详情");
		dynameic_Text_title = (TextView) findViewById(R.id.Dynameic_Text_title);
		dynameic_Edit_content = (EditText) findViewById(R.id.Dynameic_Edit_content);
		dynameic_Text_dingwei = (TextView) findViewById(R.id.Dynameic_Text_dingwei);
		dynameic_Text_Image = (LinearLayout) findViewById(R.id.Dynameic_Text_Image);
		dynameic_Gridview = (GridView) findViewById(R.id.Dynameic_Gridview);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		dynameic_RelativeLayout01 = (RelativeLayout) findViewById(R.id.Dynameic_RelativeLayout01);
		dynameic_RelativeLayout02 = (RelativeLayout) findViewById(R.id.Dynameic_RelativeLayout02);
		dynameic_RelativeLayout03 = (RelativeLayout) findViewById(R.id.Dynameic_RelativeLayout03);
		dynameic_RelativeLayout04 = (RelativeLayout) findViewById(R.id.Dynameic_RelativeLayout04);
		dynameic_RelativeLayout05 = (RelativeLayout) findViewById(R.id.Dynameic_RelativeLayout05);
		dynameic_RelativeLayout06 = (RelativeLayout) findViewById(R.id.Dynameic_RelativeLayout06);

		dynameic_RelativeLayout01.setOnClickListener(onClickListener);
		dynameic_RelativeLayout02.setOnClickListener(onClickListener);
		dynameic_RelativeLayout03.setOnClickListener(onClickListener);
		dynameic_RelativeLayout04.setOnClickListener(onClickListener);
		dynameic_RelativeLayout06.setOnClickListener(onClickListener);

		dynameic_Image01 = (ImageView) findViewById(R.id.Dynameic_Image01);
		dynameic_Image02 = (ImageView) findViewById(R.id.Dynameic_Image02);
		dynameic_Image03 = (ImageView) findViewById(R.id.Dynameic_Image03);
		dynameic_Image04 = (ImageView) findViewById(R.id.Dynameic_Image04);
		dynameic_Image06 = (ImageView) findViewById(R.id.Dynameic_Image06);
		dynamic_Image_ZhuanMsg = (CircleImageView) findViewById(R.id.Dynamic_Image_ZhuanMsg);
		dynamic_Text_ZhuanMsg = (TextView) findViewById(R.id.Dynamic_Text_ZhuanMsg);

		title_Image_right.setVisibility(View.GONE);
		title_Image_life.setVisibility(View.VISIBLE);
		dynameic_LinearLayout01 = (LinearLayout) findViewById(R.id.Dynameic_LinearLayout01);
		dynameic_Text_Name = (TextView) findViewById(R.id.Dynameic_Text_Name);
		dynameic_Text_Name.setVisibility(View.GONE);
		dynameic_Text_Dept = (TextView) findViewById(R.id.Dynameic_Text_Dept);
		dynameic_Text_Dept.setVisibility(View.GONE);
		dynameic_Text_Group = (TextView) findViewById(R.id.Dynameic_Text_Group);
		dynameic_Text_Group.setVisibility(View.GONE);
		title_Button_right.setVisibility(View.VISIBLE); 
		title_Button_right.setText("提交");
		title_Button_right.setTextColor(myActivity.getResources().getColor(R.color.titlebg));
		title_Button_right.setOnClickListener(onClickListener);
		title_Button_right.setBackgroundResource(0); 
		dynameic_Text_dingwei.setOnClickListener(onClickListener);
		dynameic_Text_Image.setOnClickListener(onClickListener);
		title_Image_life.setOnClickListener(onClickListener);

		// The grid starts at width 300 and height 0, taking no vertical space until the first
		// image arrives.
		linearParams = (LinearLayout.LayoutParams) dynameic_Gridview.getLayoutParams();
		linearParams.width = 300;
		linearParams.height = 0;
		dynameic_Gridview.setLayoutParams(linearParams);

		dynameic_Gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter receives the same imagelist instance that the tasks and the delete handler
		// change.
		dynamicAdapter = new DynamicAdapter(this, imagelist);
		dynameic_Gridview.setAdapter(dynamicAdapter);
		final String[] listOnLong = { "删除", "取消" };
		dynameic_Gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				AlertDialog.Builder builder3 = new AlertDialog.Builder(myActivity);  
				View view = LayoutInflater.from(myActivity).inflate(R.layout.dialog_title, null);
				TextView textView = (TextView) view.findViewById(R.id.dialogTitle);
				textView.setText("请选择");
				builder3.setCustomTitle(view);
				builder3.setItems(listOnLong, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						if (which == 0) {
							// Removes by the long-pressed position, then recomputes the height
							// with the same rules as MyTask, plus height 0 when the list becomes
							// empty.
							imagelist.remove(position);
							dynamicAdapter.update(imagelist);
							dynameic_Gridview.getLayoutParams();
						    linearParams.width = (int) (width/1.6);
						    if(imagelist.size() > 3){
						    	linearParams.height = (int) (height/7.20)*2+10;
						    }
						    if(imagelist.size() <= 3 && imagelist.size() > 0){
						    	linearParams.height = (int) (height/7.20);
						    }
						    if(imagelist.size() <= 0){
						    	linearParams.height = 0;
						    }
							dynameic_Gridview.setLayoutParams(linearParams);
						}
						dialog.dismiss();
					}
				});
				AlertDialog dialog3 = builder3.create();
				dialog3.show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * 请求网络 传递参数
	 */
	private void requestData() {
		// The handler hides this dialog when the reply arrives; the catch below hides it if
		// building the request throws.
		showProgressDialog(myActivity, "请稍等...");

		String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE;
		JSONObject jsonObject = new JSONObject();
		try {
			String content = dynameic_Edit_content.getText().toString();
			// A forward with empty text gets a default sentence as its content.
			if (getIntent().getStringExtra("type").equals("zhuanfa") && Utils.isEmpty(content)) {
				content = "转发了一条动态";
			}
			content += " " + fujianUrl;
			JSONObject mainObj = new JSONObject();
			mainObj.put("Content", content);
			// BaiduLon.mLocation indexes 0, 1 and 2 are sent as Longitude, Latitude and Location.
			mainObj.put("Longitude", BaiduLon.mLocation[0]);
			mainObj.put("Latitude", BaiduLon.mLocation[1]);
			mainObj.put("Location", BaiduLon.mLocation[2]);
			mainObj.put("QuoteUid", ZhuanDynUid);

			JSONObject job = new JSONObject();
			JSONArray recive = new JSONArray();
			// Tags 1 and 2 send exactly one receiver with an empty ObjID. Tag 3 sends the union of
			// every stored user, dept and group selection.
			if(receiveTag == 1 || receiveTag == 2){
				job = new JSONObject();
				job.put("ObjType", receiveTag == 2 ? "all" : "superior");
				job.put("ObjID", "");
				recive.put(job);
			}else{
				if (receivePerson != null && receivePerson.size() > 0) {
					for (int i = 0; i < receivePerson.size(); i++) {
						job = new JSONObject();
						job.put("ObjType", "user");
						job.put("ObjID", receivePerson.get(i).getUserID());
						recive.put(job);
					}
				}
				// An empty JSONArray prints "[]", so the loop's length() bound is what keeps empty
				// selections from adding receivers.
				if(!Utils.isEmpty(receiveDeptIDJson.toString())){
					for (int i = 0; i < receiveDeptIDJson.length(); i++) {
						job = new JSONObject();
						job.put("ObjType", "dept");
						job.put("ObjID", receiveDeptIDJson.getJSONObject(i).optString("ID"));
						recive.put(job);
					}
				}
				if(!Utils.isEmpty(receiveGroupIDJson.toString())){
					for (int i = 0; i < receiveGroupIDJson.length(); i++) {
						job = new JSONObject();
						job.put("ObjType", "group");
						job.put("ObjID", receiveGroupIDJson.getJSONObject(i).optString("ID"));
						recive.put(job);
					}
				}
			}
			mainObj.put("ReceiveObjs", recive);

			Utils.print("接收对象" + recive.toString());

			// "p" carries the token and the function name "savedyn"; "b" carries the post body
			// with its receivers.
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "savedyn");

			String jsonParam = jsonObject.toString();
			String jsonParam2 = mainObj.toString();

			Utils.print("发布动态URL===" + releaseURL + jsonParam + "&b=" + jsonParam2);
			ArrayList<HashMap<String, File>> list = new ArrayList<HashMap<String,File>>();
			// Each image goes in its own map under the key "pic", one map per file, in selection
			// order.
			for (int i = 0; i < imagelist.size(); i++) {
				Utils.print(imagelist.get(i));
				HashMap<String, File> haspmap = new HashMap<String, File>();
				haspmap.put("pic", new File(imagelist.get(i)));
				list.add(haspmap);
			}   
			HashMap<String, String> paramsHash = new HashMap<String, String>();//请求参数
			paramsHash.put("p", jsonParam); 
			paramsHash.put("b", jsonParam2); 
			// 40344 and 30258 are the reply and failure codes that the static handler switches on.
			HttpUtil.upload(myActivity, releaseURL, list, paramsHash, handler, 40344, 30258, false);

		} catch (Exception e) { 
			hideProgressDialog();
			e.printStackTrace(); 
		}
	}
}
