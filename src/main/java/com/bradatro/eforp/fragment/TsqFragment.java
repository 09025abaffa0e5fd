/*
 * Shows the chat list screen: it builds the title bar and a two-segment control, fills a ListView
 * through a static ChatListAdapter, opens a chat screen on tap and a ChatDialog of actions on long
 * press. Choosing segment 1 replaces the dongtai_list container with a DongTaiFragment on the back
 * stack, and choosing segment 0 pops that transaction; the chosen index decides which screen the
 * title's right image opens. A photo taken with the camera or picked from the gallery comes back
 * through onActivityResult, is resolved to a file path and uploaded, and the instance Handler
 * hides the progress bar and stores the returned photo URL. The static handler, adapter and
 * layouts are reassigned on every onCreateView, so outside code reaches the instances of the most
 * recently built view. The isStop flag, set in onStop, makes onStart and setUserVisibleHint call
 * adapter.updateList().
 */
package com.bradatro.eforp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.SegmentControl;
import com.bradatro.eforp.view.SegmentControl.OnSegmentControlClickListener;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.ChatMessageActivity;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.HOSTBaseActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.SearchActivity;
import com.bradatro.eforp.views.activity.SignInActivity;
import com.bradatro.eforp.views.activity.TongXunLuActivity;
import com.bradatro.eforp.views.adapter.ChatListAdapter;
import com.bradatro.eforp.views.custom.ChatDialog;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;
import com.lanlatia.chat.ChatListBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 聊天列表信息Fragment
 */
@SuppressLint({"ValidFragment", "NewApi"})
public class TsqFragment extends Fragment implements OnItemLongClickListener, OnClickListener {

    // Set in onAttach before super runs; the title's right-image listener uses it as the Intent
    // context.
    private Activity myActivity;
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    private ListView listView;

    // Static so other classes can reach it; each onCreateView replaces it with a new empty
    // adapter, and onStart and setUserVisibleHint check it for null before calling updateList.
    public static ChatListAdapter adapter;

    private ArrayList<ChatListBean> cblist = new ArrayList<ChatListBean>();

    // Zero means no row is selected: every delete and dialog action does nothing while it is 0,
    // and onClick sets it back to 0 whenever the choice dialog exists.
    private int chatListId = 0; // 长按聊天列表的ID
    // Recorded by the same long press as chatListId; both delete paths remove this index from the
    // adapter's list, so it must still point at the row with that ID.
    private int postionIndex = 0;
    private ImageView title_Image_right, title_Image_right02, title_Image_life;
    private TextView title_Text_content;
    private Button title_Button_right;
    // Set by onStop and cleared once onStart or a visible hint has called updateList, so the list
    // is reloaded once per stop.
    private boolean isStop = false;

    public static RelativeLayout topbar_RelativeLayout;
    // Built by showDialog; onClick dismisses it on any click once it is non-null.
    Dialog dialog;
    private SegmentControl mSegmentControl;
    // Holds the DongTaiFragment added for segment 1, so results for request 30258 can be forwarded
    // to it.
    Fragment newFragment;
    // Last index from the segment control: 0 makes the right image open TongXunLuActivity, any
    // other value opens DynamicActivity.
    private int indext = 0;

    private ProgressBar chatList_upload_progressBar;

    // Static, reassigned in onCreateView; the static handler above toggles its visibility.
    public static RelativeLayout my_head_set_layout;

    // Uri of the image being handled: either a new MediaStore row made before the camera starts or
    // the picker's data Uri. The 1998 branch and getCheckImagePath reset it to null.
    private Uri takePhotoUri;

