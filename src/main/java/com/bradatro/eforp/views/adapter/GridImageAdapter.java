/*
 * Fills a grid with images from a list of Images, loading each cell through HttpUtil with a
 * placeholder for pending or failed loads. Tapping a cell opens ChatImageViewPagerActivity with
 * the full-size URLs of every image and the tapped index. update and updateList both swap in a new
 * list reference and redraw.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradatro.eforp.models.Images;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.ChatImageViewPagerActivity;
import com.bradatro.eforp.views.custom.CheckImageView;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<Images> list;
	private boolean bb;
	private Point mPoint = new Point(0, 0);

	public GridImageAdapter(Context context, List<Images> list, boolean bb) {
		super();
		this.context = context;
		this.list = list;
		this.bb = bb;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void update(ArrayList<Images> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null here; nothing guards against null.
		return list.size();
	}

	public void updateList(ArrayList<Images> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public Images getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.jilu_comment_send_grid_item, null);
			holder.img = (CheckImageView) convertView
					.findViewById(R.id.item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String smallFileUrl = getItem(position).getSmallFileUrl();
		String fileUrl = getItem(position).getFileUrl();

		// Prefers the small file path and falls back to the full one. A small path "a_s.jpg" gives
		// server + "/mid/api/a_s.jpg", while an empty small path uses fileUrl instead.
		String url = Config.URL_API_SERVER
				+ "/mid/api/"
				+ ((!Utils.isEmpty(smallFileUrl)) ? smallFileUrl : fileUrl);

		HttpUtil.imageRequest(null, R.drawable.chat_pictures_no, url,
				new HttpUtil.LoadImageResule() {

					@Override
					public void loadResult(Bitmap bitmap) {
						// A null bitmap from the loader shows the same placeholder drawable passed
						// to the request.
						if (bitmap != null) {
							holder.img.setImageBitmap(bitmap);
						} else {
							holder.img
									.setImageResource(R.drawable.chat_pictures_no);
						}

					}
				}, context);

		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery always gets full-size fileUrl paths, built in list order so
				// "nowPage" indexes the tapped image.
				ArrayList<String> lists = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					lists.add(Config.URL_API_SERVER + "/mid/api/"
							+ list.get(i).getFileUrl());
				}
				Intent imgIntent = new Intent(context,
						ChatImageViewPagerActivity.class);
				imgIntent.putExtra("nowPage", position);
				imgIntent.putExtra("paths", lists);
				context.startActivity(imgIntent);
				((Activity) context).overridePendingTransition(
						R.anim.zoom_enter, 0);

			}
		});
		return convertView;
	}

	class ViewHolder {
		CheckImageView img;
	}

}
