/*
 * Lets the user enter or scan the API server address before logging in, with the text box
 * prefilled from PreferenceUtils. OK dismisses the dialog. For non-empty text it shows a progress
 * dialog, writes the address to Config.URL_API_SERVER and to preferences, and calls getLoginbg on
 * LoginActivity. Scan instead opens CaptureActivity for a result with request code 1, so the scan
 * result reaches the hosting activity's onActivityResult.
 */
package com.bradatro.eforp.views.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.CaptureActivity;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.xd.training.R;

public class ServerURLDialog extends Dialog {

    private EditText serverURLEditText;
    /**
     * Static, so it holds the activity of the most recently built dialog and is shared by all
     * instances.
     */
    private static Activity context;

    public ServerURLDialog(Activity context) {
        super(context, R.style.dialog);
        ServerURLDialog.context = context;
        // 获得LayoutInflater 服务
        LayoutInflater inflater = getLayoutInflater();
        // 填充布局文件
        View view = inflater.inflate(R.layout.dialog_server_url, null);
        // 将布局添加到窗口
        setContentView(view);

        // The layout is set in the constructor rather than onCreate, so initView can find its
        // views right away.
        initView(view);
    }

    private void initView(View view) {
        serverURLEditText = (EditText) view.findViewById(R.id.et_server_url);
        // Runs every time a dialog is built, before the saved address is read back into the text
        // box.
        PreferenceUtils.setTY(false);
        serverURLEditText.setText(PreferenceUtils.getServerURL());

        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ServerURLDialog.this.dismiss();
            }
        });
        Button okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ServerURLDialog.this.dismiss();
               setServerURL();
            }
        });

        Button scanButton = (Button) view.findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerURLDialog.this.dismiss();
                Intent intent = new Intent(context, CaptureActivity.class);
                context.startActivityForResult(intent, 1);
            }
        });

    }

    private void setServerURL() {
        String serverURL = serverURLEditText.getText().toString();
        // Blank text is rejected with a toast and leaves the stored address unchanged. Any
        // non-empty text is taken as is. The host activity must be a LoginActivity for the cast in
        // this branch to succeed.
        if (!TextUtils.isEmpty(serverURL)) {
            BaseActivity.showProgressDialog(context, "服务器地址验证中");
            Config.URL_API_SERVER = serverURL;
            PreferenceUtils.setServerURL(serverURL);

            ((LoginActivity) context).getLoginbg();
        }else{
            BaseActivity.showToastMessage(context,"请输入服务器地址");
        }
    }
    /**
     * Declares a method with the same name as the one setServerURL calls on LoginActivity.
     */
    public interface ILoginbg {
        public void getLoginbg();
    }
}
