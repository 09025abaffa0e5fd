/*
 * Shows local image paths as a grid of thumbnails, each with a checkbox, and keeps the picked
 * paths in the static set CheckImageActivity.checkImage rather than in the adapter, so picks
 * outlive view recycling and the activity reads them directly. For each cell, getView tags the
 * ImageView with its path, asks NativeImageLoader for a bitmap, and re-reads the checkbox state
 * from that shared set. A tap on the image is routed through the checkbox so both taps change the
 * set the same way.
 */
package com.bradatro.eforp.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradatro.eforp.utils.NativeImageLoader;
import com.bradatro.eforp.views.activity.CheckImageActivity;
import com.xd.training.R;

import java.util.ArrayList;

/**
 * 相册图片九宫格，勾选的路径记在 CheckImageActivity.checkImage
 */
public class CheckImageChildAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> list;
	/**
	 * Kept so the asynchronous load callback can find a cell by its tag instead of holding a view
	 * that may since have been recycled.
	 */
	private GridView mGridView;
	/**
	 * Decode size in pixels passed to the loader for every thumbnail.
	 */
	private Point mPoint = new Point(200, 200);

	public CheckImageChildAdapter(Context context, ArrayList<String> list, GridView mGridView) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.mGridView = mGridView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_message_check_image_grid_child_item, parent, false);
		}
		final String path = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.child_image);
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
		// The tag must be set before the load request, because the callback finds its view by
		// path; a recycled cell takes the new path, so a late bitmap for the old path no longer
		// matches any view and is dropped.
		image.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String p) {
						// 回调时格子可能已复用给别的图片，按路径找回原来的 ImageView
						ImageView v = (ImageView) mGridView.findViewWithTag(p);
						if (bitmap != null && v != null) {
							v.setImageBitmap(bitmap);
						}
					}
				});
		// A non-null return is drawn at once; otherwise the placeholder stays until the callback
		// supplies a bitmap.
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.chat_pictures_no);
		}
		// Set on every bind, because a recycled convertView still holds the checked state of
		// whichever path it showed before.
		checkBox.setChecked(CheckImageActivity.checkImage.contains(path));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox toggles itself before the listener runs, so isChecked() is already
				// the new state.
				if (checkBox.isChecked()) {
					CheckImageActivity.checkImage.add(path);
				} else {
					CheckImageActivity.removeCheck(path);
				}
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick toggles the box and runs its listener, so a tap on the image
				// updates checkImage exactly like a tap on the box.
				checkBox.performClick();
			}
		});
		return convertView;
	}
}
