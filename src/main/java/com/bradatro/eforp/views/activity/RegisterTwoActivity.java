/*
 * Second registration step: the user chooses between opening a new company and joining an existing
 * one. Both choices reuse the Intent that started this screen, keeping the Bundle from
 * RegisterOneActivity, retarget it to RegisterThreeActivity and set type to new or add. The screen
 * also joins reglist so that finshReg can close it.
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xd.training.R;

public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener {
    
	private ImageView titleImageLife;
	private LinearLayout newCompany;
	private LinearLayout addCompany;
	
	
	@Override  
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_two);
		initComponent();
		initDataAndEvent();
		RegisterOneActivity.reglist.add(this);
	}
	
	private void initComponent(){ 
		titleImageLife = (ImageView) findViewById(R.id.Title_Image_life);
		newCompany = (LinearLayout) findViewById(R.id.newCompany);
		addCompany = (LinearLayout) findViewById(R.id.addCompany);
	} 
	private void initDataAndEvent() { 
		titleImageLife.setOnClickListener(this);
		newCompany.setOnClickListener(this);
		addCompany.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// getIntent is reused instead of building a new Intent, so the extra Bundle from the first
		// step carries through to the next screen.
		Intent intent=getIntent();
		switch(v.getId()){
		case R.id.Title_Image_life:
			 finish(); 
			 break;
		case R.id.newCompany:
			intent.setClass(this, RegisterThreeActivity.class);
			intent.putExtra("type", "new");
			startActivity(intent);
			break;
		case R.id.addCompany:
			intent.setClass(this, RegisterThreeActivity.class);
			intent.putExtra("type", "add");
			startActivity(intent);
		}
	}
}
