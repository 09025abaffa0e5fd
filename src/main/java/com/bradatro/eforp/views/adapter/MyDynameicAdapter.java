/*
 * Lists one person's posts. For each row it shows the day and month cut from CreateDate, the first
 * attached image if there is one, and the text with anchor tags stripped. Tapping a row opens
 * MainReplyListActivity with the post's dynUid. updateDatas swaps the list and redraws.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.models.Images;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.MainReplyListActivity;
import com.xd.training.R;

import java.util.ArrayList;

/**
 * 某人的动态列表：日期（日、月）、首张图片和内容，点击进入动态详情
 */
public class MyDynameicAdapter extends BaseAdapter {
	private ArrayList<DynamicMessage> datas;
	private Activity context;

	public MyDynameicAdapter(ArrayList<DynamicMessage> datas, Activity context) {
		this.datas = datas;
		this.context = context;
	}

	public void updateDatas(ArrayList<DynamicMessage> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.activity_mydynameic_item, parent, false);
		}
		final DynamicMessage msg = datas.get(position);
		TextView day = (TextView) convertView.findViewById(R.id.Mydyname_Text_Date01);
		TextView month = (TextView) convertView.findViewById(R.id.Mydyname_Text_Date02);
		String date = msg.getCreateDate();
		// CreateDate 形如 2015-06-18 09:30:00
		if (date != null && date.length() >= 10) {
			day.setText(date.substring(8, 10));
			// parseInt drops the leading zero, so a month of "06" shows as "6月".
			month.setText(Integer.parseInt(date.substring(5, 7)) + "月");
		} else {
			day.setText("");
			month.setText("");
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.MyDyname_Image01);
		// Only the first image is shown. The small-file URL is used unless it is empty, in which
		// case the full file URL is used, and either is prefixed with the API server and
		// "/mid/api/".
		if (msg.getImages() != null && msg.getImages().size() > 0) {
			Images first = msg.getImages().get(0);
			image.setVisibility(View.VISIBLE);
			HttpUtil.cacheImageRequest(image, Config.URL_API_SERVER + "/mid/api/"
					+ (Utils.isEmpty(first.getSmallFileUrl()) ? first.getFileUrl() : first.getSmallFileUrl()),
					R.drawable.chat_pictures_no, R.drawable.chat_pictures_no, context);
		} else {
			// Hidden explicitly so a reused row does not keep a previous post's image.
			image.setVisibility(View.GONE);
		}
		String content = msg.getContent() == null ? "" : msg.getContent();
		((TextView) convertView.findViewById(R.id.content)).setText(content.replaceAll("<a.*?>", "").replaceAll("</a>", " ").trim());
		convertView.findViewById(R.id.MyDyname_LinearLayout01).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainReplyListActivity.class);
				intent.putExtra("dynuid", msg.getDynUid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
