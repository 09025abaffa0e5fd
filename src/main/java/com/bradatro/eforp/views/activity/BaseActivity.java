/*
 * Base for the app's screens. onCreate fills the shared fields and then hands over to
 * onMainCreate, so subclasses build their screens there. Static helpers show toasts and alert
 * dialogs and toggle or hide the soft keyboard. They also manage a single progress dialog, held in
 * a static field that all screens share.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bradatro.eforp.system.Eforp;

/**
 * 所有界面的基类：公共的提示、进度框、软键盘
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Activity mActivity;
	protected Context mContext;
	protected DisplayMetrics dm;
	protected AlertDialog alertDialog;
	// 全局共用的进度框
	private static ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		dm = getResources().getDisplayMetrics();
		// Called last, so mActivity, mContext and dm are already set when subclass code runs.
		onMainCreate(savedInstanceState);
	}

	protected abstract void onMainCreate(Bundle savedInstanceState);

	public static void showToastMessage(Context context, String message) {
		// Uses the application context so the toast does not hold the calling screen.
		Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastMessage(String message) {
		// For callers without a context; it relies on Eforp.context having been set.
		showToastMessage(Eforp.context, message);
	}

	public static void showProgressDialog(Activity activity, String message) {
		// Any dialog already showing is dismissed first, so at most one exists. A null or
		// finishing activity ends the call with no dialog at all.
		hideProgressDialog();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		// A touch outside the dialog does not close it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public void showProgressDialog(String message) {
		showProgressDialog(this, message);
	}

	public static boolean isProgressShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			// dismiss can throw once the owning window is gone. The exception is swallowed, and
			// the field is cleared either way.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// 所属界面已关闭
			}
			progressDialog = null;
		}
	}

	public static void showAlertDialog(Activity activity, String title, String message,
			String positiveText, String negativeText,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positive)
				.setNegativeButton(negativeText, negative).show();
	}

	public void showAlertDialog(String title, String message) {
		// Kept in alertDialog so subclasses can reach the last dialog shown; its only button just
		// closes it.
		alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/** 显示软键盘 */
	public static void xsrjp(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 隐藏软键盘 */
	public static void ycrjp(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of a view attached to the window; flags 0 add no
		// conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void ycrjp(View view) {
		ycrjp(this, view);
	}
}
