/*
 * Shows the answers to one question and lets the user whose ID equals the adapter's id adopt one
 * of them. updateList recomputes IsAdopt from the answers. getView uses that flag to put either an
 * adopted badge on the adopted answer or an adopt prompt on every row for that user. Tapping an
 * unadopted answer sends an "answeradopt" request. On success the answer is marked, the detail
 * screen's status view is shown and the list redraws.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.WenDadetailMel;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.view.ExpandableTextView;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.WenDaDetailActivity;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 问答详情的回答列表
 */
public class WenDaDetailAdapter extends BaseAdapter {

	private ArrayList<WenDadetailMel> data;
	private Context context;
	/**
	 * Compared with the logged-in user's ID to decide who may adopt an answer.
	 */
	private String id;
	private String name;
	public static class ViewHolder {
		CircleImageView avatar;
		TextView name;
		ExpandableTextView content;
		TextView time;
		TextView status;
		ImageView imgMore;
	}
	/**
	 * Becomes true when any answer has IsAdopt "1"; updateList never sets it back to false, so
	 * once an answer is adopted the adapter stays in that state.
	 */
	public boolean IsAdopt = false;

	public WenDaDetailAdapter(Context context, ArrayList<WenDadetailMel> data,String name,String id) {
		super();
		this.context = context;
		this.id = id;
		this.name = name;
		// Passing false asks for no redraw during construction.
		updateList(data,false,id);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public void updateList(ArrayList<WenDadetailMel> data,boolean b,String id) {
		this.id = id;
		this.data = data;
		for (WenDadetailMel wenDadetailMel : data) {
			// The null check means answers with no IsAdopt count as not adopted.
			if (wenDadetailMel.getIsAdopt() != null && wenDadetailMel.getIsAdopt().equals("1")) {
				IsAdopt = true;
			}
		}
		// Callers pass true when the list is already on screen and must redraw.
		if (b) {
			notifyDataSetChanged(); 
		}
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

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
		// Adopted state: only the adopted row shows the green badge, and every other row hides it.
		if (IsAdopt) {
			if ("1".equals(data.get(position).getIsAdopt())) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("已采纳");
				holder.status.setTextColor(context.getResources().getColor(R.color.app_green));
			}else{
				holder.status.setVisibility(View.GONE);
			}
		} else {
			// No adoption yet: the matching user sees the red prompt on every row, and other users
			// see none.
			if (id.equals(PreferenceUtils.getUser().getUserID())) {
				holder.status.setTextColor(context.getResources().getColor(R.color.chose_user_red_bg));
				holder.status.setText("【采纳】");
				holder.status.setVisibility(View.VISIBLE);
				
			}else{
				holder.status.setVisibility(View.GONE);
			}
		}
		// The photo path is appended to the server base URL.
		HttpUtil.cacheImageRequest(holder.avatar, Config.URL_API_SERVER + data.get(position).getAnswerUserPhoto(), R.drawable.man_m, R.drawable.man_m, context);
		
		holder.name.setText(data.get(position).getAnswerUserName());
		holder.content.setText(data.get(position).getContent(), new SparseBooleanArray(), position);
		holder.time.setText(data.get(position).getAnswerDate());
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All three checks must pass: the user matches id, nothing is adopted yet, and the
				// row's IsAdopt is exactly "0", so null or other values cannot be adopted.
				if (WenDaDetailAdapter.this.id.equals(PreferenceUtils.getUser().getUserID())) {
					if (!IsAdopt) {
						if ("0".equals(data.get(position).getIsAdopt())) {
							adopt(data.get(position).getAnswerID(), position);
						}
					}
				}
			}
		});
		// This screen always hides the "more" icon.
		holder.imgMore.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * 采纳回答
	 * @param aid 回答的ID
	 */
	private void adopt(String aid, final int position) {
		String httpGetURL = "";
		// p carries the URL-encoded JSON with token and function, and b carries the answer ID.
		String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function","answeradopt");
			jsonObject2.putOpt("answerId", aid);

			String jsonParam = jsonObject.toString();
			String dataParam = jsonObject2.toString();
			Utils.print("loginURL===" + releaseURL + "&b=" + dataParam);

			httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8") + "&b=" + URLEncoder.encode(dataParam, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.get((Activity) context, httpGetURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				Log.d("data", result);
				if (!Utils.isEmpty(result)) {
					// The progress dialog is hidden only when the body is not empty.
					BaseActivity.hideProgressDialog();
				// A parse error or a missing key ends the handler without any message.
				try {
					JSONObject js = new JSONObject(result);
					if (result.isEmpty()) {
						BaseActivity.showToastMessage((Activity) context, context.getString(R.string.networ_anomalies));
					} else {
						// getString turns a numeric ret into text, so both 1 and "1" count as
						// success.
						if ("1".equals(js.getString("ret"))) {
							BaseActivity.showToastMessage("采纳成功");
							// Marks the row in the shared list; updateList then sets IsAdopt to
							// true and redraws, which switches every row to the adopted view.
							data.get(position).setIsAdopt("1");
							WenDaDetailActivity.status.setVisibility(View.VISIBLE);
							updateList(data,true,id);
						} else {
							BaseActivity.showToastMessage(js.getString("msg"));
							
						}
					}
				} catch (Exception e) {
				}
				} else {
					// An empty or missing body is reported as a network problem.
					BaseActivity.showToastMessage((Activity) context, context.getString(R.string.networ_anomalies));
				}
			}
		}, true);
		
	
	}
}
