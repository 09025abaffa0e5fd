/*
 * Subclass that only forwards the single-Context constructor to the library view.
 */
package com.imagepage.tool;

import android.content.Context;

/**
 * 可双指缩放、双击放大、点按回调的图片, 基于 uk.co.senab.photoview。
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}
}
