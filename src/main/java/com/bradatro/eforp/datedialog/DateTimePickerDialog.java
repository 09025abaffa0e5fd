/*
 * Builds an alert dialog with a date picker above a 24-hour time picker. Both start from a
 * "yyyy-MM-dd HH:mm:ss" string or, if that cannot be parsed, from a time in milliseconds. The
 * confirm button reads both pickers back into a Calendar with seconds set to zero. The result goes
 * to the registered listener as milliseconds or as text in the same pattern. With no listener set,
 * confirming does nothing.
 */
package com.bradatro.eforp.datedialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * 选日期和时间的对话框: 初值为 currentText(yyyy-MM-dd HH:mm:ss), 解析不了时用 date;
 * 确定后 dateTime 为 true 时回调 OnDateTimeSet(毫秒), 否则回调 OnWarnDateTimeSet(文字)。
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);

		void OnWarnDateTimeSet(AlertDialog dialog, String warnDate);
	}

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;
	private final boolean mDateTime;
	private OnDateTimeSetListener mListener;

	public DateTimePickerDialog(Context context, long date, boolean dateTime, String currentText) {
		super(context);
		mDateTime = dateTime;
		Calendar c = Calendar.getInstance();
		// The calendar is seeded with date first, so a null or unparseable currentText leaves that
		// value in place. Example: "2015-03-08 14:30:00" gives year 2015, month index 2, day 8 and
		// 14:30, and its seconds are dropped.
		c.setTimeInMillis(date);
		try {
			c.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(currentText));
		} catch (Exception e) {
			// 没有初值时用 date
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mDatePicker = new DatePicker(context);
		// Calendar.MONTH and DatePicker both count months from 0, so the value passes through
		// unchanged.
		mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		mTimePicker = new TimePicker(context);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		layout.addView(mDatePicker);
		layout.addView(mTimePicker);
		setView(layout);
		// Only the positive button has this class as its listener and the negative one has none,
		// so onClick runs only on confirm.
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mListener == null) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(),
				mTimePicker.getCurrentMinute(), 0);
		if (mDateTime) {
			mListener.OnDateTimeSet(this, c.getTimeInMillis());
		} else {
			mListener.OnWarnDateTimeSet(this, new SimpleDateFormat(FORMAT, Locale.CHINA).format(c.getTime()));
		}
	}
}
