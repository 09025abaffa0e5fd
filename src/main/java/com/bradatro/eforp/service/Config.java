/*
 * Holds app-wide settings as static fields: fixed constants, plus values that init reads from the
 * bundled config.properties asset. A server URL saved in preferences takes precedence over the
 * asset's default. Until init has run, the URL, version and PATH_TEMP/PATH_DATA fields are null;
 * init also creates the temp and data cache directories.
 */
package com.bradatro.eforp.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.bradatro.eforp.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config
{

	/**
	 * 数据库名字
	 */
	public static String DATABASE_NAME = "eforp";
	/**
	 * 数据库版本
	 */
	public static int DATABASE_VERSION = 2;
	/**
	 * SAAS统一路径
	 */
	public static String URL_API_SERVER;
	/**
	 * API版本号
	 */
	public static String API_VERSION;
	/**
	 * App版本号
	 */
	public static String APP_VERSION;
	/**
	 * 时间间隔
	 */
	public static final int TIME_OUT = 20 * 1000;
	/**
	 * HTTP 请求成功
	 */
	public static final int HTTP_REQUEST_OK = 1;
	/**
	 * HTTP 请求失败
	 */
	public static final int HTTP_REQUEST_FAIL = 0;
	/**
	 * IMAGE 标题
	 */
	public static final String IMAGE_BG_LOGIN = "bg_login";
	/**
	 * IMAGE 标题
	 */
	public static final String IMAGE_BG_MENU = "bg_menu";
	/**
	 * IMAGE 标题
	 */
	public static final String IMAGE_ICON_MENU_SELECTED = "icon_menu_selected";
	/**
	 * IMAGE 标题
	 */
	public static final String IMAGE_ICON_MENU_NORMAL = "icon_menu_normal";
	/**
	 * CACHE/TEMP 路径
	 */
	public static String PATH_TEMP;
	/**
	 * CACHE/DATA 路径
	 */
	public static String PATH_DATA;
	/**
	 * 登录图片接口
	 */
	public static String URL_GET_LOGIN_BG;
	/**
	 * 登录接口
	 */
	public static String URL_LOGIN;
	/**
	 * 菜单接口
	 */
	public static String URL_GET_MENUS;
	/**
	 * 功能接口
	 */
	public static String URL_GET_MENU_BG;
	/**
	 * 版本接口
	 */
	public static String URL_GET_RELEASE;

	/**
	 * 消息接口
	 */
	public static String URL_GET_MESSAGE_INFO;
	/**
	 * 设备注册接口
	 */
	public static String URL_IPHONEPUSHREG;
	/**
	 * 系统缓存
	 */
	public static String PATH_SYSTEM_CACHE;
	public static final int RESULT_CODE_BASE = 0x00000;
	public static final int REQUEST_CODE_BASE = 0x00000;
	public static final int REQUEST_CODE_LOGIN_CAPTURE = 0x00001;
	/**
	 * 密码修改接口
	 */
	public static String URL_UPDATA_PSD;


	/**
	 * Holds every key loaded from config.properties; stays null until init has run.
	 */
	public static Properties props;

	/**
	 * Loads config.properties from the app's assets and fills the URL and version fields. Each key
	 * read here must exist, since getProperty returns null for a missing key and the trim call
	 * then throws NullPointerException. An IOException from opening or reading the asset goes to
	 * the caller.
	 */
	public static void init(Context context) throws IOException
	{
		// 取资源文件
		AssetManager asset = context.getAssets();
		// 读取属性文件properties
		InputStream inputStream = asset.open("config.properties");
		props = new Properties();
		props.load(inputStream);
		
		API_VERSION = props.getProperty("api_version").trim();
		APP_VERSION = props.getProperty("app_version").trim();
		
		PreferenceUtils.setTY(false);
		// A non-empty server URL saved in preferences wins; an empty or null one falls back to the
		// asset's url_api_server.
		URL_API_SERVER = PreferenceUtils.getServerURL();
		if (TextUtils.isEmpty(URL_API_SERVER)) {
			URL_API_SERVER = props.getProperty("url_api_server").trim();
		}
		
		URL_GET_LOGIN_BG = props.getProperty("url_get_login_bg").trim();
		URL_LOGIN = props.getProperty("url_login").trim();
		URL_GET_MENUS = props.getProperty("url_get_menus").trim();
		URL_GET_MENU_BG = props.getProperty("url_get_menu_bg").trim();
		URL_GET_MESSAGE_INFO = props.getProperty("url_get_messageinfo").trim();
		URL_GET_RELEASE = props.getProperty("url_get_relese").trim();
		URL_IPHONEPUSHREG = props.getProperty("url_iphonepushreg").trim();
		URL_UPDATA_PSD = props.getProperty("url_updata_psd").trim();
		// PATH_SYSTEM_CACHE must be assigned before init, because both directory paths are built
		// from it; mkdirs also creates missing parents, and its result is not checked.
		PATH_TEMP = PATH_SYSTEM_CACHE + "/temp/";
		File mkdirTemp = new File(PATH_TEMP);
		mkdirTemp.mkdirs();
		PATH_DATA = PATH_SYSTEM_CACHE + "/data/";
		File mkdirData = new File(PATH_DATA);
		mkdirData.mkdirs();
	}
	
	/**
	 * HS_AddCard appends its endpoint paths to HS_SERVER_URL.
	 */
	public static String HS_SERVER_URL = "http://www.vendor.example/training";
	
	public static String MACS_URL = "http://www.vendor.example/mcs";
	
	//分享地址拼接
	public static String SHARE_URL = "Course/MobileVideoCourses/ShareVideoCourse";
}
