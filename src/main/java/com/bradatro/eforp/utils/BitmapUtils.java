/*
 * Holds the shared cache root path and the selected-image list, passes rotation work on to
 * PublicMethod, and decodes images downscaled by powers of two so that neither side exceeds
 * MAX_SIZE.
 */
package com.bradatro.eforp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.bradatro.eforp.service.http.PublicMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片缓存目录与图片的缩小、旋转
 */
public class BitmapUtils {

	// 缓存根目录（以 "/" 结尾）
	public static String i8CHAT_IMAGE_CACHE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/eforp/";
	// 已选图片路径
	public static List<String> drr = new ArrayList<String>();
	// 缩小后的最大边长
	private static final int MAX_SIZE = 1000;

	public static int getBitmapDegree(String path) {
		return PublicMethod.getBitmapDegree(path);
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree, String savePath) {
		return PublicMethod.rotateBitmapByDegree(bm, degree, savePath);
	}

	/** 按比例缩小读取图片 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// Doubles the sample size until both sides fit; e.g. 3000x2000 goes 1, 2, 4, because
		// 3000/2 = 1500 is still above 1000 but 3000/4 = 750 is not, giving 750x500.
		while (options.outWidth / scale > MAX_SIZE || options.outHeight / scale > MAX_SIZE) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file leaves the bounds at -1, so scale stays 1 and this second
		// decode returns null.
		if (bitmap == null) {
			throw new IOException("无法读取图片 " + path);
		}
		return bitmap;
	}
}
