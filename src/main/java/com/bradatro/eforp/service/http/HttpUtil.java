/*
 * Sends HTTP requests on a shared pool of background threads and hands results back on the main
 * thread; init must run before any request, because it sets up the cookie store, the main-thread
 * handler and the queue. The public senders split into two paths: send delivers a String to a
 * ResponseListener, and sendUpload delivers a Message to a Handler. Both go through execute, which
 * runs request on the pool and then hides the progress dialog and calls back on the UI thread.
 * request picks GET, url-encoded form POST or multipart POST from whether params and files are
 * null. The image methods only configure and call the shared ImageLoader.
 */
package com.bradatro.eforp.service.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：GET、表单 POST、文件上传、图片加载。结果在主线程返回，失败时为 ""。
 */
public class HttpUtil {

	/**
	 * Receives the body text on the main thread; through send, a failure arrives as an empty
	 * string, never null.
	 */
	public interface ResponseListener {
		void responseListener(String result);
	}

	/**
	 * Gets a bitmap from the image loader's callbacks below.
	 */
	public interface LoadImageResule {
		void loadResult(Bitmap bitmap);
	}

	/** 请求队列：后台线程池 */
	public static class RequestQueue {
		/**
		 * Null until start and again after stop; every access is guarded by this queue's monitor.
		 */
		private ExecutorService pool;

		/**
		 * Builds a four-thread pool once; later calls keep the existing pool.
		 */
		public synchronized void start() {
			if (pool == null) {
				pool = Executors.newFixedThreadPool(4);
			}
		}

		/**
		 * shutdown lets queued and running tasks finish but refuses new ones; clearing the field
		 * makes the next start or add build a fresh pool.
		 */
		public synchronized void stop() {
			if (pool != null) {
				pool.shutdown();
				pool = null;
			}
		}

		/**
		 * Calls start first, so a request added after stop runs on a new pool instead of hitting a
		 * null field.
		 */
		synchronized void add(Runnable request) {
			start();
			pool.execute(request);
		}
	}

	/**
	 * Null until init; every request path goes through it, so sending before init throws
	 * NullPointerException.
	 */
	public static RequestQueue requestQueue;
	/**
	 * Replaced on every init, so cookies from before a re-init are dropped; getCookie reads it.
	 */
	private static CookieManager cookieManager;
	private static Handler mainHandler;
	/**
	 * Separates the parts of a multipart body; it must not appear inside any field value or file
	 * content, because the receiver splits the body on it.
	 */
	private static final String BOUNDARY = "----EforpFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * Stops any earlier queue first so a repeated init leaves no old pool running. A null store
	 * gives CookieManager its default in-memory store, and setting it as the default handler makes
	 * every HttpURLConnection send and save cookies through it.
	 */
	public static void init(Context context) {
		if (requestQueue != null) {
			requestQueue.stop();
		}
		cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
		mainHandler = new Handler(Looper.getMainLooper());
		requestQueue = new RequestQueue();
		requestQueue.start();
	}

	/**
	 * Null params and null files make request skip the body and send a plain GET.
	 */
	public static void get(Activity activity, String url, ResponseListener listener,
			boolean showProgress) {
		send(activity, url, null, null, listener, showProgress, null);
	}

	/**
	 * Appends the url-encoded params to the query string, using & when the URL already has a ?;
	 * e.g. "list?p=1" with {size=20} becomes "list?p=1&size=20". Parameter order follows the map's
	 * iteration order.
	 */
	public static void getHS(Activity activity, String url, Map<String, ?> params,
			ResponseListener listener, boolean showProgress) {
		if (params != null && !params.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + formBody(params);
		}
		get(activity, url, listener, showProgress);
	}

	/**
	 * Non-null params with null files selects a url-encoded form POST; an empty map still POSTs,
	 * with an empty body.
	 */
	public static void post(Activity activity, String url, Map<String, ?> params,
			ResponseListener listener, boolean showProgress) {
		send(activity, url, params, null, listener, showProgress, null);
	}

	/** 主服务器表单提交；参数中的 TAG 原样接在结果末尾 */
	public static void postTeldanex(Activity activity, String url,
			Map<String, String> params, ResponseListener listener, boolean showProgress) {
		// params is read here before sending, so it must not be null; the TAG entry is also sent
		// as an ordinary form field, and a missing TAG leaves the result unchanged.
		send(activity, url, params, null, listener, showProgress, params.get("TAG"));
	}

