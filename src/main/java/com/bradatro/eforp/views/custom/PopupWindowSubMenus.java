/*
 * Wraps a PopupWindow that lists submenu titles next to an anchor view, using a ListView whose
 * adapter reads the Menu list passed to the constructor. showing and hide check isShowing first,
 * so repeated calls do nothing extra. As rows are bound, the adapter copies the longest title seen
 * so far into the separate tv_popupwindow_width text view in the popup layout. The popup itself is
 * created with wrap-content width and height.
 */
package com.bradatro.eforp.views.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradatro.eforp.models.Menu;
import com.bradatro.eforp.system.Eforp;
import com.xd.training.R;

import java.util.List;

/**
 * 子菜单按钮，弹出子菜单
 */
public class PopupWindowSubMenus {
	
	private final PopupWindow pop;
	private List<Menu> subMemus;
	private View showView;
	private Context context;
	private TextView popupwinodwWidthTextView;
	/**
	 * Character count of the longest title bound so far. It only grows, so the width text view
	 * keeps the longest title across scrolling and reshowing.
	 */
	private int currentSubMenuTitleLength;

	public PopupWindowSubMenus(Context context, List<Menu> subMemus, View showView) {
		this.subMemus = subMemus;
		this.showView = showView;
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_submenus, null);
		// Created non-focusable; the setFocusable call below turns focus on before any show.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	    pop.setBackgroundDrawable(new BitmapDrawable());
	    pop.setOutsideTouchable(true);//获得焦点并解决点击外部 popLayout无法dismiss问题
	    pop.setFocusable(true);
        pop.setAnimationStyle(R.style.popupAnimation);
        ListView subMenusListView = (ListView) view.findViewById(R.id.lv_submenus);
        popupwinodwWidthTextView = (TextView) view.findViewById(R.id.tv_popupwindow_width);
        subMenusListView.setAdapter(new ListViewAdapter());
        
	}
	
	public void showing() {
		if(!pop.isShowing()) {
			// Because of Gravity.RIGHT the x offset counts from the right edge. With screenWidth
			// 1080, an anchor right of 900 and a width of 150, leftPop is 1080 - 900 - 50 = 130.
			// The y offset is the anchor's height, counted up from the bottom.
			int leftPop = Eforp.screenWidth - showView.getRight() - showView.getWidth()/3;
	        pop.showAtLocation(showView, Gravity.RIGHT|Gravity.BOTTOM, leftPop, showView.getHeight());
		}
	}
	
	public boolean isShowing() {
		return pop.isShowing();
	}
	
	public void hide() {
		if(pop.isShowing()) {
			pop.dismiss();
		}
	}
	
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subMemus.size();
		}

		@Override
		public Object getItem(int position) {
			return subMemus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows take their ViewHolder from the tag, avoiding another inflate and view
			// lookup.
			if(null == convertView){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.view_item_submenus, null);
				holder.subMenuTextView = (TextView) convertView.findViewById(R.id.tv_submenu);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(null != subMemus) {
				final Menu subMenu = subMemus.get(position);
				String subMenuTitle = subMenu.getTitle();
				holder.subMenuTextView.setText(subMenuTitle);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				// 以最长的标题撑开弹出窗口宽度
				if (subMenuTitle.length() > currentSubMenuTitleLength) {
					currentSubMenuTitleLength = subMenuTitle.length();
					popupwinodwWidthTextView.setText(subMenuTitle);
				}
			}
			return convertView;
		}
		
		private class ViewHolder {
			TextView subMenuTextView;
		}
		
	}

}
