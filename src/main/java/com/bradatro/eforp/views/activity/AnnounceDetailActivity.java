/*
 * Shows the details of one announcement. It reads an Announce and a list of types from the
 * launching Intent, then fetches the full record from the server with a "getnotify" call. It
 * renders the title, a subtitle line, the HTML body and a grid of images. The announce and
 * announceID fields are shared: the Intent's copy seeds the fetch, the fetched record replaces
 * both, and the edit and delete actions then use them. The edit and delete buttons sit in a row
 * that is shown only when the logged-in user created the announcement.
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.Announce;
import com.bradatro.eforp.models.AnnounceImage;
import com.bradatro.eforp.models.AnnounceType;
import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.AnnounceImgAdapter;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = AnnounceDetailActivity.class.getSimpleName();
	private Button buttonBack,buttonEdit,buttonDelete;
	private LinearLayout layOperate;
	private TextView textAnnounceTitle;
	private TextView textAnnounceSubTitle;
	private TextView textAnnounceContent;
	private GridView gridPicture;
	/**
	 * Layout params of the picture grid, sized once in initComponent and again in setAnnounce,
	 * where width and height are computed from the image count.
	 */
	private LinearLayout.LayoutParams linearParams;
	
	/**
	 * Starts as the Intent's copy and is replaced by the server's record once getNotify succeeds;
	 * the edit button passes whichever is current.
	 */
	private Announce announce;
	private ArrayList<AnnounceType> types;
	/**
	 * Holds -1 only until initDataAndEvent copies the Intent announcement's ID; it is the ID sent
	 * in both the fetch and the delete requests.
	 */
	private int announceID = -1;
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		
		// Must come before initComponent, since findViewById searches this layout, and
		// initDataAndEvent needs the views initComponent looks up.
		setContentView(R.layout.activity_announce_detail);
		
		initComponent();
		initDataAndEvent();
	}

	
	private void initComponent() {
		
		buttonBack = (Button) findViewById(R.id.btn_back);
		
		textAnnounceTitle = (TextView) findViewById(R.id.text_announce_title);
		textAnnounceSubTitle = (TextView) findViewById(R.id.text_announce_sub_title);
		textAnnounceContent = (TextView) findViewById(R.id.text_announce_content);
		
		gridPicture = (GridView) findViewById(R.id.grid_pic);
		// The cast requires the grid's parent to be a LinearLayout; the 300-pixel width is only an
		// initial size that setAnnounce replaces.
		linearParams = (android.widget.LinearLayout.LayoutParams) gridPicture.getLayoutParams();
		linearParams.width = 300;
		gridPicture.setLayoutParams(linearParams);
		gridPicture.setSelector(new ColorDrawable(Color.TRANSPARENT));// 代替默认的半透明黄色
	
		
		layOperate = (LinearLayout) findViewById(R.id.lay_operate);
		buttonEdit = (Button) findViewById(R.id.button_edit);
		buttonDelete = (Button) findViewById(R.id.button_delete);
		
	}

	
	private void initDataAndEvent() {
		
		// Kept hidden until the fetched record shows whether the current user is its creator.
		layOperate.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		// The caller must put an Announce under "announce"; without it the getID call on the next
		// line throws.
		announce = (Announce) intent.getSerializableExtra("announce");
		announceID = announce.getID();
		// The types are not read on this screen; they are only forwarded to the edit screen.
		types = (ArrayList<AnnounceType>) intent.getSerializableExtra("announceTypes");
		
		buttonBack.setOnClickListener(this);
		buttonEdit.setOnClickListener(this);
		buttonDelete.setOnClickListener(this);
		
		getNotify();
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btn_back:
				
				finish();
				break;
				
			case R.id.button_edit:
				
				// Passes the current announce, which is the server's version after a successful
				// fetch; this screen stays on the back stack.
				Intent editIntent = new Intent(AnnounceDetailActivity.this, AnnounceReleaseActivity.class);
				editIntent.putExtra("announce", announce);
				editIntent.putExtra("announceTypes", types);
				startActivity(editIntent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
				
			case R.id.button_delete:
				
				deleteAnnounce();
				break;
	
				
			default:
				break;
		}
		
	}
	
	
	
	/**
	 * Sends a "delnotify" request as two URL-encoded JSON query values: p holds the token and
	 * function, and b holds the ID as a string, so ID 42 gives b={"ID":"42"}.
	 */
	private void deleteAnnounce(){	
	
		if (!Utils.haveInternet(AnnounceDetailActivity.this)) {
			showToastMessage(AnnounceDetailActivity.this, getString(R.string.networ_anomalies));
			return;
		} else {
			StringBuilder sb = new StringBuilder().append(Config.URL_API_SERVER).append(Config.URL_GET_RELEASE)
					.append("?p=");
			String url = sb.toString();
			JSONObject obj = new JSONObject();

			try {

				obj.putOpt("token", PreferenceUtils.getUser().getToken());
				obj.putOpt("function", "delnotify");

				String result = obj.toString();
				url = url.concat(URLEncoder.encode(result, "UTF-8"));
				
				JSONObject obj1 = new JSONObject();
				obj1.put("ID", announceID+"");
				String result1 = obj1.toString();

				url = url.concat("&b=")
						.concat(URLEncoder.encode(result1, "UTF-8"));	
							
				HttpUtil.get(AnnounceDetailActivity.this, url, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {

						Utils.print("deleteAnnounce==result==" + result);

						// The dialog is hidden before any branch, so every response, including an
						// empty one, dismisses it.
						hideProgressDialog();

						// An empty body is treated the same as having no network.
						if (result.isEmpty()) {
							showToastMessage(AnnounceDetailActivity.this,
									getString(R.string.networ_anomalies));

						} else {

							try {

								JSONObject jsonObject = new JSONObject(result);

								int errorCode = jsonObject.optInt("ret");

								// Only ret 1 is success; any other value shows the server's msg
								// text.
								if (errorCode == 1) {

									JSONObject jsonObject1 = jsonObject.getJSONObject("businessdata");
									
									int Result = jsonObject1.getInt("Result");
									
									// Result 1 means deleted and 0 means refused; any other value
									// shows nothing.
									if(Result == 1){
										
										showToastMessage(AnnounceDetailActivity.this, "删除成功!");
										
										Intent deleteIntent = new Intent(AnnounceDetailActivity.this, AnnounceActivity.class);	
										// CLEAR_TOP brings an existing AnnounceActivity to the
										// front and closes every screen above it in the task, so
										// the deleted item's detail cannot be returned to.
										deleteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(deleteIntent);
										finish();
										overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
										
									}else if(Result == 0){
										
										showToastMessage(AnnounceDetailActivity.this, "删除失败!");
									}

								} else {
									showToastMessage(AnnounceDetailActivity.this, jsonObject.optString("msg"));
								}

							} catch (JSONException e) {
								
								e.printStackTrace();
								showToastMessage(AnnounceDetailActivity.this, "服务数据故障!");
							}

						}
					}
				}, true);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}		
		
	}
	
	
	/**
	 * Fetches the full announcement for announceID; unlike deleteAnnounce, it sends the ID as a
	 * JSON number, so b={"ID":42}.
	 */
	private void getNotify(){
		
		if (!Utils.haveInternet(AnnounceDetailActivity.this)) {
			showToastMessage(AnnounceDetailActivity.this, getString(R.string.networ_anomalies));
			return;
		} else {
			StringBuilder sb = new StringBuilder().append(Config.URL_API_SERVER).append(Config.URL_GET_RELEASE)
					.append("?p=");
			String url = sb.toString();
			JSONObject obj = new JSONObject();

			try {

				obj.putOpt("token", PreferenceUtils.getUser().getToken());
				obj.putOpt("function", "getnotify");

				String result = obj.toString();
				url = url.concat(URLEncoder.encode(result, "UTF-8"));
				
				JSONObject obj1 = new JSONObject();
				obj1.put("ID", announceID);
				String result1 = obj1.toString();
				
				url = url.concat("&b=")
						.concat(URLEncoder.encode(result1, "UTF-8"));
				
				// sb still ends with "?p=", so this logs the request URL with its p and b values
				// unencoded, which is easier to read.
				Utils.print(sb.append(result).append("&b=").append(result1).toString());
				
				HttpUtil.get(AnnounceDetailActivity.this, url, new HttpUtil.ResponseListener() {

					@Override
					public void responseListener(String result) {

						Utils.print("getWorkrecord==result==" + result);

						hideProgressDialog();

						if (result.isEmpty()) {
							showToastMessage(AnnounceDetailActivity.this,
									getString(R.string.networ_anomalies));

						} else {

							try {

								JSONObject jsonObject = new JSONObject(result);

								int errorCode = jsonObject.optInt("ret");

								if (errorCode == 1) {

									JSONObject businessdataObj = jsonObject.getJSONObject("businessdata");
									
									// Data is required; if it is absent, a JSONException is thrown
									// and the generic error toast is shown.
									JSONObject dataObj = businessdataObj.getJSONObject("Data");
									
									Announce mAnnounce = new Announce();
									
									mAnnounce.setID(dataObj.optInt("ID"));
									
									AnnounceType mType = new AnnounceType();
									JSONObject typeObj = dataObj.optJSONObject("Type");
									mType.setID(typeObj.optInt("ID"));
									mType.setTypeName(typeObj.optString("Name"));
									mAnnounce.setType(mType);
									
									mAnnounce.setTitle(dataObj.optString("Title"));
									mAnnounce.setContent((dataObj.optString("Content")));
									mAnnounce.setIsRead(dataObj.optInt("IsRead"));
									mAnnounce.setImageInfo(dataObj.optString("ImageInfo"));
									
									// ImgFileList is optional; when it is absent the list stays
									// empty and the grid shows no cells.
									JSONArray imgArray = dataObj.optJSONArray("ImgFileList");
									List<AnnounceImage> list = new ArrayList<AnnounceImage>();
									if(imgArray != null){
										for(int i = 0;i<imgArray.length();i++){
											JSONObject imgObj = imgArray.getJSONObject(i);
											AnnounceImage image = new AnnounceImage();
											image.setSmallFileUrl(imgObj.optString("SmallFileUrl"));
											image.setFileType(imgObj.optString("FileType"));
											image.setFileSize(imgObj.optLong("FileSize"));
											image.setFileUrl(imgObj.optString("FileUrl"));
											image.setServerFileName(imgObj.optString("ServerFileName"));
											image.setSizeKB(imgObj.optLong("SizeKB"));
											image.setID(imgObj.optString("ID"));
											image.setName(imgObj.optString("Name"));
											
											list.add(image);
										}
									}
									mAnnounce.setImgFileList(list);
									mAnnounce.setPubRange(dataObj.optInt("PubRange"));
									User u = new User();
									JSONObject userObj = dataObj.optJSONObject("CreateUser");
									u.setID(userObj.optString("ID"));
									u.setName(userObj.optString("Name"));
									mAnnounce.setCreateUser(u);
									mAnnounce.setCreateDate(dataObj.optString("CreateDate"));
									mAnnounce.setUserIds(dataObj.optString("UserIds"));
									mAnnounce.setUserNames(dataObj.optString("UserNames"));
									
									// The UI is filled first, then the fields are replaced, so
									// later edit and delete actions use the server's data.
									setAnnounce(mAnnounce);
									announceID = mAnnounce.getID();
									announce = mAnnounce;
									
								} else {
									showToastMessage(AnnounceDetailActivity.this, jsonObject.optString("msg"));
								}

							} catch (JSONException e) {
								
								e.printStackTrace();
								showToastMessage(AnnounceDetailActivity.this, "服务数据故障!");
							}

						}
					}
				}, true);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	}
	
	/**
	 * Fills the views from one announcement; the subtitle reads "type | create date | creator
	 * name".
	 */
	private void setAnnounce(Announce announce) {
		textAnnounceTitle.setText(announce.getTitle());
		StringBuilder sb = new StringBuilder().append(announce.getType().getTypeName()).append(" | ").append(announce.getCreateDate()).append(" | ").append(announce.getCreateUser().getName());
		textAnnounceSubTitle.setText(sb.toString());

		// The body is stored as HTML, so it is converted to styled text rather than shown raw.
		Spanned spanned = Html.fromHtml(announce.getContent());
		textAnnounceContent.setText(spanned);
		
		
		List<AnnounceImage> imageList = (List<AnnounceImage>) announce.getImgFileList();
		final List<String> urlList = new ArrayList<String>();
		final ArrayList<String> fileUrlList = new ArrayList<String>();
		if (null != imageList) {
			for (AnnounceImage img : imageList) {
				String smallUrl = img.getSmallFileUrl();
				String fileUrl  = img.getFileUrl();
				// The grid shows the small URL when it is present and falls back to the full URL
				// otherwise.
				if(!TextUtils.isEmpty(smallUrl)){
					urlList.add(smallUrl);
				}else {
					urlList.add(fileUrl);
				}
				
				// Makes the full URL absolute under the server's /Mid/Api path and adds a slash if
				// one is missing, so "files/a.jpg" becomes URL_API_SERVER +
				// "/Mid/Api/files/a.jpg".
				if(!TextUtils.isEmpty(fileUrl)){
					if (fileUrl.startsWith("/")) {
						fileUrl = new StringBuilder().append(Config.URL_API_SERVER).append("/Mid/Api").append(fileUrl).toString();
					} else {
						fileUrl = new StringBuilder().append(Config.URL_API_SERVER).append("/Mid/Api/").append(fileUrl).toString();
					}
				}
				
				// Added even when empty, so the two lists keep one entry per image and grid
				// positions match viewer indices.
				fileUrlList.add(fileUrl);
			}
		}
		
		// Compares the logged-in user's ID with the creator's ID.
		if (PreferenceUtils.getUser().getUserID().equals(announce.getCreateUser().getID())) {
			layOperate.setVisibility(View.VISIBLE);
		} else {
			layOperate.setVisibility(View.GONE);
		}

		AnnounceImgAdapter aimgAdapter = new AnnounceImgAdapter(this, urlList, false);
		
		int row = 0;
		
		linearParams = (android.widget.LinearLayout.LayoutParams) gridPicture.getLayoutParams();
		
		// Three 80dp cells plus two 3dp gaps; at density 2 this gives 480 + 12 = 492 pixels.
		float width = 80 * Utils.getScreenDensity(this) * 3 + ( 3 * Utils.getScreenDensity(this)  * 2 );
		linearParams.width = (int) width;
		
		int oneLine = 3;
		
		// This computes the number of grid rows, rounding up, so 7 images need 3 rows and 6 images
		// need 2.
		if (urlList.size() % 3 != 0) {
			row = urlList.size() / 3 + 1;
		} else {
			row = urlList.size() / 3;  
		}
		// 计算当前行数增加相应的高度
		float height = (80 * Utils.getScreenDensity(this) * (row+oneLine-oneLine)) + ( 3 * Utils.getScreenDensity(this)  * (row+oneLine-oneLine-1));// 间隙
		linearParams.height = (int) height;
		gridPicture.setLayoutParams(linearParams);
		
		gridPicture.setAdapter(aimgAdapter);
		gridPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the full-size viewer at the tapped index, passing the absolute full URLs
				// rather than the thumbnail list.
				Intent intent = new Intent(AnnounceDetailActivity.this, ChatImageViewPagerActivity.class);
				intent.putExtra("nowPage", position);
				intent.putExtra("paths", fileUrlList);
				startActivity(intent);
				overridePendingTransition( R.anim.zoom_enter,0);
			}
		});
	
		
	}

	
}
