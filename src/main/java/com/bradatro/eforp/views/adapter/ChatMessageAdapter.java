/*
 * Binds a list of chat messages to six row layouts, chosen by whether the message is the user's
 * own (MESSAGETYPE "1", drawn on the right) and by content type 0, 1 or 2 (text, image, voice).
 * getView inflates a row template and a content view only when no view can be recycled, keeps the
 * lookups in a ViewHolder, and then rebinds the timestamp, avatar, content and send state on every
 * call. Own messages at send status 1 go to asySend, which runs MyTask; its sendMessage either
 * sends a JSON request through the background service at once or uploads a file first, and upload
 * results return to the shared handler as message codes with the row's bean, position and holder.
 * Left rows whose sender is missing from the address book use the same task path to fetch the
 * sender's photo from the server. Clicks go through one OnClick per row view, which opens profile
 * cards or an image pager, or plays voice files with a single MediaPlayer and two shared
 * animations.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.NativeImageLoader;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.ChatImageViewPagerActivity;
import com.bradatro.eforp.views.activity.ChatMessageActivity;
import com.bradatro.eforp.views.activity.FriendsCardActivity;
import com.bradatro.eforp.views.activity.HOSTBaseActivity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordEditActivity;
import com.bradatro.eforp.views.custom.CheckImageView;
import com.xd.training.R;
import com.lanlatia.addressbook.AddBookPo;
import com.lanlatia.chat.ChatMessage;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 自定义 聊天列表 适配器
 */
