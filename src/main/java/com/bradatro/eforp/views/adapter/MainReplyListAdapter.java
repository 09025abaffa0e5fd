/*
 * Binds a list of DongTaiComment replies to list rows, each showing an avatar, author name, date,
 * optional location and an HTML-style body in which an @receiver link comes before the text.
 * getView inflates a row once, caches its views in a Holder stored as the row's tag, then fills
 * the row from the model for each position. Tapping an author name opens the static reply panel of
 * MainReplyListActivity and records that author in the static ReceiveID and ReceiveName fields, so
 * the adapter and that activity share state through class-level fields rather than instances.
 */
package com.bradatro.eforp.views.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.DongTaiComment;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.ClickableLinkMovementMethod;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.ExpandableTextView;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.MainReplyListActivity;
import com.bradatro.eforp.views.custom.AutoSizeGridView;
import com.xd.training.R;

import java.util.ArrayList;

public class MainReplyListAdapter extends BaseAdapter {
	/**
	 * 由activity传入
	 */
	private ArrayList<DongTaiComment> lists;
	private Activity mActivity;
	/**
	 * Static, so the value set by a name tap outlives this adapter and is reachable without an
	 * instance; the tap listener always sets it to false.
	 */
	public static boolean isCommnet = false;
	/**
	 * ID of the author whose name was last tapped; it is overwritten on every tap and is null
	 * until the first one.
	 */
	public static String ReceiveID;
	public static String ReceiveName;
	private int screenWidth;
	private int screenHeight;

	/**
	 * The list is held by reference, so later changes to it by the caller show up here once the
	 * adapter is notified.
	 */
	public MainReplyListAdapter(ArrayList<DongTaiComment> lists,
			Activity mActivity) {
		this.lists = lists;
		this.mActivity = mActivity;
		WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	/**
	 * Swaps in the new list reference and calls notifyDataSetChanged so the attached list view
	 * rebinds every visible row.
	 */
	public void updateList(ArrayList<DongTaiComment> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	private void getRefresh() {
	}

	/**
	 * IDs are just positions, so an ID points to a different comment after updateList reorders or
	 * replaces the data.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views looked up once per inflated row and kept as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public class Holder {
		public ImageView avatar, local_image, one_image;
		public TextView username;
		public TextView time, local_text, local_url;
		private ExpandableTextView content;
		public Button pinglun, zhuanfa;
		public LinearLayout dynic_item_LinearLayout01;
		public View dynic_item_View02;
		public Button dynic_Button_HuifuButton;
		public LinearLayout local_LinearLayout00, local_LinearLayout02,home_Item_Layout_Attachment;
		private AutoSizeGridView mAutoSizeGridView;
		RelativeLayout lotEllipsize;
		TextView mBtnExpand;
		public GridLayout gridLayout;
	}

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Setup done only for newly inflated rows: the URL text, location block 00, reply button
		// and like image are hidden once and stay hidden when the row is recycled.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.dynic_item_layout, null);
			convertView.setBackgroundResource(0);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.mAutoSizeGridView = (AutoSizeGridView) convertView
					.findViewById(R.id.jrdli_gird);
			holder.local_text = (TextView) convertView
					.findViewById(R.id.local_text);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
			holder.dynic_Button_HuifuButton = (Button) convertView
					.findViewById(R.id.Dynic_Button_Huifu);
			holder.local_image = (ImageView) convertView
					.findViewById(R.id.local_image);
			holder.local_LinearLayout02 = (LinearLayout) convertView
					.findViewById(R.id.local_LinearLayout02);
			((TextView) convertView
					.findViewById(R.id.local_url)).setVisibility(View.GONE);
			((LinearLayout) convertView
					.findViewById(R.id.local_LinearLayout00)).setVisibility(View.GONE);
			holder.dynic_item_View02 = convertView
					.findViewById(R.id.Dynic_item_View02);
			holder.dynic_Button_HuifuButton.setVisibility(View.GONE);
			holder.home_Item_Layout_Attachment = (LinearLayout) convertView
					.findViewById(R.id.Home_Item_Layout_Attachment);
			// Checked only at inflation, so the divider state depends on the list size at the time
			// this row view was created.
			if (lists.size() == 1) {
				holder.dynic_item_View02.setVisibility(View.GONE);
			}
			View zan = (View) convertView.findViewById(R.id.Dynic_Image_Zan);
			// INVISIBLE keeps the like image's space in the layout, unlike GONE.
			zan.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final DongTaiComment model = (DongTaiComment) getItem(position);
		Utils.print("图片地址:"+Config.URL_API_SERVER + model.getPhoto());
		// The avatar URL is the server base joined to the photo path; the same drawable is passed
		// for both image fallback arguments.
		HttpUtil.cacheImageRequest(holder.avatar, Config.URL_API_SERVER + model.getPhoto(),
				R.drawable.man_m,R.drawable.man_m, mActivity);
		holder.username.setText(model.getCreateUser().getName());
		holder.time.setText(model.getCreateDate());

		try {
			// 获得回复,就是动态+回复
			StringBuffer stringBuffer = new StringBuffer();
			// With receiver "Sam" and content "ok", the buffer becomes an anchor whose data-id and
			// text are both built from the name, reading @Sam, followed by "ok"; with no receiver,
			// only the content is used.
			String prefix = "";
			if (model.getReceiveUser() != null) {
				String name = model.getReceiveUser().getName();
				prefix = "<a href=\"javascript:void(0);\" data-dynobj=\"user\" data-id=\""
						+ model.getReceiveUser().getName()
						+ "\">@"
						+ name + "</a>";
			}
			stringBuffer.append(prefix);
			stringBuffer.append(model.getContent());
			// The joined markup goes through Utils.zhuanhuan and then the spannable converter,
			// together with the dynamic's UID and -1.
			holder.content.setText(Utils
					.convertNormalStringToSpannableString(
							Utils.zhuanhuan(stringBuffer.toString()),
							mActivity, model.getDynUid(), -1));
			TextView t1 = (TextView) holder.content.findViewById(R.id.expandable_text);
			// Without this movement method, links in the inner text view would be drawn but would
			// not respond to taps.
			t1.setMovementMethod(ClickableLinkMovementMethod.getInstance_2());
			// 显示位置
			if (!Utils.isEmpty(model.getLocation())) {
				holder.local_LinearLayout02.setVisibility(View.VISIBLE);
				holder.local_text.setText(model.getLocation());
			} else
				holder.local_LinearLayout02.setVisibility(View.GONE);

		} catch (Exception ex) {
			// Any failure while building the body or location is only printed, and the row is
			// still returned with the fields set so far.
			ex.printStackTrace();
		}

		// The listener is set again on every bind so that it captures this position's model rather
		// than the one the recycled view last showed.
		holder.username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置为回复
				isCommnet = false;
				MainReplyListActivity.send_comment_layout.setVisibility(View.VISIBLE);
				MainReplyListActivity.comment_zhuanfa_layout.setVisibility(View.GONE);
				BaseActivity.xsrjp(mActivity, (EditText) MainReplyListActivity.send_comment_layout.findViewById(R.id.dongtai_inputEdit));
				((EditText) MainReplyListActivity.send_comment_layout.findViewById(R.id.dongtai_inputEdit)).setHint("回复" + model.getCreateUser().getName());
				// Saves the tapped author so a reply sent later can be addressed to them.
				ReceiveID = model.getCreateUser().getID();
				ReceiveName = model.getCreateUser().getName();
			}
		});

		return convertView;
	}
	
}
