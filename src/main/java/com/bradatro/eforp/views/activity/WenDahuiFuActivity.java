/*
 * Shows a question passed in by the caller and posts the user's answer to it. The caller supplies
 * the question id in the "qid" extra and, optionally, a WenDaListMel in "mel" that supplies the
 * author name and title. Submitting non-empty text sends function addanswer with QuestionID and
 * Content. If ret is "1" the screen closes, otherwise the server's msg is shown.
 */
package com.bradatro.eforp.views.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.WenDaListMel;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.EllipsizeEndTextView;
import com.xd.training.R;

import java.net.URLEncoder;

import org.json.JSONObject;

public class WenDahuiFuActivity extends BaseActivity
{
    private Button jiaoliu_right, jiaoliu_left;
    private TextView jiaoliu_title;
    private EllipsizeEndTextView wenda_content;
    private TextView wdhf_name, wdhf_time;
    private EditText answer_content;
    private TextView an_wenti_name, weda_title;

    private WenDaListMel daListMel;

    /**
     * Filled from the "qid" extra and sent as QuestionID. It becomes null if the extra is missing,
     * and putOpt then leaves QuestionID out of the payload.
     */
    private String qid = "";
    
    @Override
    protected void onMainCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.wendahuifu);
        qid = getIntent().getStringExtra("qid");
        // When this extra is missing the model is null, and initview leaves the author and title
        // views as the layout defines them.
        daListMel = (WenDaListMel)getIntent().getSerializableExtra("mel");
        initview();
    }

    private void initview()
    {
        jiaoliu_right = (Button)findViewById(R.id.jiaoliu_right);
        jiaoliu_left = (Button)findViewById(R.id.jiaoliu_left);
        jiaoliu_title = (TextView)findViewById(R.id.jiaoliu_title);
        jiaoliu_title.setText("回答问题");
        jiaoliu_right.setVisibility(View.VISIBLE);
        jiaoliu_right.setText("提交");
        wenda_content = (EllipsizeEndTextView)findViewById(R.id.wenda_detail_content);
        wdhf_name = (TextView)findViewById(R.id.wenda_createname);
        answer_content = (EditText)findViewById(R.id.answer_content);
        if (daListMel != null)
        {
            wdhf_name.setText(daListMel.getCreateUserName());
            wenda_content.setText(daListMel.getTitle());
        }
    }

    public void editClick(View v)
    {
        switch (v.getId())
        {
            case R.id.jiaoliu_left:

                finish();
                break;
            case R.id.jiaoliu_right:
                // Only an exactly empty answer is rejected, so text made only of spaces is still
                // submitted.
                String c = answer_content.getText().toString();
                if ("".equals(c))
                {
                    Toast.makeText(this, "回答内容不能为空", 1000).show();
                }
                else
                {
                    tijiao(c);
                }
                break;

        }
    }

    private void tijiao(final String content)
    {
        String httpGetURL = "";
        String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try
        {

            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
            jsonObject.putOpt("function", "addanswer");
            // The b payload holds only the question id and the answer text. The token and function
            // name travel separately in p.
            jsonObject2.putOpt("QuestionID", qid);
            jsonObject2.putOpt("Content", content);

            String jsonParam = jsonObject.toString();
            String jsonParam2 = jsonObject2.toString();
            Utils.print("loginURL===" + releaseURL + "&b=" + jsonParam2);

            // If building the payload throws, httpGetURL stays empty, and that empty string is
            // what gets passed to HttpUtil.get.
            httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8") + "&b=" + URLEncoder.encode(jsonParam2, "UTF-8");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener()
        {
            @Override
            public void responseListener(final String result)
            {
                Log.d("data", result);
                if (Utils.isEmpty(result))
                {
                    showToastMessage(WenDahuiFuActivity.this, getString(R.string.networ_anomalies));
                }
                else
                {
                    hideProgressDialog();
                    try
                    {
                        JSONObject js = new JSONObject(result);
                        if (result.isEmpty())
                        {
                            showToastMessage(WenDahuiFuActivity.this, getString(R.string.networ_anomalies));
                        }
                        else
                        {
                            // ret must equal the string "1" for the screen to close, and it closes
                            // without setting a result. Any other ret shows the server's msg, and
                            // parse errors are swallowed silently.
                            if ("1".equals(js.getString("ret")))
                            {

                                finish();

                            }
                            else
                            {
                                showToastMessage(js.getString("msg"));
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }, true);

    }

}
