/*
 * Lists the user's chat groups from the local database, sorted under letter sections, and lets the
 * user tick several of them to share an item with. Each name is given a section letter from its
 * pinyin, so the side bar can jump to a section. Every tap on a row flips its checkbox, records
 * the state by position in the adapter and adds or removes the row's ID and name in two parallel
 * lists, with the count shown on the confirm button. Confirm joins the IDs with commas and sends
 * them with the intent's item ID in one GET request, and the screen closes only when the server
 * reports success.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.CharacterParser;
import com.bradatro.eforp.utils.PinyinComparator;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.ClearEditText;
import com.bradatro.eforp.view.SideBar;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 交流 -分享
 * 
 **/
public class JiaoLiuShareActivity extends BaseActivity {

	private TextView tongXunLv_dialog;
	/** 排序 */
	private SideBar tongXunLv_Sidrbar;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 联系人列表 */
	private ListView tongXunLv_ListView;
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;

	private Activity myActivity;

	/** 用户列表 */
	private ArrayList<AddBookPo> addBookPos = new ArrayList<AddBookPo>();

	private JiaoLiuShareActivityAdapter tongXunLuAdapter;	
	private Button jiaoliu_left;
	private Button jiaoliu_right;
	private TextView jiaoliu_title;

	private String[] compabyID;
	private String[] compabyList;
	private String compid;
	private TextView tongXun_Text_Type;
	private ImageView title_Image_right , title_Image_right02,title_Image_life;
	private TextView title_Text_content;
	private ClearEditText tongXunLu_Edit_Name;

	

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jiaoliu_record_share);
		myActivity = this;
		init();
		logic();
	}

	private void logic() {
		// The click listener below can only work once the adapter built here is in place, which is
		// why logic() runs after init() has found the views.
		setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser()
				.getUserID(), false));
		tongXunLv_Sidrbar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@SuppressLint("NewApi")
					@Override
					public void onTouchingLetterChanged(String s) {
						// Only the first character of the touched letter is looked up; -1 means no
						// row has that section, and the list stays where it is.
						int position = tongXunLuAdapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							tongXunLv_ListView.setSelection(position);
						}
					}
				});

		// Both lists start empty on each create, so the count on the confirm button starts from
		// zero.
		arrayList = new ArrayList<String>();
		arrayName = new ArrayList<String>();
		
		tongXunLv_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				/**
				 * 选择框监听>>多选
				 */
				TextView xongXun_ID = (TextView) view
						.findViewById(R.id.XongXun_ID);
				TextView xongXun_Name = (TextView) view
						.findViewById(R.id.title);
				// Relies on the adapter having stored a ViewHolder as the row's tag; the tap
				// toggles the checkbox, as the row is not clicked directly.
				JiaoLiuShareActivityAdapter.ViewHolder vHollder = (JiaoLiuShareActivityAdapter.ViewHolder) view.getTag();
				vHollder.tongXun_Item_CheckBox.toggle();
				Utils.print(position+"==="+vHollder.tongXun_Item_CheckBox.isChecked());
				// The checked state is stored by list position in the adapter's static map, which
				// is where the rows read their box state from.
				JiaoLiuShareActivityAdapter.isSelected.put(position,
						vHollder.tongXun_Item_CheckBox.isChecked());
				if (vHollder.tongXun_Item_CheckBox.isChecked()) {
					arrayList.add(xongXun_ID.getText().toString());
					arrayName.add(xongXun_Name.getText().toString());
				} else {
					// remove(Object) drops the first equal string, so an ID shown twice is removed
					// once for each untick.
					arrayList.remove(xongXun_ID.getText().toString());
					arrayName.remove(xongXun_Name.getText().toString());
				}
				if(arrayList.size() == 0){
					jiaoliu_right.setText("确定");
				}else{
					// Shows the number of ticked rows, e.g. three picks give "确定(3)".
					jiaoliu_right.setText("确定"+"("+ arrayList.size()+")");
				}
	
				
			}
		});

	}
	
	private ArrayList<String> arrayList;
	private ArrayList<String> arrayName;

	public void editClick(View v) {
		switch (v.getId()) {
		case R.id.jiaoliu_left:
			finish();
			overridePendingTransition(0, R.anim.zoom_exit);
			break;
		case R.id.jiaoliu_right:
			
			// Nothing is sent unless at least one row is ticked and the intent carries an item ID
			// above 0.
			if(arrayList.size() >0&&getIntent().getIntExtra("ID", 0)>0){
				
			StringBuilder sb = new StringBuilder(); 
			// Joins with commas but none after the last, e.g. "12" and "34" become "12,34".
			for(int i = 0 ; i<arrayList.size();i++){
				sb.append(arrayList.get(i));
				if(i!=arrayList.size()-1){
					sb.append(",");	
				}
			}
				getHttp(sb.toString());
				}
			break;
			
			default:
				break;
		}

	}


	private void init() {
		jiaoliu_left = (Button) findViewById(R.id.jiaoliu_left);
		jiaoliu_right = (Button) findViewById(R.id.jiaoliu_right);
		jiaoliu_title = (TextView) findViewById(R.id.jiaoliu_title);		
	
		
		jiaoliu_right.setVisibility(View.VISIBLE);
		
		jiaoliu_title.setText("分享");
		jiaoliu_right.setText("确定");
		
		findViewById(R.id.margin_split_line).setVisibility(View.GONE);

		
		tongXunLv_ListView = (ListView) findViewById(R.id.jiaoliu_share_ListView);
		tongXunLv_dialog = (TextView) findViewById(R.id.jiaoliu_share_dialog);
		tongXunLv_Sidrbar = (SideBar) findViewById(R.id.jiaoliu_share_Sidrbar);
		tongXunLv_Sidrbar.setTextView(tongXunLv_dialog);
	}

	private void setList(List<AddBookPo> addBookPoList) {
		// 实例化汉字转拼音类

		characterParser = CharacterParser.getInstance();		
		pinyinComparator = new PinyinComparator();

		ArrayList<AddBookPo> addBookPoslist = new ArrayList<AddBookPo>();
		int size = addBookPoList.size();
		for (int i = 0; i < size; i++) {
			AddBookPo addBookPo = new AddBookPo();
			
			// Fields are copied into new objects, so setting the sort letter and name does not
			// change the list the database returned.
			addBookPo.setCompid(addBookPoList.get(i).getCompid());
			addBookPo.setDeptid(addBookPoList.get(i).getDeptid());
			addBookPo.setId(addBookPoList.get(i).getId());
			addBookPo.setPhotourl(addBookPoList.get(i).getPhotourl());
			
			String xing = addBookPoList.get(i).getName();
			if (!Utils.isEmpty(xing)) {
				// A leading star puts the entry in the "☆" section and removes the star from the
				// shown name, e.g. "☆abc" becomes "abc".
				if (xing.substring(0, 1).equals("☆")) {
					addBookPo.setSortLetters("☆");
					addBookPo.setName(xing.substring(1, xing.length()));
				} else {
					// 汉字转换成拼音
					String pinyin = characterParser.getSelling(addBookPoList.get(i)
							.getName());
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						addBookPo.setSortLetters(sortString.toUpperCase());
						addBookPo.setName(xing);
					} else {
						addBookPo.setSortLetters("#");
						addBookPo.setName(xing);
					}
				}

			} else {
				addBookPo.setSortLetters("#");
				addBookPo.setName(xing);
			}
			addBookPoslist.add(addBookPo);
		}

		// 根据a-z进行排序源数据
		Collections.sort(addBookPoslist, pinyinComparator);
		tongXunLuAdapter = new JiaoLiuShareActivityAdapter(myActivity, addBookPoslist);
		tongXunLv_ListView.setAdapter(tongXunLuAdapter);
	}
	
	private void getHttp(String users) {
		try {
			HashMap<String, String> p = new HashMap<String, String>();
			JSONObject j_p = new JSONObject();
			j_p.put("token", PreferenceUtils.getUser().getToken());
			j_p.put("function", "addshareuser");
			JSONObject j_b = new JSONObject();
			// 主属性部分
			j_b.put("ID", getIntent().getIntExtra("ID", 0));
			j_b.put("users", users);

			// Both JSON blocks are URL-encoded as UTF-8 into the query string as p and b, since
			// this call is a GET request.
			String url = Config.URL_API_SERVER + Config.URL_GET_RELEASE
					+ "?p=" + URLEncoder.encode(j_p.toString(), "UTF-8") + "&"
					+ "b=" + URLEncoder.encode(j_b.toString(), "UTF-8");
			HttpUtil.get((Activity) mContext, url,
					new HttpUtil.ResponseListener() {

						@Override
						public void responseListener(String result) {
							Utils.print("==result=="+result);
							hideProgressDialog();
							// An empty reply counts as a network failure; a non-empty one must
							// carry ret "1" and then a Result of 1 inside businessdata.
							if (result.isEmpty()) {
								showToastMessage((Activity) mContext,
										getString(R.string.networ_anomalies));
							} else {
								try {

									JSONObject jb = new JSONObject(result);
									Integer.valueOf(jb.getString("ret"));
									if (jb.getString("ret").equals("1")) {
										JSONObject j = new JSONObject(
												jb.getString("businessdata").toString());
										int a = j.getInt("Result");
										if (a == 1) {
											showToastMessage("添加分享成功");
											// The screen closes only on success; a failure toast
											// leaves the ticks in place so the user can try again.
											finish();
											overridePendingTransition(0, R.anim.zoom_exit);
										} else {
											showToastMessage("添加分享失败");
										}
									} else {
										showToastMessage(getResources().getString(
												R.string.networ_anomalies));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, true);

		} catch (Exception e) {
			// Catches failures while building the request, such as JSON or encoding errors, before
			// any request is sent.
			BaseActivity.showToastMessage((Activity) mContext,"无法连接服务器，请检查网络");
		}
	}

}
