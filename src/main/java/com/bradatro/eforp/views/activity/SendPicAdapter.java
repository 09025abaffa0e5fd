/*
 * Fills a grid with thumbnails of local image files, given as path strings, for the images waiting
 * to be sent.
 */
package com.bradatro.eforp.views.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.xd.training.R;

import java.util.ArrayList;

/**
 * 待发送的本地图片（文件路径）网格
 */
public class SendPicAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public SendPicAdapter(Context context, ArrayList<String> list, boolean bb) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes to the caller's list
	 * show up on the next redraw.
	 */
	public void updateList(ArrayList<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.jilu_comment_send_grid_item, null);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height, about 1/16 of the
		// pixels. The file is decoded again on every getView call. An undecodable path makes
		// decodeFile return null, which leaves the image empty.
		options.inSampleSize = 4;
		((ImageView) convertView.findViewById(R.id.item_image)).setImageBitmap(BitmapFactory.decodeFile(
				getItem(position), options));
		return convertView;
	}
}
