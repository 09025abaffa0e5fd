/*
 * Shows the signed-in user's address book for one company at a time, grouped by initial letter,
 * with a search box, a letter side bar and a company picker. On each resume, and after each
 * successful pull-down refresh, getMsg asks the server for the user's companies. It makes the
 * first company the current compid and fills the picker arrays. Every list reload goes through
 * setList, which takes the contacts read from the local database for the current compid and search
 * text, fills in missing sort letters, sorts them and hands them to the adapter. The static compid
 * and the two picker arrays are the state the listeners share.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpServer;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.CharacterParser;
import com.bradatro.eforp.utils.PinyinComparator;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.ClearEditText;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.view.SideBar;
import com.bradatro.eforp.views.adapter.TongXunLuAdapter;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTxlActivity extends BaseActivity {
	private Activity myActivity;
	/**
	 * Id of the company whose contacts are shown. It is static, so it keeps its value across
	 * instances of this screen; getMsg and the picker write it, and the search watcher reads it.
	 */
	public static String compid = "";
	private RelativeLayout topbar_RelativeLayout;
	private ImageView title_Image_life, title_Image_right, title_Image_right02;
	private TextView title_Text_content;
	private PullDownView mPullDownView;
	private ScrollOverListView tongXunLv_ListView;
	private SideBar tongXunLv_Sidrbar;
	private TextView tongXunLv_dialog, tongXun_Text_Type;
	// 搜索输入框
	private ClearEditText tongXunLu_Edit_Name;
	private TongXunLuAdapter tongXunLuAdapter;
	private Button title_Button_right;
	/**
	 * Company names and ids at matching indexes, filled by getMsg only when the server returns
	 * more than one company; until then both are empty and the picker dialog lists nothing.
	 */
	private String[] compabyList = new String[] {};
	private String[] compabyID = new String[] {};
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private ArrayList<AddBookPo> addArrayList = new ArrayList<AddBookPo>();
	private boolean hadIntercept;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		myActivity = this;
		setContentView(R.layout.chat_tongxunlu);
		initView();
		initData();
	}

	private void initData() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	private void initView() {
		topbar_RelativeLayout = (RelativeLayout) findViewById(R.id.topbar_RelativeLayout);
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		title_Image_right02 = (ImageView) findViewById(R.id.Title_Image_right02);
		title_Image_right02.setVisibility(View.GONE);
		title_Image_right.setBackgroundResource(R.drawable.edit_press);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		title_Text_content.setText("通讯录");

		title_Image_life.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myActivity.finish();
				myActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

		// The right title icon opens TongXunLuActivity with the "type" extra set to "add".
		title_Image_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(myActivity, TongXunLuActivity.class);
				intent.putExtra("type", "add");
				startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		mPullDownView = (PullDownView) findViewById(R.id.TongXunLv_ListView);
		// The list sits inside the pull-down wrapper with its footer hidden, and onMore is empty,
		// so only pull-to-refresh does anything.
		mPullDownView.setHideFooter();
		tongXunLv_ListView = mPullDownView.getListView();
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// A refresh first syncs the address book through HttpServer, then calls getMsg,
				// but only if the sync succeeded, to reload companies and contacts.
				HttpServer.getAddressBook(myActivity, 0,
						new HttpServer.ResponseGetAddBookListener() {

							@Override
							public void responseListener(boolean success) {
								// The pull indicator is reset whether or not the sync worked.
								mPullDownView.RefreshComplete();
								mPullDownView.notifyDidMore();
								if (success) {
									getMsg();
								}
							}
						});
			}

			@Override
			public void onMore() {

			}
		});

		tongXunLv_dialog = (TextView) findViewById(R.id.TongXunLv_dialog);
		tongXunLv_Sidrbar = (SideBar) findViewById(R.id.TongXunLv_Sidrbar);
		tongXunLu_Edit_Name = (ClearEditText) findViewById(R.id.TongXunLu_Edit_Name);
		tongXun_Text_Type = (TextView) findViewById(R.id.TongXun_Text_Type);
		tongXunLv_Sidrbar.setTextView(tongXunLv_dialog);
		// 根据输入框输入值的改变来过滤搜索
		tongXunLu_Edit_Name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change rebuilds the list from the database, filtered by the new text
				// within the current compid.
				setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils
						.getUser().getUserID(), s.toString(), compid, true, ""));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tongXunLv_Sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// Scrolls to the first row of the touched letter's section; -1 means no row has
				// that section, so the list stays where it is.
				int position = tongXunLuAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					tongXunLv_ListView.setSelection(position);
				}
			}
		});

		tongXun_Text_Type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
				View view = LayoutInflater.from(myActivity).inflate(R.layout.dialog_title, null);
				((TextView) view.findViewById(R.id.dialogTitle)).setText("请选择");
				builder.setCustomTitle(view).setCancelable(true)
						.setAdapter(new ArrayAdapter<String>(myActivity, R.layout.simple_dropdown_item, compabyList),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The search box is cleared before compid changes, so the
										// watcher may reload once with the old company; the
										// setList call below then reloads with the new one,
										// unfiltered.
										tongXunLu_Edit_Name.setText("");
										compid = compabyID[which];
										String ss = compabyList[which];
										// Names longer than six characters are cut for the label;
										// a nine-character name shows its first six characters
										// followed by "...".
										if (ss.length() > 6)
											ss = ss.substring(0, 6) + "...";
										tongXun_Text_Type.setText(ss);
										setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils
												.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(),
												compid, true, ""));
										dialog.dismiss();
									}
								});
				AlertDialog dialog2 = builder.create();
				dialog2.show();
			}
		});

		// Starts with an empty adapter; rows arrive only when getMsg, the picker or a search calls
		// setList.
		tongXunLuAdapter = new TongXunLuAdapter(myActivity,
				new ArrayList<AddBookPo>());
		tongXunLv_ListView.setAdapter(tongXunLuAdapter);
	}

	/**
	 * 处理通讯录显示信息
	 */
	private void setList(List<AddBookPo> addBookPoList) {
		// Each row is copied into a new AddBookPo, so setting sort letters leaves the input list
		// untouched; addArrayList is replaced with a fresh list on every call.
		addArrayList = new ArrayList<AddBookPo>();
		int num = addBookPoList.size();
		for (int i = 0; i < num; i++) {
			// 实例化分类映射对象并设置数据
			AddBookPo addBookPo = new AddBookPo();
			addBookPo.setCompid(addBookPoList.get(i).getCompid());
			addBookPo.setDeptid(addBookPoList.get(i).getDeptid());
			addBookPo.setId(addBookPoList.get(i).getId());
			addBookPo.setPhotourl(addBookPoList.get(i).getPhotourl());
			addBookPo.setIsadmin(addBookPoList.get(i).getIsadmin());
			addBookPo.setIsmycommonlinkman(addBookPoList.get(i).getIsmycommonlinkman());
			addBookPo.setIsmyavoid(addBookPoList.get(i).getIsmyavoid());
			addBookPo.setName(addBookPoList.get(i).getName());
			addBookPo.setSortLetters(addBookPoList.get(i).getSortLetters());
			// 汉字转换成拼音
			String sort = addBookPo.getSortLetters();
			System.out.println("sort:------->" + sort);
			String xing = addBookPoList.get(i).getName();
			// A stored sort letter is kept as it is, and only rows without one get a letter here;
			// an empty name is filed under "#".
			if (TextUtils.isEmpty(sort)) {
				if (TextUtils.isEmpty(xing)) {
					addBookPo.setSortLetters("#");
					addBookPo.setName(xing);
				} else {
					System.out.println("xing:-------->" + addBookPoList.get(i).getName());
					String pinyin = characterParser.getSelling(addBookPoList.get(i).getName());
					System.out.println("pinyin:----------->" + pinyin);
					// 正则表达式，判断首字母是否是英文字母
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						addBookPo.setSortLetters(sortString.toUpperCase());
						addBookPo.setName(xing);
					} else {
						addBookPo.setSortLetters("#");
						addBookPo.setName(xing);
					}
				}
			}
			addArrayList.add(addBookPo);
		}
		// Rows are put in PinyinComparator order before the adapter receives them.
		Collections.sort(addArrayList, pinyinComparator);
		tongXunLuAdapter.updateListView(addArrayList);
	}

	// 获取单位列表
	private void getMsg() {
		// 判断网络
		if (!Utils.haveInternet(myActivity)) {
			// Without a connection only a toast is shown; compid and the list stay unchanged.
			showToastMessage(myActivity,
					myActivity.getString(R.string.networ_anomalies));
		} else {
			// The request is a GET whose p parameter is a URL-encoded JSON object carrying the
			// user's token and the function name getcompsforim.
			String url_task = Config.URL_API_SERVER + Config.URL_GET_RELEASE
					+ "?p=";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject.putOpt("function", "getcompsforim");
				String prame = jsonObject.toString();
				Utils.print("send===" + url_task);
				url_task += URLEncoder.encode(prame, "UTF-8");
				HttpUtil.get(myActivity, url_task,
						new HttpUtil.ResponseListener() {

							@Override
							public void responseListener(String result) {
								Utils.print("result123==" + result);
								hideProgressDialog();
								// An empty result is reported as a network failure.
								if (result.isEmpty()) {
									showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(result);
										int retcode = jsonObject.optInt("ret");
										// A ret of 1 means success; any other value shows the
										// server's msg text instead.
										if (retcode == 1) {
											// businessdata and comps are read as strings and
											// parsed again, so both nested JSON and JSON text in a
											// string are accepted.
											JSONObject o = new JSONObject(jsonObject.optString("businessdata"));
											JSONArray array = new JSONArray(o.optString("comps"));
											// With several companies, the picker is filled and
											// shown and the first company becomes current. With
											// exactly one, it becomes current and the picker is
											// hidden. With none, the picker is hidden and the list
											// is not reloaded.
											if (array.length() > 1) {
												compabyList = new String[array.length()];
												compabyID = new String[array.length()];
												JSONObject object;
												for (int i = 0; i < array.length(); i++) {
													object = new JSONObject(array.get(i).toString());
													// Only the first entry sets compid, the label and
													// the list, so contacts load once per response.
													if (i == 0) {
														compid = object.optString("id");
														String ss = object.optString("name");
														System.out.println("length>1 name=" + ss);
														if (ss.length() > 6)
															ss = ss.substring(0, 6) + "...";
														tongXun_Text_Type.setText(ss);
														setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(), compid, true, ""));
													}
													compabyList[i] = object.optString("name");
													compabyID[i] = object.optString("id");
												}
												tongXun_Text_Type.setVisibility(View.VISIBLE);
											} else if (array.length() == 1) {
												JSONObject object = new JSONObject(array.get(0).toString());
												compid = object.optString("id");
												String ss = object.optString("name");
												System.out.println("length=1 name=" + ss);
												if (ss.length() > 6)
													ss = ss.substring(0, 6) + "...";
												tongXun_Text_Type.setText(ss);
												tongXun_Text_Type.setVisibility(View.GONE);
												setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(), compid, true, ""));
											} else
												tongXun_Text_Type.setVisibility(View.GONE);
										} else
											showToastMessage(myActivity, jsonObject.optString("msg"));
									} catch (JSONException e) {
									}
								}
							}
						}, true);
			} catch (Exception e) {
				// Reached when building the request throws, such as a JSON or URL-encoding error.
				Utils.print("错误＝＝" + e);
				showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Companies and contacts are fetched again on every return to this screen, not only on
		// first creation.
		getMsg();
	}
}
