/*
 * Shows a popup menu under an anchor view and reports which row the user tapped. Each call to
 * showWindow fills a ListView with rows from getMenuList(tag) through MenuListAdapter and attaches
 * a shared click listener. That listener passes the row position to the caller's CallbacklListener
 * and then dismisses the popup. The popup, its view, the activity and the listener are kept in
 * static fields, so each call replaces what the previous call stored.
 */
package com.bradatro.eforp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowView {
	private static View view;
	private static TextView showView_Text_DongTai;
	private static TextView showView_Text_JiaoLiu;
	private static TextView showView_Text_TiWen;
	private static PopupWindow popupWindow;
	private static Activity myActivity;
	private static CallbacklListener mcallbacklListener;
	// menu list shown inside the popup
	private static ListView listView;
	
	private static int typeIntent=30258;
	public static void showWindow(View parent,Activity mActivity,int tag,CallbacklListener callbacklListener){
		// The comparison must run before myActivity is overwritten on the next line; after that
		// assignment it would always be true and the popup would never be rebuilt for a new
		// activity.
		boolean sameActivity = myActivity == mActivity;
		myActivity = mActivity;
		// The shared click listener reads this field, so taps are reported only to the listener
		// from the most recent showWindow call.
		mcallbacklListener = callbacklListener;
		
		// The popup and its view are built on the first call and whenever the activity changes, and
		// reused otherwise. Only the list contents are rebound on each call.
		if(popupWindow==null || !sameActivity){
			view  = ((LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					   R.layout.showview, null);
			popupWindow = new PopupWindow(view, 
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		listView = (ListView)(view.findViewById(R.id.zsMenuList));
		// A new adapter is built on every call, so a reused popup still shows the rows for the
		// current tag.
		listView.setAdapter(new MenuListAdapter(myActivity,getMenuList(tag)));
		listView.setOnItemClickListener(onItemClickListener);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// getWidth returns the width passed to the constructor, WRAP_CONTENT (-2), so on a
		// 1080-pixel-wide display xPos is 540 - (-1) = 541.
		WindowManager windowManager = (WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE);
		// horizontal offset that centers the popup on the screen
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
                - popupWindow.getWidth() / 2;
        System.out.println(xPos);
        // The offsets are measured from the anchor's bottom-left corner: xPos to the right and 20
        // pixels down.
        popupWindow.showAsDropDown(parent, xPos, 20);
	}
	
	
	/**
	 * arg2 is the tapped row's position, 0 or 1 for the lists built here, and it is forwarded
	 * before the popup closes.
	 */
	private static OnItemClickListener onItemClickListener= new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			mcallbacklListener.callBack(arg2);
			popupWindow.dismiss();
		}
	};
	
	/**
	 * Each row is a map with an "icon" entry, a drawable resource id written as a decimal string,
	 * and a "title" entry. Tags 0 and 2 share the first row and differ only in the second title.
	 * Tag 1 uses the same icon for both rows, and any other tag returns an empty list, which
	 * leaves the popup with no rows.
	 */
	public static ArrayList<HashMap<String,String>> getMenuList(int tag){
		ArrayList<HashMap<String,String>> menuList = new ArrayList<HashMap<String,String>>();
		
		HashMap<String,String> hashMap = null;
		
		switch (tag) {
		case 0:
			hashMap = new HashMap<String,String>();
			// The resource id is stored as a String because the map's values are Strings.
			hashMap.put("icon", String.valueOf(R.drawable.zs_qiang_menu));
			hashMap.put("title","\u67e5\u770b\u5df2\u5b8c\u6210\u4efb\u52a1");
			menuList.add(hashMap);
			hashMap = new HashMap<String,String>();
			hashMap.put("icon", String.valueOf(R.drawable.zs_sao_menu));
			hashMap.put("title","\u5207\u6362\u5230\u65e5\u5386\u89c6\u56fe");
			menuList.add(hashMap);
			break;
		case 2:
			hashMap = new HashMap<String,String>();
			hashMap.put("icon", String.valueOf(R.drawable.zs_qiang_menu));
			hashMap.put("title","\u67e5\u770b\u5df2\u5b8c\u6210\u4efb\u52a1");
			menuList.add(hashMap);
			hashMap = new HashMap<String,String>();
			hashMap.put("icon", String.valueOf(R.drawable.zs_sao_menu));
			hashMap.put("title","\u5207\u6362\u5230\u5217\u8868\u89c6\u56fe");
			menuList.add(hashMap);
			break;
		case 1:
			hashMap = new HashMap<String,String>();
			hashMap.put("icon", String.valueOf(R.drawable.seo_tubiao));
			hashMap.put("title","\u540c\u4e8b\u5708");
			menuList.add(hashMap);
			hashMap = new HashMap<String,String>();
			hashMap.put("icon", String.valueOf(R.drawable.seo_tubiao));
			hashMap.put("title","\u53d1\u8d77\u804a\u5929");
			menuList.add(hashMap);
			break;
		default:
			break;
		}
		
		return menuList;
	}
	/**
	 * Implemented by callers of showWindow to receive the zero-based position of the tapped row.
	 */
	public interface CallbacklListener{
		public void callBack(int index);
	}
}
