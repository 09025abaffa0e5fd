/*
 * Reuses WebViewActivity and sets the "activity" extra on the intent before calling the parent's
 * onMainCreate, so the extra is already set when that runs.
 */
package com.bradatro.eforp.views.activity;

import android.os.Bundle;

/**
 * 应用指南: 在网页页面里打开 url 所给的地址(登录页的帮助和文字里的网址)。
 */
public class YYZNActivity extends WebViewActivity {

	@Override
	public void onMainCreate(Bundle savedInstanceState) {
		getIntent().putExtra("activity", "应用指南");
		super.onMainCreate(savedInstanceState);
	}
}
