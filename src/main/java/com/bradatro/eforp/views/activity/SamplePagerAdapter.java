/*
 * Pager adapter with one page per entry of images. Each page is a DragImageView whose picture is
 * fetched from the server under /mid/api/ through HttpUtil's cached image request, with
 * account_dark passed as both drawable arguments. Pages are the views themselves, so
 * instantiateItem adds and returns the view, destroyItem removes it, and isViewFromObject compares
 * by identity.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.DragImageView;
import com.xd.training.R;

class SamplePagerAdapter extends PagerAdapter {
	private Activity myActivity;
	private String[] images;

	private ViewTreeObserver viewTreeObserver;

	public SamplePagerAdapter(String[] list, Activity myActivity) {
		this.images = list;
		this.myActivity = myActivity;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		DragImageView image = new DragImageView(container.getContext());
		Utils.print("==="+Config.URL_API_SERVER + "/mid/api/" + images[position]);
		// The URL is Config.URL_API_SERVER + "/mid/api/" + the path at this position. The result
		// callback is empty, so the loader alone sets the image.
		HttpUtil.cacheImageRequest(image, Config.URL_API_SERVER + "/mid/api/"
				+ images[position] , R.drawable.account_dark,
				R.drawable.account_dark,
				new HttpUtil.LoadImageResule() {

					@Override
					public void loadResult(Bitmap bitmap) {
						
					}

				}, myActivity);

		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

}