	/**
	 * The dialog shown here is hidden on completion, because showProgress is passed on to execute.
	 */
	public static void upload(Activity activity, String url,
			ArrayList<HashMap<String, File>> files, HashMap<String, String> params,
			Handler handler, int okWhat, int failWhat, boolean showProgress) {
		if (showProgress) {
			progress(activity);
		}
		sendUpload(url, files, params, handler, okWhat, failWhat, null, showProgress);
	}

	/**
	 * No dialog and no extra, so msg.obj is the response string on success or null on failure.
	 */
	public static void uploadHS(Activity activity, String url,
			ArrayList<HashMap<String, File>> files, Map<String, String> params,
			Handler handler, int okWhat, int failWhat) {
		sendUpload(url, files, params, handler, okWhat, failWhat, null, false);
	}

	/** 上传后 msg.obj 为 extra，并加入 "response" */
	public static void uploadSpecial(Context context, String url,
			ArrayList<HashMap<String, File>> files, HashMap<String, String> params,
			Handler handler, int okWhat, int failWhat, HashMap<String, Object> extra) {
		// A null extra is replaced with an empty map, so the result message always carries a map
		// with a "response" key and never a bare string.
		sendUpload(url, files, params, handler, okWhat, failWhat,
				extra == null ? new HashMap<String, Object>() : extra, false);
	}

