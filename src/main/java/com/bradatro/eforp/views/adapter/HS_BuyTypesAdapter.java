/*
 * Lists purchase options as text plus a radio-style image, with selection held in a static map
 * from position to Boolean. The constructor builds a fresh map with every position false. One
 * update overload clears all positions, and the other marks only the given index as true, each
 * then redrawing. Because the map is static, each new adapter replaces the map every instance
 * reads.
 */
package com.bradatro.eforp.views.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.course.shoppingcart.BuyTypesPo;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HS_BuyTypesAdapter extends BaseAdapter {
	List<BuyTypesPo> datas = new ArrayList<BuyTypesPo>();
	Activity context;
	/**
	 * Every position below the current list size must have an entry, since getView unboxes the
	 * value and a missing key would throw.
	 */
	public static Map<Integer, Boolean> isSelected;
	@SuppressLint("UseSparseArrays")
	public HS_BuyTypesAdapter(List<BuyTypesPo> datas, Activity context) {
		this.datas = datas;
		this.context = context;
		isSelected = new HashMap<Integer, Boolean>();
		for(int i=0;i<datas.size();i++){
			isSelected.put(i, false);
		}
	}

	/**
	 * Only positions below the new size are reset; keys left from a longer earlier list stay in
	 * the map.
	 */
	public void update(List<BuyTypesPo> datas) {
		this.datas = datas;
		for(int i=0;i<datas.size();i++){
			isSelected.put(i, false);
		}
		notifyDataSetChanged();
	}
	/**
	 * With 4 items and item 2 the map becomes {0:false, 1:false, 2:true, 3:false}. An item outside
	 * 0..size-1 leaves every position false.
	 */
	public void update(List<BuyTypesPo> datas,int item) {
		this.datas = datas;
		for(int i=0;i<datas.size();i++){
			if(i==item){
				isSelected.put(i, true);
			}else{
				isSelected.put(i, false);
			}
		}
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
	public View getView(int position, View conertView, ViewGroup group) {
		Holder holder = null;
		BuyTypesPo buyTypesPo = datas.get(position);
		if (conertView == null) {
			conertView = context.getLayoutInflater().inflate(
					R.layout.hs_shopping_buytypes_item, null);
			holder = new Holder();
			holder.hS_ShoppingCart_TextView = (TextView) conertView
					.findViewById(R.id.HS_ShoppingCart_TextView);
			holder.hS_ShoppingCart_Image = (ImageView) conertView
					.findViewById(R.id.HS_ShoppingCart_Image);
			conertView.setTag(holder);
		} else {
			holder = (Holder) conertView.getTag();
		}
		if(isSelected.get(position)){
			holder.hS_ShoppingCart_Image.setImageResource(R.drawable.check_theradio_true02);
		}else {
			holder.hS_ShoppingCart_Image.setImageResource(R.drawable.check_theradio_false);
		}
			
		// Amount and type name are joined with no separator, so an amount of 30 with name "Month"
		// reads "30Month".
		holder.hS_ShoppingCart_TextView.setText(String.valueOf(buyTypesPo.getPayAmount())+buyTypesPo.getBuyTypeName());
		return conertView;
	}

	public class Holder {
		public TextView hS_ShoppingCart_TextView;
		public ImageView hS_ShoppingCart_Image;
	}
}
