/*
 * Binds a list of posts into feed rows, each showing the author's avatar, name and date, the
 * expandable content, the location, an image grid, a link row, a preview of any quoted post,
 * attachment links and inline comments. Comment and reply state lives in static fields (datas,
 * context, checkPosition, checkDynamicMessage, isCommnet, ReceiveID, ReceiveName) and in
 * MainActivity's shared input views. Tapping a row's action icon or one of its comments records
 * the target post. The send button then posts the comment through requestData(String), and the
 * static handler appends a local copy to datas at checkPosition and refreshes the list through
 * DongTaiFragment.adapter. Quoted posts that are not yet loaded are fetched per row, and the fetch
 * checks the row's tag before it writes any view.
 */
package com.bradatro.eforp.views.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.fragment.DongTaiFragment;
import com.bradatro.eforp.models.DongTaiComment;
import com.bradatro.eforp.models.DongTaiCreateUser;
import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.models.Files;
import com.bradatro.eforp.models.Images;
import com.bradatro.eforp.models.QuoteDyn;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.ClickableLinkMovementMethod;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.view.ExpandableTextView;
import com.bradatro.eforp.view.PopViewDialog;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.FriendsCardActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.MainReplyListActivity;
import com.bradatro.eforp.views.activity.SelectFriendsActivtiy;
import com.bradatro.eforp.views.activity.UserListActivity;
import com.bradatro.eforp.views.custom.AutoSizeGridView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 动态UI的适配器
 */
@SuppressLint("NewApi")
public class DynicAdapter extends BaseAdapter {
    /**
     * Static, so every instance and the static handler share whichever list was last passed to the
     * constructor or to updateDatas.
     */
    public static List<DynamicMessage> datas = new ArrayList<DynamicMessage>();
    public static Activity context;
    /**
     * True while the pending input is a top-level comment on a post. False while it is a reply to
     * the comment author stored in ReceiveID and ReceiveName. It is read both when sending and
     * when the response arrives.
     */
    public static boolean isCommnet = true;
    public static String ReceiveID, ReceiveName;
    /**
     * Index of the post that the comment bar targets. It stays -1 until a row's action icon or one
     * of its comments is tapped. The send path and the success handler both index datas with it.
     */
    public static int checkPosition = -1;
    /**
     * Post chosen by the last tap. It is cleared after forwarding and after a successful comment.
     * When it is null, the send path falls back to datas.get(checkPosition).
     */
    public static DynamicMessage checkDynamicMessage = null;
    private int screenWidth;
    private PopupWindow popupWindow;
    private int screenHeight;
    /**
     * One listener serves both the popup's forward and comment items and the shared send button.
     * The single Intent field is reused on every forward click, so its extras are overwritten each
     * time rather than rebuilt.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        Intent intent = new Intent();

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                // Forward opens DynamicActivity with the chosen post's id, photo and content.
                // DongTaiFragment starts it with request code 30258, so the result is delivered to
                // that fragment.
                case R.id.ShowView_Text_Zhuan:
                    intent.setClass(context, DynamicActivity.class);
                    intent.putExtra("type", "zhuanfa");
                    intent.putExtra("DynUid", checkDynamicMessage.getDynUid());
                    intent.putExtra("Photo", checkDynamicMessage.getPhoto());
                    intent.putExtra("Content", checkDynamicMessage.getContent());
                    DongTaiFragment.myFragment.startActivityForResult(intent, 30258);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    checkDynamicMessage = null;
                    break;
                // Input that is blank after trimming is rejected with a toast before any request
                // is made, so nothing is sent for whitespace-only text.
                case R.id.dongtai_sendComment:
                    if (MainActivity.dongtai_inputEdit.getText().toString().trim().length() == 0) {
                        Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BaseActivity.xsrjp(context, MainActivity.dongtai_inputEdit);
                    // This fallback covers the case where the bar was opened by a path that
                    // cleared the chosen post but left checkPosition set.
                    if (checkDynamicMessage == null) {
                        checkDynamicMessage = datas.get(checkPosition);
                    }
                    requestData(checkDynamicMessage.getDynUid());
                    break;
                // Switches the bar to top-level comment mode and shows it. After 500 ms it asks
                // the fragment to move to section checkPosition + 1, which gives the bar time to
                // appear first.
                case R.id.ShowView_Text_Ping:
                    MainActivity.dongtai_inputEdit.requestFocus();
                    isCommnet = true;
                    MainActivity.dongtai_comment_layout.setVisibility(View.VISIBLE);
                    BaseActivity.xsrjp(context, MainActivity.dongtai_inputEdit);
                    MainActivity.dongtai_inputEdit.setHint("评论内容...");
                    MainActivity.dongtai_comment_layout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            DongTaiFragment.setSection(checkPosition + 1);

                        }
                    }, 500);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the screen width once. getView later uses it to work out how many image columns fit.
     * The shared send button is wired here, so MainActivity's comment views must already exist
     * when the adapter is built.
     */
    public DynicAdapter(List<DynamicMessage> datas, Activity context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        MainActivity.dongtai_sendComment.setOnClickListener(onClickListener);
        // Assigning the static fields rebinds the shared list and Activity for all code that reads
        // them, including the static handler.
        DynicAdapter.datas = datas;
        DynicAdapter.context = context;
    }

