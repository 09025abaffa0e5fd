/*
 * Lets the user write a question, choose a category loaded from the server, optionally choose
 * people to answer it, and submit it. On creation the views are bound and the category list is
 * requested with function getasktype, and the first entry is preselected. The category dialog
 * reads from the same mItems/mItemsid arrays. Choosing answerers goes through
 * startActivityForResult and onActivityResult, which rebuild the comma-joined AnswerUserID that
 * getHttp later sends with function addask. A submit reaches the server only when the text is
 * non-empty and typeid is nonzero, and on success the screen returns refresh=true and closes.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenDaTiwenActivity extends BaseActivity
{
    /**
     * Result code the answerer picker must return for onActivityResult to accept its lists. It is
     * also handed to the picker as the "ID" extra.
     */
    public static int CODE_CHECK_USER            = 997;

    private Button jiaoliu_right, jiaoliu_left;
    private EditText tiwen_content;
    private CheckBox ispublic;
    private TextView jiaoliu_title, wendatiwen_type;

    private Spinner mSpinner;

    private Activity myActivity;

    String type = "";
    /**
     * A value of 0 means no category has been chosen, and editClick refuses to submit while it
     * stays 0. typedata sets it from the first server entry.
     */
    int typeid = 0;

    /**
     * Parallel arrays filled together in typedata: entry i of mItems is the label shown in the
     * dialog, and entry i of mItemsid is the id that gets sent.
     */
    private String[] mItems;
    private int[] mItemsid;

    private TextView wendatiwen_check_user_answer;
    /**
     * Both are rebuilt by onActivityResult. AnswerUserName keeps a leading "@" for the label, and
     * both go back to these defaults whenever the returned selection is empty.
     */
    private String AnswerUserID = "";
    private String AnswerUserName = "@";

    /**
     * Passed to the picker in getAnswerUser so it starts from the current selection, then replaced
     * by whatever the picker returns.
     */
    private ArrayList<String> checkUserlist = new ArrayList<String>();
    private ArrayList<String> checkUserlistName = new ArrayList<String>();

    @Override
    protected void onMainCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.wendatiwen);
        myActivity = this;
        initiew();

    }

    private void initiew()
    {
        jiaoliu_right = (Button)findViewById(R.id.jiaoliu_right);
        jiaoliu_left = (Button)findViewById(R.id.jiaoliu_left);
        jiaoliu_title = (TextView)findViewById(R.id.jiaoliu_title);
        jiaoliu_title.setText("编辑问题");
        jiaoliu_right.setVisibility(View.VISIBLE);
        jiaoliu_right.setText("提交");
        tiwen_content = (EditText)findViewById(R.id.tiwen_content);
        ispublic = (CheckBox)findViewById(R.id.ispublic);
        wendatiwen_type = (TextView)findViewById(R.id.wendatiwen_type);
        mSpinner = (Spinner)findViewById(R.id.type_spinner);
        wendatiwen_check_user_answer = (TextView)findViewById(R.id.wendatiwen_check_user_answer);
        typedata();
    }

    public void editClick(View v)
    {
        switch (v.getId())
        {
            case R.id.jiaoliu_left:
                Intent in = new Intent(myActivity, WenDaCenterActivity.class);
                in.putExtra("refresh", false);
                // Returns result code 1 with refresh set to false, whereas a successful submit in
                // getHttp sets it to true.
                setResult(1, in);
                finish();

                break;
            case R.id.wendatiwen_type:
                showDialog();
                break;
            case R.id.jiaoliu_right:

                // Only an exactly empty string is rejected, so text made only of spaces still
                // passes.
                String title = tiwen_content.getText().toString();
                if ("".equals(title))
                {
                    showToastMessage("内容不能为空");
                }
                else if (typeid == 0)
                {
                    showToastMessage("必须选择分类");
                }
                else
                {
                    getHttp();
                }

                break;
        }
    }

    public void showDialog()
    {
        // If the category request has not finished or did not parse, the dialog opens with an
        // empty list. With nothing to tap, mItemsid is never read while it is still null.
        if (mItems == null || mItems.length == 0)
        {
            mItems = new String[0];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        View v = LayoutInflater.from(myActivity).inflate(R.layout.dialog_title, null);
        ((TextView)v.findViewById(R.id.dialogTitle)).setText("请选择问题分类");

        builder.setCustomTitle(v).setCancelable(true)
                .setAdapter(new ArrayAdapter<String>(myActivity, R.layout.simple_dropdown_item, mItems), new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The tapped position indexes both arrays, so the stored id always matches
                        // the label the user chose.
                        typeid = mItemsid[which];
                        type = mItems[which];
                        wendatiwen_type.setText(type);
                    }
                });
        AlertDialog dlg = builder.create();
        Window win = dlg.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = 0;
        params.y = 0;
        win.setAttributes(params);
        dlg.show();

    }

    private void typedata()
    {
        String httpGetURL = "";
        // This request sends only the p parameter. The log line prints "&b=", but the URL built
        // here carries no b payload.
        String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
        JSONObject jsonObject = new JSONObject();
        try
        {

            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
            jsonObject.putOpt("function", "getasktype");

            String jsonParam = jsonObject.toString();

            Utils.print("getasktype===" + releaseURL + "&b=");

            // The JSON is URL-encoded as UTF-8 so that its braces and quotes survive inside the
            // query string.
            httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8");

        }
        catch (Exception e)

        {
            e.printStackTrace();
        }

        HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener()
        {
            @Override
            public void responseListener(String result)
            {
                Log.d("data", result);
                // An empty response is reported as a network problem, and no categories are
                // loaded.
                if (result.isEmpty())
                {
                    showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
                }
                else
                {
                    try
                    {
                        JSONObject js = new JSONObject(result);
                        // ret is compared with equals("1"), so the server must return it as the
                        // string "1". A numeric 1 would not match.
                        if (js.get("ret").equals("1"))
                        {
                            JSONArray array = js.getJSONObject("businessdata").getJSONArray("Datas");

                            mItems = new String[array.length()];
                            mItemsid = new int[array.length()];
                            for (int i = 0; i < array.length(); i++)
                            {
                                mItems[i] = array.getJSONObject(i).getString("TypeName");
                                mItemsid[i] = array.getJSONObject(i).getInt("TypeID");
                            }
                            // Preselects the first category so the user can submit without opening
                            // the dialog. If Datas is empty, mItems[0] throws, the empty catch
                            // swallows it, and typeid stays 0.
                            type = mItems[0];
                            typeid = mItemsid[0];
                            wendatiwen_type.setText(type);
                        }

                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }, false);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Utils.print(requestCode + "====" + resultCode);
        // Only results carrying CODE_CHECK_USER and a data Intent are handled, and the request
        // code is not checked.
        if (resultCode == CODE_CHECK_USER && data != null)
        {
            checkUserlist = (ArrayList<String>)data.getSerializableExtra("checkUserlist");
            checkUserlistName = (ArrayList<String>)data.getSerializableExtra("checkUserlistName");
            // Both lists must be non-empty. The names are read at the id list's positions, so the
            // two lists are expected to be the same length.
            if (checkUserlist.size() > 0&&checkUserlistName.size()>0)
            {
                wendatiwen_check_user_answer.setVisibility(View.VISIBLE);
                wendatiwen_check_user_answer.setText("");
                AnswerUserID = "";
                AnswerUserName = "@";
                // Joins the entries with commas and no trailing comma. For example, ids ["3","7"]
                // and names ["A","B"] give AnswerUserID "3,7" and the label "@A,B:".
                for (int i = 0; i < checkUserlist.size(); i++)
                {
                    if (i == checkUserlist.size() - 1)
                    {
                        AnswerUserID += checkUserlist.get(i);
                        AnswerUserName += checkUserlistName.get(i);

                    }
                    else
                    {
                        AnswerUserID += (checkUserlist.get(i) + ",");
                        AnswerUserName += (checkUserlistName.get(i) + ",");
                    }

                }
                Utils.print(AnswerUserID);
                Utils.print(AnswerUserName);
                wendatiwen_check_user_answer.setText(AnswerUserName + ":");
            }
            else
            {
                wendatiwen_check_user_answer.setVisibility(View.GONE);
                AnswerUserID = "";
                AnswerUserName = "@";

            }

        }
    }

    public void getAnswerUser(View v)
    {

        Intent intent = new Intent(this, TongXunLuActivity.class);
        intent.putExtra("type", "tiwen");
        // The picker receives CODE_CHECK_USER and the current selection, and it is started with
        // request code 1.
        intent.putExtra("ID", CODE_CHECK_USER);
        intent.putExtra("checkUserlist", checkUserlist);
        intent.putExtra("checkUserlistName", checkUserlistName);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

    }

    private void getHttp()
    {
        try
        {
            JSONObject job1 = new JSONObject();
            // The p object carries the token and the function name, and the b object carries the
            // question fields.
            job1.put("token", PreferenceUtils.getUser().getToken());
            job1.put("function", "addask");

            JSONObject job2 = new JSONObject();
            job2.put("TypeID", typeid);
            job2.put("Title", tiwen_content.getText().toString());
            // This is an empty string when no answerer has been chosen.
            job2.put("AnswerUserID", AnswerUserID);
            // The checkbox state is sent as 1 for public and 0 otherwise.
            job2.put("IsPublic", ispublic.isChecked() == true ? 1 : 0);

            String httpGetURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=" + URLEncoder.encode(job1.toString(), "UTF-8") + "&b=" + URLEncoder.encode(job2.toString(), "UTF-8");
            HttpUtil.get((Activity)mContext, httpGetURL, new HttpUtil.ResponseListener()
            {
                @Override
                public void responseListener(String result)
                {
                    Utils.print("==result==" + result);

                    hideProgressDialog();
                    if (result.isEmpty())
                    {
                        showToastMessage((Activity)mContext, mContext.getString(R.string.networ_anomalies));
                    }
                    else
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            Integer ret = Integer.valueOf(jsonObject.getString("ret"));
                            if (jsonObject.getString("ret").equals("1"))
                            {
                                // businessdata is parsed again from its string form, and a
                                // submission counts as successful only when success is exactly 1.
                                JSONObject js = new JSONObject(jsonObject.getString("businessdata").toString());
                                if (js.getInt("success")==1)
                                {
                                    showToastMessage("提交成功");
                                    Intent in = new Intent(myActivity, WenDaCenterActivity.class);
                                    in.putExtra("refresh", true);
                                    // refresh=true marks that a question was posted, unlike the
                                    // back button, which sends false.
                                    setResult(1, in);
                                    finish();
                                }
                                else
                                {
                                    showToastMessage("提交失败");
                                }
                            }
                            else
                            {

                                showToastMessage(getResources().getString(R.string.networ_anomalies));
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
            }, true);

        }
        catch (Exception e1)
        {
            // Any exception while building or starting the request shows a connection message, and
            // the screen stays open.
            showToastMessage((Activity)mContext, "无法连接服务器，请检查网络");
        }
    }

}
