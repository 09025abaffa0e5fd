/*
 * Feeds a grid of pictures where each item is a string, read either as a local file path or as a
 * server-relative image URL depending on isLocal. Local paths go to the NativeImageLoader
 * singleton with a target size. Remote ones are prefixed with the API server base and fetched by
 * HttpUtil. Each cell's image view carries the path or URL it last asked for as its tag, and
 * callbacks compare against it so recycled cells do not show another item's picture.
 */
package com.bradatro.eforp.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.NativeImageLoader;
import com.bradatro.eforp.views.custom.CheckImageView;
import com.xd.training.R;

import java.util.List;

public class AnnounceImgAdapter extends BaseAdapter {
	
	private static final String TAG = AnnounceImgAdapter.class.getSimpleName();
	
	private LayoutInflater inflater;
	private Context context;
	private List<String> imageList;
	/**
	 * Shared by all cells: it holds the size last reported by any cell's CheckImageView and is
	 * handed to the local loader. It stays 0 by 0 until a cell has been measured.
	 */
	private Point mPoint = new Point(0, 0);
	/**
	 * Fixed at construction; decides how every item string is read.
	 */
	private boolean isLocal;
	
	public AnnounceImgAdapter(Context context, List<String> imageList, boolean isLocal) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.imageList = imageList;
		this.isLocal = isLocal;
	}

	@Override
	public int getCount() {
		return imageList == null ? 0 : imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList == null ? null : imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_announce_item, parent, false);
			
			holder = new ViewHolder();
			holder.image = (CheckImageView) convertView.findViewById(R.id.img);
			// Only newly inflated cells register the listener, because recycled cells keep the one
			// they already have.
			holder.image.setOnMeasureListener(new CheckImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (isLocal) {
			final ViewHolder viewHolder = holder;
			// Tagged before the load starts, so a callback that arrives later can tell whether the
			// cell still shows this path.
			final String localPath = (String) getItem(position);
			holder.image.setTag(localPath);
			// A bitmap returned right away is shown at once. Otherwise the placeholder stays until
			// the callback delivers a bitmap for the path this cell last requested.
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(localPath,
					mPoint, new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							if (bitmap != null) {
								if (viewHolder.image != null && TextUtils.equals(localPath, (String) viewHolder.image.getTag())) {
									viewHolder.image.setImageBitmap(bitmap);
								}
							}
						}
					});
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			}else {
				holder.image.setImageResource(R.drawable.chat_pictures_no);
			}
		}else {
			String imageUrl = (String) getItem(position);
			if (!TextUtils.isEmpty(imageUrl)) {//不为空才请求
				// Adds exactly one slash either way: "/p/x.png" and "p/x.png" both give
				// URL_API_SERVER + "/Mid/Api/p/x.png".
				if (imageUrl.startsWith("/")) {
					imageUrl = Config.URL_API_SERVER + "/Mid/Api" + imageUrl;
				} else {
					imageUrl = Config.URL_API_SERVER + "/Mid/Api/" + imageUrl;
				}
				
				holder.image.setTag(imageUrl);
				final String imgURL = imageUrl;
				final ViewHolder viewHolder = holder;
				HttpUtil.imageRequest(null, R.drawable.chat_pictures_no, imgURL, new HttpUtil.LoadImageResule() {
					@Override
					public void loadResult(Bitmap bitmap) {
						// A stale download is ignored. A failed one puts back the placeholder
						// while the cell still wants this URL.
						if (bitmap != null) {
							if (imgURL.equals((String) viewHolder.image.getTag())) {//图片下载成功，先判断url对应的tag是否是本url，如果是设置bitmap。以防下载的图像放到错误的位置
								viewHolder.image.setImageBitmap(bitmap);
							}
						}else if (imgURL.equals((String) viewHolder.image.getTag())) {
							viewHolder.image.setImageResource(R.drawable.chat_pictures_no);
						}
					}
				}, context);
			}else {
				// An empty URL clears the tag, so a download still pending for this recycled cell
				// no longer matches it.
				holder.image.setTag(null);
				holder.image.setImageResource(R.drawable.chat_pictures_no);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		public CheckImageView image;
	}

}
