/*
 * Asks whether to delete a photo in a two-button dialog built from dialog_delete_photo. It reports
 * ITEM_DELETE or ITEM_CANCEL to an OnItemClicklistener and then dismisses. Dismissal by back press
 * or an outside touch sends no code.
 */
package com.bradatro.eforp.views.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xd.training.R;

/**
 * 弹出一个删除或者取消的提示框
 */
public class DialogDeletePhoto extends Dialog implements View.OnClickListener{
	private Button buttonDelete;
	private Button buttonCancel;

    /**
     * Same values as ChatDialog's delete code and ChatDialogBg's cancel code; 1 is never sent by
     * this dialog.
     */
    public static final int ITEM_DELETE = 2;
    public static final int ITEM_CANCEL = 3;

    private OnItemClicklistener onItemClicklistener;
	
	public DialogDeletePhoto(Context context) {
		this(context, R.style.dialog);
	}

	public DialogDeletePhoto(Context context, int theme){
		super(context, R.style.dialog);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_photo);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		
		initComponent();
		
		initDataAndEvent();
	}

	private void initComponent() {
		buttonDelete = (Button) findViewById(R.id.button_delete);
		buttonCancel = (Button) findViewById(R.id.button_cancel);
	}
	
	private void initDataAndEvent(){
        buttonDelete.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}

    public void setOnItemClicklistener(OnItemClicklistener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.button_cancel:
			// The listener is called before dismiss, so it runs while the dialog is still visible.
			onItemClick(ITEM_CANCEL);
			dismiss();
			
			break;
        case R.id.button_delete:
            onItemClick(ITEM_DELETE);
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
