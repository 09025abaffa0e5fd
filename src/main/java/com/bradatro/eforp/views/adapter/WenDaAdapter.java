/*
 * Binds question items to rows that show the author, avatar, question text prefixed with the users
 * it is addressed to, date and a resolved badge. Tapping a row opens the detail screen for that
 * question. The constructor attaches a send-button listener to a static button in
 * WenDaCenterActivity, so that button must exist before the adapter is built. updateList swaps the
 * whole list and redraws.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.WenDaListMel;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.view.ExpandableTextView;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.WenDaCenterActivity;
import com.bradatro.eforp.views.activity.WenDaDetailActivity;
import com.xd.training.R;

import java.util.ArrayList;

/**
 * 问答列表
 */
public class WenDaAdapter extends BaseAdapter {

	private ArrayList<WenDaListMel> data;
	private Context context;
	/**
	 * Stays -1 in this class; the send handler treats -1 as nothing chosen.
	 */
	private int checkpostion = -1;

	public WenDaAdapter(Context context, ArrayList<WenDaListMel> data) {
		super();
		this.context = context;
		this.data = data;
		// Each new adapter replaces the button's previous listener with its own.
		WenDaCenterActivity.public_send_button
				.setOnClickListener(onClickListener);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public void updateList(ArrayList<WenDaListMel> data) {
		// The reference is kept rather than copied, so later changes to the caller's list show up
		// here.
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String qid;// 问题ID

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wendalist_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.username);
			holder.content = (ExpandableTextView) convertView
					.findViewById(R.id.expand_text_view);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.avatar);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WenDaListMel model = (WenDaListMel) getItem(position);
		// The photo path is appended to the server base URL.
		HttpUtil.cacheImageRequest(holder.avatar, Config.URL_API_SERVER + model.getCreateUserPhoto(), R.drawable.man_m, R.drawable.man_m, context);
		
		holder.name.setText(model.getCreateUserName());
		String aite = "";
		// For example, AnswerUserNames "Li,Wang" becomes "@Li @Wang", so the text reads "@Li
		// @Wang: title"; with no names the title stands alone.
		if (!Utils.isEmpty(model.getAnswerUserNames())) {
			aite = "@" + model.getAnswerUserNames().replace(",", " @");
		}
		holder.content.setText((Utils.isEmpty(aite) ? "" : aite + ": ")
				+ model.getTitle(), new SparseBooleanArray(), position);
		holder.time.setText(model.getCreateDate());
		// The badge shows only when IsResolv is "1"; empty or other values hide it, which also
		// resets recycled views.
		if (Utils.isEmpty(model.getIsResolv())) {
			holder.status.setVisibility(View.GONE);
		}else if(model.getIsResolv().equals("1")){
			holder.status.setVisibility(View.VISIBLE);
		}else{
			holder.status.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// data is read at click time, so after updateList the position indexes the new
				// list; request code 2 marks the result coming back from the detail screen.
				Intent intent = new Intent(context, WenDaDetailActivity.class);
				intent.putExtra("qid", data.get(position).getQuestionID());
				intent.putExtra("position", position);
				intent.putExtra("isAnswer", data.get(position).getIsAnswer());
				((Activity) context).startActivityForResult(intent, 2);
			}
		});
		
	    // The "more" icon shows only for questions whose IsAnswer is "0".
	    if("0".equals(model.getIsAnswer())){
		holder.imgMore.setVisibility(View.VISIBLE);
	    }else{
	    holder.imgMore.setVisibility(View.GONE);
	    }
		return convertView;
	}

	public static class ViewHolder {
		CircleImageView avatar;
		TextView name;
		ExpandableTextView content;
		TextView time;
		TextView status;
		ImageView imgMore;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Only the send-comment id is handled: an empty input or an unchosen position brings
			// up the prompt, and otherwise nothing further happens here.
			switch (v.getId()) {

			case R.id.dongtai_sendComment:
				if (Utils.isEmpty(WenDaCenterActivity.public_send_EditText
						.getText().toString())
						|| checkpostion == -1) {
					BaseActivity.showToastMessage((Activity) context, "请输入内容");
					return;
				}
				break;

			}

		}
	};
}
