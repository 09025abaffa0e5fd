/*
 * Shows announcements page by page from the server, filtered by an announcement type and an
 * optional title keyword, and lets admins open the publish screen. At start two GET requests run:
 * getNnotifyTypes fills types, with a local "全部" entry of ID -1 first, and mItems in the same
 * order, so a picked dialog position indexes types. getNotifylist sends the page number, the type
 * ID and the trimmed keyword, then rebuilds Announce objects from the JSON reply into announceList
 * and notifies the adapter. Every change of filter or keyword clears announceList, sets pageIndex
 * to 1 and fetches page 1 again; pull-down refresh and load-more reuse the same method.
 */
package com.bradatro.eforp.views.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.Announce;
import com.bradatro.eforp.models.AnnounceImage;
import com.bradatro.eforp.models.AnnounceType;
import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.AnnounceAdapter;
import com.bradatro.eforp.views.custom.ChatSendEditText;
import com.bradatro.eforp.views.custom.DialogAnnounce;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 通知公告列表
 */
public class AnnounceActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AnnounceActivity.class.getSimpleName();
	private Button buttonBack;
	private Button buttonFaBu;

	private ScrollOverListView announceListView;

	private ImageView imgSearch;// 搜索

	private PullDownView mPullDownView;// 拉取更多控件声明

	private ChatSendEditText editSearch;
	private TextView textType;

	/**
	 * The current type filter; it starts as the "全部" entry, and its ID of -1 makes getNotifylist
	 * leave the Type key out of the request.
	 */
	private AnnounceType curType;

	/**
	 * Type names in the same order as types, so the index the dialog returns is also an index into
	 * types; it stays null until the types request succeeds.
	 */
	private String[] mItems;

	/**
	 * 类型对象集合(全部也加入到集合中，ID为-1)
	 */
	private ArrayList<AnnounceType> types = new ArrayList<AnnounceType>();

	private AnnounceAdapter announceAdapter;
	/**
	 * Rows shown by AnnounceAdapter; every change here is followed by notifyDataSetChanged on the
	 * adapter.
	 */
	private List<Announce> announceList = new ArrayList<Announce>();

	/**
	 * Sent as "pagesize" with each list request.
	 */
	private int pageSize = 10;// 每页记录数(默认十条)
	/**
	 * The last page that loaded successfully, not the page being requested; onMore asks for
	 * pageIndex + 1.
	 */
	private int pageIndex = 1;// 初始页(默认第一页)
	/**
	 * Total page count from the last successful list response; for example with PageCount 3 and
	 * pageIndex 2, onMore asks for page 3, and once page 3 arrives load-more is turned off.
	 */
	private int PageCount = 0;// 总页数(默认0页)

	/**
	 * Built in initDataAndEvent; it reads the clicked view's Integer tag as an index into types.
	 */
	private DialogAnnounce.OnItemClickListener onItemClickListener;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		// The layout must be set before initComponent looks up its views.
		setContentView(R.layout.activity_announce);

		initComponent();
		initDataAndEvent();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(final Intent intent) {

		super.onNewIntent(intent);
		// A new intent restarts the list from page 1 with the current type and keyword, showing
		// the progress dialog.
		announceList.clear();
		pageIndex = 1;
		getNotifylist(pageIndex, true);
		announceListView.setCacheColorHint(Color.WHITE);
		// Puts the list header into state 2 and redraws it, the same as after the first load in
		// initDataAndEvent.
		announceListView.setState(2);
		announceListView.changeHeaderViewByState();
		announceAdapter.notifyDataSetChanged();
	}

	/**
	 * <p>
	 * Title: initComponent
	 * </p>
	 * <p>
	 * Description: 初始化控件
	 * </p>
	 */
	private void initComponent() {

		buttonBack = (Button) findViewById(R.id.btn_back);
		buttonFaBu = (Button) findViewById(R.id.btn_fabu);

		mPullDownView = (PullDownView) findViewById(R.id.announce_list);
		announceListView = mPullDownView.getListView();
		announceListView.setVerticalScrollBarEnabled(false);// 隐藏滚动条
		announceListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.hui_xian)));// 添加划线分割线
		announceListView.setDividerHeight(1);// 设置divider的高度

		textType = (TextView) findViewById(R.id.text_type);

		editSearch = (ChatSendEditText) findViewById(R.id.edit_search);
		imgSearch = (ImageView) findViewById(R.id.img_search);
	}

	/**
	 * <p>
	 * Title: initDataAndEvent
	 * </p>
	 * <p>
	 * Description:初始化数据及设置事件
	 * </p>
	 */
	private void initDataAndEvent() {

		// 全部类型通知加入列表中
		AnnounceType at = new AnnounceType();
		// ID -1 is the "all types" marker checked in getNotifylist.
		at.setID(-1);
		at.setTypeName("全部");
		curType = at;

		textType.setText(curType.getTypeName());

		// The publish button is shown only when the stored user is an admin.
		if (PreferenceUtils.getUser().isAdmin())
			buttonFaBu.setVisibility(View.VISIBLE);
		else
			buttonFaBu.setVisibility(View.GONE);

		buttonBack.setOnClickListener(this);
		buttonFaBu.setOnClickListener(this);
		textType.setOnClickListener(this);
		imgSearch.setOnClickListener(this);

		announceAdapter = new AnnounceAdapter(this, announceList);
		announceListView.setAdapter(announceAdapter);

		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				getNotifylist(1, false);
			}

			@Override
			public void onMore() {
				// 加载下一页
				if (pageIndex < PageCount) {
					getNotifylist(pageIndex + 1, false);
				} else {
					// With no more pages, the footer is removed and auto fetch is turned off
					// instead of sending a request.
					mPullDownView.removeFootView();
					mPullDownView.enableAutoFetchMore(false, 1);
				}

			}
		});

		// 设置点击事件
		announceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 has no element in announceList, so position n maps to element n - 1.
				if (position > 0) {
					Announce announceParam = announceList.get(position - 1);

					// Marks the item as read only on the client and hides its img_more marker
					// below; no request is sent here.
					announceParam.setIsRead(1);

					Intent intent = new Intent(AnnounceActivity.this,
							AnnounceDetailActivity.class);
					intent.putExtra("announce", announceParam);
					// The detail screen gets the loaded type list along with the announcement.
					intent.putExtra("announceTypes", types);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
					// 设置已读
					view.findViewById(R.id.img_more).setVisibility(View.GONE);

				}
			}
		});

		onItemClickListener = new DialogAnnounce.OnItemClickListener() {
			@Override
			public void onItemClick(View v) {
				// The view's tag must hold an Integer within the range of types, or the cast or
				// setType fails.
				int item = (Integer) v.getTag();
				setType(item);
				System.out.println("item:---->" + item);
			}
		};

		// The two requests are sent one after the other without waiting; the first list request
		// does not need types because curType is still "全部".
		getNnotifyTypes();
		getNotifylist(pageIndex, true);

		announceListView.setState(2);
		announceListView.changeHeaderViewByState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.btn_back:
			finish();
			break;
		// 发布
		case R.id.btn_fabu:
			Intent faBuInetnt = new Intent();
			faBuInetnt.setClass(AnnounceActivity.this,
					AnnounceReleaseActivity.class);
			// The publish screen gets the same type list, which begins with the "全部" entry.
			faBuInetnt.putExtra("announceTypes", types);
			startActivity(faBuInetnt);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		// 选着通知类型
		case R.id.text_type:
			showDialog();
			break;
		case R.id.img_search:
			// 搜索
			announceList.clear();
			pageIndex = 1;
			getNotifylist(pageIndex, true);
			announceAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * @Title: showAnnounceDialog
	 * @Description: 显示公告类型选择对话框
	 */
	private void showAnnounceDialog() {

		// Another type picker: DialogAnnounce is given the types list, and a click reaches setType
		// through onItemClickListener.
		DialogAnnounce dialogAnnounce = new DialogAnnounce(this);
		System.out.println("types.size:--->" + types.size());

		dialogAnnounce.setTypeList(types);
		dialogAnnounce.setOnItemClickListener(onItemClickListener);
		dialogAnnounce.show();
	}

	/**
	 * @Title: setType
	 * @Description: 设置当前选着的通知类型
	 * @param position
	 */
	private void setType(int position) {
		// position indexes types, which is valid because mItems and any dialog list are built from
		// types in the same order.
		curType = types.get(position);

		textType.setText(curType.getTypeName());

		// Changing the type clears the keyword, so the new type is listed without a title filter.
		editSearch.setText("");
		announceList.clear();
		pageIndex = 1;
		getNotifylist(pageIndex, true);
		announceAdapter.notifyDataSetChanged();
	}

	/**
	 * <p>
	 * Title: showDialog
	 * </p>
	 * <p>
	 * Description:显示对话框
	 * </p>
	 */
	public void showDialog() {
		// Before the types request succeeds the dialog still opens, but with no items.
		if (mItems == null || mItems.length == 0) {
			mItems = new String[] {};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_title, null);

		TextView titleView = (TextView) v.findViewById(R.id.dialogTitle);
		titleView.setText("请选择通知分类");

		builder.setCustomTitle(v)
				.setCancelable(true)
				.setAdapter(
						new ArrayAdapter<String>(this,
								R.layout.simple_dropdown_item, mItems),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setType(which);
							}
						});
		AlertDialog dlg = builder.create();
		Window win = dlg.getWindow();
		// Fresh LayoutParams with x and y of 0 replace the dialog window's attributes before it is
		// shown.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;// 设置x坐标
		params.y = 0;// 设置y坐标
		win.setAttributes(params);
		dlg.show();
	}

	// 获取通知类型
	private void getNnotifyTypes() {
		// Offline, only a toast is shown; types stays empty and mItems stays null.
		if (!Utils.haveInternet(AnnounceActivity.this)) {
			showToastMessage(AnnounceActivity.this,
					getString(R.string.networ_anomalies));
		} else {
			StringBuilder stringBuilder = new StringBuilder(
					Config.URL_API_SERVER);
			// The URL becomes server + URL_GET_RELEASE + "?p=" + the URL-encoded JSON
			// {"token":..., "function":"getnotifytypes"}; encoding is needed because the JSON
			// holds braces and quotes.
			stringBuilder.append(Config.URL_GET_RELEASE).append("?p=");
			JSONObject jsonObject1 = new JSONObject();
			try {

				jsonObject1.putOpt("token", PreferenceUtils.getUser()
						.getToken());
				jsonObject1.putOpt("function", "getnotifytypes");
				String jsonParam1 = jsonObject1.toString();
				Utils.print("URL===" + stringBuilder.toString());
				jsonParam1 = URLEncoder.encode(jsonParam1, "UTF-8");
				String httpGetURL = stringBuilder.toString() + jsonParam1;
				HttpUtil.get(AnnounceActivity.this, httpGetURL,
						new HttpUtil.ResponseListener() {
							@Override
							public void responseListener(String result) {
								Utils.print("getNnotifyTypes==result==" + result);
								// The last argument to HttpUtil.get is true, so a progress dialog
								// was shown for this request and is closed here.
								hideProgressDialog();

								if (result.isEmpty()) {
									showToastMessage(AnnounceActivity.this,
											getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										int errorCode = jsonObject
												.optInt("ret");
										// ret 1 means success; any other value shows the server's
										// "msg" text.
										if (errorCode == 1) {
											JSONObject object = jsonObject
													.getJSONObject("businessdata");
											JSONArray datas = object
													.getJSONArray("Datas");
											if (datas != null) {

												// Clearing first and adding "全部" again keeps it at
												// index 0 and prevents duplicates if the types are
												// loaded again.
												types.clear();

												// 全部类型通知加入列表中
												AnnounceType at = new AnnounceType();
												at.setID(-1);
												at.setTypeName("全部");
												at.setIndexCode(-1);
												types.add(at);

												Gson gson = new GsonBuilder()
														.serializeNulls()
														.create();

												List<AnnounceType> list = gson
														.fromJson(
																datas.toString(),
																new TypeToken<ArrayList<AnnounceType>>() {
																}.getType());
												types.addAll(list);
											}
											// mItems is rebuilt from types; for example two server
											// types give types of size 3 and mItems of {"全部",
											// name1, name2}.
											mItems = new String[types.size()];
											for (int i = 0; i < types.size(); i++) {
												AnnounceType at = types.get(i);
												mItems[i] = at.getTypeName();
											}
										} else {
											AnnounceActivity.showToastMessage(
													AnnounceActivity.this,
													jsonObject
															.optString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										AnnounceActivity.showToastMessage(
												AnnounceActivity.this, "服务数据故障!");
									}
								}
							}
						}, true);
			} catch (Exception e) {
				e.printStackTrace();
				Utils.print("错误＝＝" + e);
				// Reached when building or encoding the request throws, not when the server
				// replies with an error.
				showToastMessage(AnnounceActivity.this, "无法连接服务器，请检查网络");
			}
		}
	}

	/**
	 * @Title: getNotifylist
	 * @Description: 获取通知列表
	 * @param pageIndex 页数
	 * @param showPregressDilog 是否显示进度框
	 */
	private void getNotifylist(final int pageIndex, boolean showPregressDilog) {
		if (!Utils.haveInternet(AnnounceActivity.this)) {
			// Offline, the pull widget is still told that refresh and load-more are over, so it
			// does not stay in its loading state.
			mPullDownView.RefreshComplete();
			mPullDownView.notifyDidMore();

			showToastMessage(AnnounceActivity.this,
					getString(R.string.networ_anomalies));
		} else {
			StringBuilder stringBuilder = new StringBuilder(
					Config.URL_API_SERVER);
			stringBuilder.append(Config.URL_GET_RELEASE).append("?p=");
			JSONObject jsonObject1 = new JSONObject();
			try {

				jsonObject1.putOpt("token", PreferenceUtils.getUser()
						.getToken());
				jsonObject1.putOpt("function", "getnotifylist");
				String jsonParam1 = jsonObject1.toString();
				jsonParam1 = URLEncoder.encode(jsonParam1, "UTF-8");
				String httpGetURL = stringBuilder.toString() + jsonParam1;

				// An empty trimmed keyword leaves the Title key out of the request.
				String word = editSearch.getText().toString().trim();

				// The second JSON looks like
				// {"pagesize":10,"pageindex":2,"Type":{"ID":5},"Title":"word"} and is sent as the
				// b parameter.
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("pagesize", pageSize);// 每页记录数
				jsonObject2.put("pageindex", pageIndex);// 页数
				if (curType.getID() != -1) {
					JSONObject typeObject = new JSONObject();
					typeObject.put("ID", curType.getID());
					jsonObject2.put("Type", typeObject);
				}
				if (!TextUtils.isEmpty(word))
					jsonObject2.put("Title", word);
				String param2 = jsonObject2.toString();
				System.out.println("param2:--->" + param2);
				param2 = URLEncoder.encode(param2, "UTF-8");
				// The final URL has the form ...?p=<encoded token and function>&b=<encoded paging
				// and filter>.
				httpGetURL += "&b=" + param2;
				Utils.print("URL===" + stringBuilder.toString());

				HttpUtil.get(AnnounceActivity.this, httpGetURL,
						new HttpUtil.ResponseListener() {
							@Override
							public void responseListener(String result) {

								// The pull widget is released before the reply is checked, so it
								// ends on success, on error and on an empty reply alike.
								mPullDownView.RefreshComplete();
								mPullDownView.notifyDidMore();

								Utils.print("getNnotifyList==result==" + result);
								hideProgressDialog();

								if (result.isEmpty()) {
									showToastMessage(AnnounceActivity.this,
											getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										int errorCode = jsonObject
												.optInt("ret");
										if (errorCode == 1) {

											JSONObject object = jsonObject
													.getJSONObject("businessdata");
											PageCount = object
													.getInt("PageCount");

											// The footer and auto fetch stay on only while pages
											// remain; for page 3 of 3 both are turned off.
											if (pageIndex < PageCount) {
												mPullDownView.addFootView();
												mPullDownView
														.enableAutoFetchMore(
																true, 1);
											} else {
												mPullDownView.removeFootView();
												mPullDownView
														.enableAutoFetchMore(
																false, 1);
											}

											JSONArray datas = object
													.getJSONArray("Datas");
											if (datas != null
													|| datas.length() > 0) {

												// The parameter hides the field, so the field is
												// advanced with this-qualification, and only after a
												// successful reply.
												AnnounceActivity.this.pageIndex = pageIndex;

												// Page 1 replaces the list, as on refresh, search or
												// a type change; later pages are added to the end.
												if (pageIndex == 1)
													announceList.clear();

												for (int i = 0; i < datas
														.length(); i++) {

													// 数据源
													JSONObject jsonObj = datas
															.getJSONObject(i);
													Announce at = new Announce();
													at.setID(jsonObj
															.optInt("ID"));
													// The nested Type object becomes an AnnounceType
													// with only its ID and Name set.
													AnnounceType at1 = new AnnounceType();
													JSONObject typeObject = jsonObj
															.optJSONObject("Type");
													at1.setID(typeObject.optInt("ID"));
													at1.setTypeName(typeObject
															.optString("Name"));
													at.setType(at1);
													at.setTitle(jsonObj
															.optString("Title"));
													at.setContent(jsonObj
															.optString("Content"));
													at.setImageInfo(jsonObj
															.optString("ImageInfo"));
													at.setIsRead(jsonObj
															.optInt("IsRead"));

													// 图片集合
													JSONArray imgFileListObj = jsonObj
															.optJSONArray("ImgFileList");
													// A missing ImgFileList leaves the announcement with
													// an empty image list rather than null.
													List<AnnounceImage> imgFileList = new ArrayList<AnnounceImage>();
													if (imgFileListObj != null) {
														for (int j = 0; j < imgFileListObj
																.length(); j++) {
															JSONObject announceImgInfoObj = imgFileListObj
																	.getJSONObject(j);
															AnnounceImage announceImg = new AnnounceImage();
															announceImg
																	.setSmallFileUrl(announceImgInfoObj
																			.optString("SmallFileUrl"));
															announceImg
																	.setFileType(announceImgInfoObj
																			.optString("FileType"));
															announceImg
																	.setFileSize(announceImgInfoObj
																			.optLong("FileSize"));
															announceImg
																	.setFileUrl(announceImgInfoObj
																			.optString("FileUrl"));
															announceImg
																	.setServerFileName(announceImgInfoObj
																			.optString("ServerFileName"));
															announceImg
																	.setSizeKB(announceImgInfoObj
																			.optLong("SizeKB"));
															announceImg
																	.setID(announceImgInfoObj
																			.optString("ID"));
															announceImg
																	.setName(announceImgInfoObj
																			.optString("Name"));
															imgFileList
																	.add(announceImg);
														}
													}
													at.setImgFileList(imgFileList);
													at.setPubRange(jsonObj
															.optInt("PubRange"));

													// Only the creator's ID and Name are taken from
													// CreateUser.
													User user = new User();
													JSONObject userObject = jsonObj
															.optJSONObject("CreateUser");
													user.setID(userObject
															.optString("ID"));
													user.setName(userObject
															.optString("Name"));

													at.setCreateUser(user);
													at.setCreateDate(jsonObj
															.optString("CreateDate"));
													at.setUserIds(jsonObj
															.optString("UserIds"));
													at.setUserNames(jsonObj
															.optString("UserNames"));

													announceList.add(at);
												}
												// The adapter is notified once, after the whole page
												// has been added.
												announceAdapter
														.notifyDataSetChanged();
											}
										} else {
											AnnounceActivity.showToastMessage(
													AnnounceActivity.this,
													jsonObject
															.optString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										AnnounceActivity.showToastMessage(
												AnnounceActivity.this, "服务数据故障!");
									}
								}
							}
						}, showPregressDilog);
			} catch (Exception e) {
				e.printStackTrace();
				Utils.print("错误＝＝" + e);
				showToastMessage(AnnounceActivity.this, "无法连接服务器，请检查网络");
			}
		}
	}
}
