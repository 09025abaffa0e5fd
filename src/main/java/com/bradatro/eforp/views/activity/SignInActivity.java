/*
 * Loads today's attendance records on start and fills four slots (morning arrive and leave,
 * afternoon arrive and leave). Tapping an unsigned slot opens a location dialog and starts
 * location through EforpApplication. EforpApplication reports back through the static dingwei
 * method, which fills one of three rows (GPS, WIFI, base station), geocoding GPS results first.
 * The user picks a filled row and submits; signIn posts the chosen result and, on success, calls
 * getList again to redraw the slots. The dialog, rows and choices are static fields so that the
 * static callbacks can reach them, and they always refer to the last dialog opened.
 */
package com.bradatro.eforp.views.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.LocationClientOption;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.utils.WinJudgeUtil;
import com.xd.training.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤签到：上午到、上午退、下午到、下午退四个时段，选定当前位置（GPS、WIFI或基站定位）后签到
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {
	// 四个时段（签到类型1-4）
	private static final int[] TEXT_TIME = { R.id.Qd_Text_SWDS, R.id.Qd_Text_SWTS, R.id.Qd_Text_XWDS, R.id.Qd_Text_XWTS };
	/**
	 * These three arrays run in parallel: index i is sign-in type i + 1.
	 */
	private static final int[] TEXT_ADDRESS = { R.id.Qd_Text_SWDD, R.id.Qd_Text_SWTD, R.id.Qd_Text_XWDD, R.id.Qd_Text_XWTD };
	private static final int[] IMAGE_SIGN = { R.id.swsbqd_image_shanghudao, R.id.swsbqd_image_zhongwutui,
			R.id.swsbqd_image_xiawudao, R.id.swsbqd_image_xiawutui };
	// 定位框的三行：GPS、WIFI、基站
	private static final int[] ROW = { R.id.Min_Dingwei_Relative_GPS, R.id.Min_Dingwei_Relative_WIFI, R.id.Min_Dingwei_Relative_Mobile };
	private static final int[] ROW_PROGRESS = { R.id.Min_Dingwei_Progress_GPS, R.id.Min_Dingwei_Progress_WIFI, R.id.Min_Dingwei_Progress_Mobile };
	private static final int[] ROW_TEXT = { R.id.Min_Dingwei_Text_GPS, R.id.Min_Dingwei_Text_WIFI, R.id.Min_Dingwei_Text_Mobile };
	private static final int[] ROW_IMAGE = { R.id.Min_Dingwei_Image_GPS, R.id.Min_Dingwei_Image_WIFI, R.id.Min_Dingwei_Image_Mobile };
	private static final int[] ROW_BUTTON = { R.id.Min_Dingwei_Button_GPS, R.id.Min_Dingwei_Button_WIFI, R.id.Min_Dingwei_Button_Mobile };

	/**
	 * Static so dingwei and geocoder, which are static, can update the open dialog. They hold the
	 * most recent activity and dialog.
	 */
	private static SignInActivity myActivity;
	private static AlertDialog dlg;
	private static View[] rows = new View[3];
	private static ProgressBar[] rowProgress = new ProgressBar[3];
	private static TextView[] rowText = new TextView[3];
	private static ImageView[] rowImage = new ImageView[3];
	private static TextView min_Text_Tishi;
	/**
	 * Indexed by row 0 to 2; an empty string means that row has no usable result yet. typexuanze
	 * is 1-based, so its 0 means no row is chosen.
	 */
	private static String[] dingwei = { "", "", "" };	//lat|lng|定位类型|地址
	private static int typexuanze = 0;					//选中的定位行 1:GPS 2:WIFI 3:基站
	private static int typeData = 0;					//签到类型 1-4
	private TextView[] textTime = new TextView[4];
	private TextView[] textAddress = new TextView[4];
	private ImageView[] imageSign = new ImageView[4];
	private ProgressBar qd_Loading;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_signin);
		myActivity = this;
		ImageView title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		findViewById(R.id.Title_Image_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.Title_Text_content)).setText(R.string.kqqd);
		((TextView) findViewById(R.id.QD_Text_time)).setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		qd_Loading = (ProgressBar) findViewById(R.id.QD_Loading);
		title_Image_life.setOnClickListener(this);
		for (int i = 0; i < 4; i++) {
			textTime[i] = (TextView) findViewById(TEXT_TIME[i]);
			textAddress[i] = (TextView) findViewById(TEXT_ADDRESS[i]);
			imageSign[i] = (ImageView) findViewById(IMAGE_SIGN[i]);
			imageSign[i].setOnClickListener(this);
		}
		// Fills the slots from the server, and a filled time text is what later marks a slot as
		// already signed.
		getList();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Title_Image_life) {
			finish();
		} else if (id == R.id.Min_Dingwei_Button_TiJiao) {
			if (typexuanze == 0) {
				showToastMessage(this, "请先选择签到地址");
			} else {
				// The chosen result is read before closeDingwei, because closeDingwei resets
				// typexuanze to 0 and the index would be lost.
				String result = dingwei[typexuanze - 1];
				closeDingwei();
				signIn(typeData, result);
			}
		} else if (id == R.id.Min_Dingwei_Button_Quxiao) {
			closeDingwei();
		} else if (id == R.id.Min_Dingwei_Button_GPS || id == R.id.Min_Dingwei_Button_WIFI) {
			// Closes the dialog and its location request before sending the user to the GPS or
			// WiFi system settings.
			closeDingwei();
			startActivity(new Intent(id == R.id.Min_Dingwei_Button_GPS ? Settings.ACTION_LOCATION_SOURCE_SETTINGS
					: Settings.ACTION_WIFI_SETTINGS));
		}
		// These loops run after the if-chain for every click; a view id matches at most one entry,
		// so only one branch acts.
		for (int i = 0; i < 4; i++) {
			if (id == IMAGE_SIGN[i]) {
				// An empty time text means getList found no record for this slot, so signing is
				// allowed.
				if (Utils.isEmpty(textTime[i].getText().toString())) {
					showDingwei(i + 1);
				} else {
					showToastMessage(this, "该时段已签到");
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			if (id == ROW[i]) {
				// A row can be chosen only after a result is stored for it. For example, tapping
				// the WIFI row (i = 1) sets typexuanze to 2 and checks only rowImage[1].
				if (Utils.isEmpty(dingwei[i])) {
					showToastMessage(this, "地址无效无法选择");
				} else {
					typexuanze = i + 1;
					for (int j = 0; j < 3; j++) {
						rowImage[j].setImageResource(j == i ? R.drawable.check_theradio_true : R.drawable.check_theradio_false);
					}
				}
			}
		}
	}

	/**
	 * 定位框：网络类型决定显示WIFI行或基站行，GPS未开启时提示去系统设置
	 */
	private void showDingwei(int type) {
		// -1 stops with a no-network message. Value 1 keeps the WIFI row and hides the
		// base-station row. Any other value puts a settings prompt in the WIFI row and keeps the
		// base-station row.
		int APNType = WinJudgeUtil.getAPNType(this);
		if (APNType == -1) {
			showToastMessage(this, "当前网络不可用");
			return;
		}
		// This only warns; the dialog still opens, and dingwei checks again before accepting a GPS
		// result.
		if (Utils.getKaifa(this)) {
			showToastMessage(this, "系统检测到您已开启“模拟定位”功能，请在签到之前关闭此功能，否则无法使用GPS功能定位。");
		}
		// Remembers the slot for submit and clears the row choice left from an earlier opening.
		typeData = type;
		typexuanze = 0;
		dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is set, so the layout set next is not
		// replaced by the dialog's default layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.main_dingwei_view);
		for (int i = 0; i < 3; i++) {
			// Clears results from a previous opening so stale locations cannot be chosen.
			dingwei[i] = "";
			rows[i] = window.findViewById(ROW[i]);
			rowProgress[i] = (ProgressBar) window.findViewById(ROW_PROGRESS[i]);
			rowText[i] = (TextView) window.findViewById(ROW_TEXT[i]);
			rowImage[i] = (ImageView) window.findViewById(ROW_IMAGE[i]);
			rows[i].setOnClickListener(this);
			window.findViewById(ROW_BUTTON[i]).setOnClickListener(this);
		}
		min_Text_Tishi = (TextView) window.findViewById(R.id.Min_Text_Tishi);
		window.findViewById(R.id.Min_Dingwei_Button_TiJiao).setOnClickListener(this);
		window.findViewById(R.id.Min_Dingwei_Button_Quxiao).setOnClickListener(this);
		if (APNType == 1) {
			window.findViewById(ROW_BUTTON[1]).setVisibility(View.GONE);
			rows[2].setVisibility(View.GONE);
		} else {
			rowProgress[1].setVisibility(View.GONE);
			rowText[1].setText("请在系统设置中开启WiFi并检查连接");
			window.findViewById(ROW_BUTTON[2]).setVisibility(View.GONE);
		}
		boolean isGpsWork = false;
		try {
			// An exception while checking GPS counts as GPS being off.
			isGpsWork = WinJudgeUtil.isGpsEnable(this);
		} catch (Exception e) {
		}
		if (isGpsWork) {
			window.findViewById(ROW_BUTTON[0]).setVisibility(View.GONE);
		} else {
			rowProgress[0].setVisibility(View.GONE);
			rowText[0].setText("请在系统设置中开启GPS并检查连接");
		}
		// Back closes the dialog through closeDingwei so location also stops. Returning false lets
		// the default dismissal run as well.
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					closeDingwei();
				}
				return false;
			}
		});
		// High-accuracy mode, bd09ll coordinates, a 1000 ms scan interval and address lookup. The
		// client is shared through EforpApplication, and start is given the slot type and this
		// screen's tag.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		EforpApplication.mLocationClient.setLocOption(option);
		EforpApplication.start(type, "SignInActivity");
	}

	/**
	 * Stops location, clears the choice and dismisses the dialog, and it tolerates the dialog
	 * never having been created.
	 */
	private static void closeDingwei() {
		EforpApplication.stop();
		typexuanze = 0;
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	/**
	 * 定位结果回调（EforpApplication）：msg为"lat|lng|定位类型|地址"，"10087"为无法定位，""为15秒超时
	 */
	public static void dingwei(int type, String msg) {
		Utils.print("签到定位结果:" + type + msg);
		// Results that arrive after the dialog has closed, or before any dialog was opened, are
		// dropped.
		if (dlg == null || !dlg.isShowing()) {
			return;
		}
		// Location stops on the first accepted result, so each opening of the dialog fills at most
		// one row from a network fix.
		EforpApplication.stop();
		String[] LocType = msg.split("\\|");
		// This check comes before any field of LocType is read, because this message has no '|'
		// fields.
		if (msg.equals("10087")) {
			min_Text_Tishi.setVisibility(View.VISIBLE);
			min_Text_Tishi.setText("请在系统权限中打开定位服务后再试!");
			for (int i = 0; i < 3; i++) {
				rows[i].setVisibility(View.GONE);
			}
		} else if (Utils.isEmpty(msg)) {
			for (int i = 0; i < 3; i++) {
				if (Utils.isEmpty(dingwei[i]) && rowProgress[i].getVisibility() == View.VISIBLE) {
					rowProgress[i].setVisibility(View.GONE);
					rowText[i].setText("定位失败,请您换个位置重新定位");
				}
			}
		} else if (LocType[2].equals("61")) {
			// With mock location on, the GPS row is closed off instead of geocoded, so it stays
			// unselectable.
			if (Utils.getKaifa(myActivity)) {
				rowProgress[0].setVisibility(View.GONE);
				rowText[0].setText("请关闭模拟定位后再签到");
			} else {
				geocoder(LocType[0], LocType[1], msg);
			}
		} else {
			int row = WinJudgeUtil.getAPNType(myActivity) == 1 ? 1 : 2;
			dingwei[row] = msg;
			rowProgress[row].setVisibility(View.GONE);
			rowText[row].setText(LocType[3]);
		}
	}

	/**
	 * GPS坐标（百度经纬度）反解析为地址
	 */
	private static void geocoder(String lat, String lng, final String msg) {
		// Reverse-geocodes the bd09ll point "lat,lng" with the Baidu geocoder v2 API as JSON,
		// without nearby points of interest.
		String httpGetURL = "http://api.map.baidu.com/geocoder/v2/?output=json&ak=YOUR_BAIDU_AK&sn=&coordtype=bd09ll&location="
				+ lat + "," + lng + "&pois=0";
		HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				// The GPS spinner is hidden whatever the response.
				rowProgress[0].setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(result);
					String address = json.getJSONObject("result").optString("formatted_address");
					if (json.optInt("status") == 0 && !Utils.isEmpty(address)) {
						// The address is appended directly to msg; signIn later takes the fourth
						// '|' field as the address.
						dingwei[0] = msg + address;
						rowText[0].setText(address);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on a non-zero status, an empty address, or a missing "result" object
				// (getJSONObject throws and the catch falls through to here).
				rowText[0].setText("GPS坐标解析失败,请重新定位");
			}
		}, false);
	}

	/**
	 * Builds the shared release URL: p carries the token and function name, and b carries the
	 * business fields, each as URL-encoded JSON. For example, functionURL("getsignin", date) gives
	 * ...?p={token,function}&b={date}.
	 */
	private String functionURL(String function, JSONObject b) throws Exception {
		JSONObject p = new JSONObject();
		p.put("token", PreferenceUtils.getUser().getToken());
		p.put("function", function);
		return Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=" + URLEncoder.encode(p.toString(), "UTF-8")
				+ "&b=" + URLEncoder.encode(b.toString(), "UTF-8");
	}

	/**
	 * 签到：type为时段，result为选中的定位结果
	 */
	private void signIn(int type, String result) {
		if (!Utils.haveInternet(this)) {
			showToastMessage(this, getString(R.string.networ_anomalies));
			return;
		}
		try {
			// Expects lat|lng|loctype|address. If there are fewer fields, the index throws; the
			// outer catch only logs it, and no request or toast follows.
			String[] loc = result.split("\\|");
			JSONObject b = new JSONObject();
			b.put("type", String.valueOf(type));
			b.put("lat", loc[0]);
			b.put("lng", loc[1]);
			b.put("loctype", loc[2]);
			b.put("address", loc[3]);
			HttpUtil.get(this, functionURL("signin", b), new HttpUtil.ResponseListener() {
				@Override
				public void responseListener(String result) {
					// An empty response is treated as a network failure.
					if (result.isEmpty()) {
						showToastMessage(myActivity, getString(R.string.networ_anomalies));
						return;
					}
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("ret") == 1) {
							showToastMessage(myActivity, "签到成功");
							// Reloads today's records so the slot shows its time and the signed
							// image.
							getList();
						} else {
							showToastMessage(myActivity, json.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, true);
		} catch (Exception e) {
			Utils.print("错误＝＝" + e);
		}
	}

	/**
	 * 今天的签到记录
	 */
	private void getList() {
		if (!Utils.haveInternet(this)) {
			showToastMessage(this, getString(R.string.networ_anomalies));
			return;
		}
		qd_Loading.setVisibility(View.VISIBLE);
		try {
			JSONObject b = new JSONObject();
			b.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			HttpUtil.get(this, functionURL("getsignin", b), new HttpUtil.ResponseListener() {
				@Override
				public void responseListener(String result) {
					qd_Loading.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("ret") != 1) {
							showToastMessage(myActivity, json.optString("msg"));
							return;
						}
						JSONArray datas = json.getJSONObject("businessdata").getJSONArray("Datas");
						for (int i = 0; i < datas.length(); i++) {
							JSONObject record = datas.getJSONObject(i);
							// Server type 1 to 4 maps to slot 0 to 3; for example, type 3 fills
							// the afternoon-arrive slot at index 2. Slots are never cleared, so
							// earlier fills stay.
							int index = record.optInt("type") - 1;
							textTime[index].setText(record.optString("time"));
							textAddress[index].setText(record.optString("address"));
							imageSign[index].setImageResource(R.drawable.qiandao_n);
						}
					} catch (JSONException e) {
						// Any parse failure, including a missing businessdata or Datas, is
						// reported as a network error.
						showToastMessage(myActivity, getString(R.string.networ_anomalies));
					}
				}
			}, false);
		} catch (Exception e) {
			Utils.print("错误＝＝" + e);
		}
	}
}
