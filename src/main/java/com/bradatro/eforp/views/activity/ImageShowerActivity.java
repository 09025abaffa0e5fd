/*
 * Shows a swipeable pager of images and keeps a 1-based "current/total" counter in the title bar.
 * The caller passes the image strings in the "list" extra and the starting page in the "id" extra.
 * onMainCreate calls init() to bind the views and hide the right title icon, then logic() to
 * attach the adapter, jump to the starting page and wire the listeners.
 */
package com.bradatro.eforp.views.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xd.training.R;

public class ImageShowerActivity extends BaseActivity {
	private ImageView title_Image_life,title_Image_right;
	private TextView title_Text_content;
	private ViewPager viewPager;
	 /**
	  * Comes from the "list" extra, and its length is the counter's total, so it must be set
	  * before any page change fires.
	  */
	 private String[] list;
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.imageshower);
		// init() has to run first because logic() dereferences the views it binds.
		init();
		logic();
	}
	private void logic() {
		list=getIntent().getStringArrayExtra("list");
		// When the extra is missing this defaults to 0, which opens the first page.
		int id=getIntent().getIntExtra("id", 0);
		viewPager.setAdapter(new SamplePagerAdapter(list,mActivity));
		viewPager.setCurrentItem(id);
		// This replaces the "大图" text set in init(). For id 2 of 5 images it shows "3/5".
		title_Text_content.setText((id+1)+"/"+list.length);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the 0-based page that was selected, so the counter is updated the same
				// way as the initial one.
				title_Text_content.setText((arg0+1)+"/"+list.length);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
				
			}
		});
		title_Image_life.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}
	private void init() {
		title_Image_life=(ImageView)findViewById(R.id.Title_Image_life);
		title_Image_right=(ImageView)findViewById(R.id.Title_Image_right);
		title_Text_content=(TextView)findViewById(R.id.Title_Text_content);
		viewPager=(ViewPager)findViewById(R.id.ViewPager);
		title_Image_right.setVisibility(View.GONE);
		title_Text_content.setText("大图");
		
	}
	AdapterView.OnItemSelectedListener selectedListener=new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			title_Text_content.setText((arg2+1)+"/"+list.length);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
}
