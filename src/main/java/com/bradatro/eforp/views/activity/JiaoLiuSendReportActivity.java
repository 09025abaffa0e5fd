/*
 * Composes a discussion or evaluation post from typed text, picked or captured photos, the current
 * location and, for discussions, a progress value, then uploads it. Each photo first goes through
 * MyTask off the UI thread, and only the file it saves joins the static imageList that the grid
 * shows. The submit button checks that there is some content, sendMessage builds the two JSON
 * parameter blocks plus one file entry per image, and handler reads the upload's reply. On success
 * it returns result code 1 with a refresh flag before finishing.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.Eforp;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.FileUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.NumberSeekBar;
import com.bradatro.eforp.views.custom.AutoSizeGridView;
import com.bradatro.eforp.views.custom.ChatSendEditText;
import com.xd.training.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.location.BaiduLon;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 交流发送评价讨论
 * 
 **/

public class JiaoLiuSendReportActivity extends BaseActivity {

	private ChatSendEditText jsr_inputEdit;
	private Button jiaoliu_left, jiaoliu_right;
	private TextView jiaoliu_title;
	private Dialog dialog;
	private Uri takePhotoUri = null;

	public static final int CODE_CHECK = 999;// 相册
	public static final int CODE_TAKE = 1998;// 拍照

	private TextView jsr_address;
	/**
	 * Static and replaced each time relocation is asked for; onDestroy stops whichever instance
	 * was stored last.
	 */
	private static BaiduLon baiduLocator;

	private AutoSizeGridView jsr_check_gird;
	/**
	 * Static, so it is cleared in onMainCreate before the grid is bound; otherwise images from an
	 * earlier screen would still be listed and sent.
	 */
	public static ArrayList<String> imageList = new ArrayList<String>();
	private SendPicAdapter mSendPicAdapter;