	/**
	 * Joins the cookies stored for the URL as "name=value; name=value", the form of a Cookie
	 * header. A bad URI, no cookies or a call before init, whose NullPointerException is also
	 * caught, all give "".
	 */
	public static String getCookie(String url, Activity activity) {
		StringBuilder sb = new StringBuilder();
		try {
			for (HttpCookie c : cookieManager.getCookieStore().get(new URI(url))) {
				sb.append(sb.length() == 0 ? "" : "; ").append(c.getName()).append('=')
						.append(c.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * loadingRes shows while loading; errorRes shows for an empty URL or a failed load. Both
	 * memory and disk caching are on.
	 */
	public static void cacheImageRequest(ImageView imageView, String url, int loadingRes,
			int errorRes, Context context) {
		ImageLoader.getInstance().displayImage(url, imageView, options(loadingRes, errorRes));
	}

	/**
	 * result is called only on success; a failure just shows errorRes and never calls back.
	 */
	public static void cacheImageRequest(ImageView imageView, String url, int loadingRes,
			int errorRes, final LoadImageResule result, Context context) {
		ImageLoader.getInstance().displayImage(url, imageView, options(loadingRes, errorRes),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						result.loadResult(bitmap);
					}
				});
	}

	/**
	 * loadImage is not bound to a view, so the bitmap is set on imageView by hand. On failure the
	 * callback still gets a bitmap decoded from defaultRes, while imageView is left as it was.
	 */
	public static void imageRequest(final ImageView imageView, final int defaultRes,
			String url, final LoadImageResule result, final Context context) {
		ImageLoader.getInstance().loadImage(url, options(defaultRes, defaultRes),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
						}
						result.loadResult(bitmap);
					}

					@Override
					public void onLoadingFailed(String uri, View view, FailReason reason) {
						result.loadResult(BitmapFactory.decodeResource(
								context.getResources(), defaultRes));
					}
				});
	}

	private static DisplayImageOptions options(int loadingRes, int errorRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes)
				.showImageForEmptyUri(errorRes).showImageOnFail(errorRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Shows the shared dialog only when none is showing, so requests started together do not stack
	 * a second dialog.
	 */
	private static void progress(Activity activity) {
		if (!BaseActivity.isProgressShowing()) {
			BaseActivity.showProgressDialog(activity, "请稍候...");
		}
	}

	/** 后台执行请求，结果（失败为 null）在主线程交给 done */
	private static void execute(final String url, final Map<String, ?> params,
			final ArrayList<HashMap<String, File>> files, final boolean showProgress,
			final ResultListener done) {
		// The network call runs on a pool thread; every exception, a non-2xx status included,
		// becomes null, so callers see a single failure value.
		requestQueue.add(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = request(url, params, files);
				} catch (Exception e) {
					Log.w("HttpUtil", url + " " + e);
					result = null;
				}
				// Copied into a final local because the anonymous Runnable can capture only final
				// variables, and result is assigned in two branches.
				final String response = result;
				// Posted to the main looper so that hiding the dialog and calling done both happen
				// on the UI thread, after the worker has finished.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only requests that showed the dialog hide it.
						if (showProgress) {
							BaseActivity.hideProgressDialog();
						}
						done.onResult(response);
					}
				});
			}
		});
	}

	private interface ResultListener {
		void onResult(String response);
	}

	private static void send(Activity activity, String url, Map<String, ?> params,
			ArrayList<HashMap<String, File>> files, final ResponseListener listener,
			boolean showProgress, final String tag) {
		// Shown before queueing, so the dialog is up before the worker can finish and hide it.
		if (showProgress) {
			progress(activity);
		}
		execute(url, params, files, showProgress, new ResultListener() {
			@Override
			public void onResult(String response) {
				// Null (failure) becomes ""; otherwise the tag is appended when present, e.g.
				// response "ok" with tag "#2" gives "ok#2".
				listener.responseListener(response == null ? ""
						: tag == null ? response : response + tag);
			}
		});
	}

	private static void sendUpload(String url, ArrayList<HashMap<String, File>> files,
			Map<String, String> params, final Handler handler, final int okWhat,
			final int failWhat, final HashMap<String, Object> extra, boolean showProgress) {
		// Null files become an empty list, so request still picks multipart even when there are no
		// file parts.
		execute(url, params, files == null ? new ArrayList<HashMap<String, File>>() : files,
				showProgress, new ResultListener() {
					@Override
					public void onResult(String response) {
						// With extra, the message object is that same map with "response" put into
						// it ("" on failure); without it, obj is the raw string or null.
						Object obj = response;
						if (extra != null) {
							extra.put("response", response == null ? "" : response);
							obj = extra;
						}
						// what is failWhat only when the request failed; any response text, even
						// an empty body, counts as success.
						handler.obtainMessage(response == null ? failWhat : okWhat, obj)
								.sendToTarget();
					}
				});
	}

	/** params 为空时 GET；files 为空时表单 POST，否则 multipart POST */
	private static String request(String url, Map<String, ?> params,
			ArrayList<HashMap<String, File>> files) throws IOException {
		// Each call opens a new connection; cookies go in and out through the default handler set
		// in init.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Config.TIME_OUT is used for both connecting and reading, in milliseconds.
		conn.setConnectTimeout(Config.TIME_OUT);
		conn.setReadTimeout(Config.TIME_OUT);
		// Either argument being non-null means POST, and a non-null files always selects
		// multipart, even when params is null.
		if (params != null || files != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", files != null
					? "multipart/form-data; boundary=" + BOUNDARY
					: "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			if (files == null) {
				// params is non-null on this branch, because files is null and the outer test
				// passed.
				out.write(formBody(params).getBytes("UTF-8"));
			} else {
				writeMultipart(out, params, files);
			}
			// Closing the stream ends the body before the response is read.
			out.close();
		}
		// Integer division keeps only the status class, so 200 to 299 pass and e.g. 404 / 100 = 4
		// fails.
		if (conn.getResponseCode() / 100 != 2) {
			conn.disconnect();
			// The thrown status is caught in execute and becomes a null result.
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		copy(in, data);
		in.close();
		// The whole body is buffered in memory and always decoded as UTF-8, whatever charset the
		// response declares.
		return new String(data.toByteArray(), "UTF-8");
	}

	private static void writeMultipart(OutputStream out, Map<String, ?> params,
			ArrayList<HashMap<String, File>> files) throws IOException {
		// Text fields are written first, each part opening with "--" plus the boundary; string
		// concatenation writes a null value as the text "null".
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		for (HashMap<String, File> map : files) {
			for (Map.Entry<String, File> e : map.entrySet()) {
				File f = e.getValue();
				// The content type is guessed from the file name's extension, and an unknown
				// extension falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(f.getName());
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(f);
				// File bytes are streamed straight into the connection, so the whole file is never
				// held in memory.
				copy(in, out);
				in.close();
				// CRLF ends this part's data before the next boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The trailing "--" marks the closing boundary, after which no more parts follow.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// Reads up to 8192 bytes per pass until read reports end of stream with -1.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	private static String formBody(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Keys and values are url-encoded as UTF-8, so a space becomes + and & becomes %26;
			// String.valueOf lets non-string values through and writes null as "null".
			for (Map.Entry<String, ?> e : params.entrySet()) {
				sb.append(sb.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
