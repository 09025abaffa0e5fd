/*
 * Shows the user's profile screen and lets the user change the chat background image. On view
 * creation it fills the title bar and the user's name and account from
 * `PreferenceUtils.getUser()`, and each `onStart` reloads the avatar over HTTP. One shared click
 * listener sends most row taps to other activities. Row `l2` instead opens a picker dialog, and
 * `l6` opens a logout dialog. The picker (or `BgOnItemClicklistener`) starts a camera capture with
 * request 1998 or a gallery pick with request 999. `onActivityResult` then recompresses the image
 * as JPEG into the `chatbg` cache folder and replaces the user's `ChatBg` row in `dbManager`.
 */
package com.bradatro.eforp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.ChatBg;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.MyCodeActivity;
import com.bradatro.eforp.views.activity.MyDynameicActivity;
import com.bradatro.eforp.views.activity.MyInformationActivity;
import com.bradatro.eforp.views.activity.RecommendActivity;
import com.bradatro.eforp.views.activity.SignInActivity;
import com.bradatro.eforp.views.activity.UpdataPsdActivity;
import com.bradatro.eforp.views.custom.ChatDialogBg;
import com.xd.training.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi") 
public class PersonFragment extends Fragment{

	private Button title_Button_right;
	private ImageView title_Image_right;
	private ImageView title_Image_life;
	private TextView title_Text_content;
	private LinearLayout l1, l2, l3, l4, l5, l6;
	private CircleImageView userHead;
	private TextView userName, userAccount;
	private LinearLayout myInfo;
	private Activity myActivity;
	/**
	 * The order matters: index 0 (gallery), 1 (camera) and 2 (cancel) are the `which` values
	 * handled in `showDialog`'s item listener.
	 */
	private String[] mItems = { "从相册中选择", "拍一张", "取消" };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// `attachToRoot` is false because the fragment manager adds the returned view to
		// `container` itself.
		View view = inflater.inflate(R.layout.fragment_person_set,
				container, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The views are looked up here rather than in `onCreateView`, because `initView` needs the
		// inflated hierarchy passed in.
		initView(view);
	}

	private void initView(View view) {
		RelativeLayout topbar_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.topbar_RelativeLayout);
		topbar_RelativeLayout.setBackgroundResource(R.color.titlebg);
		title_Image_right = (ImageView) view.findViewById(R.id.Title_Image_right);
		title_Image_life = (ImageView) view.findViewById(R.id.Title_Image_life);
		// This title image is hidden, yet it still gets the sign-in icon and the shared listener
		// below, so its `Title_Image_life` branch only runs if it is shown again.
		title_Image_life.setVisibility(View.GONE);
		title_Text_content = (TextView) view.findViewById(R.id.Title_Text_content);
		title_Text_content.setText("我");
		title_Image_right.setVisibility(View.GONE);
		title_Image_life.setImageResource(R.drawable.qiandao);
		title_Text_content.setTextColor(Color.WHITE);
		title_Image_life.setOnClickListener(OnClickListener);

		userHead = (CircleImageView) view.findViewById(R.id.userHead);
		userName = (TextView) view.findViewById(R.id.userName);
		userAccount = (TextView) view.findViewById(R.id.userAccount);
		// Both texts come from the stored user object, fetched once per call; they are set only
		// when the view is created, not refreshed later.
		userName.setText(PreferenceUtils.getUser().getName());
		userAccount.setText(PreferenceUtils.getUser().getUserName());

		l1 = (LinearLayout) view.findViewById(R.id.l1);
		l2 = (LinearLayout) view.findViewById(R.id.l2);
		l3 = (LinearLayout) view.findViewById(R.id.l3);
		l4 = (LinearLayout) view.findViewById(R.id.l4);
		l5 = (LinearLayout) view.findViewById(R.id.l5);
		l6 = (LinearLayout) view.findViewById(R.id.l6);
		myInfo = (LinearLayout) view.findViewById(R.id.myInfo);

