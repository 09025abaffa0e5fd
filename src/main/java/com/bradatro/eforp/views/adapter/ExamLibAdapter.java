/*
 * Binds a list of TestType entries to numbered rows showing name and note, with an extra image
 * shown only for types that have a user exam ID. Rows are recycled through a ViewHolder kept in
 * the view's tag. The top divider is always shown, while the bottom one appears only on the last
 * row, closing the list.
 */
package com.bradatro.eforp.views.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.TestType;
import com.xd.training.R;

import java.util.List;

public class ExamLibAdapter extends BaseAdapter {
    private static final String TAG = ExamLibAdapter.class.getSimpleName();

    private Context context;
    private List<TestType> typeList;
    private LayoutInflater inflater;

    public ExamLibAdapter(Context context, List<TestType> typeList) {

        this.context = context;
        this.typeList = typeList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are never asked for a position.
        return typeList == null ? 0 : typeList.size();
    }

    @Override
    public Object getItem(int position) {

        return typeList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with false gives the row its layout params without attaching it; the
            // ListView attaches it.
            convertView = inflater.inflate(R.layout.listview_test_lib_item,
                    parent, false);
            holder = new ViewHolder();

            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.textCode = (TextView) convertView
                    .findViewById(R.id.text_code);
            holder.textTitle = (TextView) convertView
                    .findViewById(R.id.text_title);
            holder.textDescr = (TextView) convertView
                    .findViewById(R.id.text_description);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.imgCeping = (ImageView) convertView
                    .findViewById(R.id.img_ceping);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set both dividers, so a recycled row never keeps a stale state. With 3
        // items, only position 2 shows the bottom line.
        if (position != typeList.size() - 1) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        TestType type = typeList.get(position);
        // two-digit, zero-padded item number
        int code = position + 1;
        String codeStr = "";
        // Position 0 gives "01" and position 11 gives "12". From position 99 on the number has
        // three digits with no padding.
        if (code >= 10) {
            codeStr = codeStr + code;
        } else {
            codeStr = "0" + code;
        }
        holder.textCode.setText(codeStr);
        holder.textTitle.setText(type.getName());
        holder.textDescr.setText(type.getNote());
        // TextUtils.isEmpty treats null and "" alike, so either hides the image.
        if (TextUtils.isEmpty(type.getUserExamID())) {
            holder.imgCeping.setVisibility(View.GONE);
        } else {
            holder.imgCeping.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        public View topLine, bottomLine;
        public TextView textCode;
        public TextView textTitle;
        public TextView textDescr;
        public ImageView imgCeping;
    }
}
