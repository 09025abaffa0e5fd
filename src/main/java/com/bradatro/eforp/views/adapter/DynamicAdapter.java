/*
 * Grid of picked local images for a new post, each decoded at 160×160 through NativeImageLoader
 * with a placeholder until its bitmap is ready. update() swaps in a new list and redraws.
 */
package com.bradatro.eforp.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradatro.eforp.utils.NativeImageLoader;
import com.xd.training.R;

import java.util.ArrayList;

/**
 * 发布动态时已选图片（本地路径）的九宫格
 */
public class DynamicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> imagePaths;
	private Point mPoint = new Point(160, 160);

	public DynamicAdapter(Context context, ArrayList<String> imagePaths) {
		inflater = LayoutInflater.from(context);
		this.imagePaths = imagePaths;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list appear on
	 * the next redraw.
	 */
	public void update(ArrayList<String> imagePaths) {
		this.imagePaths = imagePaths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_dynamic_item, parent, false);
		}
		final ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		final String path = imagePaths.get(position);
		// The tag records which path this reused ImageView shows now; the callback compares it so
		// a late bitmap for an earlier path is ignored.
		image.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String p) {
						// For example, if a cell is rebound from path A to path B before A
						// finishes, the tag is B and A's bitmap is dropped.
						if (bitmap != null && p.equals(image.getTag())) {
							image.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.chat_pictures_no);
		}
		return convertView;
	}
}
