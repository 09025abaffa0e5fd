/*
 * Builds a 42-cell day grid for a month offset from a given current date. Cells before and after
 * the month are filled from the previous and next months. getView colours each cell, marks today
 * and the selected day, and shows a star when a bean with work falls on that day number.
 * updateList recomputes everything and is the only place the grid changes; the constructor calls
 * it too.
 */
package com.bradatro.eforp.views.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldanex.jiaoliu.JiluCalendarBean;
import com.xd.training.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 月历网格：6 行 7 列（周日起），前后补上月、下月的日子；有任务的日子显示星标。
 * 位置 = 网格序号，getStartPositon/getEndPosition 为本月第一天/最后一天的序号加 7（星期标题行）。
 */
public class CalendarAdapter extends BaseAdapter {
	/** 适配器标为选中的那一格 */
	public static View isSelectView = null;
	private Context context;
	private ArrayList<JiluCalendarBean> beans;
	/**
	 * 42 cells are six weeks of seven days, enough for any month, whatever its first weekday.
	 */
	private String[] dayNumber = new String[42];
	private int showYear, showMonth, dayOfWeek, daysOfMonth;
	private int year_c, month_c, day_c;
	private int selectDay;

	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, ArrayList<JiluCalendarBean> beans, String isSelectDay) {
		this.context = context;
		// The constructor shares updateList's set-up; the refresh argument is not read there.
		updateList(beans, jumpMonth, jumpYear, year_c, month_c, day_c, false, isSelectDay);
	}

	public void updateList(ArrayList<JiluCalendarBean> beans, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, boolean refresh, String isSelectDay) {
		this.beans = beans;
		this.year_c = year_c;
		this.month_c = month_c;
		this.day_c = day_c;
		// The selected day has to be numeric text, or parseInt throws NumberFormatException.
		selectDay = Integer.parseInt(isSelectDay);
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so only the date set next counts. Calendar normalises
		// month overflow: month_c 12 with jumpMonth 1 sets month index 12, which becomes January
		// of the next year.
		c.clear();
		c.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		// DAY_OF_WEEK is 1 for Sunday, so this is the number of leading cells taken by the
		// previous month.
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Steps back one month from the first of the month to get that month's length for the
		// leading cells.
		c.add(Calendar.MONTH, -1);
		int lastDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayNumber.length; i++) {
			if (i < dayOfWeek) {
				// With dayOfWeek 3 and a 30-day previous month, cells 0 to 2 read 28, 29 and 30.
				dayNumber[i] = String.valueOf(lastDays - dayOfWeek + i + 1);
			} else if (i < dayOfWeek + daysOfMonth) {
				dayNumber[i] = String.valueOf(i - dayOfWeek + 1);
			} else {
				// Trailing cells restart at 1 for the following month.
				dayNumber[i] = String.valueOf(i - dayOfWeek - daysOfMonth + 1);
			}
		}
		// Cleared because the old selected cell may not belong to the new month.
		isSelectView = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.jiaoliu_calendar_item, null);
		}
		TextView tvtext = (TextView) convertView.findViewById(R.id.tvtext);
		ImageView red = (ImageView) convertView.findViewById(R.id.red);
		View bg = convertView.findViewById(R.id.bg);
		int day = Integer.parseInt(dayNumber[position]);
		// Only cells inside the shown month get stars, a today mark or selection; outside days are
		// grey.
		boolean inMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;
		tvtext.setText(dayNumber[position]);
		tvtext.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
		red.setVisibility(inMonth && hasWork(day) ? View.VISIBLE : View.INVISIBLE);
		red.setBackgroundResource(R.drawable.jiaoliu_calendar_star_n);
		// Today needs the shown year and month to match the current date, not just the day number.
		boolean today = inMonth && showYear == year_c && showMonth == month_c && day == day_c;
		bg.setBackgroundResource(today ? R.drawable.calendar_right_mark : 0);
		// Matches only by day number inside the shown month, so the same day number is selected in
		// whichever month is shown.
		if (inMonth && day == selectDay) {
			tvtext.setTextColor(Color.WHITE);
			bg.setBackgroundColor(Color.RED);
			red.setBackgroundResource(R.drawable.jiaoliu_calendar_star_y);
			isSelectView = convertView;
		} else if (isSelectView == convertView) {
			isSelectView = null;
		}
		return convertView;
	}

	/**
	 * Compares only characters 8 to 10 of the date (dd in yyyy-MM-dd) with the day, ignoring year
	 * and month. A bean dated the 5th of any month stars day 5.
	 */
	private boolean hasWork(int day) {
		for (JiluCalendarBean bean : beans) {
			String date = bean.getDate();
			if (bean.getHasWork() == 1 && date != null && date.length() >= 10
					&& Integer.parseInt(date.substring(8, 10)) == day) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The 7 skips the weekday header row of the hosting grid, which this adapter's own positions
	 * do not include.
	 */
	public int getStartPositon() {
		return dayOfWeek + 7;
	}

	/**
	 * With dayOfWeek 3 and a 31-day month, this gives 3 + 31 + 7 - 1 = 40.
	 */
	public int getEndPosition() {
		return dayOfWeek + daysOfMonth + 7 - 1;
	}

	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}
}
