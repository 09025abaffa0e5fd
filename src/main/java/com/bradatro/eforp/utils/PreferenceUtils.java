/*
 * Stores and reads the app's settings and signed-in user data in Android SharedPreferences. Most
 * methods use the private file "eforp_prefs" through the static Eforp.context; the HS user record
 * uses its own file "hs_eforp_prefs", and the ChannelId setter and both cookie methods take a
 * Context from the caller. A trial flag saved by setTY changes what other methods do: setUser
 * skips the login name and password while it is true, and the server URL methods switch to a
 * different key. Eforp.context must be set before the methods that use it are called.
 */
package com.bradatro.eforp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bradatro.eforp.models.HS_User;
import com.bradatro.eforp.models.User;
import com.bradatro.eforp.system.Eforp;
import com.lanlatia.tcp.ImTCP;

public class PreferenceUtils {

	// 设置用户信息
	public static void setUser(User user) {
		// Each call opens the preferences again instead of keeping an editor, so writes from
		// separate methods commit separately and do not batch together.
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE).edit();
		// While getTY reports a trial account, user_name and password are not written, so the
		// values saved earlier stay in the file. Call setTY before this method for the flag to
		// take effect.
		if (!PreferenceUtils.getTY()) {
			editor.putString("user_name", user.getUserName());
			editor.putString("password", user.getPassword());
		}
		editor.putString("user_ID", user.getUserID());

