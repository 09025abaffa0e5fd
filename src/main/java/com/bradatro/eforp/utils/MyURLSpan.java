package com.bradatro.eforp.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bradatro.eforp.models.UserData;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.MainItemActivity;
import com.bradatro.eforp.views.activity.MainReplyListActivity;
import com.bradatro.eforp.views.activity.YYZNActivity;
import com.bradatro.eforp.views.adapter.DynicAdapter;
import com.bradatro.eforp.views.adapter.MainReplyListAdapter;
import com.xd.training.R;

public class MyURLSpan extends ClickableSpan implements ParcelableSpan {
	
	/**
	 * Defaults to -1, meaning no feed row; -10086 selects the reply-list screen, and other values
	 * index DynicAdapter.datas.
	 */
	private int position=-1;
	private final String mURL;
	private UserData  userData;
	private  String DynUid;
	private Activity mActivity;
	private String name;

	/**
	 * Restores only mURL, matching writeToParcel; the other fields are left unset.
	 */
	public MyURLSpan(Parcel src) {
		mURL = src.readString();
	}
	public MyURLSpan(String url,UserData userData,Activity mActivity,String DynUid,int position) {		
		this.mURL = url;
		this.userData=userData;
		this.mActivity=mActivity;
		this.DynUid=DynUid;
		this.position=position;
	}
	public MyURLSpan(String url,String name,Activity mActivity) {		
		this.mURL = url;
		this.name=name;
		this.mActivity=mActivity;
		
	}
	@Override
	public int getSpanTypeId() {
		return 11;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mURL);
	}

	public int getSpanTypeIdInternal() {
		return getSpanTypeId();
	}

	public void writeToParcelInternal(Parcel dest, int flags) {
		writeToParcel(dest, flags);
	}

	public String getURL() {
		return mURL;
	}

	public void onClick(View widget) {
		if(Utils.isEmpty(name)){
			Utils.print("url=="+userData.getUrl());
			String  url=userData.getUrl();

			if(!Utils.isEmpty(url)){
				// A leading "~" marks a server-relative path: "~files/a.doc" becomes
				// URL_API_SERVER + "/files/a.doc".
				if(url.subSequence(0, 1).equals("~"))
					url=Config.URL_API_SERVER +"/"+url.substring(1, url.length());
				
				System.out.println("devuser------------------>mySpan");
				
			Utils.print("url=="+userData.getName()+"==="+url);
			// Saved under the 电子案例 folder, with the user's name as the file name.
			DownloadUtil.downloadAppendix(url,mActivity, "电子案例", userData.getName());
			}
			else{
				Utils.print("姓名："+userData.getName());
				Utils.print("ID："+userData.getId());
				Utils.print("动态ID："+DynUid);
				Utils.print("position："+position);
				Utils.print("Dynobj"+userData.getDynobj());
				if(position==-10086){
					MainReplyListActivity.dongtai_inputEdit.requestFocus();
					MainReplyListAdapter.isCommnet=false;
					MainReplyListActivity.send_comment_layout.setVisibility(View.VISIBLE);
					BaseActivity.xsrjp(mActivity, MainReplyListActivity.dongtai_inputEdit);
					// The hint adds the name only when getDynobj() equals "user"; ReceiveID and
					// ReceiveName follow the same rule and are otherwise empty.
					MainReplyListActivity.dongtai_inputEdit.setHint(Utils.isEmpty(userData.getDynobj())?"回复":userData.getDynobj().equals("user")?"回复"+userData.getName():"回复");
					MainReplyListAdapter.ReceiveID=Utils.isEmpty(userData.getDynobj())? "":userData.getDynobj().equals("user")? userData.getId():"";
					MainReplyListAdapter.ReceiveName=Utils.isEmpty(userData.getDynobj())? "":userData.getDynobj().equals("user")? userData.getName():"";
							
				}
				else  if (position != -1 && !Utils.isEmpty(userData.getId())) {
					MainActivity.dongtai_inputEdit.requestFocus();
					DynicAdapter.checkPosition = position;
					DynicAdapter.isCommnet = false;
					MainActivity.dongtai_comment_layout.setVisibility(View.VISIBLE);
					BaseActivity.xsrjp(mActivity, MainActivity.dongtai_inputEdit);
					MainActivity.dongtai_inputEdit.setHint(Utils.isEmpty(userData.getDynobj())?"回复":userData.getDynobj().equals("user")?"回复"+userData.getName():"回复");
							DynicAdapter.ReceiveID=Utils.isEmpty(userData.getDynobj())? "":userData.getDynobj().equals("user")? userData.getId():"";
							DynicAdapter.ReceiveName=Utils.isEmpty(userData.getDynobj())? "":userData.getDynobj().equals("user")? userData.getName():"";
					DynicAdapter.checkDynamicMessage = DynicAdapter.datas.get(position);
				}
			
			}
		}else{
			Utils.print("name=="+name);
			// The first and last characters must both be "#", and the topic drops them, so
			// "#news#" gives "news".
			if(name.subSequence(0, 1).equals("#")&&name.subSequence(name.length()-1, name.length()).equals("#")){
				Intent intent=new Intent();
				intent.setClass(mActivity, MainItemActivity.class);
				intent.putExtra("topic", name.subSequence(1, name.length()-1));
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);	
			}
			else if(name.length()>=7&&name.substring(0, 7).equals("http://")){
				Intent intent = new Intent(mActivity, YYZNActivity.class);
				intent.putExtra("url", name);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);	
			}
		}

	}

	@Override
	public void updateDrawState(TextPaint tp) {
		 // Only the colour is set, so ClickableSpan's default underline is not applied.
		 tp.setColor(EforpApplication.getInstance().getResources().getColor(R.color.link_color));  		
	}

}
