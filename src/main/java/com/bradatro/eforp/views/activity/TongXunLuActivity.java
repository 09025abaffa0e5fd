/*
 * Lets the user pick people from an address book stored in the local database, filtered by company
 * and by a search box, with a letter side bar and pull-to-refresh. The intent extra "type" is
 * copied into chuanType, and it decides the title, which rows toggle a check box, and what the
 * confirm button does: return the picked users to the caller, open a one-to-one chat, or create a
 * group on the server. getMsg first asks the server for the user's companies and sets compid.
 * setList then reads the matching contacts from the database and rebuilds the adapter. The adapter
 * gets the shared arrayList of selected ids, so ticks made before a rebuild are handed to each new
 * adapter. init must run before logic, because logic uses the views that init looks up.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpServer;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.sqlite.DBManager;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.CharacterParser;
import com.bradatro.eforp.utils.PinyinComparator;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.ClearEditText;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.view.SideBar;
import com.bradatro.eforp.views.adapter.TongXunLuActivityAdapter;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen whose whole setup happens in onMainCreate. Every later action comes from listeners on the
 * title bar, the search box, the list, the side bar and the company label.
 */
public class TongXunLuActivity extends BaseActivity
{

	private ImageView title_Image_life;
	private ImageView title_Image_right;
	private Button title_Button_right;
	private TextView title_Text_content;
	private ImageView title_Image_right02;
	/**
	 * Id of the company whose contacts are shown. It stays empty until getMsg gets an answer or
	 * the user picks a company in the dialog. It is passed to getChatGroup and to the department
	 * screen.
	 */
	public String compid="";
	private ScrollOverListView tongXunLv_ListView;
	private TongXunLuActivityAdapter tongXunLuAdapter;
	private SideBar tongXunLv_Sidrbar;
	private TextView tongXunLv_dialog;
	private PullDownView mPullDownView;
	private ClearEditText tongXunLu_Edit_Name;
	private TextView tongXun_Text_Type;
	private Map<String, String> map;
	private Activity myActivity;
	/**
	 * Parallel to compabyID: index i holds the display name of the company whose id is
	 * compabyID[i]. Both arrays are filled only when the server returns more than one company, and
	 * only then is the label that opens the picker dialog made visible.
	 */
	private String[] compabyList;
	private String[] compabyID;
	/**
	 * arrayList and arrayName are parallel lists of picked ids and names. A tick appends to both,
	 * and an untick removes the first equal value from each. Duplicates can build up, so every
	 * confirm branch drops repeated ids and keeps the first name for each.
	 */
	private ArrayList<String> arrayList= new ArrayList<String>();//用户id
	private ArrayList<String> arrayName= new ArrayList<String>();//用户名字
	/**
	 * Mode taken from the intent extra "type". "fenpai" is rewritten to "shareUser", so the two
	 * behave the same after logic has run.
	 */
	private String chuanType="";
	/**
	 * Record id read from the intent extra "ID". It is sent as "ID" in the share requests.
	 */
	private int workID=0;
	/**  选中的用户  */
	private ArrayList<String> wendaCheckUserlist= new ArrayList<String>();//用户id
	/**
	 * In "tiwen" mode these lists come from the intent, and arrayList and arrayName are then set
	 * to these same objects. Ticks made on this screen therefore change these lists too.
	 */
	private ArrayList<String> wendaCheckUserlistName= new ArrayList<String>();//用户名字
    /** 群聊添加的用户*/
    private ArrayList<AddBookPo> addusers= new ArrayList<AddBookPo>();
    /**
     * The users handed back in "userList" mode. It can be preloaded from the intent extra "list"
     * when "dyn" is above zero, and it is rebuilt from the selection on confirm.
     */
    private ArrayList<User> dynList=new ArrayList<User>();
    /**
     * Same role as dynList for "announceList" mode. It is always preloaded from the intent extra
     * "list" when that extra is present.
     */
    private ArrayList<User> announceList=new ArrayList<User>();
	/**设定 标记 （进入聊天群聊界面）**/
	private int other=0;
	@Override
	protected void onMainCreate(Bundle savedInstanceState)
	{
		
		// The layout must be set before init calls findViewById, and myActivity must be set before
		// init, because init reads resources through it.
		setContentView(R.layout.chat_tongxunlu);
		myActivity=this;
		init();
		logic();
	}
/** 传值过来的已选用户*/
	private String haveUsersId;
	/**
	 * Reads the mode and preset selections from the intent, then wires the listeners, loads the
	 * company list through getMsg, and sets up the confirm button.
	 */
	private void logic()
	{
		title_Text_content.setText("交流");
		/**      获取上界面 传值过来的类型    */
		Intent intent2=this.getIntent();
		if (intent2 != null) {
			chuanType=intent2.getStringExtra("type");
			if(chuanType.equals("userList")){
				map=new HashMap<String, String>();
				title_Text_content.setText("邀请");
				// Users picked on an earlier visit are copied into the parallel selection lists,
				// so the adapter shows them as ticked.
				if (getIntent().getIntExtra("dyn",0)>0) {
					dynList=(ArrayList<User>) getIntent().getSerializableExtra("list");
					if (dynList!=null&&dynList.size()>0) {
						for (User model : dynList) {
							arrayList.add(model.getUserID());
							arrayName.add(model.getUserName());
						}
					}
				}
			}else if(chuanType.equals("announceList")){
				map=new HashMap<String, String>();
				title_Text_content.setText("邀请");
				announceList=(ArrayList<User>) getIntent().getSerializableExtra("list");
				if (announceList!=null&&announceList.size()>0) {
					for (User model : announceList) {
						arrayList.add(model.getUserID());
						arrayName.add(model.getUserName());
					}
				}
			}else if (chuanType.equals("shareUser")) {
				// "shareUser" only sets the title and workID here. Its preselected ids are read
				// from "shareUserIDs" further down, after the listeners are set.
				workID=getIntent().getIntExtra("ID",0);
				title_Text_content.setText("分派");
				map=new HashMap<String, String>();
			}else if (chuanType.equals("tiwen")) {
				title_Text_content.setText("选择");
				workID=getIntent().getIntExtra("ID",0);
				// Only "tiwen" mode shows the search container.
				LinearLayout Tongxun_search=(LinearLayout)findViewById(R.id.Tongxun_search);
				Tongxun_search.setVisibility(View.VISIBLE);
				wendaCheckUserlist=(ArrayList<String>) getIntent().getSerializableExtra("checkUserlist");
				wendaCheckUserlistName=(ArrayList<String>) getIntent().getSerializableExtra("checkUserlistName");
				map=new HashMap<String, String>();
			}else if (chuanType.equals("fenpai")) {
				// The mode is rewritten before any listener reads chuanType, so "fenpai" takes
				// every "shareUser" branch below.
				chuanType="shareUser";
				workID=getIntent().getIntExtra("ID",0);
				title_Text_content.setText("分派");
				map=new HashMap<String, String>();
			}
			if(getIntent().getStringExtra("haveUsersId")!=null){
				haveUsersId=getIntent().getStringExtra("haveUsersId");
			}
			// The value 1 makes confirm hand the picked AddBookPo list back with result code 10,
			// instead of opening a chat.
			other=intent2.getIntExtra("other",0);
		}

		// Each edit of the search box queries the database again with the current text and compid,
		// and replaces the adapter.
		tongXunLu_Edit_Name.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable arg0)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3)
			{
				// The five picker modes pass false as the fourth getChatGroup argument and every
				// other mode passes true. The same five-way test and flag appear in the company
				// dialog, the refresh handler, getMsg and setList.
				if (chuanType.equals("userList")||chuanType.equals("shareUser")||chuanType.equals("tiwen")||chuanType.equals("addQun")||chuanType.equals("announceList")) {
					setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), s.toString(),compid,false,haveUsersId));
				}else{
					setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), s.toString(),compid,true,haveUsersId));
				}
			}
		});
		tongXunLv_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// In "userList" mode every row is a selectable person. Toggling the row's check
				// box also updates the adapter's selection map and the parallel id and name lists.
				if (chuanType.equals("userList")) {
					TextView	XongXun_ID = (TextView) view.findViewById(R.id.XongXun_ID);
					TextView 	tongxue_Text_Name = (TextView) view.findViewById(R.id.title);
					TongXunLuActivityAdapter.ViewHolder vHollder = (TongXunLuActivityAdapter.ViewHolder) view.getTag();
					vHollder.tongXun_Item_CheckBox.toggle();
					Utils.print(position+"==="+vHollder.tongXun_Item_CheckBox.isChecked());
					// The adapter's selection map is static and keyed by the adapter index (the list
					// position less the pull-down header), not by user id.
					TongXunLuActivityAdapter.isSelected.put(position - tongXunLv_ListView.getHeaderViewsCount(), vHollder.tongXun_Item_CheckBox.isChecked());
					if (vHollder.tongXun_Item_CheckBox.isChecked()) {
						arrayList.add(XongXun_ID.getText().toString());
						arrayName.add(tongxue_Text_Name.getText().toString());
					}else{
						arrayList.remove(XongXun_ID.getText().toString());
						arrayName.remove(tongxue_Text_Name.getText().toString());
					}
				}else if (chuanType.equals("announceList")) {
					TextView	XongXun_ID = (TextView) view.findViewById(R.id.XongXun_ID);
					TextView 	tongxue_Text_Name = (TextView) view.findViewById(R.id.title);
					TongXunLuActivityAdapter.ViewHolder vHollder = (TongXunLuActivityAdapter.ViewHolder) view.getTag();
					vHollder.tongXun_Item_CheckBox.toggle();
					Utils.print(position+"==="+vHollder.tongXun_Item_CheckBox.isChecked());
					TongXunLuActivityAdapter.isSelected.put(position - tongXunLv_ListView.getHeaderViewsCount(), vHollder.tongXun_Item_CheckBox.isChecked());
					if (vHollder.tongXun_Item_CheckBox.isChecked()) {
						arrayList.add(XongXun_ID.getText().toString());
						arrayName.add(tongxue_Text_Name.getText().toString());
					}else{
						arrayList.remove(XongXun_ID.getText().toString());
						arrayName.remove(tongxue_Text_Name.getText().toString());
					}
				}
				else if (position==1&&!chuanType.equals("shareUser")&&!chuanType.equals("tiwen")&&!chuanType.equals("addQun")) {
					TextView	XongXun_Compid = (TextView) view.findViewById(R.id.XongXun_Compid);

					Intent in=new Intent();
					in.setClass(mContext, MyDepartmentActivity.class);
					in.putExtra("type", "bumen");
					in.putExtra("compid", compid);
					myActivity.startActivity(in);
					myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				}
				else if (position==2&&!chuanType.equals("shareUser")&&!chuanType.equals("tiwen")&&!chuanType.equals("addQun")) {

					Intent in=new Intent();
					in.setClass(mContext, MyDepartmentActivity.class);
					in.putExtra("type", "qunzu");
					myActivity.startActivity(in);
					myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				}
				else {
					// Default toggle path. Along with the ids and names, it keeps AddBookPo copies
					// (name, id, and the text of the row's phone view as photo url), which are
					// returned when other is 1.
					TextView	XongXun_ID = (TextView) view.findViewById(R.id.XongXun_ID);
					TextView 	tongxue_Text_Name = (TextView) view.findViewById(R.id.title);
					TextView	tongxue_Image = (TextView) view.findViewById(R.id.phone);
					AddBookPo adduserbean=new AddBookPo();
					adduserbean.setName(tongxue_Text_Name.getText().toString());
					adduserbean.setId(XongXun_ID.getText().toString());
					adduserbean.setPhotourl(tongxue_Image.getText().toString());
					TongXunLuActivityAdapter.ViewHolder vHollder = (TongXunLuActivityAdapter.ViewHolder) view.getTag();
					vHollder.tongXun_Item_CheckBox.toggle();
					Utils.print(position+"==="+vHollder.tongXun_Item_CheckBox.isChecked());
					TongXunLuActivityAdapter.isSelected.put(position - tongXunLv_ListView.getHeaderViewsCount(), vHollder.tongXun_Item_CheckBox.isChecked());
					if (vHollder.tongXun_Item_CheckBox.isChecked()) {
						addusers.add(adduserbean);
						arrayList.add(XongXun_ID.getText().toString());
						arrayName.add(tongxue_Text_Name.getText().toString());
					}else{
						// The loop runs from the end so that removing an entry does not skip the
						// next one. Every copy with the unticked id is removed.
						for (int i = addusers.size() - 1; i >= 0; i--) {
							if (addusers.get(i).getId().equals(adduserbean.getId())) {
								addusers.remove(i);
							}
						}
						arrayList.remove(XongXun_ID.getText().toString());
						arrayName.remove(tongxue_Text_Name.getText().toString());
					}
					if (arrayList.size() == 0) {
						title_Button_right.setText("确定");
					}

				}
			}
		});

		// Letters on the right-hand side bar jump the list to the first contact in that letter's
		// section.
		tongXunLv_Sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			// 分类列表的 右侧滚动字母栏
			@SuppressLint("NewApi") public void onTouchingLetterChanged(String s)
			{
				// The first character of the touched label is the section key. -1 means no contact
				// has that letter, and the list is then left where it is.
				int position = tongXunLuAdapter.getPositionForSection(s.charAt(0));
				if (position != -1)
				{
					tongXunLv_ListView.setSelection(position);
				}
			}
		});


		// Tapping the company label opens a dialog listing compabyList. It is only reachable when
		// getMsg made the label visible, which means more than one company.
		tongXun_Text_Type.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( myActivity);
				View menuView = LayoutInflater.from( myActivity).inflate(R.layout.dialog_title, null);
				TextView dialogTitle=(TextView)menuView.findViewById(R.id.dialogTitle);
				dialogTitle.setText("请选择问题类型");
				builder.setCustomTitle(menuView);
				builder.setCancelable(true).setAdapter(new ArrayAdapter<String>( myActivity, R.layout.simple_dropdown_item, compabyList),
						new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, int which)
					{
						// Clearing the search fires the text watcher, which still uses the old
						// compid. The explicit reload below then shows the picked company with an
						// empty filter.
						tongXunLu_Edit_Name.setText("");

						// which indexes both parallel arrays, so the id and the name belong to the
						// same company.
						compid=compabyID[which];
						String ss=compabyList[which];
						// Long names are cut to six characters. For example, "ABCDEFGH" is shown
						// as "ABCDEF...", while a six-character name is shown as it is.
						if(ss.length()>6){
							ss=ss.substring(0, 6)+"...";
						}
						tongXun_Text_Type.setText(ss);
						if (chuanType.equals("userList")||chuanType.equals("shareUser")||chuanType.equals("tiwen")||chuanType.equals("addQun")||chuanType.equals("announceList")) {
							setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(),compid,false,haveUsersId));
						}else{
							setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(),compid,true,haveUsersId));
						}

						dialog.dismiss();
					}
				});
				AlertDialog dialog3 = builder.create();
				dialog3.show();

			}
		});


		// The two fields now refer to the intent's lists, so later ticks edit the lists the caller
		// sent.
		if(chuanType.equals("tiwen")){
			arrayList=wendaCheckUserlist;
			arrayName=wendaCheckUserlistName;
		}
		else if(chuanType.equals("shareUser")){
			// "shareUserIDs" is a comma-separated id string. For example, "3,7" adds "3" and "7"
			// to arrayList, so those rows start ticked. No names are added, so arrayName is not
			// kept parallel in this mode.
			String resultQuestionId[]=null;
			if (getIntent().getStringExtra("shareUserIDs")!=null&&!Utils.isEmpty(getIntent().getStringExtra("shareUserIDs"))) {
				resultQuestionId = getIntent().getStringExtra("shareUserIDs").split(",");
			}
			if(resultQuestionId!=null&&resultQuestionId.length>0){
				for (String id : resultQuestionId) {
					arrayList.add(id);
				}
			}

		}
		// This is called after the preselection is gathered, so the first adapter built by setList
		// already gets the full arrayList.
		getMsg();
		title_Button_right.setVisibility(View.VISIBLE);
		title_Image_right02.setVisibility(View.GONE);
		title_Image_right.setVisibility(View.GONE);
		title_Button_right.setText("确定");
		// A background colour of 0 is fully transparent, so only the text of the confirm button
		// shows.
		title_Button_right.setBackgroundColor(0);

		// Confirm: turns the selection into a result for the caller, a chat, or a new group,
		// depending on chuanType and other.
		title_Button_right.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				// Returns the picked users as User objects under "list" with result code 1004. For
				// example, ids [a, b, a] give dynList a, b, in first-seen order.
				if (chuanType.equals("userList")) {
					dynList.clear();
					Intent intent=new Intent(myActivity, DynamicActivity.class);
					Map<String, String> cardMap=new HashMap<String, String>();

					for (int i = 0; i < arrayList.size(); i++) {
						if (!cardMap.containsKey(arrayList.get(i))) {
							User m =new User();
							m.setUserName(arrayName.get(i));
							m.setUserID(arrayList.get(i));
							dynList.add(m);
							cardMap.put(arrayList.get(i), "");
						}
					}
					System.out.println(dynList.size());
					for (User model : dynList) {
						System.out.println("="+model.getUserName());
						System.out.println("="+model.getUserID());
					}
					intent.putExtra("list", dynList);
					setResult(1004, intent);
					mActivity.finish();
				}else if (chuanType.equals("announceList")) {
					announceList.clear();
					Intent intent=new Intent(myActivity, AnnounceReleaseActivity.class);
					Map<String, String> cardMap=new HashMap<String, String>();

					for (int i = 0; i < arrayList.size(); i++) {
						if (!cardMap.containsKey(arrayList.get(i))) {
							User m =new User();
							m.setUserName(arrayName.get(i));
							m.setUserID(arrayList.get(i));
							announceList.add(m);
							cardMap.put(arrayList.get(i), "");
						}
					}
					System.out.println(announceList.size());
					for (User model : announceList) {
						System.out.println("="+model.getUserName());
						System.out.println("="+model.getUserID());
					}
					intent.putExtra("list", announceList);
					setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}
				else if (chuanType.equals("shareUser")) {
					// Builds a comma-separated string from the picked ids that exist in the local
					// address book. It is returned under "share" with result code 2.
					StringBuilder zufen=new StringBuilder();
					Map<String, String> cardMap=new HashMap<String, String>();
					for (int i = 0; i < arrayList.size(); i++) {
						if (!cardMap.containsKey(arrayList.get(i))) {

							AddBookPo searchBean=EforpApplication.dbManager.getAddBookPo(arrayList.get(i));
							if (searchBean!=null&&searchBean.getId()!=null) {
								zufen.append(arrayList.get(i));
								// A comma follows each kept id unless that id sits at the last
								// index of arrayList. Ids missing from the database are skipped
								// but still marked as seen.
								if (i!=arrayList.size()-1) {
									zufen.append(",");
								}
							}
							cardMap.put(arrayList.get(i), "");
						}
					}

					Intent in = new Intent(myActivity, JiaoLiuRecordEditActivity.class);
					in.putExtra("share", zufen.toString());
					setResult(2, in);
					TongXunLuActivity.this.finish();
					overridePendingTransition(0, R.anim.pull_bottom_exit);
				}else if (chuanType.equals("tiwen")) {
					// Returns deduplicated id and name lists to the question screen under the same
					// extra names it sent, using its CODE_CHECK_USER result code.
					Utils.print(arrayList.size()+"");
					Intent in = new Intent(mActivity, WenDaTiwenActivity.class);
					Map<String, String> cardMap=new HashMap<String, String>();
					ArrayList<String> arrayUserList=new ArrayList<String>();
					ArrayList<String> arrayUserListName=new ArrayList<String>();
					for (int i = 0; i < arrayList.size(); i++) {
						if (!cardMap.containsKey(arrayList.get(i))) {
							arrayUserList.add(arrayList.get(i));
							arrayUserListName.add(arrayName.get(i));
						}
						cardMap.put(arrayList.get(i), "");
					}
					in.putExtra("checkUserlist",arrayUserList);
					in.putExtra("checkUserlistName",arrayUserListName);
					setResult(WenDaTiwenActivity.CODE_CHECK_USER, in);
					TongXunLuActivity.this.finish();
					overridePendingTransition(0, R.anim.pull_bottom_exit);
				}else if(other==1&&arrayList.size()>0){
					Intent in=new Intent(myActivity,ChatDetail.class);

					Map<String, String> cardMap=new HashMap<String, String>();
					ArrayList<AddBookPo> addusersList=new ArrayList<AddBookPo>();
					for (AddBookPo c : addusers) {
						if (!cardMap.containsKey(c.getId())) {
							addusersList.add(c);
							cardMap.put(c.getId(), "");
						}
					}
					in.putExtra("addUserlist", addusersList);
					setResult(10, in);
					myActivity.finish();
				}else{
					// Default mode: the selection is deduplicated, then it opens either a
					// one-to-one chat or creates a group.
					if(arrayList.size()>0){
						Map<String, String> cardMap=new HashMap<String, String>();
						ArrayList<String> arrayIds=new ArrayList<String>();//用户id
						ArrayList<String> arrayNameList=new ArrayList<String>();//用户名字
						for (int i = 0; i < arrayList.size(); i++) {
							if (!cardMap.containsKey(arrayList.get(i))) {
								arrayIds.add(arrayList.get(i));
								arrayNameList.add(arrayName.get(i));
								cardMap.put(arrayList.get(i), "");
							}
						}
						// Every id is followed by a comma, so ids u1 and u2 give "u1,u2," as the
						// userids sent to the server.
						String idList="";
						for (int i = 0; i < arrayIds.size(); i++) {
							idList+=arrayIds.get(i)+",";
						}
						// One id, or two ids where one is the current user, means a one-to-one
						// chat. For example, [me, u7] drops "me" and opens the chat with u7. A
						// deptid of "0" marks a person, while addQunZu uses "1" for a group.
						if(arrayIds.size()==1||(arrayIds.size()==2&&arrayIds.contains(PreferenceUtils.getUser().getUserID()))){
							if(arrayIds.size()==2){
								arrayIds.remove(PreferenceUtils.getUser().getUserID());
							}
							DBManager dbAdapter = new DBManager(myActivity);
							AddBookPo addBookPo = dbAdapter.getAddBookPo(arrayIds.get(0));
							addBookPo.setDeptid("0");
							Intent intent = new Intent(myActivity, ChatMessageActivity.class);
							intent.putExtra("addBook", addBookPo);
							myActivity.startActivity(intent);
							myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

						}else{
							// The group name joins the first two names, or the first three when
							// more than two are picked. For example, A, B, C and D give "A,B,C".
							String name="";
							if(arrayNameList.size()==2){
								name=arrayNameList.get(0)+","+arrayNameList.get(1);
							}else{
								name=arrayNameList.get(0)+","+arrayNameList.get(1)+","+arrayNameList.get(2);
							}
							addQunZu(name,idList);
						}

					}else{
						// No one is picked, so a toast asks for at least one friend and the screen
						// stays open.
						showToastMessage(myActivity, "至少选择一位好友");
					}
				}
			}
		});
	}

	/**
	 * Sends "addshareuser" with the record ID and a user string. When the service answers ret "1"
	 * and Result 1, it shows success and closes the screen. Any other answer only shows a toast.
	 */
	private void getHttp(String str) {
		try {
			Map<String, String> maps = new HashMap<String, String>();
			JSONObject p = new JSONObject();
			p.put("token", PreferenceUtils.getUser().getToken());
			p.put("function", "addshareuser");

			Utils.print(p.optString("function"));
			JSONObject b = new JSONObject();
			b.put("ID",workID);
			b.put("users",str);
			// The request is a GET with two URL-encoded JSON parameters: p holds the token and
			// function name, and b holds the arguments.
			String arg1 = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=" + URLEncoder.encode(p.toString(), "UTF-8") + "&b=" + URLEncoder.encode(b.toString(), "UTF-8");
			Utils.print("分享谵解"+b.toString()+"");
			HttpUtil.get((Activity) mContext, arg1, new HttpUtil.ResponseListener() {
				@Override
				public void responseListener(String result) {
					Utils.print("==result==" + result);
					hideProgressDialog();
					// An empty response body is treated as a network failure.
					if (result.isEmpty()) {
						showToastMessage((Activity) mContext, mContext.getString(R.string.networ_anomalies));
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int ret = Integer.valueOf(jsonObject.getString("ret"));
							if(jsonObject.getString("ret").equals("1")){
								JSONObject subData = new JSONObject(jsonObject.getString("businessdata").toString());
								int Result = subData.getInt("Result");
								if(Result==1){
									showToastMessage("添加分享成功");
									TongXunLuActivity.this.finish();
									overridePendingTransition(0, R.anim.zoom_exit);
								}else{
									showToastMessage("添加分享失败");
								}
							}else
								showToastMessage( getResources().getString(R.string.networ_anomalies));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, true);
		} catch (Exception e1) {
			showToastMessage((Activity) mContext, "无法连接服务器，请检查网络");
		}
	}

	/**
	 * Asks the server for the users a record is already shared with, and appends their ids to
	 * arrayList. getMsg then runs after any non-empty reply and after a failure to connect, so the
	 * list is built with those ticks.
	 */
	private void getShareUser() {
		try {
			Map<String, String> maps = new HashMap<String, String>();
			JSONObject p = new JSONObject();
			p.put("token", PreferenceUtils.getUser().getToken());
			p.put("function", "getshareusers");

			Utils.print(p.optString("function"));
			JSONObject b = new JSONObject();
			b.put("ID",workID);
			String arg1 = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=" + URLEncoder.encode(p.toString(), "UTF-8") + "&b=" + URLEncoder.encode(b.toString(), "UTF-8");
			Utils.print("获取分享用户连接"+b.toString()+"");
			HttpUtil.get((Activity) mContext, arg1, new HttpUtil.ResponseListener() {
				@Override
				public void responseListener(String result) {
					Utils.print("==result==" + result);
					hideProgressDialog();
					if (result.isEmpty()) {
						showToastMessage((Activity) mContext, mContext.getString(R.string.networ_anomalies));
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A ret other than "1", or a parse error, adds nothing. getMsg still
							// runs afterwards.
							if(jsonObject.getString("ret").equals("1")){
								JSONObject subData = new JSONObject(jsonObject.getString("businessdata").toString());
								JSONArray jsonArr = subData.getJSONArray("Datas");
								if (jsonArr.length()>0) {
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject jsonObject1 = jsonArr.getJSONObject(i);
										arrayList.add(jsonObject1.getString("id"));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						getMsg();
					}
				}
			}, true);
		} catch (Exception e1) {
			showToastMessage((Activity) mContext, "无法连接服务器，请检查网络");
			getMsg();
		}
	}

	/**
	 * Looks up the title bar, list, search and side bar views, and wires the pull-to-refresh and
	 * back-arrow listeners.
	 */
	private void init()
	{

		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		title_Image_right02 = (ImageView) findViewById(R.id.Title_Image_right02);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		mPullDownView=(PullDownView)findViewById(R.id.TongXunLv_ListView);
		// The footer is hidden and onMore does nothing, so only pull-to-refresh loads data.
		mPullDownView.setHideFooter();
		tongXunLv_ListView = mPullDownView.getListView();

		mPullDownView
		.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onMore() {
			}

			// Refresh first syncs the address book from the server. If the sync reports an update
			// and a company is already chosen, the list is reloaded from the database here.
			// Otherwise getMsg reloads everything, and its reply completes the refresh.
			@Override
			public void onRefresh() {
				HttpServer.getAddressBook(myActivity,0, new HttpServer.ResponseGetAddBookListener() {
					@Override
					public void responseListener(boolean isUpdate) {
						if(isUpdate && !Utils.isEmpty(compid)){
							mPullDownView.RefreshComplete();
							mPullDownView.notifyDidMore();
							setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(),compid,!(chuanType.equals("userList")||chuanType.equals("shareUser")||chuanType.equals("tiwen")||chuanType.equals("addQun")||chuanType.equals("announceList")),haveUsersId));
						}
						else
							getMsg();

					}
				});
			}
		});

		tongXunLv_dialog = (TextView) findViewById(R.id.TongXunLv_dialog);
		tongXunLv_Sidrbar = (SideBar) findViewById(R.id.TongXunLv_Sidrbar);
		tongXunLu_Edit_Name = (ClearEditText) findViewById(R.id.TongXunLu_Edit_Name);
		tongXun_Text_Type = (TextView) findViewById(R.id.TongXun_Text_Type);

		// The side bar shows the touched letter in this overlay text view.
		tongXunLv_Sidrbar.setTextView(tongXunLv_dialog);
		title_Button_right.setTextColor(myActivity.getResources().getColor(R.color.titlebg));

		// In "shareUser" mode the back arrow returns result code -2, so the caller can tell a
		// cancel from a confirm (code 2). Other modes just close.
		title_Image_life.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (chuanType.equals("shareUser")) {
					Intent in=new Intent(myActivity, JiaoLiuRecordEditActivity.class);
					setResult(-2, in);
					myActivity.finish();
					overridePendingTransition(0, R.anim.pull_bottom_exit);
				}else{
					myActivity.finish();
				}
			}
		});
	}

	/**
	 * The hardware back key gets the same -2 result in "shareUser" mode. It still passes the event
	 * to super, which handles the back press itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (chuanType.equals("shareUser")) {
				Intent in=new Intent(myActivity, JiaoLiuRecordEditActivity.class);
				setResult(-2, in);
				myActivity.finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 新建群组*/
	private void addQunZu(String name,String listID){
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
		}else{
			String getAddressBook = Config.URL_API_SERVER+Config.URL_GET_RELEASE+"?p=";
			JSONObject jsonObject = new JSONObject();
			JSONObject mJsonObject = new JSONObject();
			try {
				jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject.putOpt("function", "creategroupfroim");
				mJsonObject.putOpt("name", name);
				mJsonObject.putOpt("userids", listID);
				String jsonStr1 = jsonObject.toString();
				String jsonStr2 = mJsonObject.toString();
				Utils.print("send==="+getAddressBook);
				getAddressBook =getAddressBook + URLEncoder.encode(jsonStr1, "UTF-8")+"&b="+URLEncoder.encode(jsonStr2, "UTF-8");
				HttpUtil.get(myActivity, getAddressBook, new HttpUtil.ResponseListener()
				{
					@Override
					public void responseListener(String result)
					{
						Utils.print("result==" + result);
						BaseActivity.hideProgressDialog();
						if (result.isEmpty())
						{
							BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
							return;
						}
						else
						{
							try
							{
								JSONObject jsonObject = new JSONObject(result);
								// optInt reads a missing or non-numeric ret as 0, so that case
								// shows the server's "msg" instead of throwing.
								if (jsonObject.optInt("ret") == 1)
								{
									BaseActivity.showToastMessage(myActivity, "创建成功");
									JSONObject businessdata = new JSONObject(jsonObject.getString("businessdata"));
									AddBookPo addpo=new AddBookPo();
									addpo.setId(businessdata.optString("groupid"));
									addpo.setName(name);
									addpo.setCreateuserid(PreferenceUtils.getUser().getUserID());
									addpo.setDeptid("1");
									int addResult=EforpApplication.dbManager.insertChatListByGroup(addpo);
									if(addResult>0){
										Intent in=new Intent(myActivity,ChatMessageActivity.class);
										in.putExtra("addBook", addpo);
										startActivity(in);
									}
									myActivity.finish();
								}
								else
								{
									BaseActivity.showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e)
							{
							}
						}
					}
				}, true);
			} catch (Exception e)
			{
				Utils.print("错误＝＝"+e);
				BaseActivity.showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}

	/**
	 * Fetches the user's companies with "getcompsforim". With several companies it fills the
	 * picker arrays, shows the label, and loads the first company. With one it loads that company
	 * and hides the label. With none it hides the label and builds no list.
	 */
	private void getMsg() {
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
		}else{
			String getAddressBook = Config.URL_API_SERVER+Config.URL_GET_RELEASE+"?p=";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
				jsonObject.putOpt("function", "getcompsforim");
				String jsonStr1 = jsonObject.toString();
				Utils.print("send==="+getAddressBook);
				getAddressBook =getAddressBook + URLEncoder.encode(jsonStr1, "UTF-8");
				HttpUtil.get(myActivity, getAddressBook, new HttpUtil.ResponseListener()
				{
					@Override
					public void responseListener(String result)
					{
						Utils.print("result==" + result);
						BaseActivity.hideProgressDialog();
						if (result.isEmpty())
						{
							BaseActivity.showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
							return;
						}
						else
						{
							try
							{
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.optInt("ret") == 1)
								{
									JSONObject businessdata = new JSONObject(jsonObject.optString("businessdata"));
									System.out.println("群组略逼啊=================="+businessdata);
									JSONArray comps=new JSONArray(businessdata.optString("comps"));


									// The picker is only shown when there is more than one
									// company, since a single company leaves nothing to choose.
									if (comps.length()>1) {

										compabyList=new String[comps.length()];
										compabyID=new String[comps.length()];
										for (int i = 0; i < comps.length(); i++) {
											JSONObject comp=new JSONObject(comps.get(i)
													.toString());
											// The first company becomes the default selection, and
											// its contacts are loaded while the loop is still
											// filling the arrays.
											if(i==0){
												compid=comp.optString("id");
												String ss=comp.optString("name");
												if(ss.length()>6){
													ss=ss.substring(0, 6)+"...";
												}
												tongXun_Text_Type.setText(ss);
												if (chuanType.equals("userList")||chuanType.equals("shareUser")||chuanType.equals("tiwen")||chuanType.equals("addQun")||chuanType.equals("announceList")) {
													setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(),compid,false,haveUsersId));
												}else{
													setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(),compid,true,haveUsersId));
												}
											}
											Utils.print(comp.optString("id")+"==="+compabyID[i]);
											compabyList[i]=comp.optString("name");
											compabyID[i]=comp.optString("id");
										}
										tongXun_Text_Type.setVisibility(View.VISIBLE);
									}else if(comps.length()==1){
										JSONObject comp=new JSONObject(comps.get(0)
												.toString());
										compid=comp.optString("id");
										String ss=comp.optString("name");
										if(ss.length()>6){
											ss=ss.substring(0, 6)+"...";
										}
										tongXun_Text_Type.setText(ss);
										tongXun_Text_Type.setVisibility(View.GONE);
										if (chuanType.equals("userList")||chuanType.equals("shareUser")||chuanType.equals("tiwen")||chuanType.equals("addQun")||chuanType.equals("announceList")) {
											setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(),compid,false,haveUsersId));
										}else{
											setList(EforpApplication.dbManager.getChatGroup(PreferenceUtils.getUser().getUserID(), tongXunLu_Edit_Name.getText().toString(),compid,true,haveUsersId));
										}
									}else{
										tongXun_Text_Type.setVisibility(View.GONE);
									}
								}
								else
								{
									BaseActivity.showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e)
							{
							}
							// Refresh is marked complete after any non-empty reply, even when
							// parsing failed or ret was not 1. After an empty reply, the method
							// returns before this point.
							mPullDownView.RefreshComplete();
							mPullDownView.notifyDidMore();
						}
					}
				}, true);
			} catch (Exception e)
			{
				Utils.print("错误＝＝"+e);
				BaseActivity.showToastMessage(myActivity, "无法连接服务器，请检查网络");
			}
		}
	}
	/**分类显示人名
	 * @param addBookPoList
	 */
	private PinyinComparator pinyinComparator = new PinyinComparator();
	/**
	 * Shared converter used by setList to turn a contact name into pinyin for its sort letter.
	 */
	private CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * Copies each database entry into a new AddBookPo and fills in a missing sort letter. It then
	 * sorts the copies with pinyinComparator and replaces the adapter, passing it the picker flag
	 * and the live arrayList of selected ids.
	 */
	private void setList(List<AddBookPo> addBookPoList){
		/**     分类显示人名   */
		ArrayList<AddBookPo>addArrayList = new ArrayList<AddBookPo>();
		int num = addBookPoList.size();
		for(int i=0;i<num;i++){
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
			String sort = addBookPo.getSortLetters();
			System.out.println("sort:------->" + sort);
			String xing = addBookPoList.get(i).getName();
			// Only entries without a stored sort letter are changed. An empty name gets "#".
			// Otherwise the upper-cased first pinyin letter is used if it is A to Z, so a name
			// starting "zhang" files under "Z", and a name starting with a digit files under "#".
			if (TextUtils.isEmpty(sort)) {
				if (TextUtils.isEmpty(xing)) {
					addBookPo.setSortLetters("#");
					addBookPo.setName(xing);
				} else {
					/** 判断第一个字是否为英文*/
					System.out.println("xing:-------->" + addBookPoList.get(i).getName());
					String pinyin = characterParser.getSelling(addBookPoList.get(i).getName());
					System.out.println("pinyin:----------->" + pinyin);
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
		/** 根据  a-z 进行排序源数据 */
		Collections.sort(addArrayList, pinyinComparator);

		// A new adapter is built on every call, so the side bar's section lookup always uses the
		// current filtered list.
		if(chuanType.equals("userList")||chuanType.equals("shareUser")||chuanType.equals("tiwen")||chuanType.equals("addQun")||chuanType.equals("announceList")){
			tongXunLuAdapter = new TongXunLuActivityAdapter(myActivity, addArrayList,false,arrayList);
		}else{
			tongXunLuAdapter = new TongXunLuActivityAdapter(myActivity, addArrayList,true,arrayList);
		}
		tongXunLv_ListView.setAdapter(tongXunLuAdapter);
	}
}
