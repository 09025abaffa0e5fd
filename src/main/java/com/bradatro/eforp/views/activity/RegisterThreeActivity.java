/*
 * Third registration step, reached from RegisterTwoActivity with a type extra of new or add. new
 * shows a company name field; add shows a company identifier field, which can also be filled by
 * scanning. Each non-empty text typed in the company name field is sent to GetComps, and the
 * activity itself is the response listener that fills the suggestion dropdown. On submit, the
 * manager name and either the company name or the identifier are added to the Bundle received
 * under extra, and the same Intent goes on to HS_OpeningNewCompanyActivity or
 * AddingCompanyActivity.
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.CompleteAdapter;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterThreeActivity extends BaseActivity implements View.OnClickListener ,HttpUtil.ResponseListener{

	private static final String TAG = "RegisterThreeActivity";

	private ImageView buttonBack;
	private EditText editName;
	private EditText editUnitsIdentification;
	private TextView textScan;
	private Button button_submit;
	private TextView Title_Text_content;
	private TableRow addView;
	private TableRow newView;
	private AutoCompleteTextView companyNameACTV ; 
	/**
	 * Holds new or add, read once from the starting Intent; it decides both which row is visible
	 * and where submit leads.
	 */
	String type;
	private CompleteAdapter<String> arrayAdapter;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_three);
		initComponent();
		initDataAndEvent();
		RegisterOneActivity.reglist.add(this);
	}

	
	/**
	 * Sends a request on every non-empty text change, so each keystroke produces its own query.
	 */
	TextWatcher tw = new TextWatcher(){
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			if(s!=null && s.length()>0){
				getAutoText(s.toString()); 
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	}; 

	private void getAutoText(String s){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", s);
		HttpUtil.getHS(this,Config.URL_API_SERVER+"/Midapi/Company/GetComps", map, this, false);
	}
	
	private void initComponent() {
		buttonBack = (ImageView) findViewById(R.id.Title_Image_life);
		editName = (EditText) findViewById(R.id.edit_name);
		editUnitsIdentification = (EditText) findViewById(R.id.edit_units_identification);
		textScan = (TextView) findViewById(R.id.text_barcode_scan);
		button_submit = (Button) findViewById(R.id.button_submit);
		Title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		addView = (TableRow) findViewById(R.id.addView);
		newView = (TableRow) findViewById(R.id.newView);
		companyNameACTV = (AutoCompleteTextView) findViewById(R.id.companyNameACTV);  
	}

	public void initDataAndEvent() {
		button_submit.setOnClickListener(this);
		textScan.setOnClickListener(this);
		buttonBack.setOnClickListener(this);

		type = getIntent().getStringExtra("type");
		if (type.equals("new")) {
			Title_Text_content.setText("开通单位");
			 newView.setVisibility(View.VISIBLE);
			 addView.setVisibility(View.GONE);
		} else if (type.equals("add")) {
			Title_Text_content.setText("加入单位");
			 addView.setVisibility(View.VISIBLE);
			 newView.setVisibility(View.GONE);
		} 

		// The suggestion list is not filtered inside the view; it is replaced wholesale from
		// responseListener, which calls showDropDown itself.
		companyNameACTV.addTextChangedListener(tw);
		companyNameACTV.setThreshold(0);
		companyNameACTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) { 
				// Choosing a suggestion does not block submit; it only shows a toast saying the
				// company exists and can be joined instead.
				showToastMessage("这家单位已经存在，您可以返回进行加入！");
			}
			
		});
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		String ManagerName, CompanyName, CompanyID;
		switch (v.getId()) {
		case R.id.Title_Image_life:
			finish();
			break;
		case R.id.text_barcode_scan:
			// 扫一扫
			Intent barIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(barIntent, CODE_REQEST_BAR_CODE);
			break;
		case R.id.button_submit:
			// Adds the new keys to the Bundle stored under extra and starts the next screen with
			// this same Intent, so the values from the first step travel along.
			intent = getIntent();
			bundle = intent.getBundleExtra("extra");
			ManagerName = editName.getText().toString();
			// KEY_COMPANY carries the typed company name in the new flow and the typed identifier
			// in the add flow.
			bundle.putString(RegisterOneActivity.KEY_NAME, ManagerName);
			if (type.equals("new")) {
				 CompanyName = companyNameACTV.getText().toString();
				bundle.putString(RegisterOneActivity.KEY_COMPANY, CompanyName);
				intent.setClass(this, HS_OpeningNewCompanyActivity.class);
				startActivity(intent);
			} else if (type.equals("add")) {
				CompanyID = editUnitsIdentification.getText().toString();
				bundle.putString(RegisterOneActivity.KEY_COMPANY, CompanyID);
				// 单位标识
				intent.setClass(this, AddingCompanyActivity.class);
				startActivity(intent);
			} 
			break;
		}
	}

	/**
	 * Request code that onActivityResult matches to recognise a returning scan.
	 */
	public static final int CODE_REQEST_BAR_CODE = 11;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫码返回
		if (requestCode == CODE_REQEST_BAR_CODE && data != null) {
			String result = data.getStringExtra("result_qrcode");
			editUnitsIdentification.setText(result);
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}


	@Override
	public void responseListener(String result) {
		Utils.print(result);
		List<String> list =new ArrayList<String>();
		try {
			JSONObject json =new JSONObject(result);
			// Code 1 means success, and Result is a JSON array of strings that become suggestions;
			// any other Code shows Message.
			if(json.getInt("Code")==1){
				JSONArray ary=json.getJSONArray("Result");
				for(int i =0;i<ary.length();i++){ 
					list.add(ary.getString(i));
				}
			}else{
				showToastMessage(json.getString("Message"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// An empty list closes the dropdown, whether it comes from no matches, a failure Code or a
		// parse error. Otherwise a new adapter replaces the old one on every reply.
		if(list.size()>0){
				arrayAdapter = new CompleteAdapter<String>(this,list);
				companyNameACTV.setAdapter(arrayAdapter);
				companyNameACTV.showDropDown();
		}else{
			companyNameACTV.dismissDropDown();
		}
		
		 
	}
}
