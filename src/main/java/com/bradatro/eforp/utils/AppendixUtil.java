/*
 * Opens a local file in whichever installed app handles its MIME type, which is taken from the
 * file extension. A missing file throws before any UI work. The dialog hide and the launch run on
 * the UI thread, so the method can be called from a worker thread.
 */
package com.bradatro.eforp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bradatro.eforp.views.activity.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 用系统中能打开该类型的应用打开附件
 */
public class AppendixUtil {

	public static void openFile(final Activity activity, String path) throws IOException {
		final File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the viewer start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				BaseActivity.hideProgressDialog();
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(activity, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
