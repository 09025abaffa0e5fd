/*
 * Shows a three-button dialog for a chat entry (pin or unpin, delete, cancel) and reports the
 * chosen action to an OnItemClicklistener as an int code. setType decides whether the first button
 * means pin or unpin. That value is read in onCreate for the button label and again in onClick for
 * the code, so it should be set before the dialog is first shown. A back press or an outside touch
 * closes the dialog without notifying the listener.
 */
package com.bradatro.eforp.views.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xd.training.R;

/**
 * 各类信息中的弹出的提示框，如置顶
 */
public class ChatDialog extends Dialog implements View.OnClickListener{

	private Button buttonTop;
	private Button buttonDelete;
	private Button buttonCancel;

	/**
	 * 1 by default; 0 switches the first button to unpin mode, and any other value keeps it as
	 * pin.
	 */
	private int type = 1;

    /**
     * Codes passed to OnItemClicklistener.onItemClick; ITEM_TOIP_CANCEL is sent only when type is
     * 0.
     */
    public static final int ITEM_TOP = 1;
    public static final int ITEM_DELETE = 2;
    public static final int ITEM_TOIP_CANCEL = 3;

    private OnItemClicklistener onItemClicklistener;
	
	public ChatDialog(Context context) {
		this(context, R.style.dialog);
	}

	public ChatDialog(Context context, int theme){
		super(context, R.style.dialog);
	}

	public void setType(int type) {
        this.type = type;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chat);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		
		initComponent();
		
		initDataAndEvent();
	}

	private void initComponent() {
		buttonTop = (Button) findViewById(R.id.button_top);
        // Only the label is set here, so a type set after onCreate changes the reported code but
        // not this text.
        if (type == 0){
            buttonTop.setText("取消置顶");
        }
		buttonDelete = (Button) findViewById(R.id.button_delete);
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

    /**
     * The top and delete buttons report their item to the listener first and then dismiss, so the
     * listener runs while the dialog is still showing; cancel only dismisses.
     */
    @Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.button_cancel:
			dismiss();
			
			break;
		case R.id.button_top:
            // For example, type 0 sends 3 and type 1 sends 1.
            if (type == 0){
                onItemClick(ITEM_TOIP_CANCEL);
            }else {
                onItemClick(ITEM_TOP);
            }
			dismiss();
			
			break;
		case R.id.button_delete:
            onItemClick(ITEM_DELETE);
			dismiss();
			
			break;
		}
		
	}

    private void onItemClick(int itemId) {
        // With no listener set, clicks still dismiss the dialog but report nothing.
        if (null != onItemClicklistener){
            onItemClicklistener.onItemClick(itemId);
        }
    }

    public interface OnItemClicklistener {
        public void onItemClick(int itemId);
    }

}
