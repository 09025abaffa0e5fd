/*
 * Lets the user write a new announcement or edit an existing one: a title, content, one type, who
 * may see it, and up to six images. When editing, the intent supplies the existing Announce and
 * the type list, and initDataAndEvent fills the form from them. Type, range and image choices
 * arrive through dialogs, startActivityForResult results and MyTask, and they collect in the
 * shared fields type, pubRange, receivePerson and imageList. Every time imageList changes, the
 * grid's shared linearParams is resized. releaseAnnounce reads that state, builds the "p" and "b"
 * JSON parameters, uploads the new local files, and handler reacts to the reply codes 9 and 18.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.bradatro.eforp.models.Announce;
import com.bradatro.eforp.models.AnnounceImage;
import com.bradatro.eforp.models.AnnounceType;
import com.bradatro.eforp.models.AnnounceTypeImage;
import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.FileUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.AnnounceTypeImgAdapter;
import com.bradatro.eforp.views.custom.ChatDialogBg;
import com.bradatro.eforp.views.custom.DialogAnnounce;
import com.bradatro.eforp.views.custom.DialogDeletePhoto;
import com.google.gson.Gson;
import com.xd.training.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceReleaseActivity extends BaseActivity implements
		View.OnClickListener {
	
	private Button buttonBack;
	private Button buttonFaBu;
	private EditText editContent;
	private GridView gridPicture;
	/**
	 * Set by takePicture just before the camera starts; the REQUEST_CODE_TAKE_PICTURE branch of
	 * onActivityResult compresses the file at this path.
	 */
	private String takePicPath;
	
	/**
	 * These request codes, with REQUEST_CODE_USER, tell onActivityResult which started activity is
	 * returning.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 1005;
	private static final int REQUEST_CODE_SELECT_PICTURE = 1006;
	private static final String TAG = AnnounceReleaseActivity.class.getSimpleName();
	// 旧的原始通知
	private Announce announce;
	private LinearLayout layoutAddPicture;
	private EditText editTitle;
	private TextView textType;
	/**
	 * Screen size in pixels, filled once in initDataAndEvent; the grid width is width/1.6 and each
	 * row of images is height/7.2 tall.
	 */
	private int width;
	private int height;
	/**
	 * Type names in the same order as announceTypes, so an index chosen in the type dialog is also
	 * a valid index into announceTypes.
	 */
	private String[] mItems;
	/**
	 * The chosen type; it stays null until the user picks one or an edited announce supplies it,
	 * and releaseAnnounce refuses to send while it is null.
	 */
	private AnnounceType type;
	private List<AnnounceType> announceTypes = new ArrayList<AnnounceType>();
	// 提醒人员
	private TextView textRangeType;
	private RelativeLayout layoutRangeAll;
	private ImageView imgAll;
	private RelativeLayout layoutRangePart;
	private ImageView imgPart;
	private LinearLayout layoutAite;
	private TextView textAite;
	private static final int REQUEST_CODE_USER = 1004;

	/**
	 * Users who may view the announcement when pubRange is 1; setAllVisible clears it, and a
	 * result from the contact picker replaces its contents.
	 */
	private ArrayList<User> receivePerson = new ArrayList<User>();
	// 附件集合
	private List<AnnounceTypeImage> imageList = new ArrayList<AnnounceTypeImage>();
	private AnnounceTypeImgAdapter imgAdapter;
	// 发布的范围
	private int pubRange = 0;
	/**
	 * One LayoutParams object for the grid, changed in place wherever the image count changes, and
	 * then set back on the grid.
	 */
	private LinearLayout.LayoutParams linearParams;
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_announce_release);

		// Must run before initDataAndEvent, which attaches listeners to and fills the views found
		// here.
		initComponent();
		initDataAndEvent();
	}

	// 绑定控件
	private void initComponent() {
		buttonBack = (Button) findViewById(R.id.btn_back);
		buttonFaBu = (Button) findViewById(R.id.btn_fabu);
		editContent = (EditText) findViewById(R.id.edit_content);
		gridPicture = (GridView) findViewById(R.id.grid_pic);
		layoutAddPicture = (LinearLayout) findViewById(R.id.layout_image);
		editTitle = (EditText) findViewById(R.id.edit_announce_title);
		textType = (TextView) findViewById(R.id.text_announce_type);
		textRangeType = (TextView) findViewById(R.id.text_range_type);
		layoutRangeAll = (RelativeLayout) findViewById(R.id.layout_range_all);
		imgAll = (ImageView) findViewById(R.id.img_range_all);
		layoutRangePart = (RelativeLayout) findViewById(R.id.layout_range_part);
		imgPart = (ImageView) findViewById(R.id.img_range_part);
		layoutAite = (LinearLayout) findViewById(R.id.layout_aite);
		textAite = (TextView) findViewById(R.id.text_aite);
	}

	// 初始化数据 和添加监听
	private void initDataAndEvent() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		Utils.print("==width=="+width+"===height="+height);
		Intent intent = getIntent();
		announce = (Announce) intent.getSerializableExtra("announce");
		// The caller must supply this extra; the loop below iterates it with no null check.
		List<AnnounceType> list = (List<AnnounceType>) intent.getSerializableExtra("announceTypes");
		for (AnnounceType t : list) {
			// Types with ID -1 are dropped, so type IDs [-1, 3, 5] leave two entries in
			// announceTypes and two names in mItems.
			if (t.getID() != -1) {
				announceTypes.add(t);
			}
		}
		mItems = new String[announceTypes.size()];
		// 生成动态数组，并且转载数据
		for (int i = 0; i < announceTypes.size(); i++) {
			mItems[i] = announceTypes.get(i).getTypeName();
		}

		buttonBack.setOnClickListener(this);
		buttonFaBu.setOnClickListener(this);
		layoutAddPicture.setOnClickListener(this);
		textType.setOnClickListener(this);
		layoutRangeAll.setOnClickListener(this);
		layoutRangePart.setOnClickListener(this);
		linearParams =  (LinearLayout.LayoutParams) gridPicture.getLayoutParams();
		// The grid starts 300 px wide and 0 px high, so it takes no space until an image is added.
		linearParams.width = 300;
		linearParams.height = 0;
		gridPicture.setLayoutParams(linearParams);
		gridPicture.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		imgAdapter = new AnnounceTypeImgAdapter(AnnounceReleaseActivity.this, imageList);
		gridPicture.setAdapter(imgAdapter);
		gridPicture.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deletePhoto(position);
				// Returning false leaves the long press unconsumed, so the delete dialog is opened
				// without claiming the event.
				return false;
			}
		});
		// 1 编辑已有通知时填充原有数据
		if (announce != null) {
			editContent.setText(announce.getContent());
			editTitle.setText(announce.getTitle());
			List<AnnounceImage> announceImageList = announce.getImgFileList();
			if(announceImageList!=null){
				for (AnnounceImage image : announceImageList) {
					AnnounceTypeImage typeImage = new AnnounceTypeImage();
					typeImage.setImage(image);
					typeImage.setLocal(false);
					imageList.add(typeImage);
				}
				linearParams = (LinearLayout.LayoutParams) gridPicture.getLayoutParams();
				// Sizing for an example 1080x1920 screen: width 1080/1.6 = 675; (int)(1920/7.2) =
				// 266, so 1–3 images give one row of 266, more than 3 give two rows, 266*2+10 =
				// 542, and none gives 0. The cast applies before the *2.
				linearParams.width =(int) (width/1.6);
				if (imageList.size() > 3) {
					linearParams.height = (int) (height / 7.2) * 2 + 10; 
				}
				if (imageList.size() <= 3 && imageList.size() > 0) {
					linearParams.height = (int) (height / 7.2); 
				}
				if (imageList.size() <= 0) {
					linearParams.height = 0; 
				}
				gridPicture.setLayoutParams(linearParams);
				gridPicture.requestLayout();
				imgAdapter.notifyDataSetChanged();
			}
			type = announce.getType();
			// getTypeName is called directly on the announce's type, so an edited announce is
			// expected to carry one.
			textType.setText(type.getTypeName());
			pubRange = announce.getPubRange();
			if(this.pubRange==0){
				setAllVisible();
			}else{
				// 2 设置接收人
				String userIds = announce.getUserIds();
				String userNames = announce.getUserNames();
				// IDs and names are split on commas and paired by index: "7,9" with "Ann,Bo" gives
				// two users. The names string needs at least as many entries as the IDs string.
				if(!TextUtils.isEmpty(userIds)&&!TextUtils.isEmpty(userNames)){
					pubRange = 1;
					String[] userIdList = userIds.split(",");
					String[] userNameList = userNames.split(",");
					for (int i = 0; i < userIdList.length; i++) {
						User user = new User();
						String id = userIdList[i];
						String name = userNameList[i]; 
						user.setUserID(id);
						user.setUserName(name);
						receivePerson.add(user);
					}
					if (receivePerson != null && receivePerson.size() != 0) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < receivePerson.size(); i++) {
							User user = receivePerson.get(i);
							if (i == 0) {
								// Builds the mention text, e.g. "@Ann, @Bo", the same way as
								// onActivityResult does.
								sb.append("@" + user.getUserName());
							} else {
								sb.append(", @" + user.getUserName());
							}
						}
						pubRange = 1;
						textAite.setText(sb.toString());
						textRangeType.setText("局部人员可浏览");
						imgAll.setVisibility(View.GONE);
						imgPart.setVisibility(View.VISIBLE);
						layoutAite.setVisibility(View.VISIBLE);
					} else {
						setAllVisible();
					}
				}
			}
		}
	}
	private void takePicture(){
		// The file name comes from the current time in milliseconds; its path is saved so the
		// result handler can find the photo.
		File file = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"image",String.valueOf(System.currentTimeMillis()) + ".jpg");
		takePicPath = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file, which is why the result
		// handler reads takePicPath and not the returned intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
		startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	private void selectPicture(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent,
				REQUEST_CODE_SELECT_PICTURE);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private ChatDialogBg.OnItemClicklistener pictureOnItemClicklistener = new ChatDialogBg.OnItemClicklistener() {
		@Override
		public void onItemClick(int itemId) {
			// Item 1 starts the camera and item 2 the gallery; other IDs do nothing.
			switch (itemId) {
			case 1:
				takePicture();
				break;
			case 2:
				selectPicture();
				break;
			default:
				break;
			}
		}

	};
	@Override
	// 点击事件监听，调用监听方法
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();

			break;
		case R.id.btn_fabu:
			releaseAnnounce();
			
			break;
		case R.id.layout_image:
			// 弹出照相，选择照片dialog
			if (imageList.size() >= 6) {
				showToastMessage("最多上传六张图片");
			} else {
				ChatDialogBg dialogBg = new ChatDialogBg(AnnounceReleaseActivity.this);
				dialogBg.setOnItemClicklistener(pictureOnItemClicklistener);
				dialogBg.show();
			}
			break;
		case R.id.text_announce_type:
			// 弹出类型选择的Dialog
			showDialog();
			break;
		case R.id.layout_range_all:
			// 设置为全员可见
			setAllVisible();

			break;
		case R.id.layout_range_part:
			// 设置为局部可见
			setPartVisible();
			break;
		default:
			break;
		}
	}
	// 删除照片
	private void deletePhoto(final int position){
		DialogDeletePhoto delDialog = new DialogDeletePhoto(
				AnnounceReleaseActivity.this);
		delDialog.setOnItemClicklistener(new DialogDeletePhoto.OnItemClicklistener() {
			
			@Override
			public void onItemClick(int itemId) {
				if(itemId == 2){
					// Runs only after the user confirms with item 2. Unlike onPostExecute, this
					// resize also covers an empty list and sets the height back to 0.
					imageList.remove(position);
					linearParams = (LinearLayout.LayoutParams) gridPicture.getLayoutParams();
					linearParams.width =(int) (width/1.6);
					if (imageList.size() > 3) {
						linearParams.height = (int) (height / 7.2) * 2 + 10; 
					}
					if ( imageList.size() <= 3&& imageList.size() > 0) {
						linearParams.height = (int) (height / 7.2); 
					}
					if (imageList.size()<= 0) {
						linearParams.height = 0; 
					}
					gridPicture.setLayoutParams(linearParams);
					gridPicture.requestLayout();
					imgAdapter.notifyDataSetChanged();
				}
				
			}
		});
		delDialog.show();
	}
	public void showDialog() {
		// 初始化items
		if (mItems == null || mItems.length == 0)
			mItems = new String[] {};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// View自定义标题
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_title,
				null);
		TextView textTitle = (TextView) view.findViewById(R.id.dialogTitle);
		textTitle.setText("请选择通知分类");
		builder.setCustomTitle(view)
				.setCancelable(true)
				// 给适配器设置数据源mItems
				.setAdapter(
						new ArrayAdapter<String>(this,
								R.layout.simple_dropdown_item, mItems),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is a position in mItems, and mItems and announceTypes
								// share one order.
								type = announceTypes.get(which);
								textType.setText(type.getTypeName());
							}
						});
		AlertDialog dlg = builder.create();
		// 获取对话框所在的窗体
		Window win = dlg.getWindow();
		// A fresh LayoutParams with x and y at 0 replaces the dialog window's attributes before it
		// is shown.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;// 设置x坐标
		params.y = 0;// 设置y坐标
		win.setAttributes(params);
		dlg.show();
	}

	private DialogAnnounce.OnItemClickListener announceOnItemClickListener = new DialogAnnounce.OnItemClickListener() {
		@Override
		public void onItemClick(View view) {
			// Each item view in DialogAnnounce must carry its Integer index into announceTypes as
			// its tag.
			type = announceTypes.get((Integer) view.getTag());
			textType.setText(type.getTypeName());
		}
	};

	private void showAnnounceDialog() {
		DialogAnnounce dialogAnnounce = new DialogAnnounce(this);
		dialogAnnounce.setTypeList(announceTypes);
		dialogAnnounce.setOnItemClickListener(announceOnItemClickListener);
		dialogAnnounce.show();
	}

	private void setAllVisible() {
		textRangeType.setText("全部人员可浏览");
		imgAll.setVisibility(View.VISIBLE);
		imgPart.setVisibility(View.GONE);
		layoutAite.setVisibility(View.GONE);
		// pubRange=0,设置为全体人员可见
		receivePerson.clear();
		pubRange = 0;
	}

	private void setPartVisible() {
		Intent tIntent = new Intent();
		tIntent.setClass(AnnounceReleaseActivity.this, TongXunLuActivity.class);
		tIntent.putExtra("type","announceList");
		// The current selection is passed along, and the range only changes when REQUEST_CODE_USER
		// returns with RESULT_OK.
		tIntent.putExtra("list", receivePerson);
		for(User model:receivePerson){
			System.out.println("选中用户+"+model.getUserName());
			System.out.println("选中用户+"+model.getUserID());
		}
		startActivityForResult(tIntent, REQUEST_CODE_USER);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Any other result code, such as a cancel, leaves the range, type and images unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_USER) {
				// 选择完提醒人员回调
				List<User> users = (ArrayList<User>) intent.getSerializableExtra("list");
				// A missing or empty user list sends the range back to everyone and does not keep
				// an empty partial range.
				if (users != null && users.size() != 0) {
					receivePerson.clear();
					receivePerson.addAll(users);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < receivePerson.size(); i++) {
						User user = receivePerson.get(i);
						if (i == 0) {
							sb.append("@" + user.getUserName());
						} else {
							sb.append(", @" + user.getUserName());
						}
					}
					pubRange = 1;
					textAite.setText(sb.toString());
					textRangeType.setText("局部人员可浏览");
					imgAll.setVisibility(View.GONE);
					imgPart.setVisibility(View.VISIBLE);
					layoutAite.setVisibility(View.VISIBLE);
				} else {
					// 设置为全员可见
					setAllVisible();
				}
			}  else if (requestCode == REQUEST_CODE_SELECT_PICTURE) {
				// 从图库选择
				String[] projection = { MediaStore.Images.Media.DATA };
				// The gallery returns a content Uri; the DATA column of the query gives the file
				// path that MyTask needs.
				Cursor cursor = managedQuery(intent.getData(), projection, null,
						null, null);
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// Images join imageList only in onPostExecute, so tasks still running are not
				// counted in this check. No cursor, row or path column leaves nothing to add.
				if (column_index >= 0 && cursor.moveToFirst() && imageList.size() < 6) {
					if (resultCode == Activity.RESULT_OK) {
						// 执行一个异步任务
						MyTask myTask = new MyTask(cursor
								.getString(column_index));
						myTask.execute("");

					}
				}
			} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
				// 拍照
				if (imageList.size() < 6) {
					// 执行一个异步任务
					MyTask myTask = new MyTask(takePicPath);
					myTask.execute("");
				}
			}
		}
	}

	// 压缩并按需旋转图片后保存到本地的异步任务，避免阻塞主线程
	class MyTask extends AsyncTask<String, Integer, File> {

		private String path;

		// 构造函数,传入图片路径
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
			// 压缩图片，返回本地地址，显示到UI
			if (result != null) {
				String localPath = result.getAbsolutePath();
				AnnounceTypeImage image = new AnnounceTypeImage();
				image.setLocal(true);
				image.setLocalPath(localPath);
				imageList.add(image);
				gridPicture.getLayoutParams();
				linearParams.width =(int) (width/1.6);
				// Uses the shared linearParams object; adding one image always leaves at least
				// one, so no zero-height case is needed here.
				if (imageList.size() > 3) {
					linearParams.height = (int) (height / 7.2) * 2 + 10; 
				}
				if ( imageList.size() <= 3&& imageList.size() > 0) {
					linearParams.height = (int) (height / 7.2); 
				}
				gridPicture.setLayoutParams(linearParams);
				gridPicture.requestLayout();
				imgAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected File doInBackground(String... params) {
			Utils.print("执行过程......");
			File result = null;
			try {
				// A degree of 0 saves the resized bitmap as it is; any other value rotates it
				// first. Both save under "tongzhi" plus the current milliseconds.
				int degree = BitmapUtils.getBitmapDegree(path);
				Utils.print("旋转角度：" + degree);
				Utils.print("旋转前路径：" + path);

				if (degree == 0) {
					result	 = FileUtils.saveBitmap(
							BitmapUtils.revitionImageSize(path), "tongzhi"
									+ System.currentTimeMillis());
				} else {
					result	 = FileUtils.saveBitmap(BitmapUtils.rotateBitmapByDegree(
							BitmapUtils.revitionImageSize(path), degree, path),
							"tongzhi" + System.currentTimeMillis());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**** 发布通知的方法 ****/
	private void releaseAnnounce() {
		// 0.网络判断
		if (!Utils.haveInternet(this)) {
			showToastMessage(this, getString(R.string.networ_anomalies));
			return;
		}

		// 1.数据验证
		String title = editTitle.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			showToastMessage("通知标题不能为空!");
			return;
		}
		if(type==null){
			showToastMessage("请选择通知类型!");
			return;
		}
		String content = editContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToastMessage("通知内容不能为空!");
			return;
		}
		try {
			HashMap<String, String> param = new HashMap<String, String>();

			// "p" holds the session token and the function name; "b" holds the announcement body.
			// Both go to HttpUtil.upload as strings.
			JSONObject p = new JSONObject();
			p.put("token", PreferenceUtils.getUser().getToken());
			p.put("function", "editnotify");
			param.put("p", p.toString());

			JSONObject b = new JSONObject();
			JSONObject ntype = new JSONObject();
			ntype.put("ID", type.getID()+"");
			if (announce != null) {
				// The ID is sent only when an existing announce is being edited, so a body without
				// an ID describes a new announcement.
				b.put("ID", announce.getID()+"");
			}
			
			b.put("Type", ntype);
			b.put("Content", content);
			b.put("Title", title);
			b.put("PubRange", pubRange);// 发布范围，0表示全局可见
			// Visible users go as comma-joined IDs, e.g. users 7 and 9 give "7,9".
			if (pubRange == 1) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < receivePerson.size(); i++) {
					User user = receivePerson.get(i);
					if (i == 0) {
						sb.append(user.getUserID());
					} else {
						sb.append("," + user.getUserID());
					}
				}
				b.put("Userids", sb.toString());// 如果PubRange为1 表示指定范围可见，则UserIDs为指定可见的用户ID
			}
			ArrayList<AnnounceImage> netImages = new ArrayList<AnnounceImage>();
			ArrayList<HashMap<String, File>> listFile = new ArrayList<HashMap<String, File>>();
			if (imageList.size() != 0) {
				for (AnnounceTypeImage image : imageList) {
					// Images picked on this screen are uploaded as files under the key "pic";
					// images the announce already had are gathered to be listed by their metadata.
					if (image.isLocal()) {
						// 新添加的图片，向集合里添加文件
						File file = new File(image.getLocalPath());
						HashMap<String, File> mapFile = new HashMap<String, File>();
						mapFile.put("pic", file);
						listFile.add(mapFile); // 最终返回的图片
					} else {
						// 原有的图片集合，将图片对象添加到一个集合中，转成json
						netImages.add(image.getImage());
					}
				}

			}
			if (announce != null) {
				// Only an edit sends ImageInfo, which lists the existing images still kept; Gson
				// output is parsed into a JSONArray and stored as a string, so removing every old
				// image sends "[]".
				Gson gson = new Gson();
				String imageInfo = gson.toJson(netImages);
				JSONArray	jsonInfo = new JSONArray(imageInfo);
				System.out.println("ImageInfo:--->"+jsonInfo.toString());
				b.put("ImageInfo", jsonInfo.toString());
			}
			param.put("b", b.toString());
			String releaseURL = Config.URL_API_SERVER
					+ Config.URL_GET_RELEASE;
			System.out.println("releaseURL:--->"+releaseURL);
			// 9: 发布成功返回，18: 发布失败
			HttpUtil.upload(this, releaseURL, listFile, param, this.handler,
					9,
					18, true);

		} catch (Exception e) {
			e.printStackTrace();
			showToastMessage("参数出错!");
			return;
		}
	}
	/**** 返回发布通知数据的handler ****/
	@SuppressLint("HandlerLeak")
	 public Handler handler = new Handler() {
		
		/** 处理返回数据handler **/
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is hidden first, whatever message arrives.
			hideProgressDialog();
			switch (msg.what) {
			case 9://发布新通知返回
				try {
					Log.i("返回", msg.obj.toString());
					JSONObject json = new JSONObject(msg.obj.toString());
					// ret must equal the string "1", and businessdata is itself a JSON string that
					// is parsed again; success needs Result == 1 inside it.
					if (json.get("ret").equals("1")) {
						JSONObject json2=new JSONObject(json.optString("businessdata"));
						if (json2.optInt("Result")==1) {
							// Result 1 成功 0失败
							Toast.makeText(AnnounceReleaseActivity.this,"发布成功", Toast.LENGTH_SHORT).show();
							Intent intent= new Intent(AnnounceReleaseActivity.this,AnnounceActivity.class);
							// CLEAR_TOP goes back to an AnnounceActivity already in the back stack
							// and removes the screens above it, and finish closes this screen as
							// well.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
						} else {
							Toast.makeText(AnnounceReleaseActivity.this,
									json2.optString("message").toString(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// When ret is not "1", the server's msg text is shown as it is.
						Toast.makeText(AnnounceReleaseActivity.this,
								json.get("msg").toString(), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 18://发布失败
				Toast.makeText(AnnounceReleaseActivity.this, "发布失败",
							Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	 };
}
