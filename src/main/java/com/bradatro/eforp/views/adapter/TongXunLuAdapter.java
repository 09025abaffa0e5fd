/*
 * Backs a read-only contact list with letter headers, where tapping a row opens either a
 * department or group screen or a contact card. In getView the checkbox is always hidden, and a
 * header letter shows only on the first row of its letter group. Rows with the literal starred id
 * load their picture from assets, other rows load it from the API server, and admins get a manager
 * label. updateListView swaps in a new list and redraws.
 */
package com.bradatro.eforp.views.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.bradatro.eforp.views.activity.FriendsCardActivity;
import com.bradatro.eforp.views.activity.MyDepartmentActivity;
import com.bradatro.eforp.views.activity.MyTxlActivity;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录的适配器
 * 
 * 
 */
public class TongXunLuAdapter extends BaseAdapter implements
		SectionIndexer {
	private List<AddBookPo> list = null;
	private Context mContext;

	@SuppressLint("UseSparseArrays")
	public TongXunLuAdapter(Context mContext, List<AddBookPo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<AddBookPo> list) {
		// The list is stored by reference, so later changes the caller makes to it show up on the
		// next redraw.
		this.list = list;
		notifyDataSetChanged();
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
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_tongxunlu_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.phone = (TextView) view.findViewById(R.id.phone);
			viewHolder.tongxue_Image = (CircleImageView) view
					.findViewById(R.id.tongxue_Image);
			viewHolder.tongXun_Item_CheckBox = (CheckBox) view
					.findViewById(R.id.TongXun_Item_CheckBox);
			viewHolder.tvManagerLabel = (TextView) view.findViewById(R.id.text_manager_label);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tvTitle.setTextColor(Color.BLACK);

		viewHolder.tongXun_Item_CheckBox.setVisibility(View.GONE);
		Utils.print("====="+list.get(position).getId());
		int section = getSectionForPosition(position);
		// A header shows only when this row is the first with its section char; for example, sort
		// letters A, A, C show headers at positions 0 and 2.
		if (position == getPositionForSection(section)) {
			// This literal id marks rows whose photo is an asset file named by photourl. Every
			// other row loads photourl from the API server, with man_m as placeholder and
			// fallback.
			if (mContent.getId().equals("☆99999999999")) {
				viewHolder.tvLetter.setVisibility(View.GONE);
				Utils.print("本地图片地址==="
						+ list.get(position).getPhotourl());
				viewHolder.tongxue_Image.setImageBitmap(FileUtils.getAssets(
						mContext, list.get(position).getPhotourl()));
			} else {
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
			}
		}
		String name = list.get(position).getName();
		// Strips the leading character when the name contains ☆, so "☆我的部门" is shown as "我的部门".
		if(name.contains("☆")){
			name = name.substring(1,name.length());
		}
		viewHolder.tvTitle.setText(name);
		viewHolder.phone.setVisibility(View.GONE);
		if("True".equals(list.get(position).getIsadmin())){
			viewHolder.tvManagerLabel.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvManagerLabel.setVisibility(View.GONE);
		}
		// The listener is set on every bind, so a recycled row always opens the contact now at
		// this position rather than the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Utils.print("==="+list.get(position).getName());
				// The starred department and group names route to MyDepartmentActivity with type
				// bumen or qunzu. Only the department route also passes the compid held in
				// MyTxlActivity.compid.
				if(list.get(position).getName().equals("☆我的部门")){
					intent.setClass(mContext, MyDepartmentActivity.class);
					intent.putExtra("type", "bumen");
					intent.putExtra("compid", MyTxlActivity.compid);

				}else if(list.get(position).getName().equals("☆我的群组")){
					intent.setClass(mContext, MyDepartmentActivity.class);
					intent.putExtra("type", "qunzu");
					
				}
				else{
					intent.setClass(mContext, FriendsCardActivity.class);
					// The cast requires the AddBookPo to be Serializable; otherwise it throws
					// ClassCastException.
					intent.putExtra("addBook", (Serializable) list.get(position));
				}
					mContext.startActivity(intent);
			}
		});
		return view;

	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the first sort letter's char value unchanged, while getPositionForSection
		// uppercases before comparing.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first match, or -1 when no row starts with that char.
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
		CheckBox tongXun_Item_CheckBox;
		TextView tvManagerLabel;
	}

}
