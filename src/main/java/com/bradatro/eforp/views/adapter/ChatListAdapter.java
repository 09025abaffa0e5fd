/*
 * Backs a chat conversation list: rows come from the app database through updateList, are sorted
 * so pinned entries (SPARE_3 of "1") come first, and are bound in getView. Binding a person row
 * fires getInfo, and binding a group row whose creator id is still empty fires getMsg. Both fetch
 * details from the server and write the name into the database, into the row bean and, when the
 * recycled view still shows that bean, into the on-screen text. getInfo replies arrive through
 * handler as CODE_Y or CODE_N messages, while getMsg uses an inline listener. The context must be
 * an Activity, since getMsg casts it to one.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.CircleImageView;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.custom.BadgeView;
import com.google.gson.Gson;
import com.xd.training.R;
import com.lanlatia.chat.ChatListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListAdapter extends BaseAdapter {
	Context context;
	ArrayList<ChatListBean> list;
	LayoutInflater layoutInflater;

	// 定义常量 用于Handler
	private static final int CODE_Y = 991;
	private static final int CODE_N = 1982;

	// 构造器
	public ChatListAdapter(Context context, ArrayList<ChatListBean> list) {
		this.list = list;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);

	}

	// 返回数据的条数
	@Override
	public int getCount() {
		return list.size();
	}

	// 更新列表
	public void updateList() {
		// Replaces the held list with a fresh query, so beans handed out earlier by getList or
		// getItem are no longer the ones shown.
		list = EforpApplication.dbManager.queryChatList();
		// Collections.sort is stable, so with ChatComparator only pinned rows move ahead and the
		// query order is kept within each group.
		Collections.sort(list, new ChatComparator());
		notifyDataSetChanged();
	}

	public ArrayList<ChatListBean> getList() {
		return list;
	}

	@Override
	public ChatListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup pare) {
		ViewHolder holder = null;
		final ChatListBean cb = list.get(position);

		// A row view is inflated only when none is recycled; the holder is stored as the tag so
		// later binds skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.chat_list_item, null);
			holder.sendImage = (CircleImageView) convertView.findViewById(R.id.chat_list_item_image);
			holder.redpostion = convertView.findViewById(R.id.redpostion);
			holder.badgeView = new BadgeView(context, holder.redpostion);
			holder.badgeView.setText("");
			holder.sendName = (TextView) convertView.findViewById(R.id.sendName);
			holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			holder.sendContent = (TextView) convertView.findViewById(R.id.sendContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 显示名称和时间
		holder.bean = cb;
		// holder.bean was just set to this row's bean; the async callbacks compare against it to
		// tell whether the view has since been recycled to another row.
		holder.sendName.setText(cb.getRECEIVENAME());
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 小写的mm表示的是分钟
			// Parses and reformats with the same pattern, so a parse failure falls through to the
			// catch, which shows the raw SENDTIME string instead.
			String date = sdf.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cb.getSENDTIME()));
			holder.sendTime.setText(date);
		} catch (Exception e1) {
			e1.printStackTrace();
			holder.sendTime.setText(cb.getSENDTIME());
		}
		// RECEIVETYPE "0" is a person; every other type gets the fixed t_3 image, and only type
		// "1" may trigger a request, so type "2" shows its stored name as is.
		if (!(cb.getRECEIVETYPE().equals("0"))) {
			holder.sendImage.setImageResource(R.drawable.t_3);

			// 群组 并且没有获取过群组的 接口
			if (cb.getRECEIVETYPE().equals("1")) {
				// The group request repeats on each bind until getMsg stores a non-empty
				// createuserid on this bean.
				if (Utils.isEmpty(list.get(position).getCreateuserid())) {
					getMsg(cb.getRECEIVEID(), holder, position);
				}
			}
		} else {
			HttpUtil.cacheImageRequest(holder.sendImage, Config.URL_API_SERVER + cb.getSERVICE_RECEIVE_IMAGE(), R.drawable.icon, R.drawable.icon, context);
			// A person row loads its stored avatar path and then requests fresh details on every
			// bind.
			this.getInfo(cb, holder, position);
		}
		// CONTENTTYPE 0 is text with inline icons, 1 an image and 2 voice; other values leave the
		// recycled view's previous text in place.
		switch (Integer.valueOf(cb.getCONTENTTYPE())) {
			case 0:
				SpannableStringBuilder sb = Utils.textViewInsertIcon(holder.sendContent, cb.getSENDCONTENT(), 2);
				holder.sendContent.setTextColor(context.getResources().getColor(R.color.app_gray));
				holder.sendContent.setText(sb);
				break;
			case 1:
				holder.sendContent.setText("[图片]");
				break;
			case 2:
				holder.sendContent.setText("[语音]");
				break;
		}
		// ISREADER "0" marks unread; hiding in the other branch matters because a recycled view
		// may still show a badge from its previous row.
		if (cb.getISREADER().equals("0")) {
			// 该消息末读
			holder.badgeView.show();

		} else {
			holder.badgeView.hide();
		}
		// SPARE_3为"1"时置顶
		if ("1".equals(cb.getSPARE_3())) {
			// Setting a background in both branches clears the pinned look from recycled views.
			convertView.setBackgroundResource(R.drawable.listitem_selector_top_item);
		} else {
			convertView.setBackgroundResource(R.drawable.listitem_selector_item);
		}
		System.out.println("cb.getSPARE_3:--->" + cb.getSPARE_3());
		Gson gson = new Gson();
		System.out.println(gson.toJson(cb, ChatListBean.class));
		System.out.println();
		return convertView;
	}

	/**
	 * msg.obj is the map built in getInfo, which here is also expected to carry the server reply
	 * under "response".
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CODE_Y:// 成功 根据不同的类型来 判断
					try {
						HashMap<String, Object> mapObj = (HashMap<String, Object>) msg.obj;
						ChatListBean cmbean = (ChatListBean) mapObj.get("bean");
						String response = mapObj.get("response").toString();
						ViewHolder mViewHolder = (ViewHolder) mapObj.get("ViewHolder");
						// An empty or blank reply is ignored without touching sendStatus.
						if (response != null && response.trim().length() > 0) {
							JSONObject job = new JSONObject(response);
							// The second argument tells the database update whether this is a
							// person; a positive result is treated as success.
							int result = EforpApplication.dbManager.updateChatListName(job, cmbean.getRECEIVETYPE().equals("0"), "0");
							if (result > 0) {
								Utils.print("获取详细信息成功");
								JSONObject businessJson = new JSONObject(job.getString("businessdata"));
								// 更新名称
								cmbean.setRECEIVENAME(businessJson.getString("name"));
								if (cmbean.getRECEIVETYPE().equals("0")) {// 如果为个人 设置头像
									cmbean.setSERVICE_RECEIVE_IMAGE(businessJson.getString("photourl"));
									// The view is updated only while it still shows this bean;
									// otherwise only the bean and database change, and the next
									// bind shows the new values.
									if (mViewHolder.bean == cmbean) {
										HttpUtil.cacheImageRequest(mViewHolder.sendImage, new StringBuilder(String.valueOf(Config.URL_API_SERVER)).append(businessJson.getString("photourl")).toString(), R.drawable.man_m, R.drawable.man_m, context);
									}
								}
								if (mViewHolder.bean == cmbean) {
									mViewHolder.sendName.setText(businessJson.getString("name"));
								}
							} else {
								Utils.print("获取详细信息失败");
								cmbean.setSendStatus(0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case CODE_N:// 失败
					HashMap<String, Object> mapObj = (HashMap<String, Object>) msg.obj;
					if (mapObj.get("bean") != null) {
						((ChatListBean) mapObj.get("bean")).setSendStatus(0);
					}
					break;
				default:
					break;
			}
		}
	};

	class ViewHolder {
		CircleImageView sendImage;
		TextView sendName;
		TextView sendTime;
		TextView sendContent;
		View redpostion;
		BadgeView badgeView;
		ChatListBean bean;
	}

	// 获取个人、群组或部门的详情
	public void getInfo(ChatListBean cb, ViewHolder hold, int position) {
		// Builds the map that comes back in msg.obj, then a request whose "p" part holds token and
		// function and whose "b" part holds the id under userid, groupid or deptid.
		try {
			HashMap<String, Object> ob = new HashMap<String, Object>();
			ob.put("bean", cb);
			ob.put("position", position);
			ob.put("ViewHolder", hold);

			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject job = new JSONObject();
			job.put("token", PreferenceUtils.getUser().getToken());
			// Stays "userid" with no function set when RECEIVETYPE is none of 0, 1 or 2.
			String key = "userid";
			if (cb.getRECEIVETYPE().equals("0")) {
				job.put("function", "getuserinfoforim");
			} else if (cb.getRECEIVETYPE().equals("1")) {
				key = "groupid";
				job.put("function", "getgroupinfoforim");
			} else if (cb.getRECEIVETYPE().equals("2")) {
				job.put("function", "getdeptinfoforim");
				key = "deptid";
			}
			params.put("p", job.toString());
			Utils.print(job.optString("function"));
			JSONObject job1 = new JSONObject();
			job1.put(key, cb.getRECEIVEID());
			params.put("b", job1.toString());
			Utils.print(job1.toString());
			HttpUtil.uploadSpecial(context, new StringBuilder(String.valueOf(Config.URL_API_SERVER)).append(Config.URL_GET_RELEASE).toString(), null, params, handler, CODE_Y, CODE_N, ob);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no network it shows a toast and sends nothing; rowBean is read from the list at call
	 * time, so the callback updates that bean even if the holder is later rebound.
	 */
	public void getMsg(final String compid, final ViewHolder holder, final int position) {
		if (!Utils.haveInternet(context)) {//判断网络
			BaseActivity.showToastMessage((Activity) context, context.getString(R.string.networ_anomalies));
			return;
		}
		String getUrl = new StringBuilder(String.valueOf(Config.URL_API_SERVER)).append(Config.URL_GET_RELEASE).append("?p=").toString();
		final ChatListBean rowBean = list.get(position);

		JSONObject jsonObject1 = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject1.putOpt("function", "getgroupinfoforim");
			jsonObject2.putOpt("groupid", compid);


			params.put("p", jsonObject1.toString());
			params.put("b", jsonObject2.toString());
			HttpUtil.postTeldanex((Activity) context, new StringBuilder(String.valueOf(Config.URL_API_SERVER)).append(Config.URL_GET_RELEASE).toString(), params, new HttpUtil.ResponseListener() {

				@Override
				public void responseListener(String result) {
					Utils.print("result==" + result);
					if (result.isEmpty()) {
						BaseActivity.showToastMessage((Activity) context, context.getString(R.string.networ_anomalies));
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only ret 1 with a non-empty name and id updates the database, the
							// visible name if still bound, and createuserid; other ret values show
							// the server's msg as a toast.
							if (jsonObject.optInt("ret") == 1) {
								JSONObject jsonObject3 = jsonObject.getJSONObject("businessdata");
								if (!Utils.isEmpty(jsonObject3.optString("name")) && !Utils.isEmpty(jsonObject3.optString("id"))) {
									EforpApplication.dbManager.updateChatListNameByRECEIVEID(jsonObject3.optString("name"), jsonObject3.optString("id"), "1");
									if (holder.bean == rowBean) {
										holder.sendName.setText(jsonObject3.optString("name"));
									}
									rowBean.setCreateuserid(jsonObject3.optString("createuserid"));
								}

							} else {
								BaseActivity.showToastMessage((Activity) context, jsonObject.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}


				}
			}, false);
		} catch (Exception e) {
			// Any exception while building or sending the request shows a fixed connection-error
			// toast.
			Utils.print("错误＝＝" + e);
			BaseActivity.showToastMessage((Activity) context, "无法连接服务器，请检查网络");
		}

	}

	/**
	 * Orders only by the pinned flag, all other pairs comparing equal; for example A (unpinned), B
	 * (pinned), C (unpinned), D (pinned) sorts to B, D, A, C.
	 */
	class ChatComparator implements Comparator<ChatListBean> {

		@Override
		public int compare(ChatListBean obj1, ChatListBean obj2) {

			if ("1".equals(obj1.getSPARE_3()) && !"1".equals(obj2.getSPARE_3())) {
				return -1;
			} else if (!"1".equals(obj1.getSPARE_3()) && "1".equals(obj2.getSPARE_3())) {
				return 1;
			} else {
				return 0;
			}

		}
	}
}
