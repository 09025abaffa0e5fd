/*
 * Lets the user set a task's start and end time, reminder, whether comments are allowed, workload
 * and difficulty, and returns them as a JSON string to the screen that opened it. initView fills
 * the fields from a "Workrecord" JSON extra, or from the current time when that extra is blank.
 * The static start_time must be set before getLastDate is asked to offset from it. Picker dialogs
 * update the index fields IsRemindValue and difficultGradeScoreValue, which point into the
 * parallel static arrays. Saving runs checkValue and packs the values under "set" with result code
 * 1; back and the left button finish with RESULT_OK and no extra.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradatro.eforp.datedialog.DateTimePickerDialog;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoLiuRecordSetActivity extends BaseActivity {
	/**
	 * Reminder labels shown in the picker; position i matches wranRequestValue[i], and index 0
	 * means no reminder.
	 */
	public static String[] wranValue = new String[] { "不设置提醒", "5分钟", "10分钟",
			"15分钟", "30分钟", "1小时", "1天", "1周" };
	/**
	 * Difficulty labels, parallel to difficultGradeScore so one index selects both the label and
	 * the score.
	 */
	public static String[] difficultGradeValue = new String[] { "超难(5分)", "困难(4分)",
			"较难(3分)", "一般(2分)", "简单(1分)" };
	public static int[] difficultGradeScore = new int[] { 5, 4, 3, 2, 1 };
	/**
	 * Reminder lead times in minutes, sent as RemindMode; 60, 1440 and 10080 are one hour, one day
	 * and one week.
	 */
	public static String[] wranRequestValue = new String[] { "0", "5", "10",
			"15", "30", "60", "1440", "10080" };
	/**
	 * Index into difficultGradeScore, not a score; the default 3 selects score 2 unless a loaded
	 * record's Degree overrides it.
	 */
	private int difficultGradeScoreValue = 3;
	private LinearLayout jrs_warn_layout;
	private TextView jrs_comment_txt;
	private TextView jrs_warn_time;
	private TextView difficultGrade;
	private TextView jrs_start_time;
	private TextView jrs_end_time;
	private EditText workTime;
	private JSONObject mJsonWorkrecord = null;
	/**
	 * 1 when a reminder is on, 0 when off; checked together with IsRemindValue before saving.
	 */
	private int IsRemind = 0;
	private int IsComment = 1;
	/**
	 * Index into wranRequestValue for the chosen reminder, or -1 when none is chosen.
	 */
	private int IsRemindValue = -1;
	private RadioButton jrs_comment_radioyes;
	private RadioButton jrs_comment_radiono;
	private static String mAddCurrentDate;
	private static String start_time = "";
	private static String end_time = "";
	/**
	 * Set only for a new task, from the "ID" extra, and sent by getHttp.
	 */
	private int ID = -1;
	private Activity myActivity;
	private Button jiaoliu_right;
	private Button jiaoliu_left;
	private TextView jiaoliu_title;
	public static String[] pingjia = new String[] { "是", "否" };

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jiaoliu_record_set);
		this.myActivity = this;
		// These fields are static, so they outlive the activity instance; they are reset so a new
		// screen does not start from the previous one's times, because getLastDate reads
		// start_time.
		this.mAddCurrentDate = "";
		this.start_time = "";
		this.end_time = "";
		initView();
	}

	public void initView() {
		jiaoliu_right = (Button) findViewById(R.id.jiaoliu_right);
		jiaoliu_left = (Button) findViewById(R.id.jiaoliu_left);
		jiaoliu_title = (TextView) findViewById(R.id.jiaoliu_title);
		jiaoliu_right.setVisibility(View.VISIBLE);
		jiaoliu_right.setText("保存");
		jiaoliu_title.setText("设置");
		jrs_warn_layout = (LinearLayout) findViewById(R.id.jrs_warn_layout);
		jrs_warn_time = (TextView) findViewById(R.id.jrs_warn_time);
		difficultGrade = (TextView) findViewById(R.id.difficultGrade);
		jrs_start_time = (TextView) findViewById(R.id.jrs_start_time);
		jrs_end_time = (TextView) findViewById(R.id.jrs_end_time);
		jrs_comment_txt = (TextView) findViewById(R.id.jrs_comment_txt);
		this.mAddCurrentDate = getIntent().getStringExtra("AddCurrentDate");
		workTime = (EditText) findViewById(R.id.workTime);
		jrs_comment_radioyes = (RadioButton) findViewById(R.id.jrs_comment_radioyes);
		jrs_comment_radiono = (RadioButton) findViewById(R.id.jrs_comment_radiono);
		RadioGroup rg = (RadioGroup) findViewById(R.id.jrs_commentGroup);
		rg.setOnCheckedChangeListener(radioGroupListener);
		// Comments default to allowed, and a loaded record may switch this below. Checking a
		// button fires radioGroupListener, so IsComment stays in step.
		jrs_comment_radioyes.setChecked(true);
		// A non-blank Workrecord extra means an existing record is being edited.
		if (getIntent().getStringExtra("Workrecord").trim().length() > 0) {
			try {
				mJsonWorkrecord = new JSONObject(getIntent().getStringExtra(
						"Workrecord"));
				// A literal "null" start date falls back to now. The end date then defaults to
				// start plus one hour, which works only because start_time is assigned first.
				start_time = mJsonWorkrecord.getString("StartDate").equals(
						"null") ? getLastDate(0, 0, true) : mJsonWorkrecord
						.getString("StartDate");
				end_time = mJsonWorkrecord.getString("EndDate").equals("null") ? getLastDate(
						0, 1, false) : mJsonWorkrecord.getString("EndDate");
				// With IsRemind above 0 the RemindMode number is looked up as text; for example,
				// 30 gives index 4 and the label 提前30分钟提醒. With IsRemind 0 the empty string
				// matches nothing, so -1 is stored and the label keeps its layout text.
				IsRemindValue = getIndexValue(mJsonWorkrecord
						.getInt("IsRemind") > 0 ? new StringBuilder()
						.append(
								new StringBuilder(String
										.valueOf(mJsonWorkrecord
												.getInt("RemindMode")))
										.toString().equals("null") ? ""
										: mJsonWorkrecord.getInt("RemindMode"))
						.toString() : "", jrs_warn_time);
				IsRemind = mJsonWorkrecord.getInt("IsRemind");
				IsComment = mJsonWorkrecord.getInt("IsComment");
				if (IsComment > 0) {
					jrs_comment_txt.setText("是");
					jrs_comment_radioyes.setChecked(true);
				} else {
					jrs_comment_txt.setText("否");
					jrs_comment_radiono.setChecked(true);
				}
				// Maps the stored score back to its index; for example, Degree 4 gives index 1. A
				// score outside 1 to 5 leaves the default index 3.
				int x = mJsonWorkrecord.getInt("Degree");
				for (int i = 0; i < difficultGradeScore.length; i++) {
					if (x == difficultGradeScore[i]) {
						difficultGradeScoreValue = i;
						difficultGrade.setText(difficultGradeValue[i]);
						break;
					}
				}
				// An empty workload is shown as 0.
				workTime.setText(Utils.isEmpty(mJsonWorkrecord
						.getString("Workload")) ? "0" : mJsonWorkrecord
						.getString("Workload"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ID = getIntent().getIntExtra("ID", -1);
			// 新任务从选中的日子开始（AddCurrentDate，时分不补零），没有时从现在开始
			start_time = Utils.isEmpty(mAddCurrentDate) ? getLastDate(0, 0, true) : mAddCurrentDate;
			start_time = getLastDate(0, 0, false);
			// The end time is computed after start_time is final, since getLastDate with false
			// offsets from start_time.
			end_time = getLastDate(0, 1, false);
		}
		jrs_start_time.setText(start_time);
		jrs_end_time.setText(end_time);
		jrs_comment_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyDialog(2);
			}
		});
	}

	/**
	 * Formats either now or start_time, shifted by next months and isStart hours. With bb false it
	 * parses the static start_time, and if parsing fails the calendar stays at now. For example,
	 * bb false, start_time at 23:30:00, next 0 and isStart 1 give 00:30:00 of the following day.
	 */
	public static String getLastDate(int next, int isStart, boolean bb) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Calendar lastDate = Calendar.getInstance();
		if (!bb) {
			try {
				lastDate.setTime(sdf.parse(start_time));
			} catch (ParseException e) {
			}
		}
		lastDate.add(Calendar.MONTH, next);
		lastDate.add(Calendar.HOUR_OF_DAY, isStart);
		return sdf.format(lastDate.getTime());
	}

	/**
	 * Keeps IsComment in step with the radio buttons; any other id is ignored.
	 */
	private RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.jrs_comment_radioyes:
				IsComment = 1;
				break;
			case R.id.jrs_comment_radiono:
				IsComment = 0;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Click handler for the layout's rows and title buttons, dispatched on the view id.
	 */
	public void editClick(View v) {
		switch (v.getId()) {
		case R.id.difficultGrade_layout:
			showMyDialog(3);
			break;
		case R.id.jrs_warn_layout:
			showMyDialog(1);
			break;
		case R.id.jiaoliu_right:
			// checkValue prevents indexing wranRequestValue with -1 while a reminder is on.
			// RemindMode is 0 with no reminder, otherwise the minutes string; for example, index 5
			// sends "60". Result code 1 marks a save, and the JSON travels under "set". Any
			// exception leaves the screen open.
			if (checkValue()) {
				try {
					Intent intent = new Intent(JiaoLiuRecordSetActivity.this,JiaoLiuRecordEditActivity.class);
			        JSONObject job2 = new JSONObject();
			        job2.put("StartDate", jrs_start_time.getText().toString());
					job2.put("EndDate", jrs_end_time.getText().toString());
					job2.put("IsRemind", IsRemind);
					job2.put("RemindMode", IsRemind == 0 ? 0 : wranRequestValue[IsRemindValue]);
					job2.put("IsComment", IsComment);
					job2.put("Workload", workTime.getText().toString());
					job2.put("Degree", difficultGradeScore[difficultGradeScoreValue]);			
			        intent.putExtra("set", job2.toString());
			        setResult(1, intent);
			        finish();
			        overridePendingTransition(0, R.anim.pull_bottom_exit);
				} catch (Exception e) {
				}
			}
			break;
		// Cancel returns RESULT_OK with no "set" extra, so the caller receives no new settings.
		case R.id.jiaoliu_left:{
			Intent intent = new Intent(JiaoLiuRecordSetActivity.this,JiaoLiuRecordEditActivity.class);//返回不修改
			setResult(Activity.RESULT_OK,intent);
			finish();
			overridePendingTransition(0, R.anim.pull_bottom_exit);	
		}
			break;
		case R.id.jrs_start_time:
			Utils.print(start_time);
			// The current text seeds the picker, and showDialog does the validation.
			showDialog(jrs_start_time, true, jrs_start_time.getText().toString());
			break;
		case R.id.jrs_end_time:
			Utils.print(end_time);
			showDialog(jrs_end_time, true, jrs_end_time.getText().toString());
			break;
		}
	}

	/**
	 * Rejects only a reminder that is on without a chosen lead time; every other field passes.
	 */
	public boolean checkValue() {
		boolean z = true;
		if (IsRemind > 0 && IsRemindValue < 0) {
			showToastMessage("请选择提醒时间");
			z = false;
		}
		return z;
	}

	/**
	 * Sends the settings as a GET request: p holds the token and function, and b holds the record
	 * with ID, each as URL-encoded JSON. When ret is "1" and businessdata's Result is 1, it
	 * finishes like the save button. An empty reply, any other ret or a JSON error shows the
	 * network message, and a Result other than 1 shows the failure toast.
	 */
	private void getHttp() {
		try {
			JSONObject job1 = new JSONObject();
			job1.put("token", PreferenceUtils.getUser().getToken());
			job1.put("function", "updatework");
			JSONObject job2 = new JSONObject();
			job2.put("ID", ID);
			job2.put("StartDate", jrs_start_time.getText().toString());
			job2.put("EndDate", jrs_end_time.getText().toString());
			job2.put("IsRemind", IsRemind);
			job2.put("RemindMode", IsRemind == 0 ? 0 : wranRequestValue[IsRemindValue]);
			job2.put("IsComment", IsComment);
			job2.put("Workload", workTime.getText().toString());
			job2.put("Degree", difficultGradeScore[difficultGradeScoreValue]);
			String httpGetURL = new StringBuilder(String.valueOf(Config.URL_API_SERVER))
					.append(Config.URL_GET_RELEASE).append("?p=").append(
							URLEncoder.encode(job1.toString(), "UTF-8")).append(
							"&b=").append(
							URLEncoder.encode(job2.toString(), "UTF-8"))
					.toString();
			HttpUtil.get(JiaoLiuRecordSetActivity.this, httpGetURL,
					new HttpUtil.ResponseListener() {
						@Override
						public void responseListener(String result) {
							Utils.print("==result==" + result);
							// The progress dialog is hidden before any branch, so every outcome
							// clears it.
							hideProgressDialog();
							if (result.isEmpty()) {
								showToastMessage(JiaoLiuRecordSetActivity.this,
										getString(R.string.networ_anomalies));
							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									if (jsonObject.getString("ret").toString()
											.equals("1")) {
										JSONObject job = new JSONObject(
												jsonObject.getString(
														"businessdata")
														.toString());
										if (job.getInt("Result") == 1) {
											showToastMessage("任务设置保存成功");
											try {
												Intent intent = new Intent(JiaoLiuRecordSetActivity.this,JiaoLiuRecordEditActivity.class);
										        JSONObject job2 = new JSONObject();
										        job2.put("StartDate", jrs_start_time.getText().toString());
												job2.put("EndDate", jrs_end_time.getText().toString());
												job2.put("IsRemind", IsRemind);
												job2.put("RemindMode", IsRemind == 0 ? 0 : wranRequestValue[IsRemindValue]);
												job2.put("IsComment", IsComment);
												job2.put("Workload", workTime.getText().toString());
												job2.put("Degree", difficultGradeScore[difficultGradeScoreValue]);			
										        intent.putExtra("set", job2.toString());
										        setResult(1, intent);
										        finish();
										        overridePendingTransition(0, R.anim.pull_bottom_exit);
											} catch (Exception e) {
											}
										} else {
											showToastMessage("任务设置保存失败");
										}
									} else {
										showToastMessage(getResources()
												.getString(
														R.string.networ_anomalies));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showToastMessage(getResources().getString(
											R.string.networ_anomalies));
								}
							}
						}
					}, true);
		} catch (Exception e) {
			e.printStackTrace();
			showToastMessage(JiaoLiuRecordSetActivity.this, "无法连接服务器，请检查网络");
		}
	}

	/**
	 * Opens the date-time picker starting from moString. The chosen time replaces only the side
	 * that v belongs to, and the resulting pair is compared before v changes.
	 */
	public void showDialog(final TextView v, final boolean bb, String moString) {
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				System.currentTimeMillis(), bb, moString);
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				if (bb) {
					String beforeStartTime = jrs_start_time.getText()
							.toString();
					String beforeEndTime = jrs_end_time.getText().toString();
					if (v.getId() == R.id.jrs_start_time) {
						beforeStartTime = Utils.getStringDate(date);
					} else {
						beforeEndTime = Utils.getStringDate(date);
					}
					// The end must not be earlier than the start, and equal times pass.
					// compare_date returns 0 on a parse error, so unparsable text also passes.
					int compare = compare_date(beforeEndTime, beforeStartTime);
					if (compare >= 0) {
						v.setText(Utils.getStringDate(Long.valueOf(date)));
					} else {
						showToastMessage("结束时间不能小于开始时间");
					}
				}
			}

			@Override
			public void OnWarnDateTimeSet(AlertDialog dialog, String warnDate) {
			}
		});
		dialog.show();
	}

	/**
	 * Returns 1, -1 or 0 when DATE1 is after, before or equal to DATE2 in yyyy-MM-dd HH:mm:ss. If
	 * either string fails to parse, the result is 0.
	 */
	public static int compare_date(String DATE1, String DATE2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * Finds vString's position in wranRequestValue and writes the matching label into the view.
	 * For example, "60" stops at index 5 and shows 提前1小时提醒, and "0" returns 0 with 不设置提醒. A value
	 * not in the array returns -1 before the text is touched, so Integer.valueOf never sees it.
	 */
	public static int getIndexValue(String vString, TextView jrs_warn_time) {
		int i = -1;
		for (i = 0; i < wranRequestValue.length; i++) {
			if (vString.equals(wranRequestValue[i])) {
				break;
			}
		}
		// unknown values leave the label untouched
		if (i >= wranRequestValue.length) {
			return -1;
		}
		String str = "";
		// Minute values under an hour put vString directly into the label, and larger ones use
		// fixed text.
		switch (Integer.valueOf(vString)) {
		case 5:
			str = "提前" + vString + "分钟提醒";
			break;
		case 10:
			str = "提前" + vString + "分钟提醒";
			break;
		case 15:
			str = "提前" + vString + "分钟提醒";
			break;
		case 30:
			str = "提前" + vString + "分钟提醒";
			break;
		case 60:
			str = "提前1小时提醒";
			break;
		case 1440:
			str = "提前1天提醒";
			break;
		case 10080:
			str = "提前1周提醒";
			break;
		default:
			str = "不设置提醒";
			break;
		}
		if (jrs_warn_time.getId() == R.id.jlx_remind) {
		}
		jrs_warn_time.setText(str);
		return i;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the left button, and super still runs afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent in = new Intent(JiaoLiuRecordSetActivity.this,JiaoLiuRecordEditActivity.class);
			setResult(Activity.RESULT_OK, in);
			finish();
			overridePendingTransition(0, R.anim.pull_bottom_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the same reminder choices as wranRequestValue and wranValue, in the same order, as
	 * maps with RequestValue and displayValue keys, using a new map for each entry.
	 */
	public static ArrayList<HashMap<String, Object>> getWarnDate() {
		ArrayList<HashMap<String, Object>> arrlist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("RequestValue", "0");
		map.put("displayValue", "不设置提醒");
		arrlist.add(map);
		map = new HashMap<String, Object>();
		map.put("RequestValue", "5");
		map.put("displayValue", "5分钟");
		arrlist.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("RequestValue", "10");
		map1.put("displayValue", "10分钟");
		arrlist.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("RequestValue", "15");
		map2.put("displayValue", "15分钟");
		arrlist.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("RequestValue", "30");
		map3.put("displayValue", "30分钟");
		arrlist.add(map3);
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("RequestValue", "60");
		map4.put("displayValue", "1小时");
		arrlist.add(map4);
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("RequestValue", "1440");
		map5.put("displayValue", "1天");
		arrlist.add(map5);
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("RequestValue", "10080");
		map6.put("displayValue", "1周");
		arrlist.add(map6);
		return arrlist;
	}

	/**
	 * bb picks the list: 1 for reminders, 2 for comments yes or no, 3 for difficulty. which is the
	 * tapped row's index in that array.
	 */
	public void showMyDialog(final int bb) {
		String[] str = null;
		if (bb == 1) {
			str = wranValue;
		} else if (bb == 2) {
			str = pingjia;
		} else if (bb == 3) {
			str = difficultGradeValue;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		View v = LayoutInflater.from(myActivity).inflate(R.layout.dialog_title,
				null);
		TextView dialogTitle = (TextView) v.findViewById(R.id.dialogTitle);
		dialogTitle.setText("请选择");
		builder.setCustomTitle(v).setCancelable(true).setAdapter(
				new ArrayAdapter<String>(mActivity,
						R.layout.simple_dropdown_item, str),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (bb == 1) {
							// Row 0 means no reminder. Other rows keep their index, so
							// wranRequestValue[which] supplies the minutes later; for example, row
							// 2 sends "10" and shows 提前10分钟提醒.
							if (which == 0) {
								IsRemind = 0;
								IsRemindValue = -1;
								jrs_warn_time.setText("不设置提醒");
							} else {
								IsRemind = 1;
								IsRemindValue = which;
								jrs_warn_time.setText("提前"
										+ wranValue[IsRemindValue] + "提醒");
							}
						} else if (bb == 2) {
							// Row 0 of pingjia is yes, so it enables comments.
							if (which == 0) {
								IsComment = 1;
								jrs_comment_txt.setText("是");
							} else {
								IsComment = 0;
								jrs_comment_txt.setText("否");
							}
						} else if (bb == 3) {
							// On save the same index selects from difficultGradeScore; for
							// example, row 0 saves Degree 5.
							difficultGradeScoreValue = which;
							difficultGrade.setText(difficultGradeValue[which]);
						}
					}
				});
		AlertDialog dlg = builder.create();
		dlg.show();
	}
}
