/*
 * Shows one post, fetched by the id in the "dynuid" extra, together with its author, text,
 * location, quoted post, images, attachments and comment list, and lets the user comment on it or
 * forward it. onMainCreate binds the views in init, then requestData sends a "getdyn" GET whose
 * response fills every part of the screen. Posting goes through commentRequest and
 * HttpUtil.uploadSpecial, and the answer comes back to the handler as a message. That handler
 * prepends the new comment to the list. State is shared through the static activity and view
 * fields, and through the static isCommnet, ReceiveID and ReceiveName of MainReplyListAdapter. On
 * exit, refreshIntent is returned to the caller as the "type" extra.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.DongTaiComment;
import com.bradatro.eforp.models.DongTaiCreateUser;
import com.bradatro.eforp.models.Images;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.service.http.HttpUtil.ResponseListener;
import com.bradatro.eforp.utils.ClickableLinkMovementMethod;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.ExpandableTextView;
import com.bradatro.eforp.view.myListView;
import com.bradatro.eforp.views.adapter.GridImageAdapter;
import com.bradatro.eforp.views.adapter.MainReplyListAdapter;
import com.bradatro.eforp.views.custom.AutoSizeGridView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies the onMainCreate entry point, mContext, and the
 * progress-dialog and toast helpers this screen calls.
 */
public class MainReplyListActivity extends BaseActivity {

    // 控件声明
    private ImageView title_Image_life;
    private ImageView title_Image_right;
    private TextView title_Text_content;

    private ImageView avatar;
    private TextView username;
    private TextView time;
    /**
     * 附件
     */
    private LinearLayout home_Item_Layout_Attachment;

    private ExpandableTextView content;
    private AutoSizeGridView mAutoSizeGridView;

    private TextView local_text;
    private TextView local_url;

    private LinearLayout local_LinearLayout00;
    private LinearLayout local_LinearLayout02;
    private ImageView local_image;

    private RelativeLayout dynic_zhuanfa;
    private FrameLayout dynic_item_LinearLayout02;
    private myListView mainReplyList_ListView;
    private RelativeLayout dynic_pinglun;
    private TextView mainReplyList_Text_Num;
    private ScrollView dynic_item_layout_ScrollView;
    private View dynic_item_View02;

    private ImageView dynic_Image_ZhuanMsg;
    private TextView dynic_Text_ZhuanMsg;
    private RelativeLayout dynic_LinearLayout03;
    private ImageView Dynic_Image_Zan;

    /**
     * These static views are assigned in init() and again in onResume, so the visible instance owns them.
     */
    public static LinearLayout comment_zhuanfa_layout;
    public static LinearLayout send_comment_layout;
    private Button dongtai_sendComment;
    public static EditText dongtai_inputEdit;

    /**
     * Set to the current instance in onMainCreate, onRestart and onResume. This screen can open
     * another instance of itself for a quoted post, and the newer instance overwrites this static
     * while it is on top.
     */
    private static Activity mActivity;
    /**
     * Serves as both the request code for startActivityForResult and the result code set on exit.
     * onActivityResult only reacts to results whose request code equals this value.
     */
    private static int typeIntent = 30258;  //界面跳转
    /**
     * Turned true after a comment is posted or when a child screen reports a change. Both exit
     * paths send it back as the boolean "type" extra.
     */
    private boolean refreshIntent = false;   //刷新标记

    /**
     * Id of the post on screen, read from the "dynuid" extra. It is sent with every request made
     * here.
     */
    private String dynuid;
    /**
     * Id of the quoted post (QuoteUid). Clicking the quoted box opens it.
     */
    private String zhuanDynuid;
    /**
     * Author photo path and text of this post, stored by requestData and handed to DynamicActivity
     * when forwarding. They stay empty strings until a load succeeds.
     */
    private String zhuanPhoto = "";
    private String zhuanContent = "";
    private String dynUid2;
    private String name, id;
    private String type = "zhuanfa";  //操作类型

    /**
     * Backs the comment adapter. A successful load replaces it with the server's list, and each
     * posted comment is inserted at its front.
     */
    private ArrayList<DongTaiComment> list = new ArrayList<DongTaiComment>();
    /**
     * A new adapter is built on every load and every successful post, always over the current
     * list.
     */
    MainReplyListAdapter mAdapter;
    /**
     * Built lazily by showWindow and reused on later taps.
     */
    private PopupWindow popupWindow;

