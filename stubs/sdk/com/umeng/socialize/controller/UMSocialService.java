package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Umeng share SDK. No platform is reached: a share appends the content set for its
 * platform as one JSON line (platform, title, content, targetUrl, image) to the file named by the
 * system property "umeng.share.file" (default: umeng_share.txt in the app's files dir), then tells
 * the listener given and the registered ones, on the main thread: onStart, then onComplete with 200,
 * or with NOT_SET_UP when the platform was not set up or has no content.
 */
public class UMSocialService {
	public static final int NOT_SET_UP = 40000;
	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity;
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final Set<SnsPostListener> listeners = new LinkedHashSet<SnsPostListener>();

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.platform, content);
	}

	public void registerListener(SnsPostListener l) {
		listeners.add(l);
	}

	public void unregisterListener(SnsPostListener l) {
		listeners.remove(l);
	}

	public void directShare(Context context, SHARE_MEDIA platform, SnsPostListener l) {
		share(context, platform, l);
	}

	/**
	 * Does the same as directShare in this stub, whereas in the Umeng SDK postShare first opens
	 * the share editor for the user to confirm and directShare posts at once.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener l) {
		share(context, platform, l);
	}

	private void share(Context context, final SHARE_MEDIA platform, SnsPostListener l) {
		BaseShareContent c = contents.get(platform);
		int code = NOT_SET_UP;
		if (c != null && SocializeConfig.platforms.contains(platform)) {
			String path = System.getProperty("umeng.share.file");
			File f = path != null ? new File(path) : new File(context.getFilesDir(), "umeng_share.txt");
			try {
				JSONObject line = new JSONObject().put("platform", platform.toString()).put("title", c.title)
						.put("content", c.content).put("targetUrl", c.targetUrl)
						.put("image", c.image == null ? null : c.image.resId);
				FileOutputStream out = new FileOutputStream(f, true);
				out.write((line.toString() + "\n").getBytes("UTF-8"));
				out.close();
				code = 200;
			} catch (Exception e) {
				code = 500;
			}
		}
		final Set<SnsPostListener> told = new LinkedHashSet<SnsPostListener>(listeners);
		if (l != null)
			told.add(l);
		final int eCode = code;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (SnsPostListener x : told) {
					x.onStart();
					x.onComplete(platform, eCode, entity);
				}
			}
		});
	}
}
