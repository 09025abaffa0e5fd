/*
 * Adapter that shows a list of string maps as menu rows, each a title with an icon drawn to its
 * left. Every map needs a "title" entry and an "icon" entry, the latter a drawable resource id
 * written as a decimal string.
 */
package com.bradatro.eforp.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;

class MenuListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;
	private Activity myActivity;

	public MenuListAdapter(Activity myActivity,
			ArrayList<HashMap<String, String>> list) {
		this.list = list;
		this.myActivity = myActivity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than the items
		// themselves.
		return position;
	}

	class ViewHold {
		TextView title;
		ImageView icon;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHold hold = null;
		// Rows are recycled: a row is inflated only when no view is passed in, and its holder is
		// stored in the tag so later calls skip findViewById.
		if (view == null) {
			hold = new ViewHold();
			view = LayoutInflater.from(myActivity).inflate(R.layout.zs_menu_item, null);
			hold.title = (TextView) view.findViewById(R.id.zsMenu_titlle);
			view.setTag(hold);
		} else {
			hold = (ViewHold) view.getTag();
		}
		HashMap<String, String> map = getItem(position);
		hold.title.setText(map.get("title").toString());
		// Integer.valueOf throws NumberFormatException if the icon string is not a decimal number.
		Drawable icon=myActivity.getResources().getDrawable(Integer.valueOf(
			map.get("icon").toString()).intValue());
		// setCompoundDrawables draws nothing unless bounds are set, so the icon is given its
		// minimum width and height.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		hold.title.setCompoundDrawables(icon, null, null, null);
		return view;
	}
}
