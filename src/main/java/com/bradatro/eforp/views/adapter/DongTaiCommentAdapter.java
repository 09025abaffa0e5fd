/*
 * Turns a list of DongTaiComment objects into ListView rows, each showing one comment as HTML text
 * with the author's name, plus the receiver's name when there is one, in a colored prefix before
 * the content. Tapping a row prepares a reply to that comment's author. It focuses and hints the
 * shared input field on MainActivity, shows the comment layout, and writes the author's ID and
 * name into this class's static fields. It also copies parentPosition and checkDynamicMessage into
 * static fields of DynicAdapter. After 500 ms it scrolls the fragment section and this list to the
 * tapped row. These statics are shared by every instance and keep the last tapped row's values
 * until another tap overwrites them.
 */
package com.bradatro.eforp.views.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.fragment.DongTaiFragment;
import com.bradatro.eforp.models.DongTaiComment;
import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.xd.training.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DongTaiCommentAdapter extends BaseAdapter {
	private ArrayList<DongTaiComment> DongTaiComments = new ArrayList<DongTaiComment>();
	private Activity mActivity;
	private JSONArray jsonArray1,jsonArray2;
	private JSONObject jsonObject,jsonCreateUser,jsonReceiveUser; 
	public static String DynUid;
	/**
	 * Written from the tapped comment's creator on each row click; being static, one value is
	 * shared by all adapters of this type.
	 */
	public static String ReceiveID;
	public static String ReceiveName;
	private DynamicMessage checkDynamicMessage = null;
	/**
	 * Index of the dynamic message whose comments this adapter lists. A tap passes it to
	 * DynicAdapter.checkPosition and, plus one, to DongTaiFragment.setSection.
	 */
	private int parentPosition = 0;
	/**
	 * List that is scrolled to the tapped comment's position after the delayed post.
	 */
	private ListView mListView;
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        Intent intent = new Intent();
        public void onClick(View v) {
            switch(v.getId()){
            }
        }
    };

	/**
	 * Keeps the caller's list object itself, so changes made to it elsewhere appear here after
	 * notifyDataSetChanged.
	 */
	public DongTaiCommentAdapter(Activity context,ArrayList<DongTaiComment> DongTaiComments, DynamicMessage checkDynamicMessage,ListView mListView,int parentPosition) {
		this.mListView = mListView;
		this.checkDynamicMessage = checkDynamicMessage;
		this.parentPosition = parentPosition;
		this.DongTaiComments = DongTaiComments;
		this.mActivity = context;
	}

	public int getCount() {
		return DongTaiComments.size();
	}

	public Object getItem(int position) {
		return DongTaiComments.get(position);
	}

	public long getItemId(int arg0) {
		return arg0;
	}
	private void getRefresh(){
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Recycled rows carry a Holder in their tag, so the content TextView is looked up only
		// when a row is first inflated.
		Holder holder = null;
		final DongTaiComment model = (DongTaiComment) getItem(position);
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.dynic_comment_item_layout, null);
			holder = new Holder();
			holder.content = (TextView) convertView.findViewById(R.id.dynic_comment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A receiver turns the prefix into "creator + reply word + receiver:". Without one it is
		// just "creator:". Either way the content follows in the default color.
		if (model.getReceiveUser()!=null) {
			holder.content.setText(Html.fromHtml("<font color='#527FB0'>"
					+ model.getCreateUser().getName() + "回复"
					+ model.getReceiveUser().getName() + ":" + "</font>"
					+ model.getContent()));
		} else {
			holder.content.setText(Html.fromHtml("<font color='#527FB0'>"
					+ model.getCreateUser().getName() + ":" + "</font>"
					+ model.getContent()));
		}
		// A new listener is set on every bind, replacing the one on a recycled row, so the
		// captured model and position always belong to the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.dongtai_inputEdit.requestFocus();
				DynicAdapter. checkPosition = parentPosition;
				DynicAdapter. isCommnet = false;
				MainActivity.dongtai_comment_layout.setVisibility(View.VISIBLE);
				BaseActivity. xsrjp(mActivity, MainActivity.dongtai_inputEdit);
				// The hint names the author being replied to, matching the ReceiveID and
				// ReceiveName stored just after.
				MainActivity.dongtai_inputEdit.setHint("回复"+model.getCreateUser().getName());
				ReceiveID=model.getCreateUser().getID();
				ReceiveName=model.getCreateUser().getName();
				System.out.println(ReceiveID);
				System.out.println(ReceiveName);
				DynicAdapter.checkDynamicMessage=checkDynamicMessage;
				MainActivity.dongtai_comment_layout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Sections here are offset by one from parentPosition: a parent at index 0
						// selects section 1, then the list selects the tapped comment.
						DongTaiFragment. setSection(parentPosition+1);
						mListView.setSelection(position);
					}
				}, 500);
			}
		});
		return convertView;
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;
		private Intent intent;
		lvButtonListener(int pos) {
			position = pos;
		}
		public void onClick(View v) {
			int vid = v.getId();
			try {
				jsonObject = new JSONObject(jsonArray1.get(position).toString());
				jsonCreateUser = new JSONObject(jsonObject.optString("CreateUser"));
				jsonReceiveUser= new JSONObject(jsonObject.optString("ReceiveUser"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			switch (vid) {
			case R.id.Dynic_Button_Huifu:
				intent = new Intent(mActivity, DynamicActivity.class);
				intent.putExtra("type", "replehuifu");
				intent.putExtra("DynUid", jsonObject.optString("DynUid"));
				intent.putExtra("id", jsonObject.optString("ID"));
				intent.putExtra("name", jsonCreateUser.optString("Name"));
				intent.putExtra("ReceiveID", jsonCreateUser.optString("ID"));
				mActivity.startActivityForResult(intent,
						30258);
				break;
			}
		}
	}
	public class Holder {
		public Button dynic_Button_HuifuButton;
		public Button pinglun;
		public TextView content;
		public TextView time;
		public Button zhuanfa;
		public TextView username;
		public ImageView avatar;
		public LinearLayout dynic_item_LinearLayout01;
		public View dynic_item_View02;
		public LinearLayout home_Item_Layout_Attachment;
		public LinearLayout local_LinearLayout00;
		public LinearLayout local_LinearLayout02;
		public ImageView one_image;
		public TextView local_text;
		public TextView local_url;
		public ImageView local_image;
		public GridLayout gridLayout;
	}
}
