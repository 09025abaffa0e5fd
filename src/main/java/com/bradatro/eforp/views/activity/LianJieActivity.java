/*
 * Reuses WebViewActivity and sets the "activity" extra on the launching intent before calling the
 * parent's onMainCreate, so the extra is already set when that runs.
 */
package com.bradatro.eforp.views.activity;

import android.os.Bundle;

/**
 * 链接: 在网页页面里打开动态所带链接 url 的地址。
 */
public class LianJieActivity extends WebViewActivity {

	@Override
	public void onMainCreate(Bundle savedInstanceState) {
		getIntent().putExtra("activity", "链接");
		super.onMainCreate(savedInstanceState);
	}
}