    // The handler is static so it can be reached without a fragment reference. what == 1 hides the
    // head-set layout and any other value shows it. The null checks cover messages that arrive
    // before a view has been built. It is bound to the main looper, because the IM socket thread
    // may be the first to load this class.
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if(my_head_set_layout!=null) my_head_set_layout.setVisibility(View.GONE);
            }else{
                if(my_head_set_layout!=null) my_head_set_layout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 修改用户头像
     */
    Handler Handler = new Handler() {
        // Any message first hides the upload progress bar. Only what == 1 is read as a reply: the
        // text of msg.obj is parsed as JSON, and ret 1 shows a success toast and stores
        // businessdata.photourl on the saved user. Any other ret, a parse error, a missing key or
        // any other what shows the network-anomaly toast.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            chatList_upload_progressBar.setVisibility(View.GONE);
            if (msg.what == 1) {
                try {
                    JSONObject js = new JSONObject(msg.obj.toString());
                    // ret arrives as a string; a non-numeric value throws NumberFormatException
                    // and ends up in the catch below.
                    int status = Integer.valueOf(js.getString("ret"));
                    if (status == 1) {
                        Toast.makeText(getActivity(), "设置成功", 0).show();
                        js = js.getJSONObject("businessdata");
                        PreferenceUtils.getUser().setUserphotourl(js.getString("photourl"));
                    } else {
                        BaseActivity.showToastMessage(getActivity().getResources().getString(
                                R.string.networ_anomalies));
                    }
                } catch (Exception e) {
                    BaseActivity.showToastMessage(getActivity().getResources().getString(
                            R.string.networ_anomalies));
                }
            } else {
                BaseActivity.showToastMessage(getActivity().getResources().getString(
                        R.string.networ_anomalies));
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.print("onCreateView");
        View view = inflater.inflate(R.layout.fragment_tsq_main, container, false);
        // A freshly built view starts as not stopped, so the first onStart does not call
        // updateList.
        isStop = false;
        // Static field overwritten on every inflate; outside code sees only the latest view's
        // title bar.
        topbar_RelativeLayout = (RelativeLayout) view.findViewById(R.id.topbar_RelativeLayout);
        title_Image_life = (ImageView) view.findViewById(R.id.Title_Image_life);
        title_Image_right = (ImageView) view.findViewById(R.id.Title_Image_right);
        title_Image_right.setVisibility(View.VISIBLE);
        title_Image_right02 = (ImageView) view.findViewById(R.id.Title_Image_right02);
        topbar_RelativeLayout.setBackgroundResource(R.color.titlebg);
        title_Image_right02.setVisibility(View.GONE);
        title_Image_right02.setOnClickListener(this);
        title_Button_right = (Button) view.findViewById(R.id.Title_Button_right);
        title_Text_content = (TextView) view.findViewById(R.id.Title_Text_content);

        title_Image_life.setImageResource(R.drawable.qiandao);
        title_Text_content.setText("");
        title_Text_content.setTextColor(getResources().getColor(R.color.white));
        title_Image_right.setOnClickListener(this);
        mSegmentControl = (SegmentControl) view.findViewById(R.id.segment_control);

		mSegmentControl.setVisibility(View.VISIBLE);

        mSegmentControl.setColors(Utils.createColorStateList(getResources().getColor(R.color.white),
                getResources().getColor(R.color.white), getResources().getColor(R.color.white),
                getResources().getColor(R.color.titlebg)), getResources().getColor(R.color.titlebg));
        // The first label is index 0 and the second index 1 in the click listener below.
        mSegmentControl.setText("聊天", "同事圈");

        mSegmentControl.setmOnSegmentControlClickListener(new OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Stored before branching so the right-image listener knows which segment is
                // showing.
                indext = index;
                if (index == 0) {
                    // Pops the back-stack transaction added for index 1, undoing its replace in
                    // dongtai_list.
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    newFragment = new DongTaiFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // replace removes whatever fragment is in dongtai_list; addToBackStack is what
                    // lets index 0 undo it with popBackStack.
                    fragmentTransaction.replace(R.id.dongtai_list, newFragment).show(newFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
        title_Image_life.setVisibility(View.GONE);
        //跳转到签到界面
        title_Image_life.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SignInActivity.class);
                startActivity(intent);
            }
        });
        chatList_upload_progressBar = (ProgressBar) view.findViewById(R.id.chatList_upload_progressBar);
        title_Image_right.setOnClickListener(new OnClickListener() {
            // One Intent is created with the listener and reused on every click; setClass and
            // putExtra overwrite the target class and the "type" extra each time.
            Intent intent = new Intent();

            @Override
            public void onClick(View arg0) {
                if (indext == 0) {
                    intent.setClass(myActivity, TongXunLuActivity.class);
                    intent.putExtra("type", "add");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    intent.setClass(myActivity, DynamicActivity.class);
                    intent.putExtra("type", "fabu");
                    // Request 30258 returns to onActivityResult, which hands it on to the
                    // DongTaiFragment.
                    startActivityForResult(intent, 30258);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });
        listView = (ListView) view.findViewById(R.id.chat_list_listView);
        my_head_set_layout = (RelativeLayout) view.findViewById(R.id.chat_list_head_set_layout);
        // Starts with no rows; rows come from updateList, which onStart calls after a stop and
        // setUserVisibleHint calls when the fragment becomes visible.
        adapter = new ChatListAdapter(getActivity(), new ArrayList<ChatListBean>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listViewClickItem);
        // 设置可以长按
        listView.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so the reference exists as soon as attachment starts.
        myActivity = activity;
        super.onAttach(activity);
    }

    private OnItemClickListener listViewClickItem = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            AddBookPo addbook = new AddBookPo();
            // Every field is read from the tapped row of the adapter's list; the AddBookPo goes to
            // ChatMessageActivity under the extra "addBook".
            addbook.setId(adapter.getList().get(position).getRECEIVEID());
            addbook.setName(adapter.getList().get(position).getRECEIVENAME());
            addbook.setDeptid(adapter.getList().get(position).getRECEIVETYPE());// 重复利用数据
            addbook.setPhotourl(adapter.getList().get(position).getLOCAL_RECEIVE_IMAGE());// 重复利用数据
            addbook.setCreateuserid(adapter.getList().get(position).getCreateuserid());// 创建人的ID
            Intent in = new Intent(getActivity(), ChatMessageActivity.class);
            in.putExtra("addBook", addbook);
            startActivity(in);
        }
    };

    /**
     * 选择上传方式
     */
    public void showDialog() {
        // Not cancelable, so back or an outside touch does not close it; each of its three buttons
        // dismisses it.
        dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.check_image_from);
        dialog.setCancelable(false);

        Button cif_cancle = (Button) dialog.getWindow().findViewById(R.id.cif_cancle);
        Button cif_take_photo = (Button) dialog.getWindow().findViewById(R.id.cif_take_photo);
        Button cif_check_photo = (Button) dialog.getWindow().findViewById(R.id.cif_check_photo);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        cif_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        cif_take_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 使用系统默认的拍照功能把照片存到SD卡地址，返回时获取
                ContentValues values = new ContentValues();
                // An empty row is inserted first to get a content Uri for the camera to write to
                // through EXTRA_OUTPUT; if the capture is cancelled, the 1998 branch deletes this
                // row.
                takePhotoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                startActivityForResult(intent, 1998);
                dialog.dismiss();
            }
        });
        cif_check_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 999);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Utils.print("返回：" + requestCode);
        // Request codes: 999 gallery pick, 1998 camera, 30258 posting screen; any other code only
        // clears takePhotoUri.
        switch (requestCode) {
            case 999:
                if (intent != null) {
                    // 选择本地图片后
                    takePhotoUri = intent.getData();
                    getCheckImagePath();
                }
                break;
            case 1998:
                if (takePhotoUri != null) {
                    // Example: the user backs out of the camera, resultCode is RESULT_CANCELED,
                    // and the empty row inserted in showDialog is deleted rather than uploaded.
                    if (resultCode == Activity.RESULT_OK) {
                        // 执行拍照后,直接跳到此方法
                        getCheckImagePath();
                    } else {
                        getActivity().getContentResolver().delete(takePhotoUri, null, null);
                    }
                    // Cleared in both cases so a later result starts from null.
                    takePhotoUri = null;
                }
                break;
            case 30258://动态跳转
                Utils.print("返回2：" + requestCode);
                // This is reached only after the posting screen returns. If this fragment was
                // recreated meanwhile, the restored fragment is looked up in its container.
                if (newFragment == null) {
                    newFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.dongtai_list);
                }
                if (newFragment != null) {
                    newFragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:
                takePhotoUri = null;
                break;
        }
    }

    /**
     * 修改用户头像
     */
    public String getCheckImagePath() {
        // 文件绝对路径得到
        String header_imgUrl = null;
        // Only the DATA column, the file path, is requested.
        String[] media = {MediaStore.Images.Media.DATA};
        // The Uri is resolved to a file path through the DATA column. If the cursor is null or has
        // no row or column, the path stays null and nothing is uploaded.
        Cursor cursor = getActivity().managedQuery(takePhotoUri, media, null, null, null);
        if (cursor != null) {
            int colunm_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (colunm_index >= 0 && cursor.moveToFirst()) {
                header_imgUrl = cursor.getString(colunm_index);
            }
        }
        // takePhotoUri is used up here whatever the outcome, so each call needs a new Uri set by
        // onActivityResult.
        takePhotoUri = null;
        if (header_imgUrl == null) {
            return null;
        }
        // 请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        // The request sends the user's token and the function name as a JSON string in the field
        // "p"; if building it throws, the exception is dropped and the upload goes out without
        // "p".
        try {
            JSONObject job = new JSONObject();
            job.put("token", PreferenceUtils.getUser().getToken());
            job.put("function", "changeuserphoto");
            params.put("p", job.toString());
        } catch (Exception e) {
        }

        // 参数：图片
        ArrayList<HashMap<String, File>> arrayList = new ArrayList<HashMap<String, File>>();
        HashMap<String, File> map = new HashMap<String, File>();
        // The file is sent under the part name "pic"; upload takes a list of such name-to-file
        // maps.
        map.put("pic", new File(header_imgUrl));
        arrayList.add(map);
        // Shown before the request starts; the instance Handler hides it whatever message it
        // receives.
        chatList_upload_progressBar.setVisibility(View.VISIBLE);
        // The instance Handler named Handler is passed as the target for the reply. The method
        // returns the local file path, or null above when none was found.
        HttpUtil.upload(getActivity(), Config.URL_API_SERVER + Config.URL_GET_RELEASE, arrayList, params, Handler, 1, 0,
                false);
        return header_imgUrl;
    }

    // Returns true only when photoStr exactly equals none of the nine paths. Example:
    // "/Images/UserPic/man.jpg?time=0001/1/1 0:00:00" gives false, while the same path with any
    // other time gives true. A null photoStr throws NullPointerException, because equals is called
    // on it.
    public boolean isHideHeadSet(String photoStr) {
        String p1 = "/Images/UserPic/man.jpg?time=0001/1/1 0:00:00";
        String p2 = "/Images/UserPic/man_m.jpg?time=0001/1/1 0:00:00";
        String p3 = "/Images/UserPic/woman.jpg?time=0001/1/1 0:00:00";
        String p4 = "/Images/UserPic/woman_m.jpg?time=0001/1/1 0:00:00";
        String p5 = "/Images/UserPic/man_s.jpg?time=0001/1/1 0:00:00";
        String p6 = "/Images/UserPic/woman_s.jpg?time=0001/1/1 0:00:00";
        String p7 = "/Images/UserPic/photo.jpg?time=0001/1/1 0:00:00";
        String p8 = "/Images/UserPic/photo_m.jpg?time=0001/1/1 0:00:00";
        String p9 = "/Images/UserPic/photo_s.jpg?time=0001/1/1 0:00:00";
        return !photoStr.equals(p1) && !photoStr.equals(p2) && !photoStr.equals(p3) && !photoStr.equals(p4)
                && !photoStr.equals(p5) && !photoStr.equals(p6) && !photoStr.equals(p7) && !photoStr.equals(p8)
                && !photoStr.equals(p9);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The bean is read here only for its SPARE_3 value below.
        ChatListBean chatListBean = adapter.getList().get(position);
        // 记录长按的聊天列表ID
        chatListId = adapter.getList().get(position).getID();
        // Kept so a delete can remove this row in place without reloading the list.
        postionIndex = position;
        // 初始化自定义对话框
        ChatDialog chatDialog = new ChatDialog(getActivity());
        // Comparing from the literal means a null SPARE_3 selects type 1, like any value other
        // than "1".
        if ("1".equals(chatListBean.getSPARE_3())) {//消息置顶状态
            chatDialog.setType(0);
        } else {
            chatDialog.setType(1);
        }
        chatDialog.setOnItemClicklistener(new ChatOnItemClicklistener());
        chatDialog.show();
        // Returning true consumes the long press, so the item-click listener does not also fire.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Title_Image_right:
                if (indext == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TongXunLuActivity.class);
                    intent.putExtra("type", "add");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DynamicActivity.class);
                    intent.putExtra("type", "fabu");
                    startActivityForResult(intent, 30258);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.Title_Image_right02:
                // 搜索
                Intent in = new Intent(getActivity(), SearchActivity.class);
                startActivity(in);
                break;
            case R.id.btn_yes:
                if (chatListId != 0) {
                    // The database call returns the number of deleted rows; the list changes only
                    // when it is above zero.
                    int result = EforpApplication.dbManager.deleteChatListByChatListId(chatListId + "");
                    System.err.println(result);
                    if (result > 0) {
                        // Removes the recorded position rather than reloading, then notifies the
                        // ListView.
                        adapter.getList().remove(postionIndex);
                        adapter.notifyDataSetChanged();
                        HOSTBaseActivity.setBadgeView();
                    }
                }
                break;
        }
        // Runs after every case once showDialog has created a dialog, so chatListId is cleared
        // even by title-bar clicks.
        if (dialog != null) {
            chatListId = 0;// 重置ID
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is recomputed on every resume.
        HOSTBaseActivity.setBadgeView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.print("onStart");
        // Reloads only after a stop, then clears the flag so the next stop is needed before
        // another reload here.
        if (isStop && adapter != null) {
            adapter.updateList();
            isStop = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible the list is reloaded whenever an adapter exists; the stopped branch
        // also clears isStop, so a following onStart does not reload again. The badge is refreshed
        // and new messages are requested. A hidden hint only logs. super is called last in both
        // cases.
        if (isVisibleToUser) {
            if (isStop && adapter != null) {
                // 更新聊天页面
                adapter.updateList();
                isStop = false;
            } else if (!isStop && adapter != null) {
                adapter.updateList();
            }
            HOSTBaseActivity.setBadgeView();
            MainActivity.requestMessageInfo();//点进可见时，主动抓取一次消息
        } else {
            Utils.print("交流====" + isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class ChatOnItemClicklistener implements ChatDialog.OnItemClicklistener {
        @Override
        public void onItemClick(int itemId) {
            // Item 1 calls updateChat for the held ID and then reloads the whole list instead of
            // editing the row.
            if (itemId == 1) {
                if (chatListId != 0) {
                    EforpApplication.dbManager.updateChat(chatListId + "");
                    adapter.updateList();
                }
            } else if (itemId == 2) {//删除聊天记录
                if (chatListId != 0) {
                    // Same delete path as the btn_yes case in onClick: it removes the row at
                    // postionIndex only if the database reports deleted rows.
                    int result = EforpApplication.dbManager.deleteChatListByChatListId(chatListId + "");
                    System.err.println(result);
                    if (result > 0) {
                        adapter.getList().remove(postionIndex);
                        adapter.notifyDataSetChanged();
                        HOSTBaseActivity.setBadgeView();
                    }
                }
            } else if (itemId == 3) {//取消置顶
                if (chatListId != 0) {
                    // cancelChatTop takes no ID, but it still runs only while a row is selected,
                    // then the list is reloaded.
                    EforpApplication.dbManager.cancelChatTop();
                    adapter.updateList();
                }
            }
        }
    }


}
