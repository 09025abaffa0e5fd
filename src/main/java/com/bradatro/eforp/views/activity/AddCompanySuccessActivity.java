/*
 * Confirmation screen after a company has been joined. It shows the company, password and phone
 * number from the "extra" bundle and offers two ways out: back, which just closes the screen, or
 * entering the system.
 */
package com.bradatro.eforp.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xd.training.R;

public class AddCompanySuccessActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "AddCompanySuccessActivity";
	private Button buttonEnterSys;
	private TextView textAccount,textPassword,textCompanyID;
	private ImageView buttonBack;
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hs_activity_add_company_success);
		initComponent();
		initDataAndEvent();
	}
	
	private void initComponent(){
		buttonBack = (ImageView) findViewById(R.id.Title_Image_life);
		textAccount = (TextView) findViewById(R.id.text_account);
		textPassword = (TextView) findViewById(R.id.text_password);
		textCompanyID = (TextView) findViewById(R.id.text_units);
		buttonEnterSys = (Button) findViewById(R.id.button_enter_system);
	}
	
	private void initDataAndEvent(){
		buttonBack.setOnClickListener(this);
		buttonEnterSys.setOnClickListener(this);
		// Without the bundle, the three text views keep whatever text the layout gives them; the
		// "tel" value goes into the account field.
		Bundle bundle = getIntent().getBundleExtra("extra");
		if(bundle!=null){
			textCompanyID.setText(bundle.getString("company"));
			textPassword.setText(bundle.getString("password"));
			textAccount.setText(bundle.getString("tel"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.button_enter_system:
			// Only the enter-system button calls RegisterOneActivity.finshReg() before closing;
			// the back arrow closes this screen alone.
			RegisterOneActivity.finshReg();
			finish();
			break;
		default:
			break;
		}
	}

}
