/*
 * Decodes local image files on two background threads, keeps the results in an in-memory LRU cache
 * keyed by path, and delivers them on the main thread. A cache hit returns the bitmap at once; a
 * miss returns null and later calls the callback, so callers must handle both paths.
 */
package com.bradatro.eforp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片的后台加载与内存缓存
 */
public class NativeImageLoader {

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static NativeImageLoader instance = new NativeImageLoader();
	private final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The budget is an eighth of the heap limit in bytes, and sizeOf counts each bitmap's pixel
	 * bytes; e.g. a 64 MB heap allows 8 MB of bitmaps before the least recently used are evicted.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/** 有缓存时直接返回，否则后台加载后回调并返回 null；point 为 0 时不缩小 */
	public Bitmap loadNativeImage(final String path, final Point point,
			final NativeImageCallBack callBack) {
		// Only the path is the key, so the same file requested at a different size gets the cached
		// bitmap as first decoded.
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// point must be non-null. A failed decode reaches the callback as null and is not
				// cached, so the next call tries again.
				final Bitmap b = decode(path, point.x, point.y);
				if (b != null) {
					cache.put(path, b);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(b, path);
					}
				});
			}
		});
		// Two calls for the same uncached path both decode it.
		return null;
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		if (width > 0 && height > 0) {
			// Keeps doubling while half the current size still reaches the target on both sides,
			// so the result never drops below width x height; e.g. 4000x3000 toward 1000x750 gives
			// scale 4.
			while (options.outWidth / (scale * 2) >= width
					&& options.outHeight / (scale * 2) >= height) {
				scale *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
