/*
 * Offers three choices for the chat background (take, select and cancel) in a dialog built from
 * dialog_chat_bg. It passes the chosen code to an OnItemClicklistener before dismissing. Unlike
 * the pin dialog, cancel also notifies the listener with ITEM_CANCEL, though a back press or an
 * outside touch dismisses without any callback.
 */
package com.bradatro.eforp.views.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xd.training.R;

/**
 * 聊天背景
 *
 */
public class ChatDialogBg extends Dialog implements View.OnClickListener{

	/**
	 * buttonTop holds the button_select view and buttonDelete the button_take view; onClick
	 * dispatches on view ids, so these field names play no part in which code is sent.
	 */
	private Button buttonTop;
	private Button buttonDelete;
	private Button buttonCancel;

    public static final int ITEM_TAKE = 1;
    public static final int ITEM_SELECT = 2;
    public static final int ITEM_CANCEL = 3;

    private OnItemClicklistener onItemClicklistener;
	
	public ChatDialogBg(Context context) {
		this(context, R.style.dialog);
	}

	public ChatDialogBg(Context context, int theme){
		super(context, R.style.dialog);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chat_bg);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		
		initComponent();
		
		initDataAndEvent();
	}

	private void initComponent() {
		buttonTop = (Button) findViewById(R.id.button_select);
		buttonDelete = (Button) findViewById(R.id.button_take);
		buttonCancel = (Button) findViewById(R.id.button_cancel);
	}
	
	private void initDataAndEvent(){
		buttonTop.setOnClickListener(this);
		buttonDelete.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}

    public void setOnItemClicklistener(OnItemClicklistener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()){
		// Each case calls the listener first, so the listener runs while the dialog is still
		// showing.
		case R.id.button_cancel:
			onItemClick(ITEM_CANCEL);
			dismiss();
			
			break;
		case R.id.button_select:
            onItemClick(ITEM_SELECT);
			dismiss();
			
			break;
		case R.id.button_take:
            onItemClick(ITEM_TAKE);
			dismiss();
			
			break;
		}
		
	}

    private void onItemClick(int itemId) {
        // Without a listener the buttons only close the dialog.
        if (null != onItemClicklistener){
            onItemClicklistener.onItemClick(itemId);
        }
    }

    public interface OnItemClicklistener {
        public void onItemClick(int itemId);
    }

}
