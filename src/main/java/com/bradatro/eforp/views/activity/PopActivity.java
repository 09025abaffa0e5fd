/*
 * Shows a menu for one contact, passed in as the serialized "addBook" extra, with three toggles:
 * common contact, company administrator and chat do-not-disturb. Each row's text and icon reflect
 * the contact's current flag. Tapping a row finishes with RESULT_OK and an int "type" extra that
 * names the opposite action, such as CANCEL_NORMAL when the contact is already a common contact.
 * Tapping the background view closes without a result. The caller can hide the administrator row
 * through KEY_MANAGER_VISIBLE.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

public class PopActivity extends Activity implements View.OnClickListener {

	private static final String TAG = PopActivity.class.getSimpleName();

	private View view, line01;

	private TextView textContact, textManager, textDaRao;

	public static final String KEY_NORMAL = "key_normal";

	public static final String KEY_MANANGER = "key_manager";

	public static final String KEY_MANAGER_VISIBLE = "key_manager_visible";

	public static final String KEY_DARAO = "key_darao";

	/**
	 * Codes returned in the "type" result extra; each flag has a cancel code and a set code, one
	 * apart.
	 */
	public static final int CANCEL_NORMAL = 0;
	public static final int SET_NORMAL = 1;

	public static final int CANCEL_MANAGER = 2;
	public static final int SET_MANAGER = 3;

	public static final int CANCEL_DARAO = 4;
	public static final int SET_DARAO = 5;

	/**
	 * Whether the administrator row and its divider are shown; it is true when the caller omits
	 * the extra.
	 */
	public boolean managerVisible = true;

	private int normal_type = SET_NORMAL;
	private int manager_type = SET_MANAGER;
	private int darao_type = SET_DARAO;

	private AddBookPo addBookPo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_contact);
		initComponent();
		initDataAndEvent();
	}

	private void initComponent() {
		view = findViewById(R.id.view);
		line01 = findViewById(R.id.line_1);
		textContact = (TextView) findViewById(R.id.text_contact);
		textManager = (TextView) findViewById(R.id.text_manager);
		textDaRao = (TextView) findViewById(R.id.text_darao);
	}

	private void initDataAndEvent() {
		Intent intent = getIntent();
		normal_type = intent.getIntExtra(KEY_NORMAL, SET_NORMAL);
		manager_type = intent.getIntExtra(KEY_MANANGER, SET_MANAGER);
		darao_type = intent.getIntExtra(KEY_DARAO, SET_DARAO);
		// The contact must be supplied, because its flags decide every label below and the code
		// returned on click.
		addBookPo = (AddBookPo) intent.getSerializableExtra("addBook");

		managerVisible = intent.getBooleanExtra(KEY_MANAGER_VISIBLE, true);

		view.setOnClickListener(this);
		textContact.setOnClickListener(this);
		textManager.setOnClickListener(this);
		textDaRao.setOnClickListener(this);

		Drawable drawable = null;

		// Flags are compared with the exact string "True", so any other value, including null or
		// "true", counts as not set and offers the set action.
		if ("True".equals(addBookPo.getIsadmin())) {
			textManager.setText("撤销单位管理员");
			drawable = getResources().getDrawable(R.drawable.mananger_cion);
			// Bounds are set by hand because setCompoundDrawables, unlike its intrinsic-bounds
			// variant, draws with whatever bounds the drawable already has.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			textManager.setCompoundDrawables(drawable, null, null, null);
		} else {
			textManager.setText("标为单位管理员");
			drawable = getResources().getDrawable(
					R.drawable.mananger_no_cion);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			textManager.setCompoundDrawables(drawable, null, null, null);
		}

		if ("True".equals(addBookPo.getIsmycommonlinkman())) {
			textContact.setText("取消常用联系人");
			drawable = getResources().getDrawable(R.drawable.normal_contacts);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			textContact.setCompoundDrawables(drawable, null, null, null);
		} else {
			textContact.setText("标为常用联系人");
			drawable = getResources().getDrawable(
					R.drawable.normal_contacts_no);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			textContact.setCompoundDrawables(drawable, null, null, null);
		}

		if ("True".equals(addBookPo.getIsmyavoid())) {
			textDaRao.setText("取消聊天免打扰");
			drawable = getResources().getDrawable(R.drawable.miandarao_icon);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			textDaRao.setCompoundDrawables(drawable, null, null, null);
		} else {
			textDaRao.setText("标为聊天免打扰");
			drawable = getResources().getDrawable(
					R.drawable.miandarao_no_icon);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			textDaRao.setCompoundDrawables(drawable, null, null, null);
		}

		if (managerVisible) {
			line01.setVisibility(View.VISIBLE);
			textManager.setVisibility(View.VISIBLE);
		} else {
			// The divider is hidden together with the administrator row so that no stray line is
			// left.
			line01.setVisibility(View.GONE);
			textManager.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case repeats the flag test from initDataAndEvent, so the returned code matches the
		// label the user saw.
		switch (v.getId()) {
		case R.id.view:
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
			break;
		// 标常用联系人
		case R.id.text_contact:
			if ("True".equals(addBookPo.getIsmycommonlinkman())) {
				Intent intent = new Intent();
				intent.putExtra("type", CANCEL_NORMAL);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", SET_NORMAL);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		// 标单位管理员
		case R.id.text_manager:
			if ("True".equals(addBookPo.getIsadmin())) {
				Intent intent = new Intent();
				intent.putExtra("type", CANCEL_MANAGER);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", SET_MANAGER);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		// 标聊天免打扰
		case R.id.text_darao:
			if ("True".equals(addBookPo.getIsmyavoid())) {
				Intent intent = new Intent();
				intent.putExtra("type", CANCEL_DARAO);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", SET_DARAO);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	private void startAnimation() {
		AlphaAnimation animation = new AlphaAnimation(0.4f, 1.0f);
		animation.setFillAfter(true);
		animation.setDuration(800);
		view.startAnimation(animation);
	}

}
