/*
 * Subclass that only forwards the ImageView constructor, so callers can use this package's type
 * name.
 */
package com.imagepage.tool;

import android.widget.ImageView;

/**
 * PhotoView 的手势处理(含 OnPhotoTapListener), 即 uk.co.senab.photoview 的 PhotoViewAttacher。
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