    // 外部调用Adapter更新数据用
    @SuppressLint("NewApi")
    public void updateDatas(List<DynamicMessage> datas2) {
        // Replaces the shared static list and then redraws. The handler also calls this after it
        // appends a comment.
        DynicAdapter.datas = datas2;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Uses the view-holder pattern. Child views are looked up once per inflated row and reused
        // from the tag when Android passes a recycled convertView.
        final Holder holder;
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(
                    R.layout.dynic_item_layout, null);
            holder = new Holder();
            holder.avatar = (CircleImageView) convertView
                    .findViewById(R.id.avatar);
            holder.jrdli_gird = (AutoSizeGridView) convertView
                    .findViewById(R.id.jrdli_gird);
            holder.local_text = (TextView) convertView
                    .findViewById(R.id.local_text);
            holder.username = (TextView) convertView
                    .findViewById(R.id.username);
            holder.time = (TextView) convertView.findViewById(R.id.time);

            holder.content = (ExpandableTextView) convertView
                    .findViewById(R.id.expand_text_view);

            holder.local_image = (ImageView) convertView
                    .findViewById(R.id.local_image);
            holder.local_LinearLayout02 = (LinearLayout) convertView
                    .findViewById(R.id.local_LinearLayout02);
            holder.home_Item_Layout_Attachment = (LinearLayout) convertView.findViewById(R.id.Home_Item_Layout_Attachment);
            holder.local_url = (TextView) convertView
                    .findViewById(R.id.local_url);
            holder.local_LinearLayout00 = (LinearLayout) convertView
                    .findViewById(R.id.local_LinearLayout00);
            holder.dynic_Image_Zan = (ImageView) convertView
                    .findViewById(R.id.Dynic_Image_Zan);
            holder.dynic_LinearLayout03 = (RelativeLayout) convertView.findViewById(R.id.Dynic_LinearLayout03);
            holder.dynic_Image_ZhuanMsg = (ImageView) convertView.findViewById(R.id.Dynic_Image_ZhuanMsg);
            holder.dynic_Text_ZhuanMsg = (TextView) convertView.findViewById(R.id.Dynic_Text_ZhuanMsg);
            holder.dongtai_comment_layout = (LinearLayout) convertView.findViewById(R.id.dongtai_comment_layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final DynamicMessage msg = datas.get(position);
        // The quote area is tagged with the post bound now. An async quote fetch compares this tag
        // with its own post to detect that the row has since been recycled for another post.
        holder.dynic_LinearLayout03.setTag(msg);
        // The quote preview appears only when the post references another post by quoteUid.
        if (Utils.isEmpty(msg.getQuoteUid())) {
            holder.dynic_LinearLayout03.setVisibility(View.GONE);
        } else {
            if (datas.get(position).getQuoteDyn() != null) {
                holder.dynic_LinearLayout03.setVisibility(View.VISIBLE);
                // Strips opening anchor tags and turns closing tags into spaces, then cuts the
                // text to 20 characters. For example, a 25-character quote shows its first 20
                // characters followed by "...".
                String zhuanMsg = datas.get(position).getQuoteDyn().getContent().replaceAll("<a.*?>", "").replaceAll("</a>", " ");
                if (zhuanMsg.length() > 20) {
                    holder.dynic_Text_ZhuanMsg.setText(zhuanMsg.substring(0, 20) + "...");
                } else {
                    holder.dynic_Text_ZhuanMsg.setText(zhuanMsg);
                }
                HttpUtil.cacheImageRequest(holder.dynic_Image_ZhuanMsg, Config.URL_API_SERVER + datas.get(position).getQuoteDyn().getPhoto(),            R.drawable.man_m, R.drawable.man_m, context);
                holder.dynic_LinearLayout03.setVisibility(View.VISIBLE);
            } else {
                // When the quote has not been loaded, the fetch is posted to run after the current
                // pass and the area is shown while the request is pending. requestData fills in
                // the area, or hides it, once the server answers.
                holder.dynic_LinearLayout03.post(new Runnable() {

                    @Override
                    public void run() {
                        requestData(msg, msg.getQuoteUid(), holder.dynic_LinearLayout03,
                                holder.dynic_Text_ZhuanMsg, holder.dynic_Image_ZhuanMsg, position);
                        holder.dynic_LinearLayout03.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        Utils.print("图片地址:" + Config.URL_API_SERVER + msg.getPhoto());
        HttpUtil.cacheImageRequest(holder.avatar, Config.URL_API_SERVER + msg.getPhoto(),
            R.drawable.man_m, R.drawable.man_m, context);
        holder.username.setText(msg.getCreateUser().getName());
        holder.time.setText(msg.getCreateDate());
        // The content goes through Utils.zhuanhuan and is then converted to a spannable with the
        // post id and position before the expandable view receives it. Each bind passes a fresh
        // SparseBooleanArray.
        holder.content.setText(Utils.convertNormalStringToSpannableString(Utils.zhuanhuan(msg.getContent()), context, msg.getDynUid(), position), new SparseBooleanArray(), position);
        holder.dynic_Image_Zan.setVisibility(View.VISIBLE);
        // The action icon opens the popup with the shared listener and records this post and its
        // position, which the popup's forward and comment items then use.
        holder.dynic_Image_Zan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isCommnet = true;
                popupWindow = new PopViewDialog().showWindow(arg0, context, onClickListener);
                checkDynamicMessage = datas.get(position);
                checkPosition = position;
            }
        });
        ((TextView) holder.content.findViewById(R.id.expandable_text)).setMovementMethod(ClickableLinkMovementMethod.getInstance_2());
        if (!Utils.isEmpty(msg.getLocation())) {
            holder.local_LinearLayout02.setVisibility(View.VISIBLE);
            holder.local_text.setText(msg.getLocation());
        } else {
            holder.local_LinearLayout02.setVisibility(View.GONE);
        }
        // getImages is dereferenced directly, so every post is expected to carry a non-null image
        // list.
        List<Images> images = msg.getImages();
        if (images.size() > 0) {
            holder.jrdli_gird.setVisibility(View.VISIBLE);
            // Each cell is 61 dp and 56 dp of width is reserved, both rounded to pixels. For
            // example, at density 2 on a 1080 px screen the cell is 122 px and the space left is
            // 967.5 px, and floor(967.5 / 122) gives 7 columns.
            int single_1_width = (int) (61 * context.getResources().getDisplayMetrics().density + 0.5f);
            float result = screenWidth - (56 * context.getResources().getDisplayMetrics().density + 0.5f);

            int numColumns = (int) Math.floor(result / single_1_width);
            holder.jrdli_gird.setNumColumns(numColumns);

            GridImageAdapter mGridImageAdapter = new GridImageAdapter(context, images, true);
            holder.jrdli_gird.setAdapter(mGridImageAdapter);
        } else {
            // An empty adapter is still installed so that a recycled row does not keep showing the
            // previous post's images.
            GridImageAdapter mGridImageAdapter = new GridImageAdapter(context,
                    new ArrayList<Images>(), true);
            holder.jrdli_gird.setAdapter(mGridImageAdapter);
            holder.jrdli_gird.setVisibility(View.GONE);
        }
        // If getViewUrl returns null, the isEmpty call throws. The catch below then hides the link
        // row, so null and empty URLs end up the same.
        try {
            if (msg.getViewUrl().isEmpty()) {
                holder.local_url.setVisibility(View.GONE);
                holder.local_LinearLayout00.setVisibility(View.GONE);

            } else {
                holder.local_url.setVisibility(View.VISIBLE);
                holder.local_LinearLayout00.setVisibility(View.VISIBLE);

            }
            // The link acts only for business type "usergroup". It opens SelectFriendsActivtiy in
            // group mode with the business id as deptid. Other types do nothing on tap.
            holder.local_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String businessId = msg.getBusinessId();
                    if (msg.getBusinessType().equals("usergroup")) {// 群组
                        Intent intent = new Intent(context, SelectFriendsActivtiy.class);
                        intent.putExtra("type", "qunzu");
                        intent.putExtra("deptid", businessId);
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            holder.local_url.setVisibility(View.GONE);
            holder.local_LinearLayout00.setVisibility(View.GONE);
        }
        // Tapping the quote preview opens the reply list for the quoted post. The result goes back
        // to DongTaiFragment with the same request code used for forwarding.
        holder.dynic_LinearLayout03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent();
                i.setClass(context, MainReplyListActivity.class);
                i.putExtra("dynuid", msg.getQuoteUid());
                DongTaiFragment.myFragment.startActivityForResult(i, 30258);
            }
        });
        //附件信息展示
        final List<Files> files = msg.getFiles();
        // Hidden by default, so a post whose file list is null shows no attachment area.
        holder.home_Item_Layout_Attachment.setVisibility(View.GONE);
        if (files != null) {
            if (files.size() > 0) {
                holder.home_Item_Layout_Attachment.setVisibility(View.VISIBLE);
            } else {
                holder.home_Item_Layout_Attachment.setVisibility(View.GONE);
            }
            // Old links are removed before rebuilding because a recycled row still holds the
            // previous post's attachment views.
            holder.home_Item_Layout_Attachment.removeAllViews();
            for (int i = 0; i < files.size(); i++) {
                final TextView textView = new TextView(context);
                textView.setTextColor(context.getResources().getColor(R.color.link_color));
                // The view id is set to the file's index, and the touch handler maps v.getId()
                // back into files to find which attachment was tapped.
                textView.setId(i);
                textView.setText(files.get(i).getName());
                // Every link after the first gets 10 px of top padding as a gap. The drawable
                // below is bounded at half its minimum size.
                textView.setPadding(0, i == 0 ? 0 : 10, 10, 0);
                textView.setTextSize(12);
                Drawable img = context.getResources().getDrawable(R.drawable.home_chaolian1);
                img.setBounds(0, 0, img.getMinimumWidth() / 2, img.getMinimumHeight() / 2);
                textView.setCompoundDrawables(img, null, null, null);
                textView.setOnTouchListener(new View.OnTouchListener() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On release it builds the download URL as the server, then /mid/api/,
                        // then the file URL, with the file type as the __type query value. It
                        // hands this to DownloadUtil along with the file name.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Utils.print("松开");

                            Drawable img = context.getResources().getDrawable(R.drawable.home_chaolian1);
                            img.setBounds(0, 0, img.getMinimumWidth() / 2, img.getMinimumHeight() / 2);
                            textView.setCompoundDrawables(img, null, null, null);
                            String url = Config.URL_API_SERVER + "/mid/api/" + files.get(v.getId()).getFileUrl() + "?__type=" + files.get(v.getId()).getFileType();
                            DownloadUtil.downloadAppendix(url, context, "附件", files.get(v.getId()).getName());
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Utils.print("按下");
                            Drawable img = context.getResources().getDrawable(R.drawable.home_chaolian1);
                            img.setBounds(0, 0, img.getMinimumWidth() / 2, img.getMinimumHeight() / 2);
                            textView.setCompoundDrawables(img, null, null, null);
                        }
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            Drawable img = context.getResources().getDrawable(R.drawable.home_chaolian1);
                            img.setBounds(0, 0, img.getMinimumWidth() / 2, img.getMinimumHeight() / 2);
                            textView.setCompoundDrawables(img, null, null, null);
                        }
                        // Returning false leaves the event unconsumed, so the view's normal click
                        // handling still receives it.
                        return false;
                    }
                });
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.home_Item_Layout_Attachment.addView(textView);
            }
        }
        // getComments is dereferenced directly, so it must not be null. When it is empty the
        // comment block is hidden, and otherwise it is rebuilt from scratch.
        if (msg.getComments().size() == 0) {
            holder.dongtai_comment_layout.setVisibility(View.GONE);
        } else {
            holder.dongtai_comment_layout.setVisibility(View.VISIBLE);
            holder.dongtai_comment_layout.removeAllViews();

            for (int i = 0; i < datas.get(position).getComments().size(); i++) {
                View l = context.getLayoutInflater().inflate(R.layout.dynic_comment_item_layout, null);
                TextView t = (TextView) l.findViewById(R.id.dynic_comment_item_content);
                final DongTaiComment model = datas.get(position).getComments().get(i);
                // With a receiver the line reads author, the reply word, receiver, a colon, then
                // the content. Without one it reads author, colon, content. Names are in blue and
                // the content is inserted into the HTML as it stands.
                if (model.getReceiveUser() != null) {
                    t.setText(Html.fromHtml("<font color='#527FB0'>" + model.getCreateUser().getName() + "</font>" + "<font color='#000000'>回复</font>"
                            + "<font color='#527FB0'>" + model.getReceiveUser().getName() + ":</font>" + model.getContent()));
                } else {
                    t.setText(Html.fromHtml("<font color='#527FB0'>" + model.getCreateUser().getName() + ":</font>" + model.getContent()));

                }
                // Tapping a comment switches the bar to reply mode. It stores the comment author
                // as the receiver, records this post and position, and moves to that section after
                // 500 ms.
                l.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MainActivity.dongtai_inputEdit.requestFocus();
                        checkPosition = position;
                        DynicAdapter.isCommnet = false;
                        MainActivity.dongtai_comment_layout.setVisibility(View.VISIBLE);
                        BaseActivity.xsrjp(context, MainActivity.dongtai_inputEdit);
                        MainActivity.dongtai_inputEdit.setHint("回复" + model.getCreateUser().getName());
                        ReceiveID = model.getCreateUser().getID();
                        ReceiveName = model.getCreateUser().getName();
                        checkDynamicMessage = datas.get(position);
                        MainActivity.dongtai_comment_layout.postDelayed(new Runnable() {
                            public void run() {
                                DongTaiFragment.setSection(position + 1);
                            }
                        }, 500);
                    }
                });
                holder.dongtai_comment_layout.addView(l);
            }
        }
        //头像点事件
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (msg.getCreateUser().getID().equals("-1")) {
                    return;
                }
                AddBookPo addBookPo = new AddBookPo();
                addBookPo.setId(msg.getCreateUser().getID());
                addBookPo.setName(msg.getCreateUser().getName());
                addBookPo.setPhotourl(msg.getPhoto());
                Intent intent = new Intent(context, FriendsCardActivity.class);
                intent.putExtra("addBook", addBookPo);
                context.startActivity(intent);
            }
        });

        // A long press copies the displayed content text to the clipboard and shows a toast.
        // Returning false reports the long click as not consumed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                Utils.copy(holder.content.getText().toString(), context);
                BaseActivity.showToastMessage(context, "内容已复制在剪切板上");
                return false;

            }
        });
        return convertView;

    }

    /**
     * Offers five forward targets. Choices 0 and 1 show a progress dialog and forward directly
     * with receive type "0" or "1". Choices 2 and 3 open UserListActivity with groupList or
     * userList in forward mode. Choice 4 dismisses the dialog.
     */
    private void showd(final String dynUid, final String receiveID) {

        String[] list = new String[]{"全体", "团队", "群组", "用户", "取消"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Intent tIntent = new Intent();
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 4:
                        dialog.dismiss();
                        break;
                    case 2:
                        tIntent.setClass(context, UserListActivity.class);
                        tIntent.putExtra("type", "groupList");
                        tIntent.putExtra("dynUid", dynUid);
                        tIntent.putExtra("key", "zhuanfa");
                        context.startActivity(tIntent);
                        break;
                    case 3:
                        tIntent.setClass(context, UserListActivity.class);
                        tIntent.putExtra("type", "userList");
                        tIntent.putExtra("dynUid", dynUid);
                        tIntent.putExtra("key", "zhuanfa");
                        context.startActivity(tIntent);
                        break;
                    case 1:
                        BaseActivity.showProgressDialog(context, "请稍等...");
                        zhuanfa(dynUid, "1");
                        break;
                    case 0:
                        BaseActivity.showProgressDialog(context, "请稍等...");
                        zhuanfa(dynUid, "0");
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Caches the child views of one inflated row. It is stored as that row's tag.
     */
    public class Holder {
        RelativeLayout lotEllipsize;
        TextView mBtnExpand;

        public CircleImageView avatar;
        private AutoSizeGridView jrdli_gird;
        public TextView local_url;
        public TextView local_text;
        public TextView username;
        private ExpandableTextView content;
        public TextView time;
        public ImageView local_image;
        public LinearLayout local_LinearLayout02;
        public LinearLayout home_Item_Layout_Attachment;
        public LinearLayout local_LinearLayout00;
        public RelativeLayout relativeLayout_zhuanfa;
        public RelativeLayout relativeLayout_pinglun;
        public RelativeLayout dynic_LinearLayout03;
        public ImageView dynic_Image_ZhuanMsg;
        public TextView dynic_Text_ZhuanMsg;
        public ImageView dynic_Image_Zan;
        public GridLayout gridLayout;
        public ImageView one_image;
        public Button pinglun;
        public Button zhuanfa;
        public LinearLayout dongtai_comment_layout;
    }

    /**
     * Sends a forwarddyn GET request. The p parameter carries the token and function, and the b
     * parameter carries the post id and receive type, with the receiver and location fields left
     * empty. Both are URL-encoded in UTF-8.
     */
    private void zhuanfa(final String dynUid, String receiveType) {
        String releaseURL;
        releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
            jsonObject.putOpt("function", "forwarddyn");
            jsonObject2.putOpt("DynUid", dynUid);
            jsonObject2.putOpt("ReceiveID", "");
            jsonObject2.putOpt("Longitude", "");
            jsonObject2.putOpt("Latitude", "");
            jsonObject2.putOpt("Location", "");
            jsonObject2.putOpt("ReceiveType", receiveType);
            String jsonParam = jsonObject.toString();
            String jsonParam2 = jsonObject2.toString();
            Utils.print("loginURL===" + releaseURL + jsonParam + "&b="
                    + jsonParam2);
            releaseURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8") + "&b="
                    + URLEncoder.encode(jsonParam2, "UTF-8");
        } catch (Exception e) {

            // If building or encoding the JSON throws, the method returns before any request is
            // made.
            return;
        }

        HttpUtil.get(context, releaseURL, new HttpUtil.ResponseListener() {

            @SuppressLint("NewApi")
            @Override
            public void responseListener(String result) {
                Utils.print("result==" + result);
                // The progress dialog that the caller showed is hidden on every response, before
                // the result is checked.
                BaseActivity.hideProgressDialog();
                if (!Utils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // businessdata arrives as a JSON string, so it is parsed a second time.
                        // Only a success value of "1" counts as a successful forward.
                        JSONObject jss = new JSONObject(jsonObject
                                .optString("businessdata"));
                        if ("1".equals(jss.optString("success"))) {
                            BaseActivity.showToastMessage(context, "转发成功");
                        } else {
                            BaseActivity.showToastMessage(context, "转发失败");
                        }
                    } catch (Exception e) {
                        BaseActivity.showToastMessage(context, "服务器返回数据错误,请稍后重试.");
                        e.printStackTrace();
                    }
                } else {
                    // An empty result is treated as a network failure and shows the app's
                    // network-error string.
                    BaseActivity.showToastMessage(context, context.getString(R.string.networ_anomalies));
                }
            }
        }, true);

    }


    /**
     * Expands a ListView to the full height of all its items, so it can sit inside another
     * scrolling view. Each item view is built fresh and measured with an unspecified size.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        System.out.println(listView);
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                // 计算子项View 的宽高
                System.out.println(listItem.getMeasuredHeight() + "i" + i);
                totalHeight += listItem.getMeasuredHeight();
                // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // listView.getDividerHeight()获取子项间分隔符的高度
            // params.height设置ListView完全显示需要的高度
            params.height = totalHeight + listView.getDividerHeight()
                    * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

    /**
     * Fetches a single post through getdyn and uses it as the quote preview for the row at
     * position. The loaded quote is stored on both msg and datas[position], so a later bind draws
     * it directly instead of fetching again.
     */
    private void requestData(final DynamicMessage msg, String dynuid, final RelativeLayout zhuanFaLayout,
                             final TextView zhuanFaContent, final ImageView zhuanFaTouxiang, final int position) {
        String releaseURL;
        releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
            jsonObject.putOpt("function", "getdyn");
            jsonObject2.putOpt("dynuid", dynuid);
            String jsonParam = jsonObject.toString();
            String jsonParam2 = jsonObject2.toString();
            Utils.print("loginURL===" + releaseURL + jsonParam + "&b="
                    + jsonParam2);
            releaseURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8") + "&b="
                    + URLEncoder.encode(jsonParam2, "UTF-8");
        } catch (Exception e) {

            return;
        }
        HttpUtil.get(context, releaseURL, new HttpUtil.ResponseListener() {
            @SuppressLint("NewApi")
            @Override
            public void responseListener(String result) {
                Utils.print("获取单个动态" + result);
                try {
                    JSONObject js = new JSONObject(result);
                    // The body is read only when ret is "1". businessdata is then parsed by Gson
                    // into a QuoteDyn.
                    if (js.optString("ret").equals("1")) {
                        Gson g = new GsonBuilder().serializeNulls().create();
                        QuoteDyn mQuoteDyn = g.fromJson(js.optString("businessdata"), new TypeToken<QuoteDyn>() {
                        }.getType());
                        Utils.print(mQuoteDyn.getDynUid() + "000000000000000000000000000000000000000");
                        msg.setQuoteUid(mQuoteDyn.getDynUid());
                        msg.setQuoteDyn(mQuoteDyn);
                        datas.get(position).setQuoteUid(mQuoteDyn.getDynUid());
                        datas.get(position).setQuoteDyn(mQuoteDyn);
                        // The data is saved first, but views are touched only if the quote area's
                        // tag is still this post. A row recycled for another post during the
                        // request is left alone.
                        if (zhuanFaLayout.getTag() != msg) {
                            return;
                        }
                        if(datas.get(position).getQuoteDyn()!=null){
                        String zhuanMsg = datas.get(position).getQuoteDyn().getContent().replaceAll("<a.*?>", "").replaceAll("</a>", " ");
                        if (zhuanMsg.length() > 20) {
                            zhuanFaContent.setText(zhuanMsg.substring(0, 20) + "...");
                        } else {
                            zhuanFaContent.setText(zhuanMsg);
                        }

                        HttpUtil.cacheImageRequest(zhuanFaTouxiang, Config.URL_API_SERVER + datas.get(position).getQuoteDyn().getPhoto(), R.drawable.man_m, R.drawable.man_m, context);
                        zhuanFaLayout.setVisibility(View.VISIBLE);
                        }else{
                            zhuanFaLayout.setVisibility(View.GONE);
                        }
                    } else if (zhuanFaLayout.getTag() == msg) {
                        zhuanFaContent.setText("数据获取失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, false);
    }

    /**
     * 回复动态
     *
     * @param DynUid
     */
    private static void requestData(String DynUid) {
        try {
            BaseActivity.showProgressDialog(context, "请稍等...");
            String releaseURL;
            releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE;
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
            jsonObject.putOpt("function", "savecomment");
            jsonObject2.putOpt("Content", MainActivity.dongtai_inputEdit.getText().toString());
            jsonObject2.putOpt("ReceiveID", (Utils.isEmpty(ReceiveID) || isCommnet) ? "" : ReceiveID);
            jsonObject2.putOpt("DynUID", DynUid);
            String jsonParam = jsonObject.toString();
            String jsonParam2 = jsonObject2.toString();
            Utils.print("发布动态URL===" + releaseURL + jsonParam + "&b="
                    + jsonParam2);
            HashMap<String, String> paramsHash = new HashMap<String, String>();
            paramsHash.put("p", jsonParam);
            paramsHash.put("b", jsonParam2);
            HashMap<String, Object> map = new HashMap<String, Object>();
            // In reply mode the receiver id and name ride along in the map, so the handler can
            // rebuild the reply even if the static fields change before the response.
            if (!isCommnet) {
                map.put("ReceiveID", ReceiveID);
                map.put("ReceiveName", ReceiveName);
            }
            // The handler receives message 40344 on success and 30258 on failure. In both cases it
            // hides the progress dialog shown above.
            HttpUtil.uploadSpecial(context, releaseURL, null, paramsHash, handler, 40344, 30258, map);//40344为成功，30258为失败
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles results from the comment upload on the thread it was created on. On success it
     * builds a local comment instead of reloading the list.
     */
    static Handler handler = new Handler() {

        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            BaseActivity.hideProgressDialog();
            switch (msg.what) {
                case 40344://成功
                    // On success, msg.obj is the same map sent with the request, with the server's
                    // reply added under "response".
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    String response = (String) map.get("response");
                    Utils.print("返回数据" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // getJSONObject throws if businessdata is missing, and the catch then
                        // returns without a toast. A success value of 1 is required to add the
                        // comment.
                        JSONObject job = json.getJSONObject("businessdata");
                        if (job.optInt("success") == 1) {
                            DongTaiComment conment = new DongTaiComment();
                            conment.setCommentID("commentID");
                            conment.setCommentUID(job.optString("commentuid"));
                            // The content is copied from the input box before the box is cleared
                            // below. The author comes from the stored current user.
                            conment.setContent(MainActivity.dongtai_inputEdit.getText().toString());
                            conment.setCreateDate("commentID");
                            DongTaiCreateUser createUser = new DongTaiCreateUser();
                            createUser.setID(PreferenceUtils.getUser().getUserID());
                            createUser.setName(PreferenceUtils.getUser().getName());
                            conment.setCreateUser(createUser);
                            // isCommnet is read when the response arrives, not when the request
                            // was sent. A reply whose receiver id is empty is stored as a plain
                            // comment.
                            if (isCommnet) {
                                conment.setReceiveUser(null);
                            } else {
                                if (!Utils.isEmpty(map.get("ReceiveID").toString())) {
                                    System.out.println("回复11111111111111111111111111111");
                                    DongTaiCreateUser receiveUser = new DongTaiCreateUser();
                                    receiveUser.setID(map.get("ReceiveID").toString());
                                    receiveUser.setName(map.get("ReceiveName").toString());
                                    conment.setReceiveUser(receiveUser);
                                } else {
                                    System.out.println("回复22222222222222222222222222222");
                                    conment.setReceiveUser(null);
                                }
                            }
                            // Relies on checkDynamicMessage having been set by the send path. It
                            // is cleared after the comment is added.
                            conment.setDynUid(checkDynamicMessage.getDynUid());
                            conment.setID("");
                            conment.setParentCommentID("");
                            System.out.println(datas.size());
                            System.out.println(checkPosition);
                            // The comment is appended to the post at checkPosition as it is now,
                            // and the refresh then redraws that row with the new line.
                            datas.get(checkPosition).getComments().add(conment);
                            checkDynamicMessage = null;
                            MainActivity.dongtai_inputEdit.setText("");
                            DongTaiFragment.adapter.updateDatas(datas);
                            Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                            MainActivity.dongtai_comment_layout.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        return;
                    }

                    break;
                case 30258://失败
                    // The failure code from uploadSpecial only shows a failure toast. The input
                    // text and the comment bar are left unchanged so the user can retry.
                    Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    };

}
