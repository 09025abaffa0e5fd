/*
 * Opens the camera once to write a photo to a fixed cache file, reads a QR code from that photo
 * with ZXing, and finishes with the text as result_qrcode, or shows a toast when none is found.
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bradatro.eforp.utils.BitmapUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：拍照后识别照片中的二维码，结果以 result_qrcode 返回
 */
public class CaptureActivity extends BaseActivity {

	private static final int CODE_TAKE = 1;
	private File photo;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		File dir = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH + "image");
		dir.mkdirs();
		photo = new File(dir, "qrcode.jpg");
		// After recreation the camera is already open for this file, so launching it again or
		// deleting the photo here would lose the shot.
		if (savedInstanceState != null) {
			return;
		}
		// A leftover photo from an earlier scan would otherwise pass the exists() check in
		// onActivityResult and be decoded instead.
		photo.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(intent, CODE_TAKE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String result;
			// If the camera wrote no file, the bitmap in its data extra is decoded; with neither,
			// decode gets null and returns null.
			try {
				// A camera photo is read scaled down: at full size it and its pixels can fill the heap.
				result = decode(photo.exists() ? BitmapUtils.revitionImageSize(photo.getPath())
						: data == null ? null : (Bitmap) data.getParcelableExtra("data"));
			} catch (IOException e) {
				result = null;
			}
			if (result != null) {
				setResult(RESULT_OK, new Intent().putExtra("result_qrcode", result));
			} else {
				showToastMessage(this, "未识别到二维码");
			}
		}
		finish();
	}

	private static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Fills w*h ARGB ints row by row, the layout RGBLuminanceSource expects; a 640x480 image
		// gives 307200 ints.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (Exception e) {
			// Any reader failure, not only a missing code, gives null, so the caller shows its
			// toast.
			return null;
		}
	}
}
