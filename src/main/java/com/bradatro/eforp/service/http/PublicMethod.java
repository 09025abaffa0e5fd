/*
 * Provides photo capture or picking, EXIF-based image rotation, and social sharing through the
 * Umeng SDK, all driven by static state that the constructor sets. Constructing an instance stores
 * the context in a static field and registers Sina SSO and two WeChat handlers, so construction
 * must come before any dialog method. For photos, showDialog launches the camera or a picker; the
 * caller's onActivityResult then passes the resulting uri to getCheckImagePath, which resolves a
 * file path and may rotate the file on a background thread. For sharing, the setShareContent
 * variants store the request params, set per-platform content on the shared controller, show the
 * share dialog and register a listener, which on success maps the platform to a share type.
 */
package com.bradatro.eforp.service.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradatro.eforp.utils.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.xd.training.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class PublicMethod {
	private static final String WeiXinID = "YOUR_WEIXIN_APP_ID";
	private static final String WeiXinKey = "YOUR_WEIXIN_APP_SECRET";

	private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";

	// QQ
	private static final String QZoneID = "YOUR_QZONE_APP_ID";
	private static final String QZoneKey = "YOUR_QZONE_APP_KEY";
	/**
	 * Request codes handed to startActivityForResult, so the caller's onActivityResult can tell a
	 * camera result from a gallery pick.
	 */
	public static final int CODE_TAKE = 1998;
	public static final int CODE_CHECK = 999;
	/**
	 * Cleared on each showDialog and then set to the MediaStore row created before the camera
	 * starts; after a CODE_TAKE result the caller reads the photo from this uri, because the
	 * camera writes into that row.
	 */
	public static Uri takePhotoUri;
	/**
	 * Overwritten by every constructor call and shared by all static methods; showDialog and both
	 * share dialogs cast it to Activity, so it must hold an Activity.
	 */
	private static Context myActivity;
	/**
	 * Shared between getCheckImagePath and the rotation thread it starts; the thread reads this
	 * static field when it runs, not a value captured at start.
	 */
	private static String defaultStr = null;
	/**
	 * Written by the setShareContent variants and read later by mSnsPostListener, so the listener
	 * sees whatever the most recent call stored.
	 */
	private static HashMap<String, String> params;
	private static boolean IsRequest = false;

	/**
	 * The context is stored before shareApp runs because the WeChat handlers are built from
	 * myActivity.
	 */
	public PublicMethod(Context mActivity) {
		myActivity = mActivity;
		shareApp();
	}

	public static void showDialog() {
		// Reset so that cancelling the dialog leaves no uri from an earlier capture for the caller
		// to read.
		takePhotoUri = null;
		final Dialog dialog = new Dialog(myActivity, R.style.dialog);
		dialog.setContentView(R.layout.check_image_from);
		// Back press does not close this dialog; only its three buttons dismiss it.
		dialog.setCancelable(false);
		Button cif_cancle = (Button) dialog.getWindow().findViewById(
				R.id.cif_cancle);
		Button cif_take_photo = (Button) dialog.getWindow().findViewById(
				R.id.cif_take_photo);
		Button cif_check_photo = (Button) dialog.getWindow().findViewById(
				R.id.cif_check_photo);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		cif_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		cif_take_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// Inserting empty ContentValues creates a new external image row; passing its uri
				// as EXTRA_OUTPUT makes the camera save the full image there instead of returning
				// a small thumbnail in the result intent.
				takePhotoUri = myActivity.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
				((Activity) myActivity).startActivityForResult(intent,
						CODE_TAKE);
				dialog.dismiss();
			}
		});
		cif_check_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				((Activity) myActivity).startActivityForResult(intent,
						CODE_CHECK);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Resolves a content uri to a file path through the DATA column, returning null when the uri
	 * is null, no cursor comes back, the file is missing, or anything throws. It returns at once,
	 * while any rotation overwrites the file later on a background thread, and that rotation
	 * happens only when tag is 1.
	 */
	public static String getCheckImagePath(final Activity myActivity,
			final Uri takePhotoUri, final int tag) {
		defaultStr = null;
		if (takePhotoUri == null) {
			return defaultStr;
		}
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor's lifetime to the activity, so it is not closed here.
			Cursor cursor = myActivity.managedQuery(takePhotoUri, proj, null,
					null, null);
			if (cursor != null) {
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				defaultStr = cursor.getString(colunm_index);
				// A row can point at a file that no longer exists on disk; such a path is returned
				// as null.
				if (!new File(defaultStr).exists()) {
					defaultStr = null;
				}
			}

			// 开线程旋转图片，旋转后覆盖原文件
			if (getBitmapDegree(defaultStr) != 0 && defaultStr != null) {
				// Decoding, rotating and re-encoding a full-size photo is slow, so it runs off the
				// calling thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							if (tag == 1)
								rotateBitmapByDegree(MediaStore.Images.Media
										.getBitmap(myActivity
												.getContentResolver(),
												takePhotoUri),
										getBitmapDegree(defaultStr), defaultStr);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} catch (Exception e) {
		}
		return defaultStr;

	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees; a missing tag (read as NORMAL), the flip
	 * and transpose orientations, and an IOException all give 0. Example: ORIENTATION_ROTATE_270
	 * gives 270.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Builds a rotated copy through a Matrix and writes it as PNG to the given path, overwriting
	 * that file. Example: a 4000x3000 bitmap rotated by 90 becomes 3000x4000. If createBitmap
	 * throws, bm still holds the input and that is returned; if only the write fails, the rotated
	 * bitmap is returned.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree,
			String defaultStr) {
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// Passing true filters the pixels while rotating, which smooths the edges of the
			// result.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);

			// 输出到文件
			FileOutputStream fos = new FileOutputStream(defaultStr);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// returnBm is still null here, so it always takes bm: the rotated bitmap, or the input
		// when rotation threw.
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Shows a bottom-anchored share sheet whose three entries use the content last set on
	 * mController through setShareMedia, so one of the setShareContent variants must run first.
	 * Tapping an entry does not dismiss the dialog. WeChat and Moments go through directShare,
	 * while Weibo goes through postShare.
	 */
	public static void showShareDialog() {
		final Dialog dialog = new Dialog(myActivity, R.style.dialog);
		dialog.setContentView(R.layout.share_item_layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout share_item_wx = (LinearLayout) dialog.getWindow()
				.findViewById(R.id.share_item_wx);
		LinearLayout share_item_wxpyq = (LinearLayout) dialog.getWindow()
				.findViewById(R.id.share_item_wxpyq);
		LinearLayout share_item_xlwb = (LinearLayout) dialog.getWindow()
				.findViewById(R.id.share_item_xlwb);
		Button cancel = (Button) dialog.getWindow().findViewById(
				R.id.share_item_cancel);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) myActivity)
				.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The width is in pixels; for example, a 1080-pixel display gives a 1070-pixel dialog.
		lp.width = (int) display.getWidth() - 10;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		share_item_wx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.directShare(myActivity, SHARE_MEDIA.WEIXIN,
						mSnsPostListener);
			}
		});
		share_item_wxpyq.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.directShare(myActivity, SHARE_MEDIA.WEIXIN_CIRCLE,
						mSnsPostListener);
			}
		});
		share_item_xlwb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.postShare(myActivity, SHARE_MEDIA.SINA,
						mSnsPostListener);
			}
		});
	}

	/**
	 * Same share sheet as showShareDialog(), except that passing false hides the Weibo entry; GONE
	 * also removes the space that entry would take.
	 */
	public static void showShareDialog(boolean isWeiBoVisible) {
		final Dialog dialog = new Dialog(myActivity, R.style.dialog);
		dialog.setContentView(R.layout.share_item_layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout share_item_wx = (LinearLayout) dialog.getWindow()
				.findViewById(R.id.share_item_wx);
		LinearLayout share_item_wxpyq = (LinearLayout) dialog.getWindow()
				.findViewById(R.id.share_item_wxpyq);
		LinearLayout share_item_xlwb = (LinearLayout) dialog.getWindow()
				.findViewById(R.id.share_item_xlwb);
		if (!isWeiBoVisible)
			share_item_xlwb.setVisibility(View.GONE);
		Button cancel = (Button) dialog.getWindow().findViewById(
				R.id.share_item_cancel);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) myActivity)
				.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		lp.width = (int) display.getWidth() - 10;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		share_item_wx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.directShare(myActivity, SHARE_MEDIA.WEIXIN,
						mSnsPostListener);
			}
		});
		share_item_wxpyq.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.directShare(myActivity, SHARE_MEDIA.WEIXIN_CIRCLE,
						mSnsPostListener);
			}
		});
		share_item_xlwb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.postShare(myActivity, SHARE_MEDIA.SINA,
						mSnsPostListener);
			}
		});
	}

	/**
	 * Opens the system chooser with a plain-text subject and body, titled with the activity's
	 * title; this path does not use mController.
	 */
	public static void goShare(final Activity myActivity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "巡店助手");
		intent.putExtra(Intent.EXTRA_TEXT,
				"巡店助手详情咨询http://203.0.113.10:8080/quqizhushou");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myActivity.startActivity(Intent.createChooser(intent,
				myActivity.getTitle()));
	}

	/**
	 * One controller for the whole process: content set here stays in place until the next
	 * setShareMedia call replaces it.
	 */
	public final static UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * 注册新浪、微信及微信朋友圈分享平台
	 */
	public void shareApp() {
		// 添加 新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSinaCallbackUrl(
				"https://api.weibo.com/oauth2/default.html");
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(myActivity, WeiXinID,
				WeiXinKey);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(myActivity, WeiXinID,
				WeiXinKey);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * 设置分享内容
	 */
	public final void setShareContent(HashMap<String, String> parmas,
			boolean isRequest) {
		// 设置分享内容
		params = parmas;
		IsRequest = isRequest;
		String shareContent = parmas.get("content");
		String shareTitle = parmas.get("title");
		String shareTargetUrl = parmas.get("targetUrl");
		System.out.println("分享连接：" + shareTargetUrl);
		UMImage localImage = new UMImage(myActivity, R.drawable.hs_icon);
		// 微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareMedia(localImage);
		weixinContent.setTargetUrl(shareTargetUrl);
		mController.setShareMedia(weixinContent);
		// 微信朋友圈分享
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareMedia(localImage);
		circleMedia.setTargetUrl(shareTargetUrl);
		mController.setShareMedia(circleMedia);
		// 微博分享
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(shareContent + "\n" + shareTargetUrl);
		sinaContent.setTitle(shareTitle);
		sinaContent.setTargetUrl(shareTargetUrl);
		sinaContent.setShareImage(localImage);
		mController.setShareMedia(sinaContent);
		showShareDialog();
		// The listener is registered after the dialog is shown; it unregisters itself only after a
		// successful share.
		mController.registerListener(mSnsPostListener);
	}

	/**
	 * 设置分享内容
	 */
	public final void setShareContent(HashMap<String, String> parmas,
			boolean isRequest, boolean isWeiboVisible) {
		// 设置分享内容
		params = parmas;
		IsRequest = isRequest;
		String shareContent = parmas.get("content");
		String shareTitle = parmas.get("title");
		String shareTargetUrl = parmas.get("targetUrl");
		Utils.print("content=====》" + shareContent);
		Utils.print("title=====》" + shareTitle);
		Utils.print("targetUrl=====》" + shareTargetUrl);
		UMImage localImage = new UMImage(myActivity, R.drawable.hs_icon);
		// 微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareMedia(localImage);
		weixinContent.setTargetUrl(shareTargetUrl);
		mController.setShareMedia(weixinContent);
		// 微信朋友圈分享
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareContent);
		circleMedia.setShareMedia(localImage);
		circleMedia.setTargetUrl(shareTargetUrl);
		mController.setShareMedia(circleMedia);
		// 微博分享

		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(shareContent + "\n" + shareTargetUrl);
		sinaContent.setTitle(shareTitle);
		sinaContent.setTargetUrl(shareTargetUrl);
		sinaContent.setShareImage(localImage);
		mController.setShareMedia(sinaContent);
		showShareDialog(isWeiboVisible);
		mController.registerListener(mSnsPostListener);
	}

	/**
	 * WeChat gets no title, while Moments and Sina use the content text as their title. This
	 * registers mSnsZhuCePostListener; a registration share is no course share, so none is reported.
	 */
	public final void setShareZhuCeContent(HashMap<String, String> parmas) {
		params = parmas;
		// Setting IsRequest here also affects mSnsPostListener, because the flag is static and
		// stays set until a setShareContent call resets it.
		IsRequest = true;
		// 设置分享内容
		String shareContent = parmas.get("content");
		String shareTitle = parmas.get("title");
		String shareTargetUrl = parmas.get("targetUrl");
		UMImage localImage = new UMImage(myActivity, R.drawable.hs_icon);
		// 微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareMedia(localImage);
		weixinContent.setTargetUrl(shareTargetUrl);
		mController.setShareMedia(weixinContent);
		// 微信朋友圈分享
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareContent);
		circleMedia.setShareMedia(localImage);
		circleMedia.setTargetUrl(shareTargetUrl);
		mController.setShareMedia(circleMedia);
		// 微博分享
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(shareContent);
		sinaContent.setTitle(shareContent);
		sinaContent.setTargetUrl(shareTargetUrl);
		sinaContent.setShareImage(localImage);
		mController.setShareMedia(sinaContent);

		// Unlike setShareContent, the listener is registered before the dialog is shown.
		mController.registerListener(mSnsZhuCePostListener);
		showShareDialog();
	}

	/**
	 * Treats eCode 200 as success and matches platform names case-insensitively: weixin_circle
	 * gives 1, sina gives 2, qq gives 3, qzone gives 4, and anything else, including plain weixin,
	 * gives 0. Unless IsRequest is set, it reports the share through HS_AddCard with the course
	 * fields from params. After a success it unregisters itself, so one share is handled once;
	 * after a failure it stays registered and logs the code.
	 */
	public static SnsPostListener mSnsPostListener = new SnsPostListener() {
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity p) {
			System.out.println("分享完成---p");
			if (eCode == 200) {
				String shareType = "0";
				if (platform.toString().equalsIgnoreCase("qq")) {
					// QQ好友
					shareType = "3";
				} else if (platform.toString().equalsIgnoreCase("qzone")) {
					// Qzone
					shareType = "4";
				} else if (platform.toString().equalsIgnoreCase("weixin_circle")) {
					// 微信朋友圈
					shareType = "1";
				} else if (platform.toString().equalsIgnoreCase("sina")) {
					// 新浪微博
					shareType = "2";
				}
				if (!IsRequest)
					HS_AddCard.collectOrShareByPostHttp(true,
							(Activity) myActivity, params.get("CoursesID")
									.toString(), params.get("CoursesType")
									.toString(), params.get("OperatorType")
									.toString(), shareType, "", "");
				mController.unregisterListener(mSnsPostListener);
			} else {
				Utils.print(String.valueOf(eCode));
			}
		}
	};
	/**
	 * Uses the same platform-to-type mapping as mSnsPostListener, but only logs the result; it
	 * unregisters itself after a 200 and stays registered otherwise.
	 */
	public static SnsPostListener mSnsZhuCePostListener = new SnsPostListener() {
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity p) {
			System.out.println("分享完成---M");
			if (eCode == 200) {

				String shareType = "0";
				if (platform.toString().equalsIgnoreCase("qq")) {
					// QQ好友
					shareType = "3";
				} else if (platform.toString().equalsIgnoreCase("qzone")) {
					// Qzone
					shareType = "4";
				} else if (platform.toString().equalsIgnoreCase("weixin_circle")) {
					// 微信朋友圈
					shareType = "1";
				} else if (platform.toString().equalsIgnoreCase("sina")) {
					// 新浪微博
					shareType = "2";
				}
				Utils.print(platform + "===" + shareType);
				mController.unregisterListener(mSnsZhuCePostListener);
			} else {
				Utils.print(String.valueOf(eCode));
			}
		}
	};
}
