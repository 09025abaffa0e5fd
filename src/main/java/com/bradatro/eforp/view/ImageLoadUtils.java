/*
 * Wraps the Universal Image Loader singleton: init configures it with memory and disk caches, and
 * cacheRequestImage then loads a URL into an ImageView with placeholder images chosen per call.
 * init must run before cacheRequestImage, because imageLoader stays null until then.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.xd.training.R;

import java.io.File;

public class ImageLoadUtils {
	private static ImageLoader imageLoader;
	/**
	 * Caches go in a folder named cacheFileName under the app's own cache directory; downloads use
	 * 3 threads and the newest request first (LIFO), with a 5000 ms connect timeout and a 30000 ms
	 * read timeout.
	 */
	public static void init(Context context, String cacheFileName) {
		imageLoader = ImageLoader.getInstance();
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				context, cacheFileName);
		// The memory cache holds 2 * 1024 * 1024 = 2097152 bytes and evicts the least often used
		// bitmaps; images decoded for memory are capped at 480x800 with one size kept per image,
		// while the disk cache has no size limit and names files by an MD5 hash.
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(
						new Md5FileNameGenerator())
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000,
								30 * 1000)).writeDebugLogs().build();
		imageLoader.init(config);
		
		DisplayImageOptions.Builder build=new DisplayImageOptions.Builder();
		build.bitmapConfig(Bitmap.Config.ARGB_8888);
		build.cacheInMemory(true);
		build.cacheOnDisk(true);
		build.showImageOnFail(R.drawable.announce_default);
		build.showImageForEmptyUri(R.drawable.announce_default);
		build.showImageOnLoading(R.drawable.announce_default);
		
	}
	
	@SuppressWarnings("deprecation")
	public static void cacheRequestImage(ImageView imageView, String url,
			int default_drawable, int error_drawable) {
		// Options are rebuilt on every call from the caller's two drawables; results are cached in
		// memory and on disk, so a repeated URL is served from cache.
		DisplayImageOptions.Builder build=new DisplayImageOptions.Builder();
		build.bitmapConfig(Bitmap.Config.ARGB_8888);
		build.cacheInMemory(true);
		build.cacheOnDisk(true);
		build.showImageOnFail(error_drawable);// 加载图片出现问题，会显示该图片
		build.showImageForEmptyUri(error_drawable);// 这里是当uri为空时显示的图片
		build.showImageOnLoading(default_drawable);  //设置图片在下载期间显示的图片
		
		DisplayImageOptions options= build.build();
		imageLoader.displayImage(url, imageView, options);
	}
}
