/*
 * Shows a list of courses, each row with a cover image, a name, a category line and a price or
 * free label, and wires two clicks per row: the row opens the course details screen and the cart
 * icon adds the course to the cart through HS_AddCard. updateDatas swaps in a new list and
 * refreshes. The click handlers read datas when clicked, so they see whatever list is current
 * then.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HS_AddCard;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.HS_CourseActivity;
import com.bradatro.eforp.views.activity.HS_CourseDetailsActivity;
import com.hs.course.list.Categorys;
import com.hs.course.list.CourseListPo;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {
	List<CourseListPo> datas = new ArrayList<CourseListPo>();
	Activity context;

	public CourseAdapter(List<CourseListPo> datas, Activity context) {
		this.datas = datas;
		this.context = context;
	}

	public void updateDatas(List<CourseListPo> datas) {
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
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CourseListPo courseMsgPo = datas.get(position);
		Holder holder = null;
		// A row view is inflated only when none is recycled; the Holder kept in the tag saves
		// repeated lookups.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.hs_course_item, null);
			holder = new Holder();
			holder.hSCourse_Item_Image = (ImageView) convertView.findViewById(R.id.HSCourse_Item_Image);
			holder.hSCourse_Item_Image_Cart = (ImageView) convertView.findViewById(R.id.HSCourse_Item_Image_Cart);
			holder.hSCourse_Item_Text_Name = (TextView) convertView.findViewById(R.id.HSCourse_Item_Text_Name);
			holder.hSCourse_Item_Text_Type = (TextView) convertView.findViewById(R.id.HSCourse_Item_Text_Type);
			holder.hSCourse_Item_Text_Pic = (TextView) convertView.findViewById(R.id.HSCourse_Item_Text_Pic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		String typeName = "";


		// Each category name is followed by a space; a null or empty category list leaves the line
		// as just the label.
		if (courseMsgPo.getCategorys() != null) {

			if (courseMsgPo.getCategorys().size() > 0) {
				for (int i = 0; i < courseMsgPo.getCategorys().size(); i++) {
					typeName += ((Categorys) courseMsgPo.getCategorys().get(i)).getCategoryName() + " ";
					Utils.print("分类==" + ((Categorys) courseMsgPo.getCategorys().get(i)).getCategoryName());
				}
			} else {
				typeName = "";
			}
		}

		Utils.print("******" + datas.get(position).getIsPremium());
		// Any IsPremium value other than "0" counts as paid: the cart icon shows and the price
		// appears in red between gray text, while "0" hides the cart and shows a red free label.
		if (!(courseMsgPo.getIsPremium().equals("0"))) {
			holder.hSCourse_Item_Image_Cart.setImageResource(R.drawable.hs_cart_hong);
			holder.hSCourse_Item_Image_Cart.setVisibility(View.VISIBLE);
			holder.hSCourse_Item_Text_Pic.setText(Html.fromHtml("<font color='#797979'>："
					+ "</font>" + "<font color='#F94747'>"
					+ courseMsgPo.getPrice() + "</font>"
					+ "<font color='#797979'>" + "元/用户"
					+ "</font>"));
		} else {
			holder.hSCourse_Item_Image_Cart.setVisibility(View.GONE);
			holder.hSCourse_Item_Text_Pic.setTextColor(0xfff94747);
			holder.hSCourse_Item_Text_Pic.setText("："
					+ "免费");
		}
		Utils.print("图片地址:" + Config.URL_API_SERVER + courseMsgPo.getCoverImage());
		// Cut to 18 characters plus "...": categories Math, Physics and Chemistry build "Math
		// Physics Chemistry " (23 characters), shown as "Math Physics Chemi...".
		if (typeName.length() > 18) {
			typeName = typeName.substring(0, 18) + "...";
		}

		holder.hSCourse_Item_Text_Type.setText("分类：" + typeName);
		HttpUtil.cacheImageRequest(holder.hSCourse_Item_Image, courseMsgPo.getCoverImage(), R.drawable.hs_list_imagebg, R.drawable.hs_list_imagebg, context);
		holder.hSCourse_Item_Text_Name.setText(courseMsgPo.getVideoCoursesName());
		// A new listener is set on each bind, replacing the one left from the view's previous row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, HS_CourseDetailsActivity.class);
				intent.putExtra("id", datas.get(position).getID());
				intent.putExtra("AddScheduleID", HS_CourseActivity.AddScheduleID);
				// The shared AddScheduleID is passed once and reset to "-1", so later opens send
				// "-1" unless something sets it again.
				HS_CourseActivity.AddScheduleID = "-1";
				context.startActivity(intent);
			}
		});
		holder.hSCourse_Item_Image_Cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cart icon, and with it this click, is visible only for paid courses.
				HS_AddCard.addCart(context, datas.get(position).getID());
			}
		});
		return convertView;
	}

	public class Holder {
		ImageView hSCourse_Item_Image;// 课程图
		ImageView hSCourse_Item_Image_Cart;// 购物车
		TextView hSCourse_Item_Text_Name;// 课程名称
		TextView hSCourse_Item_Text_Type;// 分类
		TextView hSCourse_Item_Text_Pic;// 价格
	}
}
