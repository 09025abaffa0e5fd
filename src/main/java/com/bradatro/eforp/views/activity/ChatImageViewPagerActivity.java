/*
 * Shows a list of image paths in a swipeable pager, starting at the "nowPage" index passed in the
 * intent, with an "n of total" indicator. Web URLs are fetched with HttpUtil, and other paths go
 * through NativeImageLoader with a placeholder until the bitmap arrives. Pressing back or tapping
 * a photo sets JiaoLiuRecordDetailActivity.isresume and closes with a zoom exit animation.
 */
package com.bradatro.eforp.views.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.NativeImageLoader;
import com.bradatro.eforp.view.HackyViewPager;
import com.imagepage.tool.PhotoView;
import com.imagepage.tool.PhotoViewAttacher;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatImageViewPagerActivity extends BaseActivity {
	private HackyViewPager mPager;
	private int pagerPosition = 0;
	private ArrayList<String> url;
	private TextView indicator;
	private int nowPage = 0;
	@Override
	public void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_image_detail_pager);
		init();
	}

	private void init() {
	   // The "paths" extra is required: getCount and the arrow handlers call url.size().
	   url = (ArrayList<String>) this.getIntent().getSerializableExtra("paths");
	   nowPage = this.getIntent().getIntExtra("nowPage", 0);
		indicator = (TextView) findViewById(R.id.cidp_indicator);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new SamplePagerAdapter(this,  url));
		// The indicator is 1-based. Opening at nowPage 2 of 5 images shows 3 of 5.
		CharSequence text = getString(R.string.viewpager_indicator, nowPage+1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		mPager.setCurrentItem(nowPage);  
		// Tracks the visible page so the arrow handlers know where the pager is.
		pagerPosition = mPager.getCurrentItem();
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				pagerPosition = position;
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * Moves forward one page unless already on the last one. For example, at position 4 of 5
	 * images it does nothing.
	 */
	public void viewItemLeft(View v) {
		if (pagerPosition != url.size() - 1) {
			mPager.setCurrentItem(this.pagerPosition + 1);
		}
	}

	/**
	 * Moves back one page unless already on the first one.
	 */
	public void viewItemRight(View v) {
		if (pagerPosition != 0) {
			mPager.setCurrentItem(this.pagerPosition - 1);
		}

	}

	public void goBack(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			JiaoLiuRecordDetailActivity.isresume=true;
			finish();
			overridePendingTransition(0, R.anim.zoom_exit); 
		}
		// After finishing, the key event is still passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	class SamplePagerAdapter extends PagerAdapter {
		 private  ArrayList<String> url;
		private Context context;
		private LayoutInflater inflater;

		public SamplePagerAdapter(Context context ,ArrayList<String> url) {
			this.url=url;
			inflater = LayoutInflater.from(context);
			
		}

		@Override
		public int getCount() {
			return url.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final PhotoView photoView = new PhotoView(container.getContext());
			try {
				if(checkUrl(url.get(position))){
					HttpUtil.imageRequest(null, R.drawable.chat_pictures_no, url.get(position), new HttpUtil.LoadImageResule() {
						@Override
						public void loadResult(Bitmap bitmap) {
							if (bitmap!=null) {
								photoView.setImageBitmap(bitmap);
							}
						}

					}, ChatImageViewPagerActivity.this);
				}else{
					// A bitmap returned right away is shown at once. Otherwise the placeholder is
					// shown until the callback supplies the image.
					Bitmap bitmap= NativeImageLoader.getInstance().loadNativeImage(url.get(position),new Point(0, 0),new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
								if (bitmap!=null&&photoView!=null) {
									photoView.setImageBitmap(bitmap);
								}
						}
					});
				if(bitmap!=null){
					photoView.setImageBitmap(bitmap);
				} else{
				photoView.setImageResource(R.drawable.chat_pictures_no);
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Now just add PhotoView to ViewPager and return it
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			photoView.setLayoutParams(layout);
			photoView.setPadding(20, 0, 20, 0);
			container.addView(photoView,layout);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		  photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
            	JiaoLiuRecordDetailActivity.isresume=true;
                finish();
    			overridePendingTransition(0, R.anim.zoom_exit); 
            }
        });
			return photoView;
			
			
		}
		
		public  boolean  checkUrl(String url){	  
			  String  regex ="(^(http|https|ftp)://.*)";
			  Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(url);
				return m.matches();
			}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so the key and the
			// view are compared directly.
			return view == object;
		}

	}
}
