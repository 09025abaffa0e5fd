/*
 * Downloads a file over HTTP and opens it. downloadAppendix shows a progress dialog, then on a
 * background thread builds a target under the image cache's downLoad folder, checks that the
 * target stays inside it, calls downloadFile and passes the saved path to AppendixUtil.openFile.
 * When no path comes back, it hides the dialog and shows a toast instead. downloadFile streams the
 * response in 4 KB chunks, optionally reports percent progress, and returns the absolute path or
 * null on failure.
 */
package com.bradatro.eforp.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.views.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {
	/**
	 * Set by downloadAppendix and read by downloadFile to attach the cookie; it stays set for
	 * later calls.
	 */
	private static Activity myActivity;
	
	/** http client post callback handler */
	public interface HttpClientPostCallbackHandler {
		/**
		 * post data 
		 * 
		 * @param percent 当前进度 0-100
		 */
		void onPostData(int percent);
	}

	public static String downloadFile(String fileUrl, File outFile, HttpClientPostCallbackHandler handler) throws IOException {
		FileOutputStream fos = null;
		InputStream is = null;

		try {
			URL url = new URL(Utils.converUrl(fileUrl));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			if(myActivity!=null)
				conn.setRequestProperty("Cookie",HttpUtil.getCookie(fileUrl, myActivity));
			conn.setConnectTimeout(5000);

			int total = 0;
			int size = conn.getContentLength();

			System.out.println("size"+size);
			is = conn.getInputStream();

			if (!outFile.getParentFile().exists())
				outFile.getParentFile().mkdirs();

			if (!outFile.exists()){
				outFile.createNewFile();
			}
			fos = new FileOutputStream(outFile);

			byte[] buf = new byte[4096];
			int len;

			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				fos.flush();

				if (handler != null) {
					total += len;
					// Percent is bytes so far over Content-Length: 2048 of 8192 bytes gives 25.
					handler.onPostData((int) (((float) total / size) * 100));
				}
			}

			fos.close();
			is.close();

			return outFile.getAbsolutePath();
		} catch (Exception e) {
			Utils.print("download file an error" + e);
		} finally {
			if (fos != null)
				fos.close();
			if (is != null)
				is.close();
		}

		return null;
	}
	/**
	 * 下载附件并打开
	 * 
	 */
	public static  void downloadAppendix(final String url ,final  Activity mActivity,final String typename,final String name) {
		myActivity=mActivity;
		BaseActivity.showProgressDialog(mActivity, "正在打开，请稍后...");
		Thread	t= new Thread(){
			public void run() {
				String  s=null;
				try {
					File baseDir = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+ "downLoad");
					File outFile = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+ "downLoad" +"/"+typename+"/"+name);
					// Canonical paths keep a typename or name containing ".." inside downLoad; if
					// the check fails, s stays null and the toast branch runs.
					if (isInsideDir(baseDir, outFile))
						s=downloadFile(url, outFile, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			
				if(s!=null&&!TextUtils.isEmpty(s))
					try {
						AppendixUtil.openFile(mActivity, s);
					}  catch (IOException e) {
						
						e.printStackTrace();
					}
				else
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							BaseActivity.hideProgressDialog();
							Toast.makeText(mActivity, "文件可能已被删除", 0).show();
						}
					});

			}
		};
		t.start();
		
	}

	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The appended separator keeps a sibling such as downLoadX from passing the prefix test.
		return filePath.startsWith(basePath + File.separator);
	}

}