		// All six rows and `myInfo` share one listener that switches on the view id.
		l1.setOnClickListener(OnClickListener);
		l2.setOnClickListener(OnClickListener);
		l3.setOnClickListener(OnClickListener);
		l4.setOnClickListener(OnClickListener);
		l5.setOnClickListener(OnClickListener);
		l6.setOnClickListener(OnClickListener);
		myInfo.setOnClickListener(OnClickListener);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The activity is kept so the click listener can use it as the `Context` for `setClass`.
		this.myActivity = activity;
		super.onAttach(activity);
	}

	/**
	 * A single `Intent` instance is reused across clicks: `setClass` swaps only its target
	 * component, while the sign-in branch replaces the field with a fresh `Intent`.
	 */
	private View.OnClickListener OnClickListener = new View.OnClickListener() {
		Intent intent = new Intent();
		public void onClick(View v) {
			switch (v.getId()) 
			{
				case R.id.Title_Image_life:
				intent = new Intent(getActivity(), SignInActivity.class);
				startActivity(intent);

				break;
				case R.id.myInfo:
				intent.setClass(myActivity, MyInformationActivity.class);
				startActivity(intent);
				break;
				case R.id.l1:
				intent.setClass(myActivity, MyDynameicActivity.class);
				startActivity(intent);
				break;
				case R.id.l2:
					// This row starts no activity; it opens the photo-source dialog, which leads
					// on to `onActivityResult`.
					PersonFragment.this.showDialog();
				break;
				case R.id.l3:
				intent.setClass(myActivity, MyCodeActivity.class);
				startActivity(intent);
				break;
				case R.id.l4:
				intent.setClass(myActivity, RecommendActivity.class);
				startActivity(intent);
				break;
				case R.id.l5:
				intent.setClass(myActivity, UpdataPsdActivity.class);
				startActivity(intent);
				break;
				case R.id.l6:
				// The logout dialog is a static nested class of `MainActivity`, built with the
				// host activity.
				new MainActivity.LogoutAndExitDialog(getActivity()).show();
				break;

			}
			// This runs after every recognized click, including the dialog rows that start no
			// activity, and sets the animation for the next activity transition.
			getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	};
	
	
    /**
     * 调用单选对话框
     */
    public void showDialog() {
            // A null item list becomes an empty array, so the adapter below never receives null;
            // with no items, the dialog shows only its title.
            if (mItems == null) {
                    mItems = new String[0];
            }
            if (mItems.length == 0) {
                    mItems = new String[0];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title, null);
			TextView dialogTitle = (TextView) v.findViewById(R.id.dialogTitle);
			dialogTitle.setText("请选择");
            // The title comes from a custom layout instead of `setTitle`, so it takes that
            // layout's styling.
            builder.setCustomTitle(v)
            .setCancelable(true).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_dropdown_item, mItems),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                            	selectPicture();
                                break;
                            case 1:
								takePicture();
                                break;
                            case 2:
                                    dialog.dismiss();
                                    break;
                            default:
                                    break;
                            }
                    }
            });

        // `getWindow` is called on the created dialog before `show`, so the attributes set below
        // apply when it first appears.
        AlertDialog dlg = builder.create();
        Window win = dlg.getWindow();
        // A brand-new `LayoutParams` carries default values in every other field, and
        // `setAttributes` applies them along with the zero x/y offset.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x=0;
        params.y=0;
        win.setAttributes(params);
        dlg.show();
    }

	@Override
	public void onStart() {
		super.onStart();
		// The avatar URL is the server base plus the stored relative photo path; `man_m` is passed
		// in both image slots.
		HttpUtil.cacheImageRequest(userHead, Config.URL_API_SERVER+PreferenceUtils.getUser().getUserphotourl(), R.drawable.man_m, R.drawable.man_m, getActivity());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This hint is delivered when the fragment's page becomes shown or hidden, so message info
		// is re-requested each time this page turns visible.
		if (isVisibleToUser) {
			MainActivity.requestMessageInfo();
		}else{
			Utils.print("个人设置===="+isVisibleToUser);
		}
		
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	public class BgOnItemClicklistener implements ChatDialogBg.OnItemClicklistener {

		/**
		 * This uses ids 1 for camera and 2 for gallery, which is a different numbering from
		 * `showDialog`'s 0/1 indices; other ids do nothing.
		 */
		public void onItemClick(int itemId) {
			switch (itemId) {
			case 1:
				takePicture();
				break;

			case 2:
				selectPicture();
				break;
			}
		}

	}

	//调用系统拍照功能
	public void takePicture() {
		// The folder must exist before the camera app can write the output file into it.
		File MBGILE_CAQCHE_DIR = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"chatbg");
		if(!MBGILE_CAQCHE_DIR.exists()){
			MBGILE_CAQCHE_DIR.mkdirs();
		}
		// The name is the current millisecond count, for example `1234567890.jpg`, so successive
		// captures do not overwrite each other.
		File outputImage = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"chatbg", System.currentTimeMillis() + ".jpg");
		// The full path is remembered because the camera result intent is not read for it;
		// `onActivityResult` opens this path on request 1998.
		defaultStr = outputImage.getAbsolutePath();
		Uri imageUri = Uri.fromFile(outputImage);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Request code 1998 routes the result to the camera branch of `onActivityResult`.
		startActivityForResult(openCameraIntent, 1998);
	}
	
	public void selectPicture(){
		// The gallery branch of `onActivityResult` writes its copy into this folder, so it is
		// created here as well.
		File MBGILE_CAQCHE_DIR = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"chatbg");
		if(!MBGILE_CAQCHE_DIR.exists()){
			MBGILE_CAQCHE_DIR.mkdirs();
		}
		Intent intent = new Intent(Intent.ACTION_PICK,null);    
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); 
		// Request code 999 routes the result to the gallery branch of `onActivityResult`.
		startActivityForResult(intent, 999);
	}
	/**
	 * Holds the camera output path between `takePicture` and `onActivityResult`, then the path of
	 * the compressed copy.
	 */
	String defaultStr ;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("onActivityResult");
		// Any result other than OK, including the user cancelling, only shows the failure toast.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 1998){
				ChatBg chatbg =  new ChatBg();
				String UserId = PreferenceUtils.getUser().getUserID();
				chatbg.setUSERID(UserId);
				File infile = new File(defaultStr);
				// The full-size photo is decoded and rewritten at JPEG quality 30 into a second
				// timestamped file; the original capture is then deleted, so only the smaller copy
				// stays.
				Bitmap bitmap =  BitmapFactory.decodeFile(defaultStr);
				File outfile = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"chatbg", System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream fos = new FileOutputStream(outfile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
					infile.delete();
					fos.flush();
					fos.close();
					defaultStr = outfile.getAbsolutePath();
					chatbg.setIMG_CHAT_BG(defaultStr);
					// Deleting before inserting leaves at most one background row for this user
					// ID, as far as these two calls go.
					EforpApplication.dbManager.deleteChatBgByUserID(UserId);
					EforpApplication.dbManager.insertChatBg(chatbg);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}else if(requestCode == 999){
				System.out.println("requestCode==ChatMessageActivity.CODE_CHECK");
				// For a gallery pick, the result intent's data is a content URI, read through the
				// `ContentResolver` rather than as a file path.
				Uri uri = intent.getData();
				File outfile = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"chatbg", System.currentTimeMillis() + ".jpg");
				ContentResolver cr = PersonFragment.this.getActivity().getContentResolver();
				try {
					FileOutputStream fos = new FileOutputStream(outfile);
					FileInputStream fis = (FileInputStream) cr.openInputStream(uri);
					//初始化bitmap
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					// A null bitmap means the picked stream could not be decoded; both streams are
					// closed and the empty output file is removed before the toast, and the
					// database is left unchanged.
					if (bitmap == null) {
						fis.close();
						fos.close();
						outfile.delete();
						Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
						return;
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
					fis.close();
					fos.flush();
					fos.close();
					// The pixel memory is released once the JPEG is written, since only the file
					// path is kept afterwards.
					bitmap.recycle();
					ChatBg chatbg =  new ChatBg();
					String UserId = PreferenceUtils.getUser().getUserID();
					chatbg.setUSERID(UserId);
					// Unlike the camera branch, this stores the copy's path directly and does not
					// touch `defaultStr`.
					chatbg.setIMG_CHAT_BG(outfile.getAbsolutePath());
					EforpApplication.dbManager.deleteChatBgByUserID(UserId);
					EforpApplication.dbManager.insertChatBg(chatbg);
				} catch (FileNotFoundException e) {
					System.out.println("选择的文件不存在");
					e.printStackTrace();
				} catch (IOException e) {
					System.out.println("复制故障");
					e.printStackTrace();
				}
			}
		}else{
			Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
		}
	}
}
