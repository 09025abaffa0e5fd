/*
 * Failure screen for opening a company account: the back arrow and the retry button both finish
 * this activity and return to the previous screen, and the retry button also plays a slide
 * transition.
 */
package com.bradatro.eforp.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.xd.training.R;

/**
 * 开通结果(失败)
 * 
 */
public class HS_OpenCompanyFailureActivity extends BaseActivity implements
		View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "OpenCompanyFailureFragment";
	/** 返回按钮 */
	private ImageView buttonBack;
	/** 重新开通按钮 */
	private Button buttonAgain;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		// 设置界面
		setContentView(R.layout.hs_activity_open_company_failed);
		initComponent();
		initDataAndEvent();
	}

	/** 控件 */
	private void initComponent() {
		buttonBack = (ImageView) findViewById(R.id.Title_Image_life); // 返回按钮
		buttonAgain = (Button) findViewById(R.id.hs_try_register_again); // 重新开通
	}

	/**
	 * 数据初始化和监听设置
	 * 
	 */
	private void initDataAndEvent() {
		// 事件监听
		buttonBack.setOnClickListener(this);
		buttonAgain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// button: 返回
		case R.id.Title_Image_life:
			finish();
			break;
		// button: 重新开通
		case R.id.hs_try_register_again:
			// Retry starts no new screen, so the user lands back on whatever is beneath; the
			// transition is set right after finish so it applies to this exit.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

}