		editor.putString("name", user.getName());
		editor.putString("userphotourl", user.getUserphotourl());
		editor.putString("token", user.getToken());
		editor.putBoolean("remeber_password", user.isRemeberPassword());
		editor.putBoolean("isadmin", user.isAdmin());
		// commit writes to disk on the calling thread before returning; its boolean result is
		// ignored here.
		editor.commit();
	}

	// 设置HS用户信息
	public static void setHsUser(HS_User user) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"hs_eforp_prefs", Activity.MODE_PRIVATE).edit();
		// Uses a separate file from setUser, and the key names differ in case (for example
		// "Password" and "password"), so the two user records never overwrite each other.
		editor.putString("Account", user.getAccount());
		editor.putString("Password", user.getPassword());
		editor.putString("ID", user.getID());
		editor.putString("Name", user.getName());
		editor.putString("HeadImage", user.getHeadImage());
		editor.putString("Sex", user.getSex());
		editor.putString("SexName", user.getSexName());
		editor.putString("AccountType", user.getAccountType());
		editor.putString("CompanyID", user.getCompanyID());
		editor.putString("AccountTypeName", user.getAccountTypeName());
		editor.putString("CompanyIdentity", user.getCompanyIdentity());
		editor.putString("CompanyName", user.getCompanyName());
		editor.putString("Phone", user.getPhone());
		editor.putString("Email", user.getEmail());
		editor.putString("ExamLevelID", user.getExamLevelID());
		editor.putBoolean("typeTourists", user.isTypeTourists());
		// HSMenuActivity reads this flag back through getHSUser to choose between the shopping
		// cart and the login screen.
		editor.putBoolean("RemeberPassword", user.isRemeberPassword());
		editor.commit();
	}

	// 获取用户信息
	public static User getUser() {
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		// A missing key gives null for strings and false for flags, so on a fresh install this
		// returns a User with empty fields rather than null.
		User user = new User();
		user.setUserName(pref.getString("user_name", null));
		user.setPassword(pref.getString("password", null));
		user.setToken(pref.getString("token", null));
		user.setUserID(pref.getString("user_ID", null));

		user.setName(pref.getString("name", null));
		user.setUserphotourl(pref.getString("userphotourl", null));
		user.setRemeberPassword(pref.getBoolean("remeber_password", false));
		user.setAdmin(pref.getBoolean("isadmin", false));
		return user;
	}

	// 获取HS用户信息
	public static HS_User getHSUser() {
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"hs_eforp_prefs", Activity.MODE_PRIVATE);
		// Unlike getUser, missing strings default to "", so callers of this record can compare
		// fields without null checks.
		HS_User user = new HS_User();
		user.setAccount(pref.getString("Account", ""));
		user.setPassword(pref.getString("Password", ""));
		user.setID(pref.getString("ID", ""));
		user.setName(pref.getString("Name", ""));
		user.setHeadImage(pref.getString("HeadImage", ""));
		user.setSex(pref.getString("Sex", ""));
		user.setSexName(pref.getString("SexName", ""));
		user.setAccountType(pref.getString("AccountType", ""));
		user.setCompanyID(pref.getString("CompanyID", ""));
		user.setAccountTypeName(pref.getString("AccountTypeName", ""));
		user.setCompanyIdentity(pref.getString("CompanyIdentity", ""));
		user.setCompanyName(pref.getString("CompanyName", ""));
		user.setPhone(pref.getString("Phone", ""));
		user.setEmail(pref.getString("Email", ""));
		user.setExamLevelID(pref.getString("ExamLevelID", ""));
		user.setTypeTourists(pref.getBoolean("typeTourists", false));
		user.setRemeberPassword(pref.getBoolean("RemeberPassword", false));
		return user;
	}
	// 记录当前登录的是试用账号
	public static void setTY(boolean b_ty) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE).edit();
		// This one flag decides which keys setUser skips and which server URL key setServerURL and
		// getServerURL use.
		editor.putBoolean("bool_ty", b_ty);
		editor.commit();
	}

	// 判断当前账号是否是试用账号
	public static boolean getTY() {
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		return pref.getBoolean("bool_ty", false);
	}

	// 设置服务器地址
	public static void setServerURL(String URL) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE).edit();
		// Trial and regular accounts keep separate server addresses. For example, after
		// setTY(true) a call to setServerURL writes base_ty; after setTY(false), getServerURL
		// reads base_url and returns "" if it was never saved.
		if (PreferenceUtils.getTY()) {
			editor.putString("base_ty", URL);
		} else {
			editor.putString("base_url", URL);
		}
		editor.commit();
	}

	// 获取服务器地址
	public static String getServerURL() {
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		if (PreferenceUtils.getTY()) {
			return pref.getString("base_ty", "");
		} else {
			return pref.getString("base_url", "");
		}
	}

	/**
	 * 设置经纬度
	 * 
	 * @param lonAndLat
	 */
	public static void setLonAndLatJson(String lonAndLat) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE).edit();
		editor.putString("lon_lat", lonAndLat);
		editor.commit();
	}

	public static String getLonAndLatJson() {
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		// Returns null until setLonAndLatJson has stored a value.
		String version = pref.getString("lon_lat", null);
		return version;
	}

	/**
	 * 设置更新版本号
	 * 
	 * @param version
	 */
	public static void setVersion(String version) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE).edit();
		editor.putString("version", version);
		editor.commit();
	}

	public static String getVersion() {
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		// Falls back to "1.0" when no version has been saved yet.
		String version = pref.getString("version", "1.0");
		return version;
	}

	/**
	 * app下载地址
	 * 
	 * @param url
	 */
	public static void setAppDownloadURL(String url) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE).edit();
		editor.putString("app_download_url", url);
		editor.commit();
	}

	public static String getAppDownloadURL() {
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		String url = pref.getString("app_download_url", null);
		return url;
	}

	/**
	 * 设置登录背景名称
	 * 
	 * @param key
	 * @param value
	 */
	public static void setLoginBgName(String key, String value) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE).edit();
		// The caller picks the key, and it shares the file with every other setting here, so a key
		// such as "token" would replace that entry.
		editor.putString(key, value);
		editor.commit();
	}

	public static String getLoginBgName(String key) {
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	// 设置消息推送的ip、端口、登录信息
	public static void setTPC(ImTCP im) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE).edit();
		editor.putString("imip", im.getImIp());
		editor.putString("port", im.getPort());

		editor.putString("logininfo", im.getLoginJson());
		editor.commit();
	}

	// 获取消息推送的ip、端口、登录信息
	public static ImTCP getTCP() {
		ImTCP im;
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		// A new ImTCP is built on every call; if setTPC was never called, its address, port and
		// login JSON are all null.
		im = new ImTCP();
		im.setImIp(pref.getString("imip", null));
		im.setPort(pref.getString("port", null));

		im.setLoginJson(pref.getString("logininfo", null));
		return im;
	}

	/***
	 * 获取推送ChannelId
	 */
	public static String getChannelId() {
		SharedPreferences object = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		String ChannelId = object.getString("ChannelId", "");
		return ChannelId;
	}

	public static void setChannelId(Context cActivity, String ChannelId) {
		// Uses the Context passed in rather than Eforp.context, so it can run before that static
		// field is set; it writes the same file that getChannelId reads.
		SharedPreferences object = cActivity.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor object2 = object.edit();
		object2.putString("ChannelId", ChannelId);
		object2.commit();
	}

	/***
	 * 获取首页标志
	 */
	public static boolean IsIndex() {
		SharedPreferences object = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		// Defaults to true when the flag was never written.
		Boolean IsIndex = object.getBoolean("IsIndex", true);
		return IsIndex;
	}

	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
	 */
	public static void setIsIndex(Boolean IsIndex) {
		SharedPreferences object = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor object2 = object.edit();
		object2.putBoolean("IsIndex", IsIndex);
		object2.commit();
	}

	/***
	 * 获取cookie
	 * 
	 * @param cActivity
	 */
	public static String getCookie(Context cActivity) {
		// Reads through the given Context, not Eforp.context; returns "" when no cookie is stored.
		SharedPreferences object = cActivity.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		String cookie = object.getString("cookie", "");
		return cookie;
	}

	public static void setCookie(Context cActivity, String cookie) {
		SharedPreferences object = cActivity.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor object2 = object.edit();
		object2.putString("cookie", cookie);
		object2.commit();
	}

	/**
	 * 设置首页地址
	 * @param url
	 */
	public static void setIndexURL(String url) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE).edit();
		editor.putString("indexUrl", url);
		editor.commit();
	}

	public static String getIndexURL() {
		SharedPreferences pref = Eforp.context.getSharedPreferences(
				"eforp_prefs", Activity.MODE_PRIVATE);
		// Returns "" when no index URL has been saved.
		return pref.getString("indexUrl", "");
	}
}
