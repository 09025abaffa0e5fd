/*
 * Writes bitmaps as JPEG files under the cache root's "image" folder and reads bitmaps from the
 * app's assets.
 */
package com.bradatro.eforp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件的保存与 assets 图片读取
 */
public class FileUtils {

	/** 保存为缓存目录 image 下的 jpg 文件 */
	public static File saveBitmap(Bitmap bitmap, String name) throws IOException {
		File dir = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH + "image");
		// mkdirs also creates missing parents; its result is ignored, and an existing file with
		// the same name is overwritten.
		dir.mkdirs();
		File f = new File(dir, name + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		// Quality is 80 out of 100, and JPEG keeps no alpha.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.flush();
		out.close();
		return f;
	}

	public static Bitmap getAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable asset gives null instead of an exception.
			return null;
		}
	}
}