    /**
     * One listener serves every clickable view and dispatches on view id. Its own intent field is
     * reused by the forward case, while the back case replaces it with a new one.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        Intent intent = new Intent();
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回
                case R.id.Title_Image_life:
                    // The back arrow returns the same result as the hardware back key, so the
                    // caller can decide whether to reload.
                    intent = new Intent(mActivity, MainActivity.class);
                    intent.putExtra("type", refreshIntent);
                    mActivity.setResult(typeIntent, intent);
                    mActivity.finish();
                    mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                case R.id.dongtai_sendComment://发布评论
                    // Only a zero-length text is rejected. Text made only of spaces has a length
                    // above zero and is sent.
                    if (dongtai_inputEdit.getText().toString().length() == 0) {
                        showToastMessage("评论内容不能为空");
                    } else {
                        commentRequest();
                    }
                    break;
                //转发动态
                case R.id.Dynic_LinearLayout03:
                    // A new intent is built here rather than the shared one, so the extras of the
                    // forward case don't travel with it.
                    Intent i = new Intent();
                    i.setClass(mActivity, MainReplyListActivity.class);
                    i.putExtra("dynuid", zhuanDynuid);
                    // Opens the quoted post in a new instance of this same screen. Its result
                    // comes back to onActivityResult under request code typeIntent.
                    mActivity.startActivityForResult(i, typeIntent);
                    mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                case R.id.Dynic_Image_Zan:
                    // 显示转发，评论
                    popupWindow = showWindow(v);
                    break;
                //转发
                case R.id.ShowView_Text_Zhuan:
                    // The forward screen gets this post's id, plus the photo path and content that
                    // requestData stored.
                    intent.setClass(mActivity, DynamicActivity.class);
                    intent.putExtra("type", "zhuanfa");
                    intent.putExtra("DynUid", dynuid);
                    intent.putExtra("Photo", zhuanPhoto);
                    intent.putExtra("Content", zhuanContent);
                    startActivity(intent);
                    if (popupWindow!=null){
                        popupWindow.dismiss();
                    }
                    mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                //评论
                case R.id.ShowView_Text_Ping:
                    dongtai_inputEdit.requestFocus();
                    // Marks the next send as a top-level comment. commentRequest then sends an
                    // empty ReceiveID and skips the reply fields.
                    MainReplyListAdapter.isCommnet = true;
                    // 弹出输入法 键盘  
                    send_comment_layout.setVisibility(View.VISIBLE); // 显示评论
                    xsrjp(mActivity, dongtai_inputEdit);
                    dongtai_inputEdit.setHint("评论内容...");
                    if (popupWindow!=null){
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;


            }
        }
    };

    @Override
    protected void onMainCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_mainreplylist);
        // Assigned before init and logic, because they and the listeners go through mActivity.
        mActivity = MainReplyListActivity.this;
        // 初始化相关内容
        init();
        //业务逻辑
        logic();

        //设置获取到的一些数据
        dynuid = getIntent().getStringExtra("dynuid");
        //获取数据
        requestData(dynuid);

    }

    @Override
    protected void onRestart() {
        mActivity = MainReplyListActivity.this;
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == typeIntent) {
            // getBooleanExtra defaults to true, so a result without a "type" extra also marks the
            // screen for refresh and reloads the post.
            if (data.getBooleanExtra("type", true)) {
                refreshIntent = true;
                requestData(dynuid);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        mActivity = MainReplyListActivity.this;
        // Takes the static view fields back for this instance, because a child instance of this
        // activity may have pointed them at its own views.
        comment_zhuanfa_layout = (LinearLayout) findViewById(R.id.comment_zhuanfa_layout);
        send_comment_layout = (LinearLayout) findViewById(R.id.send_comment_layout);
        dongtai_inputEdit = (EditText) findViewById(R.id.dongtai_inputEdit);
        super.onResume();
    }

    // 监听返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the same result as the back arrow. The key event is still passed on to super
            // afterwards.
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.putExtra("type", refreshIntent);
            mActivity.setResult(typeIntent, intent);
            mActivity.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 功能：获取动态内容
     */
    private void requestData(String dynuid) {

        // The request URL has the form server + release path + "?p=" + encoded p + "&b=" + encoded
        // b. Here p holds the token and the function "getdyn", and b holds the post id.
        final String loginURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
        JSONObject a = new JSONObject();
        JSONObject b = new JSONObject();

        String p = "", c = "";
        try {
            a.putOpt("token", PreferenceUtils.getUser().getToken());
            a.putOpt("function", "getdyn");

            b.putOpt("dynuid", dynuid);

            p = a.toString();
            c = b.toString();

            // The log shows b before URL encoding.
            Utils.print("loginURL===" + loginURL + "&b=" + c);
            p = URLEncoder.encode(p, "UTF-8");
            c = URLEncoder.encode(c, "UTF-8");
        } catch (Exception e1) {
            // If building the JSON or encoding fails, the load is abandoned silently and the views
            // stay as init left them.
            return;
        }
        HttpUtil.get(MainReplyListActivity.this, loginURL + p + "&b=" + c,
                new ResponseListener() {

                    @SuppressLint("NewApi")
					@Override
                    public void responseListener(String result) {
                        Utils.print("result==" + result);
                        // Dismissed before any parsing, so the dialog closes whatever the response
                        // holds.
                        hideProgressDialog();
                        if (!Utils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);

                                JSONObject json2 = null;
                                // Only ret "1" fills the views. Any other value shows the server's
                                // msg text.
                                if (json.optString("ret").equals("1")) {
                                    json2 = new JSONObject(json.optString("businessdata"));

                                    //转发动态
                                    zhuanDynuid = json2.optString("QuoteUid");
                                    // With no QuoteUid the quoted box is hidden. Otherwise
                                    // QuoteDyn is parsed into a short preview.
                                    if (Utils.isEmpty(zhuanDynuid)) {
                                        dynic_LinearLayout03.setVisibility(View.GONE);
                                    } else {

                                        JSONObject jsonZhuan = new JSONObject(json2.optString("QuoteDyn"));
                                        // Opening anchor tags are removed and closing ones become
                                        // a space, and then the text is cut. For example, a
                                        // 25-character text becomes its first 20 characters plus
                                        // "...", 23 in all.
                                        String zhuanMsg = jsonZhuan.optString("Content").replaceAll("<a.*?>", "").replaceAll("</a>", " ");
                                        if (zhuanMsg.length() > 20) {
                                            dynic_Text_ZhuanMsg.setText(zhuanMsg.substring(0, 20) + "...");
                                        } else {
                                            dynic_Text_ZhuanMsg.setText(zhuanMsg);
                                        }

                                        // Image URLs are the server base followed by the path from
                                        // the response. R.drawable.man_m is passed for both
                                        // drawable arguments.
                                        HttpUtil.cacheImageRequest(dynic_Image_ZhuanMsg, Config.URL_API_SERVER + jsonZhuan.optString("Photo"), R.drawable.man_m, R.drawable.man_m, mContext);
                                        dynic_LinearLayout03.setVisibility(View.VISIBLE);
                                    }

                                    // 创建者姓名
                                    JSONObject createUser = new JSONObject(json2.optString("CreateUser"));

                                    dynUid2 = json2.optString("DynUid");
                                    name = createUser.optString("Name");
                                    id = createUser.optString("ID");
                                    zhuanPhoto = json2.optString("Photo");
                                    zhuanContent = json2.optString("Content");
                                    Utils.print("图片地址:" + Config.URL_API_SERVER + zhuanPhoto);
                                    HttpUtil.cacheImageRequest(avatar, Config.URL_API_SERVER + zhuanPhoto, R.drawable.man_m, R.drawable.man_m, mContext);
                                    username.setText(createUser.optString("Name"));

                                    time.setText(json2.optString("CreateDate"));
                                    //处理动态链接	 
                                    content.setText(Utils.convertNormalStringToSpannableString(Utils.zhuanhuan(json2.optString("Content")), mActivity, json2.optString("DynUid"), -10086), new SparseBooleanArray(), 0);
                                    TextView textView = (TextView) content.findViewById(R.id.expandable_text);
                                    // The movement method is set on the inner expandable_text
                                    // view, so taps on the spans inside it are handled.
                                    textView.setMovementMethod(ClickableLinkMovementMethod.getInstance_2());
                                    // 地址
                                    String s = json2.optString("Location");
                                    // An empty Location hides the address row; otherwise the row
                                    // shows the text.
                                    if (!s.isEmpty()) {
                                        local_LinearLayout02.setVisibility(View.VISIBLE);
                                        local_text.setText(s);
                                    } else {
                                        local_LinearLayout02.setVisibility(View.GONE);
                                    }
                                    //超链接
                                    final String url = json2.optString("ViewUrl");
                                    Log.i("ViewUrl", url);
                                    if (url.isEmpty()) {
                                        local_LinearLayout00.setVisibility(View.GONE);
                                    } else {
                                        local_LinearLayout00.setVisibility(View.GONE);
                                    }
                                    local_url.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            Log.i("ViewUrl", url);
                                            // The first character of ViewUrl is dropped before the
                                            // server base is put in front. For example, "/page"
                                            // opens base + "page".
                                            Utils.print(Config.URL_API_SERVER + url.substring(1, url.length()));
                                            Intent intent = new Intent(mActivity,
                                                    LianJieActivity.class);
                                            intent.putExtra("url", Config.URL_API_SERVER
                                                    + url.substring(1, url.length()));
                                            mActivity.startActivity(intent);
                                            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                        }
                                    });
                                    // 图片
                                    JSONArray images = new JSONArray(json2.optString("Images"));

                                    // The same Images text is parsed again with Gson into typed
                                    // objects for the grid adapter.
                                    List<Images> jrdlis = new GsonBuilder().serializeNulls().create().fromJson(json2.optString("Images"), new TypeToken<ArrayList<Images>>() {
                                    }.getType());
                                    // 动态图片添加
                                    WindowManager wm = (WindowManager) MainReplyListActivity.this.getSystemService(Context.WINDOW_SERVICE);

                                    int width = wm.getDefaultDisplay().getWidth();
                                    @SuppressWarnings("deprecation")
									int height = wm.getDefaultDisplay().getHeight();

                                    if (jrdlis != null && jrdlis.size() > 0) {
                                        mAutoSizeGridView.setVisibility(View.VISIBLE);
                                        // Columns are the screen width minus 56dp, divided by a
                                        // 61dp cell, rounded down. For example, at width 1080 and
                                        // density 3: (1080 − 168.5) / 183 = 4.98, so 4 columns.
                                        int number = (int) Math.floor((width - (56 * getResources().getDisplayMetrics().density + 0.5f)) / ((int) (61 * getResources().getDisplayMetrics().density + 0.5f)));
                                        mAutoSizeGridView.setNumColumns(number);
                                        GridImageAdapter mGridImageAdapter = new GridImageAdapter(mActivity, jrdlis, true);
                                        mAutoSizeGridView.setAdapter(mGridImageAdapter);
                                    } else {
                                        // An empty adapter is set before hiding the grid, so
                                        // images from an earlier load are not kept.
                                        GridImageAdapter mGridImageAdapter = new GridImageAdapter(mActivity, new ArrayList<Images>(), true);
                                        mAutoSizeGridView.setAdapter(mGridImageAdapter);
                                        mAutoSizeGridView.setVisibility(View.GONE);
                                    }
                                    // init hid these containers, and they are only shown once a
                                    // post has loaded.
                                    dynic_item_layout_ScrollView.setVisibility(View.VISIBLE);
                                    dynic_item_LinearLayout02.setVisibility(View.VISIBLE);

                                    //评论	   
                                    System.out.println(images.length() + "条评论");
                                    // Gson returns null for an empty Comments string. The count
                                    // then shows 0 and the list keeps its earlier contents.
                                    ArrayList<DongTaiComment> tempList = new GsonBuilder().serializeNulls().create().fromJson(json2.optString("Comments"), new TypeToken<ArrayList<DongTaiComment>>() {
                                    }.getType());
                                    mainReplyList_Text_Num.setText(Html.fromHtml("<font color=#959595>共有</font><font color=#FF0000>" + (tempList != null ? tempList.size() : 0) + "</font><font color=#959595>条评论</font>"));
                                    if (tempList != null) {
                                        list = tempList;
                                    }
                                    // This method only ever shows the list view; it never hides
                                    // it.
                                    if (list.size() > 0)
                                        mainReplyList_ListView.setVisibility(View.VISIBLE);
                                    mAdapter = new MainReplyListAdapter(list, mActivity);
                                    mainReplyList_ListView.setSelfAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    showToastMessage(mActivity, json.optString("msg"));
                                }

                                // This step runs after both branches. When ret isn't "1", json2 is
                                // still null, so the call throws. The inner catch turns that into
                                // null, and the method returns below.
                                JSONArray jsonArr = null;
                                try {
                                    jsonArr = new JSONArray(json2.optString("Files"));
                                } catch (Exception e) {
                                    jsonArr = null;
                                }
                                //附件
                                if (jsonArr == null) {
                                    return;
                                }
                                if (jsonArr.length() > 0) {
                                    home_Item_Layout_Attachment.setVisibility(View.VISIBLE);
                                } else {
                                    home_Item_Layout_Attachment.setVisibility(View.GONE);
                                }
                                // Old attachment rows are cleared first, so a reload does not add
                                // them twice.
                                home_Item_Layout_Attachment.removeAllViews();
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    final JSONObject jobj = new JSONObject(jsonArr.getString(i));
                                    final TextView textView = new TextView(mActivity);
                                    textView.setTextColor(getResources().getColor(R.color.link_color));
                                    textView.setId(i);
                                    textView.setText(jobj.optString("Name"));
                                    // Every row except the first gets a 10-pixel top gap.
                                    textView.setPadding(0, (i == 0) ? 0 : 10, 10, 0);
                                    textView.setTextSize(12);
                                    Drawable img = mActivity.getResources().getDrawable(R.drawable.home_chaolian1);
                                    // The link icon is drawn at half its minimum width and height.
                                    img.setBounds(0, 0, img.getMinimumWidth() / 2, img.getMinimumHeight() / 2);
                                    textView.setCompoundDrawables(img, null, null, null);
                                    textView.setCompoundDrawablePadding(5);
                                    // The download starts on ACTION_UP. Returning false lets the
                                    // event carry on to the click listener.
                                    textView.setOnTouchListener(new OnTouchListener() {
                                        @Override
                                        @SuppressLint("ClickableViewAccessibility")
                                        public boolean onTouch(View v, MotionEvent event) {
                                            // On up, down and cancel alike, the same half-size
                                            // icon is set again.
                                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                                Utils.print("松开");
                                                Drawable img = mActivity.getResources().getDrawable(R.drawable.home_chaolian1);
                                                img.setBounds(0, 0, img.getMinimumWidth() / 2, img.getMinimumHeight() / 2);
                                                textView.setCompoundDrawables(img, null, null, null);
                                                // For example, FileUrl "f/1" and FileType "pdf" give
                                                // base + "/mid/api/f/1?__type=pdf".
                                                String url = Config.URL_API_SERVER + "/mid/api" + "/" + jobj.optString("FileUrl") + "?__type=" + jobj.optString("FileType");
                                                DownloadUtil.downloadAppendix(url, mActivity, "附件", jobj.optString("Name"));
                                            }
                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                Utils.print("按下");
                                                Drawable img = mActivity.getResources().getDrawable(R.drawable.home_chaolian1);
                                                img.setBounds(0, 0, img.getMinimumWidth() / 2, img.getMinimumHeight() / 2);
                                                textView.setCompoundDrawables(img, null, null, null);
                                            }
                                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                                Drawable img = mActivity.getResources().getDrawable(R.drawable.home_chaolian1);
                                                img.setBounds(0, 0, img.getMinimumWidth() / 2, img.getMinimumHeight() / 2);
                                                textView.setCompoundDrawables(img, null, null, null);
                                            }
                                            return false;
                                        }
                                    });
                                    textView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                    home_Item_Layout_Attachment.addView(textView);
                                }
                            } catch (JSONException e) {
                                // Only JSONException is caught here, and it covers every parsing
                                // step above.
                                showToastMessage("服务器返回数据错误,请稍后重试.");
                                e.printStackTrace();
                            }
                        } else {
                            // An empty response shows the network-error string.
                            showToastMessage(mActivity, getString(R.string.networ_anomalies));
                        }
                    }

                }, true);
    }

    /**
     * 发送评论
     */
    private void commentRequest() {
        try {
            // The dialog stays up until the handler receives a message.
            showProgressDialog(mActivity, "请稍等...");
            String url = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
            JSONObject jsonP = new JSONObject();
            JSONObject jsonB = new JSONObject();
            jsonP.putOpt("token", PreferenceUtils.getUser().getToken());
            jsonP.putOpt("function", "savecomment");
            jsonB.putOpt("Content", dongtai_inputEdit.getText().toString());
            // A reply target is only sent when the adapter holds a ReceiveID and the send was not
            // started as a top-level comment; otherwise ReceiveID is "".
            if (Utils.isEmpty(MainReplyListAdapter.ReceiveID) || MainReplyListAdapter.isCommnet) {
                jsonB.putOpt("ReceiveID", "");
            } else {
                jsonB.putOpt("ReceiveID", MainReplyListAdapter.ReceiveID);
            }
            // Note the key casing: this request uses "DynUID", while getdyn sends "dynuid".
            jsonB.putOpt("DynUID", dynuid);// 动态ID																							
            String p = jsonP.toString();
            String b = jsonB.toString();

            Utils.print("发布动态URL===" + url + "&b=" + b);
            // Unlike requestData, p and b are not URL-encoded here. They go to uploadSpecial as a
            // map of parameters.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("p", p);
            params.put("b", b);
            HashMap<String, Object> otherParams = new HashMap<String, Object>();
            // Filled only for a reply. The handler reads ReceiveID and ReceiveName back from the
            // message map when isCommnet is false.
            if (!MainReplyListAdapter.isCommnet) {
                otherParams.put("ReceiveID", MainReplyListAdapter.ReceiveID);
                otherParams.put("ReceiveName", MainReplyListAdapter.ReceiveName);
            }
            // The handler branches on 40344 for a response and on 30258 for a failed send.
            HttpUtil.uploadSpecial(mContext, url, null, params, handler, 40344, 30258, otherParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置handler
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
                case 40344:// 发布评论
                    // msg.obj is expected to be a HashMap whose "response" entry is the server's
                    // reply string.
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    String response = (String) map.get("response");
                    Utils.print("返回数据" + response);
                    try {
                        JSONObject o = new JSONObject(response);
                        JSONObject p = o.getJSONObject("businessdata");
                        // The request counts as successful only when businessdata holds success
                        // equal to the number 1.
                        if (p.optInt("success") == 1) {
                            // 自定义生成DongTaiComment对象
                            DongTaiComment conment = new DongTaiComment();
                            conment.setCommentID("");
                            conment.setCommentUID("");
                            conment.setContent(dongtai_inputEdit.getText().toString());
                            // The date is the device's current local time, formatted to the
                            // second.
                            conment.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                            conment.setPhoto(PreferenceUtils.getUser().getUserphotourl());
                            // 创建者
                            DongTaiCreateUser createUser = new DongTaiCreateUser();
                            createUser.setID(PreferenceUtils.getUser().getUserID());
                            createUser.setName(PreferenceUtils.getUser().getName());
                            conment.setCreateUser(createUser);
                            // A top-level comment gets no receiver. A reply whose ReceiveID is not
                            // empty gets the receiver from the map. Any other case gets no
                            // receiver.
                            if (MainReplyListAdapter.isCommnet) {
                                conment.setReceiveUser(null);
                            } else if (!Utils.isEmpty(map.get("ReceiveID").toString())) {
                                // 接收者
                                DongTaiCreateUser receiveUser = new DongTaiCreateUser();
                                receiveUser.setID(map.get("ReceiveID").toString());
                                receiveUser.setName(map.get("ReceiveName").toString());
                                conment.setReceiveUser(receiveUser);

                            } else {
                                conment.setReceiveUser(null);
                            }

                            conment.setDynUid(dynuid);
                            conment.setID("");
                            conment.setParentCommentID("");
                            // Inserted at index 0, so the newest comment appears first.
                            list.add(0, conment);
                            mainReplyList_ListView.setVisibility(View.VISIBLE);
                            // The field is cleared only after its text has been copied into the
                            // comment above. Reversing these steps would post an empty comment.
                            dongtai_inputEdit.setText("");
                            mAdapter = new MainReplyListAdapter(list, mActivity);
                            mainReplyList_ListView.setSelfAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            // 影藏评论
                            xsrjp(mActivity, dongtai_inputEdit);
                            send_comment_layout.setVisibility(View.GONE);
                            // Tells the caller to reload once this screen closes.
                            refreshIntent = true;
                            Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, "发送失败", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                    }
                    break;
                case 30258:// 发布评论失败
                    // This branch handles a failed send, reported under the second code passed to
                    // uploadSpecial.
                    Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Offers five forward targets. Choices 0 and 1 forward at once with ReceiveType "0" or "1".
     * Choices 2 and 3 open UserListActivity with "groupList" or "userList" and key "zhuanfa".
     * Choice 4 closes the dialog.
     */
    private void showd(final String dynUid, final String receiveID) {
        String[] list = new String[]{"全体", "团队", "群组", "用户", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // A single intent is shared by the group and user choices, and only its extras differ.
        final Intent tIntent = new Intent();
        builder.setItems(list, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showProgressDialog(mActivity, "请稍等...");
                        zhuanfa(dynUid, receiveID, "0");
                        break;
                    case 1:
                        showProgressDialog(mActivity, "请稍等...");
                        zhuanfa(dynUid, receiveID, "1");
                        break;
                    case 2:
                        tIntent.setClass(mActivity, UserListActivity.class);
                        tIntent.putExtra("type", "groupList");
                        tIntent.putExtra("dynUid", dynUid);
                        tIntent.putExtra("key", "zhuanfa");
                        startActivity(tIntent);
                        mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        break;
                    case 3:
                        tIntent.setClass(mActivity, UserListActivity.class);
                        tIntent.putExtra("type", "userList");
                        tIntent.putExtra("dynUid", dynUid);
                        tIntent.putExtra("key", "zhuanfa");
                        startActivity(tIntent);
                        mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        break;
                    case 4:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Sends a "forwarddyn" request built and encoded the same way as requestData, with empty
     * coordinates and location. It only toasts the outcome.
     */
    private void zhuanfa(String dynUid, String receiveID, String receiveType) {

        final String loginURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
        JSONObject a = new JSONObject();
        JSONObject b = new JSONObject();
        String p = "", c = "";
        try {
            a.putOpt("token", PreferenceUtils.getUser().getToken());
            a.putOpt("function", "forwarddyn");

            b.putOpt("DynUid", dynUid);
            b.putOpt("ReceiveID", receiveID);
            b.putOpt("Longitude", "");
            b.putOpt("Latitude", "");
            b.putOpt("Location", "");
            b.putOpt("ReceiveType", receiveType);//0全体  1团队
            p = a.toString();
            c = b.toString();
            Utils.print("loginURL===" + loginURL + "&b=" + c);
            p = URLEncoder.encode(p, "UTF-8");
            c = URLEncoder.encode(c, "UTF-8");
        } catch (Exception e1) {
            return;
        }
        HttpUtil.get(mActivity, loginURL + p + "&b=" + c,
                new ResponseListener() {
                    @Override
                    @SuppressLint("NewApi")
					public void responseListener(String result) {
                        Utils.print("result==" + result);
                        // Dismisses the dialog that showd opened before calling this method.
                        hideProgressDialog();
                        if (!Utils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String businessdata = json.optString("businessdata");
                                JSONObject json2 = new JSONObject(businessdata);
                                // Compares text, so a success value of the number 1 also passes,
                                // because optString turns it into "1".
                                if ("1".equals(json2.optString("success"))) {
                                    showToastMessage(mActivity, "转发成功");
                                } else {
                                    showToastMessage(mActivity, "转发失败");
                                }
                            } catch (Exception e) {
                                showToastMessage(mActivity, "服务器返回数据错误,请稍后重试.");
                                e.printStackTrace();
                            }
                        } else {
                            showToastMessage(mActivity, mActivity.getString(R.string.networ_anomalies));
                        }
                    }

                }, true);
    }

    /**
     * Looks up every view and attaches the listeners. It must run after setContentView. The post
     * area stays hidden until requestData shows it.
     */
    private void init() {
        // 获取句柄
        title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
        title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
        title_Text_content = (TextView) findViewById(R.id.Title_Text_content);

        avatar = (ImageView) findViewById(R.id.avatar);
        username = (TextView) findViewById(R.id.username);
        time = (TextView) findViewById(R.id.time);
        mAutoSizeGridView = (AutoSizeGridView) findViewById(R.id.jrdli_gird);
        content = (ExpandableTextView) findViewById(R.id.expand_text_view);

        local_text = (TextView) findViewById(R.id.local_text);

        dynic_zhuanfa = (RelativeLayout) findViewById(R.id.dynic_zhuanfa);
        dynic_item_LinearLayout02 = (FrameLayout) findViewById(R.id.dynic_item_LinearLayout02);
        mainReplyList_ListView = (myListView) findViewById(R.id.MainReplyList_ListView);
        dynic_pinglun = (RelativeLayout) findViewById(R.id.dynic_pinglun);
        mainReplyList_Text_Num = (TextView) findViewById(R.id.MainReplyList_Text_Num);

        dynic_item_layout_ScrollView = (ScrollView) findViewById(R.id.dynic_item_layout_ScrollView);

        local_LinearLayout02 = (LinearLayout) findViewById(R.id.local_LinearLayout02);
        dynic_item_View02 = findViewById(R.id.Dynic_item_View02);

        // 附件
        home_Item_Layout_Attachment = (LinearLayout) findViewById(R.id.Home_Item_Layout_Attachment);
        local_url = (TextView) findViewById(R.id.local_url);

        local_LinearLayout00 = (LinearLayout) findViewById(R.id.local_LinearLayout00);
        local_image = (ImageView) findViewById(R.id.local_image);

        dynic_Image_ZhuanMsg = (ImageView) findViewById(R.id.Dynic_Image_ZhuanMsg);
        dynic_Text_ZhuanMsg = (TextView) findViewById(R.id.Dynic_Text_ZhuanMsg);
        dynic_LinearLayout03 = (RelativeLayout) findViewById(R.id.Dynic_LinearLayout03);
        // Tapping the quoted-post box opens that post in a new instance of this screen.
        dynic_LinearLayout03.setOnClickListener(onClickListener);

        // 监听
        title_Image_life.setOnClickListener(onClickListener);
        title_Image_right.setVisibility(View.GONE);
        dynic_zhuanfa.setOnClickListener(onClickListener);

        dynic_pinglun.setOnClickListener(onClickListener);

        // 初始化
        dynic_item_layout_ScrollView.setVisibility(View.GONE);
        dynic_item_LinearLayout02.setVisibility(View.GONE);
        dynic_item_View02.setVisibility(View.GONE);

        Dynic_Image_Zan = (ImageView) findViewById(R.id.Dynic_Image_Zan);
        Dynic_Image_Zan.setVisibility(View.VISIBLE);
        Dynic_Image_Zan.setOnClickListener(onClickListener);

        // 评论
        comment_zhuanfa_layout = (LinearLayout) findViewById(R.id.comment_zhuanfa_layout);
        send_comment_layout = (LinearLayout) findViewById(R.id.send_comment_layout);
        dongtai_sendComment = (Button) findViewById(R.id.dongtai_sendComment);
        dongtai_inputEdit = (EditText) findViewById(R.id.dongtai_inputEdit);
        dongtai_sendComment.setOnClickListener(onClickListener);

        // Touching the post area closes an open comment bar and calls ycrjp with the input field.
        // Returning false lets the scroll still happen.
        dynic_item_layout_ScrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (send_comment_layout.getVisibility() == View.VISIBLE) {
                    send_comment_layout.setVisibility(View.GONE);
                    ycrjp(dongtai_inputEdit);
                }
                return false;
            }
        });
    }

    /*
     * 业务逻辑
     */
    private void logic() {
        // Placeholder adapter over an empty list. requestData and the handler replace it with one
        // built over list.
        mAdapter = new MainReplyListAdapter(new ArrayList<DongTaiComment>(), mActivity);
        title_Text_content.setText("动态详情");
    }

    public PopupWindow showWindow(View parent) {

        // The layout is inflated, and both items wired to the shared listener, only on the first
        // call.
        if (popupWindow == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) mActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.popview_dialog, null);

            TextView showView_Text_Zhuan = (TextView) view.findViewById(R.id.ShowView_Text_Zhuan);
            TextView showView_Text_Ping = (TextView) view.findViewById(R.id.ShowView_Text_Ping);

            showView_Text_Zhuan.setOnClickListener(onClickListener);
            showView_Text_Ping.setOnClickListener(onClickListener);

            popupWindow = new PopupWindow(view,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // 设置window可以点击
        popupWindow.setFocusable(true);

        // 使用自定义view需要有一个背景否则点击外部无法收回popupWindow
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //获取屏幕的宽高
        WindowManager manager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        //获取自定义布局文件的宽高
        int popupWidth = popupWindow.getWidth();

        //放置界面size
        int xPos = (width / 2) - (popupWidth / 2);
        Utils.print("===xPos+" + xPos);

        //显示自定义布局界面
        popupWindow.showAsDropDown(parent, 0, -90);
        return popupWindow;
    }
}
