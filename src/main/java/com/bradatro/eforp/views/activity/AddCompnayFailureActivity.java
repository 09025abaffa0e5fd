/*
 * Failure screen for joining a company; both the back arrow and the try-again button close it, and
 * try-again also plays a slide animation.
 */
package com.bradatro.eforp.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.xd.training.R;

public class AddCompnayFailureActivity extends BaseActivity implements View.OnClickListener{
	private ImageView buttonBack;
	private Button buttonAgain;
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hs_activity_add_company_failed);
		initComponent();
		initDataAndEvent();
	}

	private void initComponent(){
		buttonBack = (ImageView) findViewById(R.id.Title_Image_life);
		buttonAgain = (Button) findViewById(R.id.button_try_add_again); 
	}
	
	private void initDataAndEvent(){
		buttonBack.setOnClickListener(this);
		buttonAgain.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.button_try_add_again:
			finish();
			// Calling overridePendingTransition right after finish applies the slide to this
			// screen's closing transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
}