public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * View-type ids returned by getItemViewType. They must stay within 0 to 5 because
     * getViewTypeCount reports 6, and ListView uses the id to decide which recycled views may be
     * handed back to getView.
     */
    private static final int TYPE_LEFT_TEXT = 0;
    private static final int TYPE_LEFT_IMAGE = 1;
    private static final int TYPE_LEFT_VOICE = 2;
    private static final int TYPE_RIGHT_TEXT = 3;
    private static final int TYPE_RIGHT_IMAGE = 4;
    private static final int TYPE_RIGHT_VOICE = 5;
    public static ViewGroup viewGroup = null;
    private static final long LONG_PRESS_TIME = 500;
    private LayoutInflater layoutInflater;
    /**
     * Holds only the most recently started clip. A new voice click stops, resets and releases it
     * before creating the next player, so starting a clip ends the one before it.
     */
    private MediaPlayer mMediaPlayer; // 音频播放类
    // 当前正在播放动画的语音图标
    private ImageView viewVioce;
    // 动画对象
    private AnimationDrawable voiceDrawableRight;
    /**
     * Both animations are loaded once in the constructor and shared by every row, so only one left
     * and one right voice icon can animate at a time. The click handlers therefore restore the
     * previous icon's still image before they reuse a drawable.
     */
    private AnimationDrawable voiceDrawableLeft;
    private ArrayList<ChatMessage> list;
    /**
     * Target size handed to NativeImageLoader for local images. It starts at 0,0 and is
     * overwritten by the measure callback of whichever right-side image view measured last, so
     * every row shares the same value.
     */
    private Point mPoint = new Point(0, 0);
    private Context context;
    private Dialog dialog;
    private MyTask my;
    /**
     * Codes passed to HttpUtil.uploadSpecial as success and failure messages for each request
     * kind, and matched again in handler. They only have to differ from each other.
     */
    private static final int CODE_INFO_Y = 992;
    private static final int CODE_INFO_N = 1984;
    public static final int AUDIOUPFAIL = 1998;
    public static final int AUDIOUPSUCCESS = 999;
    public static final int IMAGEUPSUCCESS = 998;
    public static final int IMAGEUPFAIL = 1996;
    /**
     * reSendIndex and reViewHolder record the row picked through the fail icon until the resend is
     * confirmed; -1 and null mean that nothing is pending, and the adapter's own onClick puts them
     * back to those values.
     */
    private int reSendIndex = -1;
    private ViewHolder reViewHolder = null;
    /**
     * opChatMessage and opIndex are set by the text long-press and read by the copy, delete and
     * record actions; opIndex is the list position at the time of the press.
     */
    private ChatMessage opChatMessage = null;
    private int opIndex = -1;
    /**
     * Side of the last voice clip started: TYPE_LEFT_VOICE after a left container click,
     * TYPE_LEFT_IMAGE after a right container click, -1 before any click. The click handlers read
     * it to pick which shared animation to stop and which still icon to restore.
     */
    private int isLeft = -1;
    /**
     * Set to the removeWarn container of the row at the last list position each time that row is
     * bound.
     */
    public RelativeLayout mRemoveWarncontainer;
    /**
     * Cache paths whose download is in progress. fetchAudio adds a path before starting its thread
     * and the posted step removes it, so repeated binds of the same row start only one download.
     */
    private HashSet<String> fetching = new HashSet<String>();// 正在下载的语音
    private long mCurrentClickTime;
    /**
     * Items of the text long-press menu. The dialog's onClick in operate switches on the chosen
     * index, so the order here must match its cases 0 to 3.
     */
    private String[] shuzu = new String[]{"复制", "删除", "加入任务", "取消"};

    public ChatMessageAdapter(Context context, ArrayList<ChatMessage> list) {
        this.list = list;
        this.context = context;
        // The inflater and both playing animations are fetched once. The drawables are cast to
        // AnimationDrawable, so both resources must be animation lists or construction fails.
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 创建一个数组动画对象
        voiceDrawableLeft = (AnimationDrawable) context.getResources()
                .getDrawable(R.drawable.ic_left_chat_audio_playing);
        voiceDrawableRight = (AnimationDrawable) context.getResources()
                .getDrawable(R.drawable.ic_right_chat_audio_playing);
    }

    @Override
    public int getCount() {
        // The count comes straight from the current list reference, so the list must not be null.
        return list.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    public ArrayList<ChatMessage> getListBean() {
        return list;
    }

    /**
     * Swaps in the caller's list reference without copying it, then rebinds the visible rows;
     * later edits to the old list no longer reach the adapter.
     */
    public void upDateListView(ArrayList<ChatMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = getItem(position);
        int type = -1;
        // MESSAGETYPE "1" marks the user's own message and picks a right-side type; any other
        // value is drawn on the left. CONTENTTYPE is parsed as an integer (0 text, 1 image, 2
        // voice); other numbers leave type at -1, and a non-numeric value throws
        // NumberFormatException.
        if (msg.getMESSAGETYPE().equals("1")) {
            switch (Integer.valueOf(msg.getCONTENTTYPE())) {
                case 0: {
                    type = TYPE_RIGHT_TEXT;
                }
                break;
                case 1: {
                    type = TYPE_RIGHT_IMAGE;
                }
                break;
                case 2: {
                    type = TYPE_RIGHT_VOICE;
                }
                break;
            }
        } else {
            switch (Integer.valueOf(msg.getCONTENTTYPE())) {
                case 0: {


                    type = TYPE_LEFT_TEXT;
                }
                break;
                case 1: {
                    type = TYPE_LEFT_IMAGE;
                }
                break;
                case 2: {
                    type = TYPE_LEFT_VOICE;
                }
                break;
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {

        // Must equal the number of TYPE_ constants, six, so that each value from getItemViewType
        // names a valid recycler slot.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println(position);
        final ChatMessage chat = getItem(position);
        // 获取消息类型
        int messageType = getItemViewType(position);
        OnClick listener;
        ViewHolder holder;
        // A new view is built only when ListView has no recycled view of this type. The holder and
        // the OnClick listener are created with it and stored in its tags, so later binds reuse
        // both without calling findViewById again.
        if (convertView == null) {
            listener = new OnClick();
            holder = new ViewHolder();

            switch (messageType) {
                case TYPE_LEFT_TEXT: {
                    convertView = layoutInflater.inflate(
                            R.layout.chat_message_left_templet, null);
                    // Left templates carry the sender name and the left avatar; fail icon and
                    // progress bar fields stay null for left rows, which is why later code checks
                    // MESSAGETYPE before using them.
                    holder.left_message_name = (TextView) convertView
                            .findViewById(R.id.left_message_name);
                    holder.timeStampTime = (TextView) convertView
                            .findViewById(R.id.message_timestamp_htv_time);
                    holder.mLayoutMessageContainer = (LinearLayout) convertView
                            .findViewById(R.id.left_message_layout_messagecontainer);
                    // The content view is inflated on its own and added into the template's
                    // container, so the same text, image and voice layouts serve both sides.
                    holder.mView = layoutInflater.inflate(
                            R.layout.chat_message_text, null);
                    holder.leftUserPhoto = (CircleImageView) convertView
                            .findViewById(R.id.left_message_iv_userphoto);
                    holder.textContent = (TextView) holder.mView
                            .findViewById(R.id.message_etv_msgtext);
                    holder.v = convertView;
                    holder.mLayoutMessageContainer.addView(holder.mView);
                }
                break;
                case TYPE_LEFT_IMAGE: {
                    convertView = layoutInflater.inflate(
                            R.layout.chat_message_left_templet, null);
                    holder.left_message_name = (TextView) convertView
                            .findViewById(R.id.left_message_name);
                    holder.timeStampTime = (TextView) convertView
                            .findViewById(R.id.message_timestamp_htv_time);
                    holder.mLayoutMessageContainer = (LinearLayout) convertView
                            .findViewById(R.id.left_message_layout_messagecontainer);
                    holder.mView = layoutInflater.inflate(
                            R.layout.chat_message_image, null);
                    holder.leftUserPhoto = (CircleImageView) convertView
                            .findViewById(R.id.left_message_iv_userphoto);
                    // The image view sits inside the content layout, so it is found through mView
                    // rather than convertView.
                    holder.imageContent = (CheckImageView) holder.mView
                            .findViewById(R.id.message_iv_msgimage);
                    holder.v = convertView;
                    holder.mLayoutMessageContainer.addView(holder.mView);

                }
                break;
                case TYPE_LEFT_VOICE: {
                    convertView = layoutInflater.inflate(
                            R.layout.chat_message_left_templet, null);
                    holder.left_message_name = (TextView) convertView
                            .findViewById(R.id.left_message_name);
                    holder.timeStampTime = (TextView) convertView
                            .findViewById(R.id.message_timestamp_htv_time);
                    holder.mLayoutMessageContainer = (LinearLayout) convertView
                            .findViewById(R.id.left_message_layout_messagecontainer);
                    holder.mView = layoutInflater.inflate(
                            R.layout.chat_message_voice, null);
                    holder.leftUserPhoto = (CircleImageView) convertView
                            .findViewById(R.id.left_message_iv_userphoto);
                    holder.voiceImage = (ImageView) holder.mView
                            .findViewById(R.id.voice_message_iv_msgimage);
                    // The duration label lives in the template, not in the voice content layout,
                    // so it is found through convertView.
                    holder.textDuration = (TextView) convertView
                            .findViewById(R.id.left_audio_duration);
                    holder.v = convertView;
                    holder.mLayoutMessageContainer.addView(holder.mView);
                    // Only voice rows make the duration label visible; text and image rows leave
                    // it as their template sets it.
                    holder.textDuration.setVisibility(View.VISIBLE);
                }
                break;
                case TYPE_RIGHT_TEXT: {
                    Utils.print("view" + chat.getMESSAGETYPE());
                    // Right templates add the fail icon and the progress bar, which the send-state
                    // code in the bind step and MyTask depend on.
                    convertView = layoutInflater.inflate(
                            R.layout.chat_message_right_templet, null);
                    holder.timeStampTime = (TextView) convertView
                            .findViewById(R.id.message_timestamp_htv_time);
                    holder.mLayoutMessageContainer = (LinearLayout) convertView
                            .findViewById(R.id.right_message_layout_messagecontainer);
                    holder.mView = layoutInflater.inflate(
                            R.layout.chat_message_text, null);
                    holder.mSendFailStatusIcon = (ImageView) convertView
                            .findViewById(R.id.send_fail_icon);
                    holder.message_htv_progress = (ProgressBar) convertView
                            .findViewById(R.id.message_htv_progress);
                    holder.rightUserPhoto = (CircleImageView) convertView
                            .findViewById(R.id.right_message_iv_userphoto);
                    holder.textContent = (TextView) holder.mView
                            .findViewById(R.id.message_etv_msgtext);
                    holder.v = convertView;
                    holder.mLayoutMessageContainer.addView(holder.mView);

                }
                break;
                case TYPE_RIGHT_IMAGE: {
                    convertView = layoutInflater.inflate(
                            R.layout.chat_message_right_templet, null);
                    holder.timeStampTime = (TextView) convertView
                            .findViewById(R.id.message_timestamp_htv_time);
                    holder.mLayoutMessageContainer = (LinearLayout) convertView
                            .findViewById(R.id.right_message_layout_messagecontainer);
                    holder.mView = layoutInflater.inflate(
                            R.layout.chat_message_image, null);
                    holder.mSendFailStatusIcon = (ImageView) convertView
                            .findViewById(R.id.send_fail_icon);
                    holder.message_htv_progress = (ProgressBar) convertView
                            .findViewById(R.id.message_htv_progress);
                    holder.rightUserPhoto = (CircleImageView) convertView
                            .findViewById(R.id.right_message_iv_userphoto);
                    holder.imageContent = (CheckImageView) holder.mView
                            .findViewById(R.id.message_iv_msgimage);

                    // Only right-side image views report their measured size. It is written into
                    // the shared mPoint, which the local-image loader below uses as its target
                    // size.
                    holder.imageContent
                            .setOnMeasureListener(new CheckImageView.OnMeasureListener() {

                                @Override
                                public void onMeasureSize(int width, int height) {
                                    mPoint.set(width, height);
                                }
                            });
                    holder.v = convertView;
                    holder.mLayoutMessageContainer.addView(holder.mView);

                }
                break;
                case TYPE_RIGHT_VOICE: {
                    convertView = layoutInflater.inflate(
                            R.layout.chat_message_right_templet, null);
                    holder.timeStampTime = (TextView) convertView
                            .findViewById(R.id.message_timestamp_htv_time);
                    // 内容层
                    holder.mLayoutMessageContainer = (LinearLayout) convertView
                            .findViewById(R.id.right_message_layout_messagecontainer);
                    holder.mView = layoutInflater.inflate(
                            R.layout.chat_message_voice, null);
                    // 重新发送图标

                    holder.mSendFailStatusIcon = (ImageView) convertView
                            .findViewById(R.id.send_fail_icon);

                    // 加载动画
                    holder.message_htv_progress = (ProgressBar) convertView
                            .findViewById(R.id.message_htv_progress);
                    // 用户头像
                    holder.rightUserPhoto = (CircleImageView) convertView
                            .findViewById(R.id.right_message_iv_userphoto);
                    // 语音图标和时长区域
                    holder.voiceImage = (ImageView) holder.mView
                            .findViewById(R.id.voice_message_iv_msgimage);
                    holder.textDuration = (TextView) convertView
                            .findViewById(R.id.right_audio_duration);
                    holder.v = convertView;
                    holder.mLayoutMessageContainer.addView(holder.mView);
                    holder.textDuration.setVisibility(View.VISIBLE);
                }
                break;
            }

            // Looked up for every new view whatever its type, and handed to mRemoveWarncontainer
            // when the last row is bound.
            holder.chat_message_layout_removeWarncontainer = (RelativeLayout) convertView.findViewById(R.id.chat_message_layout_removeWarncontainer);
            holder.v.setOnClickListener(listener);
            convertView.setTag(holder);
            // The listener is stored under the root view's id as tag key so the recycle branch can
            // fetch it back with the same key; the holder sits in the plain tag.
            convertView.setTag(holder.v.getId(), listener);
        } else {
            Utils.print("hold" + chat.getMESSAGETYPE());
            // A recycled view always comes from the same view type, so its holder already holds
            // the fields this type needs.
            holder = (ViewHolder) convertView.getTag();
            listener = (OnClick) convertView.getTag(holder.v.getId());
        }
        // Everything below runs on every bind, because a recycled view still shows the previous
        // message's content, listeners and state.
        switch (messageType) {
            case TYPE_LEFT_TEXT: {
                // The previous row's send time is passed as a fallback anchor. At position 0 the
                // row's own entry is passed, which isVisibleTime does not read for that position.
                isVisibleTime(
                        holder.timeStampTime,
                        chat.getSENDTIME(),
                        list.get(position == 0 ? 0 : position - 1)
                                .getSENDTIME(), position);
                SpannableStringBuilder sequence = Utils.textViewInsertIcon(
                        holder.textContent, chat.getSENDCONTENT(), 1);
                // textViewInsertIcon may return null; an empty string is set so a recycled view
                // does not keep text from another message.
                holder.textContent.setText(sequence == null ? "" : sequence);
                getLeftHead(chat, holder, position);
            }
            break;
            case TYPE_LEFT_IMAGE: {
                // 显示消息时间
                isVisibleTime(
                        holder.timeStampTime,
                        chat.getSENDTIME(),
                        list.get(position == 0 ? 0 : position - 1)
                                .getSENDTIME(), position);

                getLeftHead(chat, holder, position);

                // Only content that contains both "{" and "surl" is treated as an uploaded image.
                // The thumbnail address is the API server, then the release path cut just after
                // its last slash, then surl: a release path a/b/c.x with surl t/1.jpg gives server
                // + a/b/ + t/1.jpg.
                if ((chat.getSENDCONTENT().contains("surl") && chat
                        .getSENDCONTENT().contains("{"))) {
                    try {
                        // SENDCONTENT holds a JSON object whose businessdata field is itself a
                        // JSON string, hence the two-level parse. Any failure is swallowed here.
                        JSONObject jon = new JSONObject(new JSONObject(chat
                                .getSENDCONTENT().toString()).getString(
                                "businessdata"));
                        Utils.print(Config.URL_GET_RELEASE.substring(0,
                                Config.URL_GET_RELEASE.lastIndexOf("/") + 1));
                        HttpUtil.cacheImageRequest(holder.imageContent,
                                Config.URL_API_SERVER
                                        + Config.URL_GET_RELEASE.substring(0,
                                        Config.URL_GET_RELEASE.lastIndexOf("/") + 1)
                                        + jon.getString("surl"),
                                R.drawable.chat_pictures_no,
                                R.drawable.chat_pictures_no, context);
                    } catch (Exception e) {
                    }
                }

            }
            break;
            case TYPE_LEFT_VOICE: {
                // 显示消息时间
                isVisibleTime(
                        holder.timeStampTime,
                        chat.getSENDTIME(),
                        list.get(position == 0 ? 0 : position - 1)
                                .getSENDTIME(), position);
                getLeftHead(chat, holder, position);
                // The still icon is set on every bind so a recycled row does not keep the
                // animation drawable from a clip played in another row.
                holder.voiceImage
                        .setBackgroundResource(R.drawable.ic_left_chat_audio_playing2);
                try {
                    if ((chat.getSENDCONTENT().contains("url") && chat
                            .getSENDCONTENT().contains("{"))) {
                        JSONObject jon = new JSONObject(new JSONObject(chat
                                .getSENDCONTENT().toString()).getString(
                                "businessdata"));
                        // The remote path is built the same way as the image address, but from the
                        // url field of businessdata.
                        String remotePath = Config.URL_API_SERVER
                                + Config.URL_GET_RELEASE.substring(0,
                                Config.URL_GET_RELEASE.lastIndexOf("/") + 1)
                                + jon.getString("url");
                        System.out.println("音频：" + remotePath);
                        // fileName keeps its leading slash: a remote path ending in /voice/abc
                        // gives "/abc", so the cache path is PATH_SYSTEM_CACHE, a separator,
                        // "/abc" and ".amr". The right-voice bind and both voice click handlers
                        // derive the path the same way, and all four must stay in step for a
                        // downloaded file to be found.
                        String fileName = remotePath
                                .substring(remotePath.lastIndexOf('/'),
                                        remotePath.length());
                        String cacheFilePath = Config.PATH_SYSTEM_CACHE
                                + File.separator + fileName + ".amr";
                        File audioFile = new File(cacheFilePath);
                        String audioPath = cacheFilePath;
                        // The cache file is used when it is already present. Otherwise it is
                        // fetched in the background and the row is bound again once it is there.
                        if (!audioFile.exists()) {
                            // 不存在，则在后台下载到本地，下载完刷新后再读时长
                            fetchAudio(remotePath, audioFile);
                            // This break leaves the view-type switch from inside the try, so the
                            // duration label is not touched on this bind.
                            break;
                        }

                        // A throwaway player is prepared only to read the clip length; the finally
                        // releases it even when setDataSource or prepare throws.
                        MediaPlayer player = new MediaPlayer();
                        int duration;
                        try {
                            player.setDataSource(audioPath);
                            player.prepare();
                            duration = player.getDuration() / 1000;// 秒
                        } finally {
                            player.release();
                        }
                        // getDuration is in milliseconds and integer division truncates, so a clip
                        // of 2900 ms is labelled 2".
                        holder.textDuration.setText(String.valueOf(duration)
                                + "\"");
                        System.out.println(" ---duration--- " + duration);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            break;
            case TYPE_RIGHT_TEXT: {
                Utils.print("聊天更换头像服务端"
                        + PreferenceUtils.getUser().getUserphotourl());
                isVisibleTime(
                        holder.timeStampTime,
                        chat.getSENDTIME(),
                        list.get(position == 0 ? 0 : position - 1)
                                .getSENDTIME(), position);
                // The right avatar always shows the logged-in user's photo from preferences, not
                // anything stored on the message.
                HttpUtil.cacheImageRequest(holder.rightUserPhoto,
                        Config.URL_API_SERVER
                                + PreferenceUtils.getUser().getUserphotourl(),
                        R.drawable.man_m, R.drawable.man_m, context);
                SpannableStringBuilder sb = Utils.textViewInsertIcon(
                        holder.textContent, chat.getSENDCONTENT(), 1);

                holder.textContent.setText(sb);
                // The fail icon shows for unsent messages (ISEND "0") unless a send is about to
                // start; status 1 marks a message waiting to be sent.
                if (chat.getISEND().equals("0") && chat.getSendStatus() != 1) {
                    holder.mSendFailStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mSendFailStatusIcon.setVisibility(View.GONE);
                }
                if (chat.getSendStatus() == 1) {

                    // Status moves to 2 before the send is queued, so a rebind of this row before
                    // the task runs does not start a second send.
                    chat.setSendStatus(2);

                    asySend(chat, holder, position, holder.textContent, true);

                } else {
                    // The progress bar stays visible only while a send is in flight; any other
                    // status hides it.
                    holder.message_htv_progress.setVisibility(View.GONE);
                }
            }
            break;
            case TYPE_RIGHT_IMAGE: {
                isVisibleTime(
                        holder.timeStampTime,
                        chat.getSENDTIME(),
                        list.get(position == 0 ? 0 : position - 1)
                                .getSENDTIME(), position);
                // Own image rows show the logged-in user's avatar, fetched the same way as for
                // text.
                HttpUtil.cacheImageRequest(holder.rightUserPhoto,
                        Config.URL_API_SERVER
                                + PreferenceUtils.getUser().getUserphotourl(),
                        R.drawable.man_m, R.drawable.man_m, context);

                // Uploaded images carry JSON with surl and load from the server; anything else is
                // taken as a local file path.
                if ((chat.getSENDCONTENT().contains("surl") && chat
                        .getSENDCONTENT().contains("{"))) {
                    try {
                        JSONObject jon = new JSONObject(new JSONObject(chat
                                .getSENDCONTENT().toString()).getString(
                                "businessdata"));
                        Utils.print(Config.URL_GET_RELEASE.substring(0,
                                Config.URL_GET_RELEASE.lastIndexOf("/") + 1));
                        Utils.print(Config.URL_API_SERVER
                                + Config.URL_GET_RELEASE.substring(0,
                                Config.URL_GET_RELEASE.lastIndexOf("/") + 1)
                                + jon.getString("surl"));
                        HttpUtil.cacheImageRequest(holder.imageContent,
                                Config.URL_API_SERVER
                                        + Config.URL_GET_RELEASE.substring(0,
                                        Config.URL_GET_RELEASE.lastIndexOf("/") + 1)
                                        + jon.getString("surl"),
                                R.drawable.chat_pictures_no,
                                R.drawable.chat_pictures_no, context);
                    } catch (Exception e) {
                    }

                } else {
                    // The loader returns a bitmap at once when it has one and null otherwise, then
                    // calls back later. The placeholder is shown meanwhile, and the callback
                    // writes to the holder captured here, checking for a null bitmap and image
                    // view.
                    final ViewHolder holder1 = holder;
                    Bitmap bitmap = NativeImageLoader.getInstance()
                            .loadNativeImage(chat.getSENDCONTENT(), mPoint,
                                    new NativeImageLoader.NativeImageCallBack() {

                                        @Override
                                        public void onImageLoader(
                                                Bitmap bitmap, String path) {
                                            if (bitmap != null
                                                    && holder1.imageContent != null) {
                                                holder1.imageContent
                                                        .setImageBitmap(bitmap);
                                            }
                                        }
                                    });

                    if (bitmap != null) {
                        holder.imageContent.setImageBitmap(bitmap);
                    } else {
                        holder.imageContent
                                .setImageResource(R.drawable.chat_pictures_no);
                    }

                }

                // Same fail-icon rule as text rows: ISEND "0" with any status but 1 shows the
                // icon.
                if (chat.getISEND().equals("0") && chat.getSendStatus() != 1) {
                    holder.mSendFailStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mSendFailStatusIcon.setVisibility(View.GONE);
                }
                if (chat.getSendStatus() == 1) {
                    // Sets status 2 through the list entry at this position, which is the same
                    // object as chat, before the send is queued.
                    list.get(position).setSendStatus(2);
                    asySend(chat, holder, position, holder.imageContent, true);
                } else {
                    holder.message_htv_progress.setVisibility(View.GONE);
                }
            }
            break;
            case TYPE_RIGHT_VOICE: {
                // 显示消息时间
                isVisibleTime(
                        holder.timeStampTime,
                        chat.getSENDTIME(),
                        list.get(position == 0 ? 0 : position - 1)
                                .getSENDTIME(), position);
                // 用户头像显示
                HttpUtil.cacheImageRequest(holder.rightUserPhoto,
                        Config.URL_API_SERVER
                                + PreferenceUtils.getUser().getUserphotourl(),
                        R.drawable.man_m, R.drawable.man_m, context);
                // 设置 右边播放对象
                holder.voiceImage
                        .setBackgroundResource(R.drawable.ic_right_chat_audio_playing2);
                // 根据发送状态显示 重新发送图标
                if (chat.getISEND().equals("0") && chat.getSendStatus() != 1) {
                    // Voice rows follow the same send-state rules as text and image rows before
                    // the duration is read.
                    holder.mSendFailStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mSendFailStatusIcon.setVisibility(View.GONE);
                }
                // 根据重新返送状态，重新发送
                if (chat.getSendStatus() == 1) {
                    chat.setSendStatus(2);
                    asySend(chat, holder, position, holder.voiceImage, true);
                } else {
                    // 成功不显示进度条
                    holder.message_htv_progress.setVisibility(View.GONE);
                }
                // The player is created before the try so the finally releases it on every path,
                // including the break for a missing cache file and any parse or prepare failure.
                MediaPlayer player = new MediaPlayer();
                try {
                    int duration;
                    String audioPath;
                    if (chat.getSENDCONTENT().contains("url")
                            && chat.getSENDCONTENT().contains("{")) {
                        JSONObject jon = new JSONObject(new JSONObject(chat
                                .getSENDCONTENT().toString()).getString(
                                "businessdata"));
                        String remotePath = Config.URL_API_SERVER
                                + Config.URL_GET_RELEASE.substring(0,
                                Config.URL_GET_RELEASE.lastIndexOf("/") + 1)
                                + jon.getString("url");
                        String fileName = remotePath.substring(
                                remotePath.lastIndexOf('/'),
                                remotePath.length());
                        String cacheFilePath = Config.PATH_SYSTEM_CACHE
                                + File.separator + fileName + ".amr";
                        File audioFile = new File(cacheFilePath);
                        // A cached download is preferred; otherwise the file is fetched and this
                        // bind stops before reading a duration.
                        if (audioFile.exists()) {
                            audioPath = cacheFilePath;
                        } else {
                            // 不存在，则在后台下载到本地，下载完刷新后再读时长
                            fetchAudio(remotePath, audioFile);
                            // The break leaves the switch; the finally still releases the player
                            // before control moves on.
                            break;
                        }
                    } else {
                        // Content without the JSON marker is taken as the local recording path and
                        // read directly.
                        audioPath = chat.getSENDCONTENT();
                    }
                    player.setDataSource(audioPath);
                    player.prepare();
                    // Milliseconds are truncated to whole seconds, as in the left voice bind.
                    duration = player.getDuration() / 1000;// 秒
                    holder.textDuration.setText(String.valueOf(duration) + "\"");
                    System.out.println(" ---duration--- " + duration);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    player.release();
                }
            }
            break;
        }
        // Only own rows have a fail icon; left templates leave mSendFailStatusIcon null, so this
        // guard keeps the listener off a null view.
        if (chat.getMESSAGETYPE().equals("1")) {
            final ViewHolder holder1 = holder;
            holder.mSendFailStatusIcon
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The holder and position captured at this bind are stored for
                            // showAlertDialog, which resends list.get(reSendIndex) once confirmed.
                            reViewHolder = holder1;
                            reSendIndex = position;
                            showAlertDialog();

                        }
                    });
        }

        // Listeners are reattached on each bind; the OnClick instance is the one created with the
        // view, and setMessage below points it at the current message.
        if (holder.leftUserPhoto != null) {
            holder.leftUserPhoto.setOnClickListener(listener);
        }
        if (holder.rightUserPhoto != null) {
            holder.rightUserPhoto.setOnClickListener(listener);
        }
        if (holder.imageContent != null) {
            holder.imageContent.setOnClickListener(listener);
        }

        // Only voice rows make their message container clickable, so OnClick's container cases run
        // for voice rows.
        if (holder.voiceImage != null) {
            holder.mLayoutMessageContainer.setOnClickListener(listener);
        }

        // Must run on every bind, because the listener outlives the message it first served once
        // the view is recycled.
        listener.setMessage(chat);
        // Long-press options are offered for text only. The handler records the message and its
        // position, opens the menu, and returns false so the press is reported as not consumed.
        if (chat.getCONTENTTYPE().equals("0")) {
            holder.mLayoutMessageContainer
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            opChatMessage = chat;
                            opIndex = position;
                            operate();
                            return false;
                        }
                    });
        }

        // mRemoveWarncontainer follows the last row each time that row is bound.
        if (position == list.size() - 1) {
            mRemoveWarncontainer = holder.chat_message_layout_removeWarncontainer;
        }
        return convertView;
    }

    /**
     * 在后台把语音下载到本地缓存（界面线程不能联网），下载成功后刷新列表
     */
    private void fetchAudio(final String remotePath, final File audioFile) {
        // HashSet.add returns false when the path is already being fetched, so a second call for
        // the same file returns without starting another thread.
        if (!fetching.add(audioFile.getPath())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The download runs on a plain thread; a failure is only printed, and the
                    // posted step below still runs.
                    DownloadUtil.downloadFile(remotePath, audioFile, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Posting to handler runs the cleanup and refresh on that handler's thread. The
                // path is cleared even after a failure so a later bind can try again, and only an
                // existing file triggers notifyDataSetChanged, whose rebind then reads the
                // duration from the cache.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetching.remove(audioFile.getPath());
                        if (audioFile.exists()) {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sets the stamp text and decides whether it shows. Each row stores in previousTimes the time
     * of the last stamp shown at or before it, so a run of close messages is measured from the
     * first shown stamp rather than from its neighbour. This needs row position-1 to have been
     * bound first; when its previousTimes is empty, its send time (nextTime) is used instead.
     */
    public void isVisibleTime(TextView timeStampTime, String newTime,
                              String nextTime, int position) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Parsing and reformatting with the same pattern gives a uniform layout; a time that
            // does not parse is shown as given.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .parse(newTime));
            timeStampTime.setText(date);
        } catch (Exception e) {
            timeStampTime.setText(newTime);
        }

        if (position != 0) {
            try {
                // Both times must parse with the pattern in sf; any failure falls into the empty
                // catch below.
                Calendar nowDate = Calendar.getInstance();
                Calendar oldDate = Calendar.getInstance();
                nowDate
                        .setTime(sf.parse(newTime));

                // The anchor is the previous row's last shown stamp, or its own send time when it
                // has none yet.
                if (Utils.isEmpty(list.get(position - 1)
                        .getPreviousTimes())) {
                    oldDate
                            .setTime(sf.parse(nextTime));
                } else {
                    oldDate
                            .setTime(sf
                                    .parse(list.get(position - 1)
                                            .getPreviousTimes()));
                }
                // Differences are compared in whole minutes: anchor 10:00:00 and new 10:01:59 give
                // 119000 ms, 119000 / 60000 = 1, so the stamp hides and the anchor carries over;
                // 10:02:00 gives 2, shows, and becomes the new anchor.
                long timeNow = nowDate.getTimeInMillis();
                long timeOld = oldDate.getTimeInMillis();
                // 间隔不足两分钟，则不显示时间
                if ((timeNow - timeOld) / (1000 * 60) > 1) {
                    list.get(position).setPreviousTimes(
                            newTime);
                    timeStampTime.setVisibility(View.VISIBLE);
                } else {
                    // A hidden stamp passes the previous row's anchor on, so the next row still
                    // compares against the last stamp that was shown.
                    list.get(position)
                            .setPreviousTimes(
                                    list.get(position - 1)
                                            .getPreviousTimes());
                    timeStampTime.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        } else {
            // The first row always shows its stamp and starts the chain of anchors.
            list.get(position).setPreviousTimes(
                    newTime);
            timeStampTime.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Shows the text menu built from shuzu and acts on opChatMessage and opIndex, which the
     * long-press sets just before calling this.
     */
    public void operate() {
        AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);
        TextView tv = (TextView) v.findViewById(R.id.dialogTitle);
        tv.setText("请选择");
        builder3.setCustomTitle(v);
        builder3.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_dropdown_item, shuzu), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                switch (arg1) {
                    case 0:// 复制
                        // Copying is limited to text content; other content types do nothing.
                        if (opChatMessage.getCONTENTTYPE().equals("0")) {
                            Utils.copy(opChatMessage.getSENDCONTENT(),
                                    context);
                            BaseActivity.showToastMessage((Activity) context,
                                    "已经复制到剪贴板上");
                            Toast.makeText(context, "复制", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case 1:// 删除
                        // The row leaves the list only when the database reports at least one
                        // deleted row; opIndex is the position captured at long-press time.
                        if (EforpApplication.dbManager
                                .deleteChatMessageByID(
                                        String.valueOf(opChatMessage.getID()),
                                        String.valueOf(opChatMessage
                                                .getCHATLISTID())) > 0) {
                            list.remove(opIndex);
                            ChatMessageAdapter.this.notifyDataSetChanged();
                        }

                        break;
                    case 2:// 记录
                        // The calendar is rebuilt from today's date plus the current hour and
                        // minute, with seconds fixed at 00. The ints are not zero-padded, so 9:05
                        // becomes "9:5:00", which the lenient parser still reads; the same string
                        // goes into the date extra.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Calendar mCalendar = Calendar.getInstance();

                        try {
                            mCalendar
                                    .setTime((sdf.parse(new SimpleDateFormat(
                                            "yyyy-MM-dd").format(new Date())
                                            + " "
                                            + mCalendar.get(Calendar.HOUR_OF_DAY)
                                            + ":"
                                            + (mCalendar.get(Calendar.MINUTE))
                                            + ":00")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(context,
                                JiaoLiuRecordEditActivity.class);
                        intent.putExtra("date",
                                new SimpleDateFormat("yyyy-MM-dd")
                                        .format(new Date())
                                        + " "
                                        + mCalendar.get(Calendar.HOUR_OF_DAY)
                                        + ":"
                                        + (mCalendar.get(Calendar.MINUTE))
                                        + ":00");
                        // The target activity receives from = 1 and the text of the message at
                        // opIndex as content.
                        intent.putExtra("from", 1);
                        intent.putExtra("content", list.get(opIndex)
                                .getSENDCONTENT());
                        context.startActivity(intent);
                        break;
                    case 3:// 取消
                        break;
                }
                // Runs after every choice, cancel included.
                dialog.dismiss();
            }

        });
        AlertDialog dialog3 = builder3.create();
        dialog3.show();
    }

    public AddBookPo isHave(ChatMessage cb) {

        // Returns the address-book entry for the message's sender; getLeftHead checks the result
        // for null.
        return EforpApplication.dbManager.getAddBookByUserId((cb.getSENDID()), false);


    }

    /**
     * Per-view lookups built once in getView. Left rows set left_message_name and leftUserPhoto;
     * right rows set rightUserPhoto, mSendFailStatusIcon and message_htv_progress; voice rows set
     * voiceImage and textDuration, image rows imageContent, text rows textContent. The rest stay
     * null, and code using them checks for null or MESSAGETYPE first. v is the row's root view and
     * supplies the tag key for the OnClick listener.
     */
    class ViewHolder {
        private View mView;

        private TextView right_message_name;
        private TextView textDuration;
        private TextView left_message_name;
        // 根布局
        private View v;
        private ProgressBar message_htv_progress;
        private ImageView voiceImage, mIvFileBg;
        private TextView timeStampTime;
        private TextView textContent;
        private CheckImageView imageContent;
        private CircleImageView leftUserPhoto;
        private CircleImageView rightUserPhoto;
        private TextView loadingProcess;
        private LinearLayout mLayoutMessageContainer;
        private ImageView mSendFailStatusIcon;
        private RelativeLayout chat_message_layout_removeWarncontainer;

    }

    /**
     * Asks whether to resend the row recorded by the fail-icon click. On confirm the icon hides
     * and asySend runs on the stored holder, posting through the message container; reSendIndex
     * and reViewHolder are not cleared here.
     */
    public void showAlertDialog() {
        Activity ac = (Activity) context;
        BaseActivity.showAlertDialog(ac, "", "是否重新发送", "确定", "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both values must be set, as they are by the fail-icon listener, before a
                        // resend is attempted.
                        if (reSendIndex != -1 && reViewHolder != null) {
                            reViewHolder.mSendFailStatusIcon
                                    .setVisibility(View.GONE);
                            asySend(list.get(reSendIndex), reViewHolder,
                                    reSendIndex,
                                    reViewHolder.mLayoutMessageContainer, true);
                        }

                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Handles clicks on views that use the adapter itself as listener, by view id. Copy, delete
     * and record act like operate's menu items on opChatMessage and opIndex, and btn_yes resends
     * like showAlertDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fuzhi: {// 复制
                if (opChatMessage.getCONTENTTYPE().equals("0")) {
                    Utils.copy(opChatMessage.getSENDCONTENT(), context);
                    BaseActivity.showToastMessage((Activity) context,
                            "已经复制到剪贴板上");
                    Toast.makeText(context, "复制", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            case R.id.shanchu: {// 删除
                if (EforpApplication.dbManager
                        .deleteChatMessageByID(
                                String.valueOf(opChatMessage.getID()),
                                String.valueOf(opChatMessage
                                        .getCHATLISTID())) > 0) {
                    list.remove(opIndex);
                    notifyDataSetChanged();
                }
            }
            break;
            case R.id.jilu: {// 记录
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Calendar mCalendar = Calendar.getInstance();

                try {
                    mCalendar
                            .setTime((sdf.parse(new SimpleDateFormat(
                                    "yyyy-MM-dd").format(new Date())
                                    + " "
                                    + mCalendar.get(Calendar.HOUR_OF_DAY)
                                    + ":"
                                    + (mCalendar.get(Calendar.MINUTE))
                                    + ":00")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context,
                        JiaoLiuRecordEditActivity.class);
                intent.putExtra("date",
                        new SimpleDateFormat("yyyy-MM-dd")
                                .format(new Date())
                                + " "
                                + mCalendar.get(Calendar.HOUR_OF_DAY)
                                + ":"
                                + (mCalendar.get(Calendar.MINUTE))
                                + ":00");
                intent.putExtra("from", 1);
                intent.putExtra("content", list.get(opIndex)
                        .getSENDCONTENT());
                context.startActivity(intent);
            }
            break;
            case R.id.btn_yes: {// 重新发送
                if (reSendIndex != -1 && reViewHolder != null) {
                    reViewHolder.mSendFailStatusIcon
                            .setVisibility(View.GONE);
                    asySend(list.get(reSendIndex), reViewHolder,
                            reSendIndex,
                            reViewHolder.mLayoutMessageContainer, true);
                }
            }
            break;
        }
        // After any click the dialog field is dismissed when set, and the pending resend is
        // cleared so a later confirm cannot reuse a stale row.
        if (dialog != null) {
            dialog.dismiss();
        }
        reViewHolder = null;
        reSendIndex = -1;
    }

    /**
     * Fills the left name and avatar from the local address book. When the sender is missing,
     * status 0 on a left message means no lookup has been tried yet; a found photo path is stored
     * on the row and in the database, otherwise MyTask runs, and sendMessage sends left messages
     * to getInfo, whose answer arrives as CODE_INFO_Y or CODE_INFO_N.
     */
    public void getLeftHead(ChatMessage chat, ViewHolder holder, int position) {
        AddBookPo addBookPo = EforpApplication.dbManager
                .getAddBookByUserId(chat.getSENDID(), false);
        if (addBookPo != null) {
            holder.left_message_name.setText(addBookPo.getName());
            HttpUtil.cacheImageRequest(holder.leftUserPhoto, Config.URL_API_SERVER
                            + addBookPo.getPhotourl(), R.drawable.man_m, R.drawable.man_m,
                    context);
        } else {
            // For left rows the send status serves as a lookup marker: only 0 starts a lookup, so
            // rebinds while one is under way do nothing, and CODE_INFO_N later sets 0 again to
            // allow a retry.
            if (chat.getSendStatus() == 0) {
                list.get(position).setSendStatus(1);
                AddBookPo addBookPro = isHave(chat);
                // The trimmed photo path must be longer than three characters: "a.jpg" passes,
                // "abc" does not.
                if (addBookPro != null
                        && addBookPro.getPhotourl().trim().length() > 3) {
                    // The path is kept on the row and written to the database against this message
                    // id, so later binds can use it.
                    list.get(position).setSERVICE_SEND_IMAGE(
                            addBookPro.getPhotourl());
                    // 修改消息针对该用户的头像图片

                    EforpApplication.dbManager.updateSendHead(
                            String.valueOf(chat.getID()),
                            addBookPro.getPhotourl());

                    HttpUtil.cacheImageRequest(holder.leftUserPhoto,
                            Config.URL_API_SERVER + addBookPro.getPhotourl(),
                            R.drawable.man_m, R.drawable.man_m, context);
                    holder.left_message_name.setText(addBookPro.getName());
                    chat.setSendStatus(1);
                } else {

                    // isImage false keeps onPostExecute from touching the fail icon and progress
                    // bar, which left rows do not have.
                    asySend(chat, holder, position,
                            holder.leftUserPhoto, false);
                }
            }
        }
    }

    /**
     * 在 v 所在的界面线程中异步发送消息
     */
    private void asySend(final ChatMessage chat, final ViewHolder holder,
                         final int position, View v, boolean isImage) {
        // Setting 2 first means getView, which only sends at status 1, does not queue this message
        // again while the task is pending.
        chat.setSendStatus(2);
        // Each call builds a new task, since an AsyncTask can be executed only once.
        final MyTask my = new MyTask(chat, holder, position, isImage);
        // Posting to v runs execute on the UI thread, where AsyncTask expects to be started.
        v.post(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    my.execute("");
                }
            }
        });

    }

    /**
     * Carries one message, its holder and its position. doInBackground calls sendMessage off the
     * UI thread, and onPostExecute updates the row only for sends that finish directly. isImage is
     * true for own sends and false for the left-side profile lookup.
     */
    class MyTask extends AsyncTask<String, Integer, Boolean> {
        private boolean isImage;
        private ChatMessage chatBean;
        private ViewHolder mViewHolder;
        private View v;
        private int position;

        MyTask(ChatMessage chatBean, ViewHolder mViewHolde, int position,
               boolean isImage) {
            this.isImage = isImage;
            this.chatBean = chatBean;
            this.mViewHolder = mViewHolde;
            this.position = position;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Left rows have no progress bar, so it is shown only for own messages.
            if (chatBean.getMESSAGETYPE().equals("1")) {
                mViewHolder.message_htv_progress.setVisibility(View.VISIBLE);
            }
            Utils.print("执行准备......");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only these cases get a direct result from doInBackground: text, and images (surl
            // JSON) or voice (url JSON) already uploaded. Local files finish through the upload
            // handler codes instead.
            // Their immediate false must not show the fail icon, so they are excluded here.
            super.onPostExecute(result);
            // 直接通过TCP发送的消息的回调
            if (isImage
                    && (chatBean.getCONTENTTYPE().equals("0") || (chatBean
                    .getCONTENTTYPE().equals("1")
                    && chatBean.getSENDCONTENT().contains("surl") && chatBean
                    .getSENDCONTENT().contains("{")) || (chatBean.getCONTENTTYPE().equals("2")
                    && chatBean.getSENDCONTENT().contains("url") && chatBean.getSENDCONTENT().contains("{")))) {
                // The progress bar is hidden whatever the outcome of a direct send.
                Utils.print("请求TCP 返回结果" + result);
                mViewHolder.message_htv_progress.setVisibility(View.GONE);
                // Success marks the row sent with ISEND "1" and status 0. Failure also sets 0 but
                // leaves ISEND "0", so the fail icon appears now and again on every later bind
                // until a resend succeeds.
                if (result) {
                    list.get(position).setSendStatus(0);
                    list.get(position).setISEND("1");
                    mViewHolder.mSendFailStatusIcon.setVisibility(View.GONE);

                } else {
                    Utils.print("请求TCP 返回结果2" + result);
                    list.get(position).setSendStatus(0);
                    mViewHolder.mSendFailStatusIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Utils.print("执行过程......");
            // Returns false for uploads and profile lookups, whose results arrive later through
            // handler.
            return sendMessage(chatBean, position, mViewHolder);
        }

    }

    /**
     * 发送请求TCP
     */
    private boolean requestTCP(ChatMessage cmBean) {
        // Builds the request envelope and sends it through the background service, then stores the
        // outcome in the database as send status "1" or "0". The Guid is CHATLISTID and ID joined
        // by a comma, for example 12,345.
        boolean sendReulst = false;
        try {
            JSONObject sendObj = new JSONObject();
            JSONObject businessJson = new JSONObject();
            businessJson.put("Type", cmBean.getCONTENTTYPE()); // 消息类型
            String ReceiveType = "user";
            // ReceiveType follows the address-book entry's deptid: "1" gives group, "2" gives
            // dept, anything else user.
            if (cmBean.getAddbook().getDeptid().equals("1")) {
                ReceiveType = "group";
            } else if (cmBean.getAddbook().getDeptid().equals("2")) {
                ReceiveType = "dept";
            }
            businessJson.put("ReceiveType", ReceiveType);
            businessJson.put("ToID", cmBean.getAddbook().getId()); // 接收者ID
            businessJson.put("Contect", cmBean.getSENDCONTENT()); // 消息内容
            businessJson.put("FormUserID", PreferenceUtils.getUser()
                    .getUserID()); // 发送者ID

            sendObj.put("Type", "request");
            sendObj.put("Guid", cmBean.getCHATLISTID() + "," + cmBean.getID());
            sendObj.put("Command", "message");
            // BusinessJson is carried as a string inside the outer object, not as a nested JSON
            // object.
            sendObj.put("BusinessJson", businessJson.toString());

            Utils.print("返回数据" + sendObj.toString());
            // The service's boolean is the send result; the database status written below matches
            // it.
            sendReulst = HOSTBaseActivity.iBackService.sendMessage(sendObj
                    .toString());
            if (sendReulst) {
                int updateResult = EforpApplication.dbManager
                        .updateSendStatusById("1", String.valueOf(cmBean
                                .getCHATLISTID()), String.valueOf(cmBean.getID()));
                Utils.print("请求TCP 成功 状态修改" + updateResult);
            } else {
                int updateResult = EforpApplication.dbManager
                        .updateSendStatusById("0", String.valueOf(cmBean
                                .getCHATLISTID()), String.valueOf(cmBean.getID()));
                Utils.print("请求TCP 失败 状态修改" + updateResult);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception before the send returns false; one thrown after a successful send, from
            // the status update, returns true.
            return sendReulst;
        }
        return sendReulst;
    }

    /**
     * Receives results posted by HttpUtil.uploadSpecial under the success or failure code it was
     * given. Each msg.obj is the map built by the caller with keys bean, position and ViewHolder,
     * and success cases also read response from it; the values are cast back unchecked, so those
     * keys and types must be present.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_INFO_Y:
                    try {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> mapObj = (HashMap<String, Object>) (msg.obj);
                        ChatMessage cmbean = (ChatMessage) mapObj.get("bean");
                        String response = mapObj.get("response").toString();
                        ViewHolder mViewHolder = (ViewHolder) mapObj
                                .get("ViewHolder");
                        // An empty response leaves the row as it is.
                        if (response != null && response.trim().length() > 0) {
                            JSONObject job = new JSONObject(response);
                            JSONObject businessJson = new JSONObject(
                                    job.getString("businessdata"));

                            // The photo path from the response is written against this message's
                            // id. The avatar updates only when a database row changed; otherwise
                            // status 0 lets the next bind of the row start a new lookup.
                            int result = EforpApplication.dbManager
                                    .updateSendHead(cmbean.getID() + "",
                                            businessJson.getString("photourl"));
                            if (result > 0) {

                                HttpUtil.cacheImageRequest(
                                        mViewHolder.leftUserPhoto,
                                        Config.URL_API_SERVER
                                                + businessJson
                                                .getString("photourl"),
                                        R.drawable.man_m, R.drawable.man_m,
                                        context);
                                list.get((int) (mapObj.get("position")))
                                        .setSERVICE_SEND_IMAGE(
                                                businessJson
                                                        .getString("photourl"));
                            } else {
                                list.get((int) (mapObj.get("position")))
                                        .setSendStatus(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CODE_INFO_N:
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> mapObj = (HashMap<String, Object>) (msg.obj);
                    // Status 0 lets getLeftHead start a new lookup the next time the row is bound.
                    if (list.get((int) (mapObj.get("position"))) != null) {
                        list.get((int) (mapObj.get("position"))).setSendStatus(0);
                    }
                    break;
                case IMAGEUPSUCCESS:
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> mapObj4 = (HashMap<String, Object>) (msg.obj);
                    ChatMessage cmbean4 = (ChatMessage) mapObj4.get("bean");
                    String response4 = mapObj4.get("response").toString();
                    ViewHolder mViewHolder4 = (ViewHolder) mapObj4
                            .get("ViewHolder");

                    // The upload response replaces the local path as message content on the bean,
                    // in the database and in the list, so later binds and clicks see the uploaded
                    // JSON.
                    if (response4 != null && response4.trim().length() > 0) {
                        cmbean4.setSENDCONTENT(response4);
                        int result = EforpApplication.dbManager
                                .updateChatContentByUpload(cmbean4.getID()
                                                + "",
                                        cmbean4.getSENDCONTENT());
                        // Because || short-circuits, requestTCP is skipped when the content type
                        // is "2". For the image uploads sendMessage starts, the type is "1", so
                        // the message is sent, and the database update must also have changed a
                        // row.
                        if (cmbean4.getCONTENTTYPE().equals("2")
                                || (requestTCP(cmbean4) && result > 0)) {
                            Utils.print("图片上传成功后请求TCP 成功" + response4);
                            list.get((int) (mapObj4.get("position")))
                                    .setISEND("1");
                            list.get((int) (mapObj4.get("position")))
                                    .setSENDCONTENT(response4);

                            // Status 3 follows a send after upload; it is not 1, so no resend is
                            // queued, and with ISEND "1" the fail icon stays hidden.
                            list.get((int) (mapObj4.get("position")))
                                    .setSendStatus(3);
                            mViewHolder4.message_htv_progress
                                    .setVisibility(View.GONE);
                            mViewHolder4.mSendFailStatusIcon
                                    .setVisibility(View.GONE);
                        } else {
                            Utils.print("图片上传后请求TCP 失败");
                            // Status 0 with ISEND still "0" makes the fail icon appear on the next
                            // bind. The views are updated here as well.
                            list.get((int) (mapObj4.get("position")))
                                    .setSendStatus(0);
                            mViewHolder4.message_htv_progress
                                    .setVisibility(View.GONE);
                            mViewHolder4.mSendFailStatusIcon
                                    .setVisibility(View.VISIBLE);

                        }
                    }
                    break;
                // Both upload failures leave status 0 with the fail icon shown. The content is
                // still the local path, so a resend uploads the file again.
                case AUDIOUPFAIL:
                case IMAGEUPFAIL:
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> mapObj5 = (HashMap<String, Object>) (msg.obj);
                    ViewHolder mViewHolder5 = (ViewHolder) mapObj5
                            .get("ViewHolder");
                    Utils.print("图片上传失败");
                    mViewHolder5.message_htv_progress.setVisibility(View.GONE);
                    mViewHolder5.mSendFailStatusIcon.setVisibility(View.VISIBLE);
                    list.get((int) (mapObj5.get("position"))).setSendStatus(0);
                    break;
                case AUDIOUPSUCCESS:
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> mapObj3 = (HashMap<String, Object>) (msg.obj);
                    ChatMessage cmbean3 = (ChatMessage) mapObj3.get("bean");
                    String response3 = mapObj3.get("response").toString();
                    ViewHolder mViewHolder3 = (ViewHolder) mapObj3
                            .get("ViewHolder");
                    if (response3 != null && response3.trim().length() > 0) {
                        cmbean3.setSENDCONTENT(response3);
                        int result = EforpApplication.dbManager
                                .updateChatContentByUpload(cmbean3.getID()
                                                + "",
                                        cmbean3.getSENDCONTENT());
                        // requestTCP is skipped for type "1"; voice uploads started in sendMessage
                        // are type "2", so they are always sent here.
                        if (cmbean3.getCONTENTTYPE().equals("1")
                                || (requestTCP(cmbean3) && result > 0)) {
                            Utils.print("语音信息上传成功后请求TCP 成功" + response3);
                            list.get((int) (mapObj3.get("position")))
                                    .setISEND("1");
                            list.get((int) (mapObj3.get("position")))
                                    .setSENDCONTENT(response3);

                            list.get((int) (mapObj3.get("position")))
                                    .setSendStatus(3);
                            mViewHolder3.message_htv_progress
                                    .setVisibility(View.GONE);
                            mViewHolder3.mSendFailStatusIcon
                                    .setVisibility(View.GONE);
                        } else {
                            Utils.print("语音信息上传后请求TCP 失败");
                            // Unlike the image path, a failed send here sets status 1, so the next
                            // bind of the row queues it again. The content is now the uploaded
                            // JSON, so that retry calls requestTCP directly instead of uploading.
                            list.get((int) (mapObj3.get("position")))
                                    .setSendStatus(1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server for the sender's profile: p carries the token and the function name, b the
     * sender id under key userid. The answer comes back to handler as CODE_INFO_Y or CODE_INFO_N
     * with this row's bean, position and holder; failures while building the request are only
     * printed.
     */
    public void getInfo(ChatMessage cb, ViewHolder hold, int position) {
        try {

            HashMap<String, Object> ob = new HashMap<>();
            ob.put("bean", cb);
            ob.put("position", position);
            ob.put("ViewHolder", hold);

            HashMap<String, String> params = new HashMap<>();
            JSONObject job = new JSONObject();
            job.put("token", PreferenceUtils.getUser().getToken());
            String key = "userid";
            // The sender of a message is a user, in a group or department chat too.
            job.put("function", "getuserinfoforim");
            params.put("p", job.toString());

            Utils.print(job.toString());
            job = new JSONObject();
            job.put(key, cb.getSENDID());
            params.put("b", job.toString());
            Utils.print(job.toString());
            // No files are attached; the request goes to the same endpoint the uploads use.
            HttpUtil.uploadSpecial(context, Config.URL_API_SERVER
                            + Config.URL_GET_RELEASE, null, params, handler,
                    CODE_INFO_Y, CODE_INFO_N, ob);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on content type. Own messages are sent directly when their content is already
     * uploaded JSON, or uploaded first otherwise, with the outcome delivered to handler; other
     * messages go to getInfo. Only direct sends return their outcome, and any exception returns
     * false.
     */
    public boolean sendMessage(ChatMessage cmBean, int postion, ViewHolder mViewHolder) {
        boolean sendReulst = false;
        try {

            switch (Integer.valueOf(cmBean.getCONTENTTYPE())) {
                case 0: {// 文字
                    if (cmBean.getMESSAGETYPE().equals("1")) {// 发送消息是自己
                        // 请求TCP服务
                        sendReulst = requestTCP(cmBean);
                    } else {
                        getInfo(cmBean, mViewHolder, postion);
                    }
                }
                break;
                case 1: {// 图片
                    if (cmBean.getMESSAGETYPE().equals("1")) {// 发送消息是自己
                        // Uploaded images are recognised by "{" together with "surl", the same
                        // test used when binding and in onPostExecute, so the three must agree.
                        if ((cmBean.getSENDCONTENT().contains("surl") && cmBean
                                .getSENDCONTENT().contains("{"))) {
                            // 已上传过，直接请求TCP
                            sendReulst = requestTCP(cmBean);

                        } else {
                            ArrayList<HashMap<String, File>> listFileMap = new ArrayList<>();
                            HashMap<String, File> file = new HashMap<>();
                            // Content that is not uploaded yet is the local file path, sent in the
                            // form field pic.
                            file.put("pic", new File(cmBean.getSENDCONTENT()));
                            listFileMap.add(file);

                            HashMap<String, String> params = new HashMap<>();
                            JSONObject job = new JSONObject();
                            job.put("token", PreferenceUtils.getUser().getToken());
                            job.put("function", "upimageforim");
                            params.put("p", job.toString());
                            HashMap<String, Object> ob = new HashMap<>();
                            ob.put("bean", cmBean);
                            ob.put("position", postion);
                            ob.put("ViewHolder", mViewHolder);
                            // IMAGEUPSUCCESS and IMAGEUPFAIL become the handler codes, and ob
                            // comes back as msg.obj so the handler can find the row and its
                            // holder.
                            HttpUtil.uploadSpecial(context, Config.URL_API_SERVER
                                            + Config.URL_GET_RELEASE, listFileMap, params,
                                    handler, IMAGEUPSUCCESS, IMAGEUPFAIL, ob);
                        }
                    } else {
                        getInfo(cmBean, mViewHolder, postion);
                    }

                }
                break;
                case 2: {// 语音
                    if (cmBean.getMESSAGETYPE().equals("1")) {// 发送消息是自己
                        // Voice content checks "url" where images check "surl"; a direct send's
                        // result is shown by onPostExecute, on the UI thread.
                        if ((cmBean.getSENDCONTENT().contains("url") && cmBean
                                .getSENDCONTENT().contains("{"))) {
                            sendReulst = requestTCP(cmBean);
                        } else {
                            ArrayList<HashMap<String, File>> listFileMap = new ArrayList<>();
                            HashMap<String, File> file = new HashMap<>();
                            // Local voice files go in the form field audio.
                            file.put("audio", new File(cmBean.getSENDCONTENT()));
                            listFileMap.add(file);

                            HashMap<String, String> params = new HashMap<>();
                            JSONObject job = new JSONObject();
                            job.put("token", PreferenceUtils.getUser().getToken());
                            job.put("function", "upfileforim");
                            params.put("p", job.toString());

                            HashMap<String, Object> ob = new HashMap<>();
                            ob.put("bean", cmBean);
                            ob.put("position", postion);
                            ob.put("ViewHolder", mViewHolder);

                            // The result comes back as AUDIOUPSUCCESS or AUDIOUPFAIL with the same
                            // row map.
                            HttpUtil.uploadSpecial(context, Config.URL_API_SERVER
                                            + Config.URL_GET_RELEASE, listFileMap, params,
                                    handler, AUDIOUPSUCCESS, AUDIOUPFAIL, ob);
                        }

                    } else {
                        getInfo(cmBean, mViewHolder, postion);
                    }

                }
                break;
            }

        } catch (Exception e) {
        }
        return sendReulst;
    }

    /**
     * One instance per inflated row view, reused as the view is recycled. setMessage points it at
     * the message bound most recently, and clicks dispatch on the clicked view's id.
     */
    class OnClick implements View.OnClickListener, View.OnLongClickListener {

        private ChatMessage chat;

        public void setMessage(ChatMessage chat) {
            this.chat = chat;
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.left_message_iv_userphoto: {
                    // Opens the profile card for the sender; nothing happens when the sender is
                    // not in the local address book.
                    AddBookPo addb = EforpApplication.dbManager.getAddBookByUserId(chat.getSENDID(), false);
                    if (addb != null) {
                        Intent in = new Intent(context, FriendsCardActivity.class);
                        in.putExtra("addBook", addb);
                        context.startActivity(in);
                    }
                }
                break;
                case R.id.right_message_iv_userphoto: {
                    // The right avatar opens the logged-in user's own card, looked up by the id
                    // stored in preferences.
                    AddBookPo addb = EforpApplication.dbManager.getAddBookByUserId(PreferenceUtils.getUser().getUserID(), false);
                    if (addb != null) {
                        Intent in = new Intent(context, FriendsCardActivity.class);
                        in.putExtra("addBook", addb);
                        context.startActivity(in);
                    }
                }
                break;
                case R.id.message_iv_msgimage: {

                    // Collects every image message in list order and remembers the index of the
                    // clicked one. With text, image A and image B in the list and B clicked, paths
                    // is [A, B] and nowPage is 1; a message whose JSON fails to parse is left out
                    // of both.
                    ArrayList<String> url = new ArrayList<String>();
                    int nowPage = 0;
                    for (ChatMessage chatMessage : list) {
                        if (chatMessage.getCONTENTTYPE().equals("1")) {
                            try {
                                if (chatMessage.getSENDCONTENT().contains(
                                        "surl")
                                        && chatMessage.getSENDCONTENT()
                                        .contains("{")) {
                                    JSONObject jon = new JSONObject(
                                            new JSONObject(
                                                    chatMessage.getSENDCONTENT().toString())
                                                    .getString("businessdata"));
                                    // The pager gets the full image from the url field, while rows
                                    // show the surl thumbnail.
                                    url.add(Config.URL_API_SERVER
                                            + Config.URL_GET_RELEASE
                                            .substring(
                                                    0,
                                                    Config.URL_GET_RELEASE
                                                            .lastIndexOf("/") + 1)
                                            + jon.getString("url"));
                                } else {
                                    // Images not uploaded yet are passed as their local paths.
                                    url.add(chatMessage.getSENDCONTENT());
                                }
                                // 传入当前所点击的图片。定位显示
                                if (chatMessage.getID() == chat.getID()) {
                                    nowPage = url.size() - 1;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The cast below requires the adapter's context to be ChatMessageActivity.
                    Intent imgIntent = new Intent(context,
                            ChatImageViewPagerActivity.class);
                    imgIntent.putExtra("nowPage", nowPage);
                    imgIntent.putExtra("paths", url);
                    context.startActivity(imgIntent);
                    ((ChatMessageActivity) context)
                            .overridePendingTransition(R.anim.zoom_enter, 0);
                }
                break;
                case R.id.left_message_layout_messagecontainer: {
                    if (chat.getCONTENTTYPE().equals("2")) {
                        // Cached files are used directly; missing ones are fetched in the
                        // background and keep their place in the list.
                        final ArrayList<String> url = new ArrayList<String>();
                        int nowPage = 0;
                        // Voice messages are gathered the same way so nowPage points at the
                        // clicked clip; only url.get(nowPage) is played.
                        for (ChatMessage chatMessage : list) {
                            if (chatMessage.getCONTENTTYPE().equals("2")) {
                                try {
                                    if (chatMessage.getSENDCONTENT().contains(
                                            "url")
                                            && chatMessage.getSENDCONTENT()
                                            .contains("{")) {
                                        JSONObject jon = new JSONObject(
                                                new JSONObject(
                                                        chatMessage.getSENDCONTENT().toString())
                                                        .getString("businessdata"));

                                        String remotePath = Config.URL_API_SERVER
                                                + Config.URL_GET_RELEASE
                                                .substring(
                                                        0,
                                                        Config.URL_GET_RELEASE
                                                                .lastIndexOf("/") + 1)
                                                + jon.getString("url");
                                        // Same cache path as the voice binds, leading slash of
                                        // fileName included.
                                        String fileName = remotePath.substring(
                                                remotePath.lastIndexOf('/'),
                                                remotePath.length());
                                        String cacheFilePath = Config.PATH_SYSTEM_CACHE
                                                + File.separator
                                                + fileName
                                                + ".amr";
                                        File audioFile = new File(cacheFilePath);
                                        if (!audioFile.exists()) {
                                            // 不存在，则下载文件到本地
                                            // The entry keeps its place so nowPage stays aligned;
                                            // playing it before the file arrives is caught below.
                                            fetchAudio(remotePath, audioFile);
                                        }
                                        url.add(cacheFilePath);

                                    } else {
                                        url.add(chatMessage.getSENDCONTENT());
                                    }
                                    // 定位当前点击的语音消息
                                    if (chatMessage.getID() == chat.getID()) {
                                        nowPage = url.size() - 1;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        try {
                            try {
                                // The previous player is stopped, reset and released before a new
                                // one is made; errors there are printed and do not block the new
                                // clip.
                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.stop();
                                    }
                                    mMediaPlayer.reset();
                                    mMediaPlayer.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 说明点击的是不同的ImageView对象，此时需要停止之前的动画对象
                            if (isLeft == TYPE_LEFT_VOICE || isLeft == -1) {
                                // Reached when the last clip was on the left or none has played:
                                // the left animation stops and the previous icon gets the left
                                // still image.
                                voiceDrawableLeft.stop();
                                if (viewVioce != null) {
                                    viewVioce
                                            .findViewById(
                                                    R.id.voice_message_iv_msgimage)
                                            .setBackgroundResource(
                                                    R.drawable.ic_left_chat_audio_playing2);

                                }
                            } else {
                                // The last clip was on the right, so the right animation stops and
                                // the right still image returns.
                                voiceDrawableRight.stop();

                                if (viewVioce != null) {
                                    viewVioce
                                            .findViewById(
                                                    R.id.voice_message_iv_msgimage)
                                            .setBackgroundResource(
                                                    R.drawable.ic_right_chat_audio_playing2);
                                }
                            }

                            mMediaPlayer = null;
                            // 得到当前正在播放动画的View对象

                            viewVioce = (ImageView) v
                                    .findViewById(R.id.voice_message_iv_msgimage);
                            // viewVioce, set just above, now tracks this row's icon so the next
                            // click can restore it.
                            mMediaPlayer = new MediaPlayer();

                            // A clip whose download has not finished fails in prepare with
                            // IOException, which is printed, and the icon then does not animate.
                            mMediaPlayer.setDataSource(url.get(nowPage));
                            mMediaPlayer.prepare();

                            // 开始播放语音
                            mMediaPlayer.start();
                            // 设置当前消息对象的语音图标
                            if (chat.getMESSAGETYPE().equals("1")) {

                                ((ImageView) v
                                        .findViewById(R.id.voice_message_iv_msgimage))
                                        .setBackgroundDrawable(voiceDrawableRight);
                                // The icon takes the shared animation for the message's side;
                                // MESSAGETYPE "1" uses the right one.
                                voiceDrawableRight.start();
                            } else {
                                ((ImageView) v
                                        .findViewById(R.id.voice_message_iv_msgimage))
                                        .setBackgroundDrawable(voiceDrawableLeft);
                                voiceDrawableLeft.start();
                            }
                            // 设置播放结束后的监听
                            mMediaPlayer
                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        // When the clip ends the player is stopped and released
                                        // and the icon returns to the still image of its side.
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {

                                            // 释放播放器
                                            mMediaPlayer.stop();
                                            mMediaPlayer.release();
                                            // 根据语音来源，还原播放背景

                                            if (chat.getMESSAGETYPE().equals("1")) {

                                                voiceDrawableRight.stop();
                                                ((ImageView) v
                                                        .findViewById(R.id.voice_message_iv_msgimage))
                                                        .setBackgroundResource(R.drawable.ic_right_chat_audio_playing2);
                                            } else {
                                                voiceDrawableLeft.stop();
                                                ((ImageView) v
                                                        .findViewById(R.id.voice_message_iv_msgimage))
                                                        .setBackgroundResource(R.drawable.ic_left_chat_audio_playing2);
                                            }
                                        }
                                    });
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println(nowPage);
                    } else {
                        v.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        long startTime = 0;
                                        startTime = Calendar.getInstance()
                                                .getTimeInMillis();
                                        mCurrentClickTime = startTime;

                                        break;
                                    case MotionEvent.ACTION_UP:
                                        long durationTime2 = Calendar
                                                .getInstance()
                                                .getTimeInMillis()
                                                - mCurrentClickTime;

                                        break;
                                }

                                return false;
                            }
                        });
                    }
                    // Recorded after every left container click.
                    isLeft = TYPE_LEFT_VOICE;
                }
                break;
                case R.id.right_message_layout_messagecontainer: {

                    if (chat.getCONTENTTYPE().equals("2")) {
                        final ArrayList<String> url = new ArrayList<String>();
                        int nowPage = 0;
                        // The right handler mirrors the left one; in isLeft, TYPE_LEFT_IMAGE
                        // stands for the right side, as set at the end of this case.
                        for (ChatMessage chatMessage : list) {
                            if (chatMessage.getCONTENTTYPE().equals("2")) {
                                try {
                                    if (chatMessage.getSENDCONTENT().contains(
                                            "url")
                                            && chatMessage.getSENDCONTENT()
                                            .contains("{")) {
                                        JSONObject jon = new JSONObject(
                                                new JSONObject(
                                                        chatMessage.getSENDCONTENT().toString())
                                                        .getString("businessdata"));

                                        String remotePath = Config.URL_API_SERVER
                                                + Config.URL_GET_RELEASE
                                                .substring(
                                                        0,
                                                        Config.URL_GET_RELEASE
                                                                .lastIndexOf("/") + 1)
                                                + jon.getString("url");
                                        String fileName = remotePath.substring(
                                                remotePath.lastIndexOf('/'),
                                                remotePath.length());
                                        String cacheFilePath = Config.PATH_SYSTEM_CACHE
                                                + File.separator
                                                + fileName
                                                + ".amr";
                                        File audioFile = new File(cacheFilePath);
                                        // A missing file starts a download, and its entry still
                                        // takes its place in the list so nowPage stays aligned.
                                        if (!audioFile.exists()) {
                                            // 不存在，则下载文件到本地
                                            fetchAudio(remotePath, audioFile);
                                        }
                                        url.add(cacheFilePath);

                                    } else {
                                        url.add(chatMessage.getSENDCONTENT());
                                    }
                                    // 定位当前点击的语音消息
                                    if (chatMessage.getID() == chat.getID()) {
                                        nowPage = url.size() - 1;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        try {
                            try {
                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.stop();
                                    }
                                    mMediaPlayer.reset();
                                    mMediaPlayer.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 说明点击的是不同的ImageView对象，此时需要停止之前的动画对象
                            if (isLeft == TYPE_LEFT_IMAGE || isLeft == -1) {
                                // Reached when the last clip was on the right or none has played:
                                // the right animation stops and the previous icon gets the right
                                // still image.
                                voiceDrawableRight.stop();
                                if (viewVioce != null) {
                                    viewVioce
                                            .findViewById(
                                                    R.id.voice_message_iv_msgimage)
                                            .setBackgroundResource(
                                                    R.drawable.ic_right_chat_audio_playing2);

                                }
                            } else {
                                voiceDrawableLeft.stop();

                                if (viewVioce != null) {
                                    viewVioce
                                            .findViewById(
                                                    R.id.voice_message_iv_msgimage)
                                            .setBackgroundResource(
                                                    R.drawable.ic_left_chat_audio_playing2);
                                }
                            }

                            mMediaPlayer = null;
                            // 得到当前正在播放动画的View对象

                            viewVioce = (ImageView) v
                                    .findViewById(R.id.voice_message_iv_msgimage);
                            mMediaPlayer = new MediaPlayer();

                            // As on the left, an undownloaded clip fails in prepare and the
                            // IOException is printed.
                            mMediaPlayer.setDataSource(url.get(nowPage));
                            mMediaPlayer.prepare();

                            // 开始播放语音
                            mMediaPlayer.start();
                            // 设置当前消息对象的语音图标
                            if (chat.getMESSAGETYPE().equals("1")) {

                                ((ImageView) v
                                        .findViewById(R.id.voice_message_iv_msgimage))
                                        .setBackgroundDrawable(voiceDrawableRight);
                                voiceDrawableRight.start();
                            } else {
                                ((ImageView) v
                                        .findViewById(R.id.voice_message_iv_msgimage))
                                        .setBackgroundDrawable(voiceDrawableLeft);
                                voiceDrawableLeft.start();
                            }
                            // 设置播放结束后的监听
                            mMediaPlayer
                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {

                                            // 释放播放器
                                            mMediaPlayer.stop();
                                            mMediaPlayer.release();
                                            // 根据语音来源，还原播放背景

                                            if (chat.getMESSAGETYPE().equals("1")) {

                                                voiceDrawableRight.stop();
                                                // Here the icon is restored through viewVioce, the
                                                // icon of the clip that started most recently.
                                                viewVioce
                                                        .findViewById(
                                                                R.id.voice_message_iv_msgimage)
                                                        .setBackgroundResource(
                                                                R.drawable.ic_right_chat_audio_playing2);
                                            } else {
                                                voiceDrawableLeft.stop();
                                                viewVioce
                                                        .findViewById(
                                                                R.id.voice_message_iv_msgimage)
                                                        .setBackgroundResource(
                                                                R.drawable.ic_left_chat_audio_playing2);
                                            }
                                        }
                                    });
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println(nowPage);
                    } else {
                        v.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        long startTime = 0;
                                        startTime = Calendar.getInstance()
                                                .getTimeInMillis();
                                        mCurrentClickTime = startTime;

                                        break;
                                    case MotionEvent.ACTION_UP:
                                        long durationTime2 = Calendar
                                                .getInstance()
                                                .getTimeInMillis()
                                                - mCurrentClickTime;

                                }

                                return false;
                            }
                        });
                    }
                    // Marks the right side as the last one played, for the next click.
                    isLeft = TYPE_LEFT_IMAGE;
                }
                break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false so the long press is not consumed.
            return false;
        }
    }
}
