/*
 * Backs a contact list with letter headers and a checkbox per row, where checked state lives in
 * the static isSelected map keyed by row position. The constructor marks a row checked when its
 * contact id appears in the given id list, and getView then reads that map. getView shows a header
 * only on the first row of each letter group. It loads an asset image for rows with the literal
 * starred id and a server image for all other rows, and shows a manager label for admins. Section
 * lookup goes through getSectionForPosition and getPositionForSection, which compare the first
 * char of each row's sort letters.
 */
package com.bradatro.eforp.views.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.FileUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录的适配器
 * 
 * 
 */
public class TongXunLuActivityAdapter extends BaseAdapter implements
		SectionIndexer {
	private List<AddBookPo> list = null;
	private Context mContext;
	private ViewHolder viewHolder = null;
	private boolean type;
	// 通讯录，点选checkbox用的Map集合
	public static Map<Integer, Boolean> isSelected;

	@SuppressLint("UseSparseArrays")
	public TongXunLuActivityAdapter(Context mContext, List<AddBookPo> list,
			boolean type, ArrayList<String> arrayList) {
		this.mContext = mContext;
		this.list = list;
		this.type = type;
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化选中状态，已在arrayList中的联系人设为选中
		for (int i = 0; i < list.size(); i++) {
			// Every position gets an entry, false when the id list is null or empty, so getView
			// can unbox isSelected.get(position) for any row present at construction. For example,
			// ids [a, b, c] with arrayList [c] give {0=false, 1=false, 2=true}.
			if (arrayList != null && arrayList.size() > 0) {
				if (arrayList.contains(list.get(i).getId())) {
					isSelected.put(i, true);
				} else {
					isSelected.put(i, false);
				}
			} else {
				isSelected.put(i, false);
			}
		}
	}

	public List<AddBookPo> getData() {
		return list;
	}

	@Override
	public int getCount() {
		return this.list.size();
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
	public View getView(final int position, View view, ViewGroup arg2) {
		final AddBookPo mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_tongxunlu_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.phone = (TextView) view.findViewById(R.id.phone);
			viewHolder.tongxue_Image = (CircleImageView) view
					.findViewById(R.id.tongxue_Image);
			viewHolder.xongXun_ID = (TextView) view.findViewById(R.id.XongXun_ID);
			viewHolder.tongXun_Item_CheckBox = (CheckBox) view
					.findViewById(R.id.TongXun_Item_CheckBox);
			viewHolder.xongXun_Compid = (TextView) view.findViewById(R.id.XongXun_Compid);
			viewHolder.tvManagerLabel = (TextView) view.findViewById(R.id.text_manager_label);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// When type is true, the first two rows show no checkbox; when type is false, visibility
		// is left as the row already has it.
		if (type) {
			if (position == 0 || position == 1) {
				viewHolder.tongXun_Item_CheckBox.setVisibility(View.GONE);
			} else {
				viewHolder.tongXun_Item_CheckBox.setVisibility(View.VISIBLE);
			}
		}
		viewHolder.tvTitle.setTextColor(Color.BLACK);
		viewHolder.xongXun_Compid.setText(list.get(position).getCompid());
		viewHolder.tongXun_Item_CheckBox.setChecked(isSelected.get(position));
		viewHolder.xongXun_ID.setText(mContent.getId());
		int section = getSectionForPosition(position);
		// A row shows its letter header only when it is the first row with that section. For
		// example, sort letters A, B, B put the B header on position 1 and hide it on position 2.
		if (position == getPositionForSection(section)) {
			// Rows with this literal id take their photo from app assets, named by photourl, and
			// show no header. Every other row fetches photourl from the API server, with man_m as
			// both placeholder and error image.
			if (mContent.getId().equals("☆99999999999")) {
				viewHolder.tvLetter.setVisibility(View.GONE);
				Utils.print("本地图片地址==="
						+ list.get(position).getPhotourl());
				viewHolder.tongxue_Image.setImageBitmap(FileUtils.getAssets(
						mContext, list.get(position).getPhotourl()));
			} else {
				view.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				HttpUtil.cacheImageRequest(
						viewHolder.tongxue_Image,
						Config.URL_API_SERVER
								+ list.get(position).getPhotourl(),
						R.drawable.man_m, R.drawable.man_m, mContext);
			}
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
			if (mContent.getId().equals("☆99999999999")) {
				viewHolder.tongxue_Image.setImageBitmap(FileUtils.getAssets(
						mContext, list.get(position).getPhotourl()));
			} else {
				HttpUtil.cacheImageRequest(
						viewHolder.tongxue_Image,
						Config.URL_API_SERVER
								+ list.get(position).getPhotourl(),
						R.drawable.man_m, R.drawable.man_m, mContext);
				view.setVisibility(View.VISIBLE);
			}
		}
		String name = list.get(position).getName();
		// Drops the first character whenever the name contains ☆, so "☆Name" displays as "Name".
		if(name.contains("☆")){
			name = name.substring(1,name.length());
		}
		if("True".equals(list.get(position).getIsadmin())){
			viewHolder.tvManagerLabel.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvManagerLabel.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(name);
		viewHolder.phone.setVisibility(View.GONE);
		// The phone view is hidden but still holds the photo path.
		viewHolder.phone.setText(list.get(position).getPhotourl());
		return view;

	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw char value of the first sort letter, for example 66 for 'B'. getView
		// compares this against the position found by getPositionForSection, which uppercases
		// before matching.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top, so the first matching row wins; -1 means no row starts with that
		// char.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}

	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView phone;
		CircleImageView tongxue_Image;
		public CheckBox tongXun_Item_CheckBox;
		TextView xongXun_ID;
		TextView xongXun_Compid;
		TextView tvManagerLabel;
	}

}
