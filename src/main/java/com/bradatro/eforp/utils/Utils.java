/*
 * Shared helpers for logging, network and version checks, URL and HTML-entity conversion,
 * clickable post text, clipboard, color states, date math and formatting, mock-location and phone
 * checks. The most involved is convertNormalStringToSpannableString: one regex finds a-tags,
 * #topics# and http links in order, the text between matches is copied as is, and each match is
 * wrapped in a MyURLSpan.
 */
package com.bradatro.eforp.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import com.bradatro.eforp.models.UserData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具方法
 */
public class Utils {

	private static final String TAG = "Eforp";
	// 动态内容中的链接：<a ...>文字</a>、#话题#、http://网址
	private static final Pattern LINK = Pattern.compile(
			"<a\\s([^>]*)>(.*?)</a>|#[^#\\s]+#|http://[\\w\\-./?%&=:#~+]+",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar counts Sunday as 1.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	public static void print(String msg) {
		// String.valueOf makes a null msg log as "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found reports version 0.
			return 0;
		}
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** 对地址中的中文和空格编码 */
	public static String converUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Characters above 127 and spaces are encoded one at a time and ASCII passes through.
			// URLEncoder writes + for a space, which is replaced with %20, so "a b" becomes
			// "a%20b".
			if (c > 127 || c == ' ') {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 服务器转义过的内容还原成标记 */
	public static String zhuanhuan(String s) {
		if (s == null) {
			return "";
		}
		// &amp; is replaced last, so the text "&amp;lt;" becomes "&lt;" and not "<"; moving it
		// earlier would decode twice.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&nbsp;", " ").replace("<br/>", "\n")
				.replace("<br>", "\n").replace("&amp;", "&");
	}

	/** 把动态内容中的链接、话题、@人 变成可点击的文字 */
	public static CharSequence convertNormalStringToSpannableString(String text,
			Activity activity, String dynUid, int position) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// Null text is matched as empty, and the tail append below also guards against null.
		Matcher m = LINK.matcher(text == null ? "" : text);
		int last = 0;
		while (m.find()) {
			// Copies the plain text between the previous match and this one.
			sb.append(text, last, m.start());
			int start = sb.length();
			Object span;
			// Only the a-tag alternative sets group 1; topics and bare links leave it null.
			if (m.group(1) != null) {
				UserData userData = new UserData();
				String href = attr(m.group(1), "href");
				// A javascript href leaves userData's url empty, while the span still receives the
				// raw href.
				userData.setUrl(href.startsWith("javascript") ? "" : href);
				userData.setId(attr(m.group(1), "data-id"));
				userData.setDynobj(attr(m.group(1), "data-dynobj"));
				userData.setName(m.group(2));
				sb.append(m.group(2));
				span = new MyURLSpan(href, userData, activity, dynUid, position);
			} else {
				sb.append(m.group());
				span = new MyURLSpan(m.group(), m.group(), activity);
			}
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
			sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			last = m.end();
		}
		sb.append(text == null ? "" : text.substring(last));
		return sb;
	}

	/**
	 * Finds name="value" or name='value' in the tag's attribute text and returns "" when it is
	 * absent; name is used as a regex, and the value cannot contain a quote.
	 */
	private static String attr(String attrs, String name) {
		Matcher m = Pattern.compile(name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(attrs);
		return m.find() ? m.group(1) : "";
	}

	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	/** 聊天文字（无表情图片时原样显示） */
	public static SpannableStringBuilder textViewInsertIcon(TextView textView,
			String content, int type) {
		// Null content gives an empty builder.
		return new SpannableStringBuilder(content == null ? "" : content);
	}

	public static ColorStateList createColorStateList(int normal, int pressed,
			int focused, int checked) {
		// ColorStateList uses the first state set that matches, so pressed wins over focused; the
		// empty set last is the default, and selected reuses the checked color.
		int[][] states = new int[][] { { android.R.attr.state_pressed },
				{ android.R.attr.state_focused }, { android.R.attr.state_checked },
				{ android.R.attr.state_selected }, {} };
		return new ColorStateList(states, new int[] { pressed, focused, checked,
				checked, normal });
	}

	/** 日期 yyyy-MM-dd 加减月、日；空串为今天 */
	public static String getLastDate(String date, int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance(Locale.CHINA);
		// An empty date means today, and an unparsable one is logged and also falls back to today.
		if (!isEmpty(date)) {
			try {
				c.setTime(sdf.parse(date));
			} catch (ParseException e) {
				print("日期格式错误" + date);
			}
		}
		// Months are added before days, and Calendar.add clamps the day, so the 31st plus one
		// month lands on the last day of a 30-day month.
		c.add(Calendar.MONTH, month);
		c.add(Calendar.DAY_OF_MONTH, day);
		return sdf.format(c.getTime());
	}

	/** yyyy-MM-dd 显示为 “M月d日 星期X” */
	public static String StringData(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.setTime(d);
			// The weekday comes from WEEK, not from the formatter; any failure, a null date
			// included, returns the input unchanged.
			return new SimpleDateFormat("M月d日", Locale.CHINA).format(d) + " "
					+ WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			return date;
		}
	}

	public static String getStringDate(long time) {
		// time is milliseconds since the epoch, formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/** 是否开启了模拟定位 */
	@SuppressWarnings("deprecation")
	public static boolean getKaifa(Activity activity) {
		// Only the setting value "1" counts as on; null or any other value gives false.
		return "1".equals(Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION));
	}

	public static boolean isPhoneNumberValid(String phone) {
		// Exactly 11 digits, the first being 1; null gives false.
		return phone != null && phone.matches("^1\\d{10}$");
	}
}
