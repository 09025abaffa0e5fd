/*
 * Builds a dialog that lists announcement types as tappable rows, one per AnnounceType, with a
 * thin divider between neighbouring rows. The list must be supplied through setTypeList before the
 * dialog is first shown, because onCreate builds the rows once from whatever list is set then. A
 * null list leaves the content empty. Tapping a row hands that row's view, tagged with its index
 * into the list, to the OnItemClickListener and then dismisses the dialog.
 */
package com.bradatro.eforp.views.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.AnnounceType;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.util.List;

/**
 * 公告类型选择对话框
 */
public class DialogAnnounce extends Dialog {

	private static final String TAG = DialogAnnounce.class.getSimpleName();
	
	private LinearLayout contentView;
	private LinearLayout layout;
	private LayoutInflater inflater;
	private Activity activity;
	
	private List<AnnounceType> typeList;
    private OnItemClickListener onItemClickListener;
    
	/**
	 * Requires an Activity as context, or the cast fails; the activity supplies the screen density
	 * and the context for the divider views.
	 */
	public DialogAnnounce(Context context) {
		this(context, R.style.dialog);
		activity = (Activity) context;
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
	}

	public DialogAnnounce(Context context, int theme){
		super(context, R.style.dialog);
		inflater = LayoutInflater.from(context);
	}

    @SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = (LinearLayout) inflater.inflate(R.layout.dialog_announce_type, null);
		setContentView(contentView);
		
		initComponents();
		
		initDataAndEvent();
		
	}

	private void initComponents() {
		layout = (LinearLayout) findViewById(R.id.layout_content);
		
		float density = Utils.getScreenDensity(activity);
		LinearLayout.LayoutParams layoutParams;
		LinearLayout.LayoutParams viewLayoutParma;
		// Sizes are dp values scaled by density: at density 2.0 a row is 90 px tall and a divider
		// 1 px.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(45.0f * density));
		viewLayoutParma = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(0.5 * density));

		if (typeList != null) {
			for (int i = 0; i < typeList.size(); i++) {
				// Every row but the last gets a divider below it, so three types yield row, line,
				// row, line, row.
				if (i != typeList.size() - 1) {
					TextView textView = (TextView) inflater.inflate(R.layout.listview_announce_type_item, null);
					textView.setText(typeList.get(i).getTypeName());
					// The listener can read this index from the clicked view to look up the chosen
					// type in the list.
					textView.setTag(i);
					textView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (onItemClickListener != null) {
								onItemClickListener.onItemClick(v);
							}
							dismiss();
						}
					});
					layout.addView(textView, layoutParams);
					
					// 非最后一项下方添加分隔线
					View viewLine = new View(activity);
					viewLine.setBackgroundColor(activity.getResources().getColor(R.color.hui_xian));
					layout.addView(viewLine, viewLayoutParma);
				}else {
					TextView textView = (TextView) inflater.inflate(R.layout.listview_announce_type_item, null);
					textView.setText(typeList.get(i).getTypeName());
					textView.setTag(i);
					textView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (onItemClickListener != null) {
								onItemClickListener.onItemClick(v);
							}
							dismiss();
						}
					});
					layout.addView(textView, layoutParams);
				}
				
			}
		}
		
	}

	private void initDataAndEvent(){
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		setTypeList(typeList);
	}
	
	/**
	 * Has an effect on the rows only if called before the first show; later calls change the field
	 * but not the rows already built.
	 */
	public void setTypeList(List<AnnounceType> typeList) {
		this.typeList = typeList;
	}

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
    
    /**
     * Receives the clicked row view rather than an index; the index is in its tag.
     */
    public interface OnItemClickListener {
        public void onItemClick(View v);
    }

}
