/*
 * Lists live classes with cover, title, teacher and start time, and opens
 * HS_SmallClassDetailsActivity with the class ID when a row is tapped. Each row's views are looked
 * up once and cached in a Holder stored as the row's tag. updateDatas replaces the list and
 * redraws.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.views.activity.HS_SmallClassDetailsActivity;
import com.hs.smallclass.HS_SmallClassListPo;
import com.xd.training.R;

import java.util.List;

/**
 * 直播课程列表,点击进入直播课程详情
 */
public class HS_SmallClassAdapter extends BaseAdapter {
	List<HS_SmallClassListPo> datas;
	Activity context;

	public HS_SmallClassAdapter(List<HS_SmallClassListPo> datas, Activity context) {
		this.datas = datas;
		this.context = context;
	}

	public void updateDatas(List<HS_SmallClassListPo> datas) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means a new row, so its child views are looked up once; recycled rows
		// reuse the Holder from the tag.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.hs_course_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.HSCourse_Item_Image);
			holder.name = (TextView) convertView.findViewById(R.id.HSCourse_Item_Text_Name);
			holder.teacher = (TextView) convertView.findViewById(R.id.HSCourse_Item_Text_Type);
			holder.time = (TextView) convertView.findViewById(R.id.HSCourse_Item_Text_Time);
			// The cart icon is hidden once, at inflation. Rows are only inflated here, so recycled
			// rows keep it hidden.
			convertView.findViewById(R.id.HSCourse_Item_Image_Cart).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HS_SmallClassListPo po = datas.get(position);
		holder.name.setText(po.getTitle());
		holder.teacher.setText("讲师：" + po.getTeacherName());
		holder.time.setText("开课时间：" + po.getStartTime());
		// Forced visible on every bind so the time never stays hidden on a reused row.
		holder.time.setVisibility(View.VISIBLE);
		// The same drawable is passed for both fallback slots, so the cover area looks the same
		// while loading as when loading fails.
		HttpUtil.cacheImageRequest(holder.image, po.getCoverImage(), R.drawable.hs_list_imagebg, R.drawable.hs_list_imagebg, context);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HS_SmallClassDetailsActivity.class);
				// The ID is read from datas at click time, not from po. If updateDatas has
				// replaced the list in between, the ID comes from the new list at that position.
				intent.putExtra("id", datas.get(position).getID());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView image;
		TextView name, teacher, time;
	}
}