	private NumberSeekBar pb;
	private Activity myActivity;
	private String path;
	/**
	 * Read from the intent only for a discussion (TAG 0); for an evaluation it stays 0 when init()
	 * sets the bar.
	 */
	private int prograss = 0;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jiaoliu_send_record);
		myActivity = this;
		imageList.clear();
		initView();
		EforpApplication.createFileCatch();
	}

	public void initView() {
		jsr_inputEdit = (ChatSendEditText) findViewById(R.id.jsr_inputEdit);
		jiaoliu_left = (Button) findViewById(R.id.jiaoliu_left);
		jiaoliu_right = (Button) findViewById(R.id.jiaoliu_right);
		jiaoliu_title = (TextView) findViewById(R.id.jiaoliu_title);

		jsr_address = (TextView) findViewById(R.id.jsr_address);

		jiaoliu_right.setVisibility(View.VISIBLE);
		// 图片列表
		jsr_check_gird = (AutoSizeGridView) findViewById(R.id.jsr_check_gird);
		int w = Eforp.screenWidth;
		// A 61dp thumbnail turned into pixels and rounded, e.g. density 2 gives 61*2+0.5 = 122.5,
		// stored as 122.
		int imageW = (int) (61 * getResources().getDisplayMetrics().density + 0.5f);
		// Integer division already drops the remainder, e.g. a 1080px screen with 122px cells
		// gives 8 columns.
		int numcolunms = (int) Math.floor(w / imageW);
		jsr_check_gird.setNumColumns(numcolunms);
		mSendPicAdapter = new SendPicAdapter(mContext, imageList, false);
		jsr_check_gird.setAdapter(mSendPicAdapter);
		pb = (NumberSeekBar) this.findViewById(R.id.bar0);

		// TAG 0 means discussion, so the progress bar is shown and seeded; any other value is an
		// evaluation with no bar.
		if (getIntent().getIntExtra("TAG", 0) == 0) {// 0讨论;1评价
			prograss = getIntent().getIntExtra("prograss", 0);
			System.out.println(prograss);
			jiaoliu_title.setText("讨论");
			pb.setVisibility(View.VISIBLE);
		} else {
			pb.setVisibility(View.GONE);
			jiaoliu_title.setText("评价");
		}

		jiaoliu_right.setText("提交");
		// State 2 hides the bar even for a discussion, so no progress can be adjusted in that
		// state.
		if (getIntent().getIntExtra("State", 0) == 2) {
			pb.setVisibility(View.GONE);
		}

		// 百度定位
		BaiduLon.mLocationResult = jsr_address;
		baiduLocator = new BaiduLon();
		baiduLocator.reLocation();

		// Runs after prograss has been read from the intent, because init() copies that value into
		// the bar.
		init();
	}

	/** 初始化 */
	private void init() {
		// 设置文字大小
		pb.setTextSize(20);
		// 设置文字颜色
		pb.setTextColor(Color.WHITE);
		// 设置控件内边距(左,上,右,下)
		pb.setMyPadding(5, 10, 10, 5);
		// 设置图片左右边距
		pb.setImagePadding(0, 1);
		// 设置文字左右边距
		pb.setTextPadding(0, 0);
		// 设置当前进度
		pb.setProgress(prograss);
	}

	public void showDialog() {

		// Cleared so that a camera result can't reuse a file path left over from an earlier
		// capture.
		path = null;
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.check_image_from);
		dialog.setCancelable(false);
		Button cif_cancle = (Button) dialog.getWindow().findViewById(
				R.id.cif_cancle);
		Button cif_take_photo = (Button) dialog.getWindow().findViewById(
				R.id.cif_take_photo);
		Button cif_check_photo = (Button) dialog.getWindow().findViewById(
				R.id.cif_check_photo);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		cif_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 拍照
		cif_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera writes straight into this millis-named file, and its path is kept in
				// the field so onActivityResult can find it.
				File file = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH
						+ "image", String.valueOf(System.currentTimeMillis())
						+ ".jpg");
				path = file.getPath();
				Uri imageUri = Uri.fromFile(file);
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, CODE_TAKE);
				dialog.dismiss();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

		// 从相册中选取
		cif_check_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(JiaoLiuSendReportActivity.this,
						CheckImageActivity.class);
				startActivityForResult(in, JiaoLiuSendReportActivity.CODE_CHECK);
				dialog.dismiss();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Each accepted image is handed to its own MyTask, which appends to imageList once
		// processing ends.
		switch (requestCode) {
		case JiaoLiuSendReportActivity.CODE_CHECK:

			// The gallery result is used whatever resultCode is, as long as data came back; paths
			// whose files are missing are skipped.
			if (intent != null) {
				ArrayList<String> images = (ArrayList<String>) intent
						.getSerializableExtra("list");
				for (String path : images) {
					File f = new File(path);
					if (f.exists()) {
						new MyTask(path).execute("");
					}
				}
			}

			break;
		case JiaoLiuSendReportActivity.CODE_TAKE:
			if (!Utils.isEmpty(path)) {
				// -1 is Activity.RESULT_OK; a cancelled capture may leave no file, so the file is
				// also checked for existence.
				if (resultCode == -1) {
					if (new File(path).exists()) {
						new MyTask(path).execute("");
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shrinks the image and turns it by its stored rotation when that rotation is not 0. It saves
	 * the result as "renwu" plus the millis. A failure returns null: nothing is added, a toast tells.
	 */
	class MyTask extends AsyncTask<String, Integer, File> {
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

			if (result != null) {
				// Runs on the UI thread, so the shared list and the adapter are only changed here
				// and never from doInBackground.
				imageList.add(result.getPath());
				mSendPicAdapter.updateList(imageList);
			} else {
				showToastMessage("不支持该图片");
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
			try {
				int Degree = BitmapUtils.getBitmapDegree(path);
				Utils.print("旋转角度：" + Degree);
				Utils.print("旋转前路径：" + path);
				// revitionImageSize runs once in either branch; only a nonzero degree adds the
				// rotation step.
				f = FileUtils.saveBitmap((Degree == 0) ? BitmapUtils
						.revitionImageSize(path) : BitmapUtils
						.rotateBitmapByDegree(BitmapUtils
								.revitionImageSize(path), Degree, path),
						"renwu" + System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return f;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		baiduLocator.stop();
		Utils.print("定位停止");

	}

	public void editClick(View v) {
		switch (v.getId()) {
		case R.id.jiaoliu_left:
			// Leaving without sending still returns result code 1, but with refresh false so the
			// caller has no need to reload.
			Intent intetn = new Intent(mActivity, JiaoLiuRecordDetailActivity.class);
			intetn.putExtra("refresh", false);// 是否刷新
			setResult(1, intetn);
			this.finish();
			break;
		case R.id.jiaoliu_right:
			
			// Sending needs non-blank text or at least one image; text that is only spaces counts
			// as empty.
			if(jsr_inputEdit.getText().toString().trim().length() ==0 && imageList.size()==0){
				showToastMessage("发送内容不能为空");
				return;
			}

			sendMessage();
			break;
		case R.id.Dingwei_layout:
			// Shows a waiting text, then starts a new locator, which writes into the address view
			// set up in initView.
			jsr_address.setText("请稍等...");
			baiduLocator = new BaiduLon();
			baiduLocator.reLocation();
			break;
		case R.id.CheckImage_layout:
			showDialog();
			break;

		default:
			break;
		}

	}

	public void sendMessage() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();

			// 把数据请求的Json放在p里
			JSONObject job = new JSONObject();
			// Block "p" carries the session token and the server function name; block "b" below
			// carries the post's details.
			job.put("token", PreferenceUtils.getUser().getToken());
			job.put("function", "addcomment");
			params.put("p", job.toString());
			// 把明细型参数放b下
			JSONObject job1 = new JSONObject();
			job1.putOpt("ID", getIntent().getStringExtra("ID"));
			// 经度
			job1.putOpt("Longitude", BaiduLon.mLocation[0]);
			// 纬度
			job1.putOpt("Latitude", BaiduLon.mLocation[1]);
			// 具体地址
			job1.putOpt("Location", BaiduLon.mLocation[2]);
			// The bar's label has its percent sign removed, e.g. "45%" is sent as "45".
			job1.putOpt("Progress", pb.getCurrentProText().replace("%", ""));
			job1.putOpt("Comment", jsr_inputEdit.getText().toString());
			// 0=讨论;1=评价
			if (getIntent().getIntExtra("TAG", 0) == 0) {
				// Only a discussion sends a Type; an evaluation leaves the key out.
				job1.putOpt("Type", "comment");
			}
			params.put("b", job1.toString());
			Utils.print(job1.toString());

			// 图片集合
			ArrayList<HashMap<String, File>> listFile = new ArrayList<HashMap<String, File>>();
			if (imageList != null && imageList.size() > 0) {

				HashMap<String, File> map;
				for (String path : imageList) {
					System.out.println("地址" + path);
					// Each image gets its own one-entry map under the same key "pic", so the
					// upload gets one part per file.
					map = new HashMap<String, File>();
					map.put("pic", new File(path));
					listFile.add(map);
				}
			}

			// 上传内容和图片
			HttpUtil.upload(
					JiaoLiuSendReportActivity.this,
					Config.URL_API_SERVER + Config.URL_GET_RELEASE,
					listFile,
					params,
					handler,
					1,
					0,
					true);
			Utils.print((Config.URL_API_SERVER + Config.URL_GET_RELEASE));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is hidden first, whatever the reply, so it can't stay on screen
			// after a failure.
			hideProgressDialog();
			switch (msg.what) {
			case 1:// 成功
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Needs ret equal to "1" and then a Result of 1 inside the businessdata
					// string, which is parsed as its own JSON.
					if (jsonObject.getString("ret").toString().equals("1")) {
						JSONObject job = new JSONObject(jsonObject.getString(
								"businessdata").toString());
						if (job.getInt("Result") == 1) {
							showToastMessage("发送成功");
							Intent i = new Intent(mActivity,
									JiaoLiuRecordDetailActivity.class);
							i.putExtra("refresh", true);// 是否刷新
							// Result code 1 with refresh true tells the caller to reload its
							// record details.
							setResult(1, i);
							finish();
							overridePendingTransition(0, R.anim.zoom_exit);							
						} else {
							showToastMessage("发送失败");
						}
					} else {
						showToastMessage(getResources().getString(
								R.string.networ_anomalies));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToastMessage(getResources().getString(
							R.string.networ_anomalies));
				}
				break;
			case 0:
				showToastMessage("发送失败");
				break;
			default:
				break;
			}
		}
	};
}
