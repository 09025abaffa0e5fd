/*
 * Sets up shared services at app start and runs one-shot location requests for the sign-in and
 * profile screens. onCreate prepares the helpers, picks a cache folder on external or internal
 * storage, loads Config, opens the database and registers a listener on the Baidu location client.
 * start() records the requesting screen and request type, starts the client and launches a
 * one-second counter thread. Fixes arrive in MyLocationListener, which builds a result string and,
 * once count reaches 3, calls the screen's static dingwei; after 15 seconds the thread posts
 * message 1 so the handler delivers whatever result exists. The static flag, count and
 * locationString are shared by the listener, the thread and the handler.
 */
package com.bradatro.eforp.system;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.sqlite.DBManager;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.ImageLoadUtils;
import com.bradatro.eforp.views.activity.MyInformationActivity;
import com.bradatro.eforp.views.activity.SignInActivity;
import com.zl.android.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 应用程序入口类
 * 
 */
public class EforpApplication extends Application {
	/**
	 * Set in onCreate and returned by getInstance; createFileCatch's toast uses it, so onCreate
	 * must have run first.
	 */
	public  static EforpApplication application;
	public  static DBManager dbManager;
	public static LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;
	public TextView mLocationResult, logMsg, trigger, exit;
	public  static String longitude;		//经度
	public  static String latitude;			//纬度
	/**
	 * Request type from start(): 0 only reports the address through logMsg, while any other value
	 * builds locationString for the requesting screen.
	 */
	public  static int type=0;
	/**
	 * Fix counter raised by the listener; start() does not reset it, so values from earlier
	 * requests carry over.
	 */
	public  static int count = 0;
	public  static int theTime = 0;                  //定位计时（秒）
	/**
	 * Holds latitude|longitude|locType|address as built by the listener, or "10087" as set there.
	 */
	private static String  locationString="";
	/**
	 * Keeps MyThread looping; start() sets it true, and stop(), the 15-second timeout and some
	 * listener branches clear it.
	 */
	private static boolean flag=true;
	/**
	 * Compared against "SignInActivity" and "MyInformationActivity" to choose whose dingwei
	 * receives the result.
	 */
	private  static String activityName="";
	private static boolean sdcrad=false;   
	  public Vibrator mVibrator;
	@Override
	public void onCreate() {
		super.onCreate();
		
		application=this;
		HttpUtil.init(this); // 注册应用程序上下文
		
		// 注册ImageLoader上下文
		ImageLoadUtils.init(this, "netImage");
		
		Context context = getApplicationContext();

		// 创建Eforp对象
		Eforp.create(context);
		
		// 创建通知栏状态
		NotificationPrompt.create(context);
		
		// The external files folder is used only when storage reports MEDIA_MOUNTED; either path
		// ends in /eforp and is stored before Config.init runs.
		if (isSDCardEnable()) 
			Config.PATH_SYSTEM_CACHE = context.getExternalFilesDir(null) + "/eforp";	// sdcard path
		else
			Config.PATH_SYSTEM_CACHE = context.getFilesDir() + "/eforp";	// internal path

		File file = new File(Config.PATH_SYSTEM_CACHE);
		file.mkdirs();
		
		try {
			// A failing Config.init is only logged, and startup continues.
			Config.init(context);
		} catch (IOException e) {
			LogUtil.error("Init application context fault", e);
		}

		// 系统日志设置
		LogUtil.setTag("Eforp");
		
		dbManager = new  DBManager(context);
		
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		
		createFileCatch();
		
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		
	}
	/**
	 * 创建缓存目录
	 *
	 */
	public  static void createFileCatch(){
		// Only mounted external storage gets the image cache folder; otherwise sdcrad is cleared
		// and a toast is shown through the application context.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				sdcrad=true;
				System.out.println(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"image");
			File dr=new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"image");
			 if(!dr.exists()){
				 dr.mkdirs();
			 }

		}
		else {
			 sdcrad=false;
			 Toast.makeText(application, "您手机没安装SD卡,此功能暂不能使用", 0).show();
		}
	}
	private boolean isSDCardEnable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	public static EforpApplication getInstance(){
		return application;
	}

	public static void stop(){
		// Clearing flag ends MyThread's loop at its next check.
		mLocationClient.stop();
		flag=false;
	}

   /**
    * Resets the 15-second counter and starts a new MyThread on each call.
    */
   public static void start(int addtype,String activityname){
	    activityName=activityname;
		type=addtype;
		mLocationClient.start();
		theTime=0;
		flag=true;
		MyThread myt = new MyThread();
		myt.start();
		
	}

	public void logMsg(String str) {
		// Stops the client before showing the address; nothing is shown while mLocationResult is
		// null.
		mLocationClient.stop();
		try {
			if (mLocationResult != null)
				mLocationResult.setText(str);
		} catch (Exception e) {

		}
	}

	/**
	 * Message 1 comes from MyThread after 15 seconds and passes whatever locationString holds
	 * then, possibly "", to the activity that asked.
	 */
	static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {    
			case 1:       // 定位超时
				// Any other activityName, including "", is sent to SignInActivity.
				if (activityName.equals("MyInformationActivity"))
					MyInformationActivity.dingwei(type,locationString);
				else
					SignInActivity.dingwei(type,locationString);
				break;

			}
			super.handleMessage(msg);
		}
	};

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			count++;
			Utils.print("原生签到定位结果:"+count+"=="+location.getAddrStr());
				if (type == 0) { 
					if(count >= 3){
						logMsg(location.getAddrStr());
						flag = false;
					}
				} else {
					// Type 61 leaves the address field empty and keeps the timer running, so lat
					// 30.5, lon 114.3 gives "30.5|114.3|61|"; any other type adds the address and
					// clears flag.
					if (location.getLocType() == 61) {
						locationString = latitude+"|"+longitude+"|"+location.getLocType()+"|";
					}
					else{
						flag=false;
						locationString = latitude+"|"+longitude+"|"+location.getLocType()+"|"+location.getAddrStr();
					}

					if(count >= 3){									//定位3次。
						// From the third fix on, an empty address with a type other than 61
						// replaces the result with "10087".
						if(Utils.isEmpty(location.getAddrStr())&&location.getLocType()!=61){
							locationString = "10087";	
						}		
							if(activityName.equals("SignInActivity")){
								SignInActivity.dingwei(type,locationString);
							}
							if(activityName.equals("MyInformationActivity")){
								MyInformationActivity.dingwei(type,locationString);
							}
					}
				}


		}
	}


	 public static class MyThread extends Thread {
		
		public void run() {
			// Ticks once a second; at tick 15 it clears flag and posts message 1, so the result is
			// delivered on the handler's looper thread.
			while (flag){
				try {
					sleep(1000);
					theTime++;
					Utils.print("theTime==="+theTime);
					if (theTime == 15) {
						flag = false;
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			
		}
	}
}
