/*
 * Fills a grid from AnnounceTypeImage items, each of which says on its own whether it is a local
 * file or a remote attachment. Local items are decoded through the NativeImageLoader singleton at
 * the size in mPoint, with the man_m placeholder shown meanwhile. Remote items use the small file
 * URL, fall back to the full one, get the API server base as a prefix and are downloaded by
 * HttpUtil. Every call inflates a fresh cell and ignores convertView, so each callback writes to
 * the holder created in that same call.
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

import com.bradatro.eforp.models.AnnounceTypeImage;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.NativeImageLoader;
import com.bradatro.eforp.views.custom.CheckImageView;
import com.xd.training.R;

import java.util.List;

public class AnnounceTypeImgAdapter extends BaseAdapter {
	
	private static final String TAG = AnnounceTypeImgAdapter.class.getSimpleName();
	
	private LayoutInflater inflater;
	private Context context;
	private List<AnnounceTypeImage> imageList;
	/**
	 * Shared by all cells and overwritten whenever any cell is measured; it starts at 0 by 0, and
	 * that is what the first loads receive.
	 */
	private Point mPoint = new Point(0, 0);
	
	public AnnounceTypeImgAdapter(Context context, List<AnnounceTypeImage> imageList) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.imageList = imageList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AnnounceTypeImage typeImage = imageList.get(position);
		
		final ViewHolder holder;
		convertView = inflater.inflate(R.layout.grid_announce_item, parent, false);
		holder = new ViewHolder();
		holder.image = (CheckImageView) convertView.findViewById(R.id.img);
		holder.image.setOnMeasureListener(new CheckImageView.OnMeasureListener() {
			
			@Override
			public void onMeasureSize(int width, int height) {
				mPoint.set(width, height);
			}
		});
		convertView.setTag(holder);
		
		if (typeImage.isLocal()) {
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(typeImage.getLocalPath(),
					mPoint, new NativeImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							if (bitmap != null) {
								// There is no tag check here: the holder belongs to the cell made
								// in this call, so the bitmap can only land in that cell.
								if (holder.image != null) {
									holder.image.setImageBitmap(bitmap);
									System.out.println("local " + position + " imageUrl:--->" + path);
								}
							}
						}
					});
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			}else {
				holder.image.setImageResource(R.drawable.man_m);
			}
		}else if (!typeImage.isLocal()) {
			// Example: a small URL of "" and a full URL of "f/b.jpg" give "f/b.jpg", which then
			// becomes URL_API_SERVER + "/Mid/Api/f/b.jpg".
			String  imageUrl = typeImage.getImage().getSmallFileUrl();
			if (TextUtils.isEmpty(imageUrl)) {
				imageUrl = typeImage.getImage().getFileUrl();
			}
			System.out.println("net " + position + " imageUrl:--->" + imageUrl);
			if (!TextUtils.isEmpty(imageUrl)) {
				if (imageUrl.startsWith("/")) {
					imageUrl = Config.URL_API_SERVER + "/Mid/Api" + imageUrl;
				} else {
					imageUrl = Config.URL_API_SERVER + "/Mid/Api/" + imageUrl;
				}
				
				holder.image.setTag(imageUrl);
				final String imgURL = imageUrl;
				HttpUtil.imageRequest(null, R.drawable.chat_pictures_no, imgURL, new HttpUtil.LoadImageResule() {
					@Override
					public void loadResult(Bitmap bitmap) {
						if (bitmap != null) {
							if (imgURL.equals((String) holder.image.getTag())) {//图片下载成功，先判断url对应的tag是否是本url，如果是设置bitmap。以防下载的图像放到错误的位置
								holder.image.setImageBitmap(bitmap);
							}
						}else {
							// A failed download restores the placeholder.
							holder.image.setImageResource(R.drawable.chat_pictures_no);
						}
					}
				}, context);
			}else {
				// With neither URL present, the cell shows the placeholder and no request is
				// started.
				holder.image.setImageResource(R.drawable.chat_pictures_no);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		public CheckImageView image;
	}

}
