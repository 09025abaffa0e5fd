/*
 * Binds a list of announcements to list rows, one row per Announce, showing a thumbnail, title,
 * creator name, creation date and an unread marker. getView reuses rows through a ViewHolder kept
 * in the row's tag and picks one image URL from the announcement's attachments. It prefixes that
 * URL with the API server base and loads it asynchronously through HttpUtil. The requested URL is
 * stored as the image view's tag, so a download that finishes after the row was recycled for
 * another announcement is dropped.
 */
package com.bradatro.eforp.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.Announce;
import com.bradatro.eforp.models.AnnounceImage;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.view.CircleImageView;
import com.xd.training.R;

import java.util.List;

public class AnnounceAdapter extends BaseAdapter {
	private static final String TAG = AnnounceAdapter.class.getSimpleName();
	
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Held by reference as passed in, so later changes to the caller's list show after
	 * notifyDataSetChanged; a null list shows zero rows.
	 */
	private List<Announce> announceList;
	
	public AnnounceAdapter(Context context, List<Announce> announceList) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.announceList = announceList;
	}
	
	@Override
	public int getCount() {
		return this.announceList == null ? 0 : this.announceList.size();
	}

	@Override
	public Object getItem(int position) {
		return announceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Announce announce = announceList.get(position);
		
		ViewHolder holder;
		// Only a freshly inflated row runs findViewById; recycled rows get their views back from
		// the tag set here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_announce, parent, false);
			
			holder.img = (CircleImageView) convertView.findViewById(R.id.img);
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			holder.textCreateName = (TextView) convertView.findViewById(R.id.text_create_name);
			holder.textCreatTime = (TextView) convertView.findViewById(R.id.text_create_time);
			holder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String imageUrl = "";
		List<AnnounceImage> imageList = announce.getImgFileList();
		if (imageList != null) {//此处需将所有图片循环，取出有用的图片
			// Takes the first attachment that yields a non-empty URL, preferring the small file
			// over the full one. imageUrl is overwritten on each pass, so it ends empty if none
			// yields one. Example: [null, {small "", full "a.jpg"}] skips the null entry and
			// yields "a.jpg".
			for (AnnounceImage i : imageList) {
				String tempUrl = "";
				String bigUrl = "";
				if (i != null) {
					tempUrl = i.getSmallFileUrl();
					bigUrl = i.getFileUrl();
				}
				
				if (!TextUtils.isEmpty(tempUrl)) {
					imageUrl = tempUrl;
				}else {
					imageUrl = bigUrl;
				}
				
				if (!TextUtils.isEmpty(imageUrl)) {
					break;
				}
			}
		}
		
		holder.img.setImageResource(R.drawable.announce_default);
		if (TextUtils.isEmpty(imageUrl)) {
			// Clearing the tag makes any download still pending for this recycled row fail its URL
			// check, so it cannot overwrite the default image.
			holder.img.setTag(null);
			holder.img.setImageResource(R.drawable.announce_default);
		}else {
			// Joins with exactly one slash: "/f/a.jpg" and "f/a.jpg" both become URL_API_SERVER +
			// "/Mid/Api/f/a.jpg".
			if (imageUrl.startsWith("/")) {
				imageUrl = Config.URL_API_SERVER + "/Mid/Api" + imageUrl;
			}else {
				imageUrl = Config.URL_API_SERVER + "/Mid/Api/" + imageUrl;
			}
			
			final String imgURL = imageUrl;
			holder.img.setTag(imageUrl);
			final ViewHolder viewHolder = holder;
			HttpUtil.imageRequest(null, R.drawable.announce_default, imgURL, new HttpUtil.LoadImageResule() {
				@Override
				public void loadResult(Bitmap bitmap) {
					if (bitmap != null) {
						if (imgURL.equals((String) viewHolder.img.getTag())) {//图片下载成功，先判断url对应的tag是否是本url，如果是设置bitmap。以防下载的图像放到错误的位置
							viewHolder.img.setImageBitmap(bitmap);
						}
					}
				}
			}, context);
		}
		
		holder.textTitle.setText(announce.getTitle());
		holder.textCreateName.setText(announce.getCreateUser().getName());
		holder.textCreatTime.setText(announce.getCreateDate());
		// An isRead of 0 shows the unread marker; every other value hides it while keeping its
		// space in the layout, since it uses INVISIBLE rather than GONE.
		if (announce.getIsRead() == 0) {
			holder.imgMore.setVisibility(View.VISIBLE);
			System.out.println("title:--->" + announce.getTitle() + ", isRead:--->" + announce.getIsRead());
		}else {
			holder.imgMore.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		public CircleImageView img;
		public TextView textTitle;
		public TextView textCreateName;
		public TextView textCreatTime;
		public ImageView imgMore;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
