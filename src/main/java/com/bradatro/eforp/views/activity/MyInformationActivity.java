/*
 * Shows the signed-in user's profile and lets them edit it, change their photo and pick a work
 * address from a location search. On create, getMsg fetches the profile and fills the form. The
 * title button switches between read-only and edit mode, and on submit update sends name, phone,
 * email and the parsed work address. Tapping the photo row goes chooser, then camera or gallery,
 * then crop, then MyTask resize and upload, and the reply comes back on the static handler as
 * message 10086. The address dialog starts location, takes results through the static dingwei into
 * GPS, WIFI and mobile slots, and is closed out by a MyThread1 timer that posts message 1. The
 * activity, dialog, dialog views and slot strings are static and shared by the listeners, dingwei,
 * the timer thread and the handler, so onMainCreate and showDingwei must assign them before those
 * run.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.FileUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.utils.WinJudgeUtil;
import com.bradatro.eforp.view.CircleImageView;
import com.xd.training.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 * 修改个人资料
 **********************************************/

public class MyInformationActivity extends BaseActivity {
    /**
     * Request code of the crop activity; onActivityResult maps it to the upload step, as it does
     * the two photo request codes below to cropPhoto.
     */
    public static final int CODE_CROP = 2997;
    private ImageView title_Image_life, title_Image_right;
    private TextView title_Text_content;
    private Button title_Button_right;


    private TextView myInformation_Text_NameTi, myInformation_Text_NameXing, myInformation_Text_AccountTi,
            myInformation_Text_AccountXing, myInformation_Text_PhoneTi, myInformation_Text_PhoneXing,
            myInformation_Text_EmailTi, myInformation_Text_EmailXing, myInformation_Text_QiYeTi,
            myInformation_Text_QiYeXing, myInformation_Text_AddTi, myInformation_Text_AddXing, myInformation_Text_Add;

    private EditText myInformation_Edit_Name, myInformation_Edit_Phone, myInformation_Edit_Email;
    private TextView myInformation_Edit_Account, myInformation_Edit_QiYe;

    private RelativeLayout MyInformation_layout;
    private TextView MyInformation_Text_PhotoTi;

    /**
     * These fields are static so the static handler, the static dingwei callback and MyThread1 can
     * reach them without an instance; they point at the latest activity and dialog and are
     * reassigned on each onMainCreate and showDingwei.
     */
    private static CircleImageView userHead;
    private static Activity myActivity;
    private static AlertDialog dlg;
    private static LocationClient mLocationClient;
    /**
     * Besides the values listed, 0 means nothing is selected yet, and 5 is set by dingwei when the
     * result is "10087"; submit and cancel reset it to 0.
     */
    private static int typexuanze = 0;                                //定位点的方式   1:GPS  2:WIFI  3:基站 4定位失败,请您换个位置重新定位
    private static boolean buqian = false;                            //是否需要补签       true为需要签到,false为不需要
    static Button min_Dingwei_Button_GPS, min_Dingwei_Button_WIFI, min_Dingwei_Button_Mobile,
            min_Dingwei_Button_TiJiao, min_Dingwei_Button_Quxiao;
    static RelativeLayout min_Dingwei_Relative_GPS, min_Dingwei_Relative_WIFI, min_Dingwei_Relative_Mobile;
    static ProgressBar min_Dingwei_Progress_GPS, min_Dingwei_Progress_WIFI, min_Dingwei_Progress_Mobile;        //转圆圈
    static TextView min_Dingwei_Text_GPS, min_Dingwei_Text_WIFI, min_Dingwei_Text_Mobile, min_Text_Tishi;                //显示内容
    static TextView min_Dingwei_Text_GPS_tishi, min_Dingwei_Text_WIFI_tishi, min_Dingwei_Text_Mobile_tishi;                //显示提示
    static ImageView min_Dingwei_Image_GPS, min_Dingwei_Image_WIFI, min_Dingwei_Image_Mobile;                //显示图片
    static View min_Dingwei_View_03;                                //显示图片下面的横线
    /**
     * Last location type handed to dingwei, kept so a failed reverse geocode can restart location
     * with the same type.
     */
    static int typeData;
    /**
     * Loop condition of MyThread1: alertDialog sets it true, while a GPS fix, the settings
     * buttons, submit, cancel, back and the 20 second limit set it false.
     */
    static boolean flag = true;                //判断线程执行
    /**
     * Each slot holds the raw "|"-separated result for that source, with field 3 read as the
     * address text on submit. An empty string means no result yet, and all three are cleared
     * whenever the dialog is closed by submit, cancel or back.
     */
    static String dingweiGPS = "",                    //Gps定位
            dingweiWIFI = "",                //WIFI定位
            dingweiMobile = "";                //基站定位
    /**
     * Seconds counted by MyThread1; alertDialog resets it to 0, and dingwei may jump it to 20 so
     * the next tick ends the wait.
     */
    static int theTime = 0;                //计时,20秒退出线程
    private Dialog dialog;
    /**
     * The two photo request codes also decide currentCode in onActivityResult: 0 for the gallery,
     * 1 for the camera.
     */
    private static final int TIME_CHECK_PHOTO_REQUEST = 999;//从相册中选取
    private static final int TIME_TAKE_PHOTO_REQUEST = 1998;//拍摄照片
    /**
     * Source image handed to cropPhoto, from the gallery result or rebuilt from the camera file
     * path.
     */
    private Uri uri01 = null;
    /**
     * Stays -1 until a photo result comes back; a crop result triggers an upload only when it is 0
     * or 1.
     */
    private int currentCode = -1;
    private Uri takePhotoUri;
    /**
     * Work address as "lat|lng|type|place"; submit splits it, sending field 3 as the place, 1 as
     * lng and 0 as lat. It is filled by getMsg or by choosing a location slot.
     */
    private String address = "";
    /**
     * Handles message 10086, the photo upload reply that HttpUtil.upload posts with that code, and
     * message 1, which MyThread1 posts when 20 seconds have passed.
     */
    static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, so the progress dialog that MyTask.onPreExecute opened
            // is closed whether the upload worked or not.
            hideProgressDialog();
            switch (msg.what) {
                case 10086://修改头像
                    try {
                        // The reply arrives as msg.obj and is stringified; unparseable JSON, a
                        // non-numeric ret or a missing key all land in the catch and show the
                        // network error.
                        JSONObject js = new JSONObject(msg.obj + "");
                        if (Integer.valueOf(js.getString("ret")) == 1) {
                            Toast.makeText(myActivity, "头像上传成功", Toast.LENGTH_SHORT).show();
                            js = js.getJSONObject("businessdata");
                            PreferenceUtils.getUser().setUserphotourl(js.getString("photourl"));
                            // The saved user is read again, given the new relative photo URL and
                            // written back with setUser so later screens and the next init load
                            // the new photo.
                            User user = PreferenceUtils.getUser();
                            user.setUserphotourl(js.getString("photourl"));
                            PreferenceUtils.setUser(user);
                            // Reloads the round head image from the server base URL plus the
                            // relative path, with man_m as both the placeholder and the error
                            // image.
                            HttpUtil.cacheImageRequest(userHead, Config.URL_API_SERVER + js.getString("photourl"), R.drawable.man_m, R.drawable.man_m, myActivity);
                            RelativeLayout lay = (RelativeLayout) myActivity.findViewById(R.id.MyInformation_layout);
                            lay.invalidate();
                        } else {
                            showToastMessage(myActivity.getResources().getString(R.string.networ_anomalies));
                        }
                    } catch (Exception e) {
                        showToastMessage(myActivity.getResources().getString(R.string.networ_anomalies));
                    }
                    break;
                // Timeout of the location wait. Location is stopped at once; if the GPS slot
                // already has a result nothing more happens, otherwise the GPS row is turned into
                // a failure message.
                case 1:
                    EforpApplication.stop();
                    //判斷GPS定位
                    if (!Utils.isEmpty(dingweiGPS)) {
                    } else {
                        // With mock location on, the GPS row shows a turn-off-GPS hint and the
                        // method returns before super.handleMessage.
                        if (Utils.getKaifa(myActivity)) {
                            min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                            min_Dingwei_Text_GPS.setText("请关闭GPS后在使用该定位");
                            return;
                        } else {
                            try {
                                // GPS switched off marks the search failed with typexuanze 4; an
                                // exception from the check is taken to mean the location
                                // permission was refused, and the GPS settings button is hidden.
                                boolean isGpsWork = WinJudgeUtil.isGpsEnable(myActivity);
                                if (isGpsWork) {
                                } else {
                                    min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                                    min_Dingwei_Text_GPS.setText("定位失败,请您换个位置重新定位");
                                    typexuanze = 4;
                                }
                            } catch (Exception e) {
                                min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                                min_Dingwei_Button_GPS.setVisibility(View.GONE);
                                min_Dingwei_Text_GPS.setText("您已禁止quqi定位功能，请在系统中设置为允许后再试");
                            }
                        }
                        EforpApplication.stop();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };


    @Override
    protected void onMainCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myinformation);
        // myActivity must be set before init and logic, because they, the click listener and the
        // static handler all go through this static reference.
        myActivity = MyInformationActivity.this;
        init();
        logic();
    }

    /**
     * Starts in read-only mode with the button reading "编辑"; the click listener later compares the
     * button text to tell the two modes apart.
     */
    private void logic() {
        title_Text_content.setText("个人信息");
        title_Button_right.setTextColor(myActivity.getResources().getColor(R.color.titlebg));
        title_Button_right.setText("编辑");
        setType(false);
        // Fills the form from the server; until the reply arrives the fields stay as the layout
        // left them.
        getMsg();
    }

    /**
     * 上传照片或者拍摄照片
     */
    public void showDialog() {
        // Bottom sheet with cancel, camera and gallery buttons; it is not cancelable, so only one
        // of the three buttons closes it.
        dialog = new Dialog(myActivity, R.style.dialog);
        dialog.setContentView(R.layout.check_image_from);
        dialog.setCancelable(false);
        Button cif_cancle = (Button) dialog.getWindow().findViewById(R.id.cif_cancle);
        Button cif_take_photo = (Button) dialog.getWindow().findViewById(R.id.cif_take_photo);
        Button cif_check_photo = (Button) dialog.getWindow().findViewById(R.id.cif_check_photo);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        cif_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        cif_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes into a timestamped file under the image cache folder. Its path
                // is kept in defaultStr because with EXTRA_OUTPUT the capture result does not
                // carry the picture, and onActivityResult rebuilds the Uri from this path.
                File file = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH
                        + "image", System.currentTimeMillis() + ".jpg");
                defaultStr = file.getPath();
                Uri imageUri = Uri.fromFile(file);
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, TIME_TAKE_PHOTO_REQUEST);
                dialog.dismiss();
            }
        });
        cif_check_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on external images returns the chosen content Uri as the result
                // data, which onActivityResult passes straight to cropPhoto.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, TIME_CHECK_PHOTO_REQUEST);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case TIME_CHECK_PHOTO_REQUEST:
                // The gallery branch does not check resultCode; a cancelled pick arrives with a
                // null intent or null data and nothing is cropped.
                currentCode = 0;
                if (intent != null)
                    if (intent.getData() != null) {
                        uri01 = intent.getData();
                        cropPhoto(uri01);
                    }
                break;
            case TIME_TAKE_PHOTO_REQUEST:
                currentCode = 1;
                // The camera needs both RESULT_OK and the saved path, because the capture intent
                // itself returns no image data.
                if (!Utils.isEmpty(defaultStr) && resultCode == RESULT_OK) {
                    uri01 = Uri.fromFile(new File(defaultStr));
                    cropPhoto(uri01);
                }
                break;
            // The crop writes its output to a new file whose path cropPhoto keeps in defaultStr,
            // for the gallery (0) and the camera (1) alike. A null intent means the crop was
            // abandoned.
            case CODE_CROP://裁剪返回
                if (intent != null) {
                    if (currentCode == 0 || currentCode == 1) {
                        getCheckImagePath(null, 1);
                    }
                }
                break;
            default:
                // Any other request code clears takePhotoUri and does nothing else.
                takePhotoUri = null;
                break;
        }
    }

    /**
     * Path shared by the photo flow: first the camera file, then the crop output set by cropPhoto,
     * then the file that getCheckImagePath uploads. It is set to null when the file is missing or
     * the chooser is reopened.
     */
    private String defaultStr = null;

    /**
     * With tag 0 the content Uri is resolved to a file path through the DATA column; with any
     * other tag defaultStr is used as it is. If the file exists MyTask resizes and uploads it,
     * otherwise defaultStr becomes null. If defaultStr is null, new File throws a
     * NullPointerException, the catch logs it and null is returned.
     */
    public String getCheckImagePath(Uri takePhotoUri, int tag) {
        try {
            if (tag == 0) {
                String[] media = {MediaStore.Images.ImageColumns.DATA};
                Cursor cursor = managedQuery(takePhotoUri, media, null, null,
                        null);
                if (cursor != null) {
                    int colunm_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    // Only the first row is read; the cursor comes from managedQuery, so the
                    // activity manages it.
                    cursor.moveToFirst();
                    defaultStr = cursor.getString(colunm_index);
                }
            }
            File f = new File(defaultStr);
            if (f.exists()) {
                new MyTask(defaultStr).execute("");
            } else {
                defaultStr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultStr;
    }

    /**
     * 开启裁剪照片
     *
     * @param imageUri
     */
    public void cropPhoto(Uri imageUri) {
        // Asks a crop activity for a 1:1 square scaled to 300x300 JPEG. Because return-data is
        // false the result goes into the EXTRA_OUTPUT file instead of coming back as a Bitmap
        // extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出的图片的尺寸
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);// data是返回的Bitmap.
        // 输出的格式
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        File cropFile = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH
                + "image", System.currentTimeMillis() + "_crop.jpg");
        // Replaces the camera path with the crop path, which is the file the CODE_CROP branch
        // later uploads.
        defaultStr = cropFile.getPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));// 输出值到uri指定的地址
        startActivityForResult(intent, CODE_CROP);
    }

    /**
     * 更新
     */
    private void update(String b) {
        if (!Utils.haveInternet(myActivity)) {
            showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
        } else {
            String getAddressBook = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
                jsonObject1.putOpt("function", "updateuserinfoforim");
                String jsonParam1 = jsonObject1.toString();
                Utils.print("getAddressBook===" + getAddressBook + "&b=" + b);
                // For example p={"token":..,"function":"updateuserinfoforim"} is encoded into the
                // "?p=" part and the body into "&b=", after the base server URL and release path.
                String httpGetURL = getAddressBook + URLEncoder.encode(jsonParam1, "UTF-8") + "&b=" + URLEncoder.encode(b, "UTF-8");
                HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
                    @Override
                    public void responseListener(String result) {
                        Utils.print("result==" + result);
                        hideProgressDialog();
                        // An empty reply counts as a network failure; a reply that is not JSON is
                        // swallowed without any message.
                        if (result.isEmpty()) {
                            showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optInt("ret") == 1) {
                                    showToastMessage(myActivity, "修改个人资料成功");
                                    // Success returns to read-only mode and resets the button to
                                    // "编辑", the text the click listener uses to tell view mode
                                    // from edit mode.
                                    setType(false);
                                    title_Button_right.setText("编辑");
                                } else {
                                    // On failure the server's msg is shown and the form stays in
                                    // edit mode so the user can fix and resubmit.
                                    showToastMessage(myActivity, jsonObject.optString("msg"));
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }, true);
            } catch (Exception e) {
                Utils.print("错误＝＝" + e);
                showToastMessage(myActivity, "无法连接服务器，请检查网络");
            }

        }
    }

    /**
     * 获取data
     */
    private void getMsg() {
        // Same request shape as update, with function getuserinfoforim and only the user id in b.
        if (!Utils.haveInternet(myActivity)) {
            showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
        } else {
            String getAddressBook = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject1.putOpt("token", PreferenceUtils.getUser().getToken());
                jsonObject1.putOpt("function", "getuserinfoforim");
                jsonObject2.putOpt("userid", PreferenceUtils.getUser().getUserID());
                String jsonParam1 = jsonObject1.toString();
                String jsonParam2 = jsonObject2.toString();
                Utils.print("getAddressBook===" + getAddressBook + "&b=" + jsonParam2);
                String httpGetURL = getAddressBook + URLEncoder.encode(jsonParam1, "UTF-8") + "&b=" + URLEncoder.encode(jsonParam2, "UTF-8");
                HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
                    @Override
                    public void responseListener(String result) {
                        Utils.print("result==" + result);
                        hideProgressDialog();
                        if (result.isEmpty()) {
                            showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optInt("ret") == 1) {
                                    // businessdata arrives as a JSON string, so it is parsed a
                                    // second time before the fields are read; a missing key fills
                                    // that field with an empty string.
                                    JSONObject jsonObject2 = new JSONObject(jsonObject.optString("businessdata"));
                                    myInformation_Edit_Name.setText(jsonObject2.optString("name"));
                                    myInformation_Edit_Account.setText(jsonObject2.optString("account"));
                                    myInformation_Edit_Phone.setText(jsonObject2.optString("phone"));
                                    myInformation_Edit_Email.setText(jsonObject2.optString("email"));
                                    myInformation_Edit_QiYe.setText(jsonObject2.optString("compname"));
                                    if (!Utils.isEmpty(jsonObject2.optString("workaddress"))) {
                                        myInformation_Text_Add.setText(jsonObject2.optString("workaddress"));
                                        // Rebuilds address in the same "lat|lng|type|place" shape
                                        // as the location slots so the submit code can split it.
                                        // For example workaddresslat 30.5, workaddresslng 114.3
                                        // and workaddress X give "30.5|114.3|61|X".
                                        address = jsonObject2.optString("workaddresslat") + "|" + jsonObject2.optString("workaddresslng") + "|61|" + jsonObject2.optString("workaddress");
                                    } else {
                                        myInformation_Text_Add.setText(jsonObject2.optString(""));
                                    }
                                } else {
                                    showToastMessage(myActivity, jsonObject.optString("msg"));
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }, true);
            } catch (Exception e) {
                Utils.print("错误＝＝" + e);
                showToastMessage(myActivity, "无法连接服务器，请检查网络");
            }
        }
    }

    /**
     * 设置编辑框的状态
     *
     * @param b
     */
    private void setType(boolean b) {//true 为编辑使用
        // true is edit mode and false is read-only: input types, label and value colours and label
        // spacing are switched together, and the *Xing views for name, phone, company and address
        // show only while editing.
        if (b) {
            myInformation_Edit_Name.setInputType(InputType.TYPE_CLASS_TEXT);
            myInformation_Edit_Account.setInputType(InputType.TYPE_CLASS_TEXT);
            myInformation_Edit_Phone.setInputType(InputType.TYPE_CLASS_TEXT);
            myInformation_Edit_Email.setInputType(InputType.TYPE_CLASS_TEXT);
            myInformation_Edit_QiYe.setInputType(InputType.TYPE_CLASS_TEXT);
            myInformation_Text_NameTi.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Text_AccountTi.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Text_PhoneTi.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Text_EmailTi.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Text_QiYeTi.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Text_AddTi.setTextColor(getResources().getColor(R.color.name_huihei));
            MyInformation_Text_PhotoTi.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Text_NameTi.setText("姓名 ：");
            myInformation_Text_AccountTi.setText("账号：");
            myInformation_Text_PhoneTi.setText("电话 ：");
            myInformation_Text_EmailTi.setText("邮箱：");
            myInformation_Text_QiYeTi.setText("所属企业 ：");
            myInformation_Text_AddTi.setText("工作地点 ：");
            myInformation_Text_NameXing.setVisibility(View.VISIBLE);
            myInformation_Text_AccountXing.setVisibility(View.GONE);
            myInformation_Text_PhoneXing.setVisibility(View.VISIBLE);
            myInformation_Text_EmailXing.setVisibility(View.GONE);
            myInformation_Text_QiYeXing.setVisibility(View.VISIBLE);
            myInformation_Text_AddXing.setVisibility(View.VISIBLE);
            myInformation_Edit_Name.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Edit_Account.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Edit_Phone.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Edit_Email.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Edit_QiYe.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Text_Add.setTextColor(getResources().getColor(R.color.name_shenhui));
        } else {
            // TYPE_NULL takes away the text input type, so tapping a field does not open the soft
            // keyboard in read-only mode.
            myInformation_Edit_Name.setInputType(InputType.TYPE_NULL);
            myInformation_Edit_Account.setInputType(InputType.TYPE_NULL);
            myInformation_Edit_Phone.setInputType(InputType.TYPE_NULL);
            myInformation_Edit_Email.setInputType(InputType.TYPE_NULL);
            myInformation_Edit_QiYe.setInputType(InputType.TYPE_NULL);
            myInformation_Text_NameTi.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Text_AccountTi.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Text_PhoneTi.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Text_EmailTi.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Text_QiYeTi.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Text_AddTi.setTextColor(getResources().getColor(R.color.name_shenhui));
            MyInformation_Text_PhotoTi.setTextColor(getResources().getColor(R.color.name_shenhui));
            myInformation_Text_NameTi.setText("姓名：");
            myInformation_Text_AccountTi.setText("账号：");
            myInformation_Text_PhoneTi.setText("电话：");
            myInformation_Text_EmailTi.setText("邮箱：");
            myInformation_Text_QiYeTi.setText("所属企业：");
            myInformation_Text_AddTi.setText("工作地点：");
            myInformation_Text_NameXing.setVisibility(View.GONE);
            myInformation_Text_AccountXing.setVisibility(View.GONE);
            myInformation_Text_PhoneXing.setVisibility(View.GONE);
            myInformation_Text_EmailXing.setVisibility(View.GONE);
            myInformation_Text_QiYeXing.setVisibility(View.GONE);
            myInformation_Text_AddXing.setVisibility(View.GONE);
            myInformation_Edit_Name.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Edit_Account.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Edit_Phone.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Edit_Email.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Edit_QiYe.setTextColor(getResources().getColor(R.color.name_huihei));
            myInformation_Text_Add.setTextColor(getResources().getColor(R.color.name_huihei));
        }
    }

    private void init() {
        /*------标题栏-----*/
        title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
        title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
        title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
        title_Button_right = (Button) findViewById(R.id.Title_Button_right);

        // Each field has a label view (*Ti), a *Xing view toggled by setType, and a value view;
        // account and company are plain TextViews even though their input type is switched too.
        myInformation_Text_NameTi = (TextView) findViewById(R.id.MyInformation_Text_NameTi);
        myInformation_Text_NameXing = (TextView) findViewById(R.id.MyInformation_Text_NameXing);

        myInformation_Text_AccountTi = (TextView) findViewById(R.id.MyInformation_Text_AccountTi);
        myInformation_Text_AccountXing = (TextView) findViewById(R.id.MyInformation_Text_AccountXing);

        myInformation_Text_PhoneTi = (TextView) findViewById(R.id.MyInformation_Text_PhoneTi);
        myInformation_Text_PhoneXing = (TextView) findViewById(R.id.MyInformation_Text_PhoneXing);

        myInformation_Text_EmailTi = (TextView) findViewById(R.id.MyInformation_Text_EmailTi);
        myInformation_Text_EmailXing = (TextView) findViewById(R.id.MyInformation_Text_EmailXing);

        myInformation_Text_QiYeTi = (TextView) findViewById(R.id.MyInformation_Text_QiYeTi);
        myInformation_Text_QiYeXing = (TextView) findViewById(R.id.MyInformation_Text_QiYeXing);

        myInformation_Text_AddTi = (TextView) findViewById(R.id.MyInformation_Text_AddTi);
        myInformation_Text_AddXing = (TextView) findViewById(R.id.MyInformation_Text_AddXing);

        myInformation_Edit_Name = (EditText) findViewById(R.id.MyInformation_Edit_Name);
        myInformation_Edit_Account = (TextView) findViewById(R.id.MyInformation_Edit_Account);
        myInformation_Edit_Phone = (EditText) findViewById(R.id.MyInformation_Edit_Phone);
        myInformation_Edit_Email = (EditText) findViewById(R.id.MyInformation_Edit_Email);
        myInformation_Edit_QiYe = (TextView) findViewById(R.id.MyInformation_Edit_QiYe);
        myInformation_Text_Add = (TextView) findViewById(R.id.MyInformation_Text_Add);

        MyInformation_layout = (RelativeLayout) findViewById(R.id.MyInformation_layout);
        MyInformation_Text_PhotoTi = (TextView) findViewById(R.id.MyInformation_Text_PhotoTi);
        userHead = (CircleImageView) findViewById(R.id.userHead);
        // Shows the saved photo from the server base URL plus the stored relative path until a new
        // upload replaces it.
        HttpUtil.cacheImageRequest(userHead, Config.URL_API_SERVER + PreferenceUtils.getUser().getUserphotourl(), R.drawable.man_m, R.drawable.man_m, mContext);

        title_Image_right.setVisibility(View.GONE);
        title_Image_life.setOnClickListener(onClickListener);

        title_Button_right.setVisibility(View.VISIBLE);
        // Resource 0 removes the button's background so only its text shows in the title bar.
        title_Button_right.setBackgroundResource(0);
        title_Button_right.setOnClickListener(onClickListener);

        myInformation_Text_Add.setOnClickListener(onClickListener);
        MyInformation_layout.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves both the activity's views and the location dialog's views, dispatched by
     * view id, so dialog ids and activity ids must not collide.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.Title_Image_life:
                    myActivity.finish();
                    break;
                case R.id.Title_Button_right:
                    // The button text is the mode: "完成" means the form is being edited and this
                    // tap submits; any other text switches into edit mode.
                    if (title_Button_right.getText().equals("完成")) {//提交时间
                        String Name = myInformation_Edit_Name.getText().toString();
                        String Account = myInformation_Edit_Account.getText().toString();
                        String Phone = myInformation_Edit_Phone.getText().toString();
                        String Email = myInformation_Edit_Email.getText().toString();
                        String QiYe = myInformation_Edit_QiYe.getText().toString();
                        String Address = myInformation_Text_Add.getText().toString();

                        // Checks name, phone and the shown address in that order and reports only
                        // the first empty one; email, account and company may be empty.
                        if (Utils.isEmpty(Name)) {
                            showToastMessage(myActivity, "姓名不能为空");
                        } else if (Utils.isEmpty(Phone)) {
                            showToastMessage(myActivity, "电话不能为空");
                        } else if (Utils.isEmpty(Address)) {
                            showToastMessage(myActivity, "工作地点不能为空");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("userid", PreferenceUtils.getUser().getUserID());
                                jsonObject.put("name", Name);
                                jsonObject.put("phone", Phone);
                                jsonObject.put("email", Email);
                                // The sent location comes from address, not from the visible text.
                                // For example "30.5|114.3|61|X" sends workaddress X,
                                // workaddresslng 114.3 and workaddresslat 30.5; account and
                                // company are not sent.
                                jsonObject.put("workaddress", address.split("\\|")[3]);
                                jsonObject.put("workaddresslng", address.split("\\|")[1]);
                                jsonObject.put("workaddresslat", address.split("\\|")[0]);
                                update(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {//点击编辑时间
                        title_Button_right.setText("完成");
                        setType(true);
                    }
                    break;
                case R.id.MyInformation_layout://更换头像
                    // Clears the last path before the chooser opens so a later result cannot pick
                    // up a file from an earlier attempt.
                    takePhotoUri = null;
                    defaultStr = null;
                    showDialog();
                    break;
                case R.id.MyInformation_Text_Add://弹出定位界面
                    // The address picker opens only in edit mode.
                    if (title_Button_right.getText().equals("完成")) {

                        // InitLocation configures this static client, so it must be taken from the
                        // application before alertDialog runs.
                        mLocationClient = EforpApplication.mLocationClient;
                        EforpApplication.mLocationClient = mLocationClient;
                        alertDialog(1);
                    }
                    break;

                case R.id.Min_Dingwei_Relative_GPS:
                    // A slot can be chosen only after its location has come in, for GPS once the
                    // geocoder has added the place. The radio images keep exactly one slot checked.
                    if (dingweiGPS.split("\\|").length > 3) {
                        min_Dingwei_Image_GPS.setImageResource(R.drawable.check_theradio_true);
                        min_Dingwei_Image_Mobile.setImageResource(R.drawable.check_theradio_false);
                        min_Dingwei_Image_WIFI.setImageResource(R.drawable.check_theradio_false);
                        typexuanze = 1;
                    } else {
                        showToastMessage(myActivity, "地址无效无法选择");
                    }
                    break;
                case R.id.Min_Dingwei_Button_GPS:
                    // Stops the timer and location, opens the system location settings and closes
                    // the dialog; the user must tap the address again to search anew.
                    flag = false;
                    Intent intent = new Intent();
                    EforpApplication.stop();
                    intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dlg.dismiss();

                    break;
                case R.id.Min_Dingwei_Relative_WIFI:
                    // WIFI and mobile only need a non-empty slot, since their results already
                    // carry the place in field 3.
                    if (!dingweiWIFI.isEmpty()) {
                        min_Dingwei_Image_WIFI.setImageResource(R.drawable.check_theradio_true);
                        min_Dingwei_Image_GPS.setImageResource(R.drawable.check_theradio_false);
                        min_Dingwei_Image_Mobile.setImageResource(R.drawable.check_theradio_false);
                        typexuanze = 2;
                    } else {
                        showToastMessage(myActivity, "地址无效无法选择");
                    }
                    break;
                case R.id.Min_Dingwei_Button_WIFI:
                    flag = false;
                    Intent intent1 = new Intent();
                    EforpApplication.stop();
                    intent1.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent1);
                    dlg.dismiss();
                    break;
                case R.id.Min_Dingwei_Relative_Mobile:
                    if (!dingweiMobile.isEmpty()) {
                        min_Dingwei_Image_Mobile.setImageResource(R.drawable.check_theradio_true);
                        min_Dingwei_Image_WIFI.setImageResource(R.drawable.check_theradio_false);
                        min_Dingwei_Image_GPS.setImageResource(R.drawable.check_theradio_false);
                        typexuanze = 3;
                    } else {
                        showToastMessage(myActivity, "地址无效无法选择");
                    }
                    break;
                case R.id.Min_Dingwei_Button_TiJiao://提交
                    // Submit copies the chosen slot into address and shows its place text. Unless
                    // the state is a failure (4 with buqian, or 5), it closes the dialog and
                    // resets the choice, timer flag, slots and location so the next opening starts
                    // clean.
                    if (typexuanze == 0) {
                        showToastMessage(myActivity, "请先选择签到地址");
                    } else {
                        if (typexuanze == 1) {
                            Utils.print("=1===" + typeData + "==" + dingweiGPS + "==" + typexuanze);
                            address = dingweiGPS;
                            myInformation_Text_Add.setText(address.split("\\|")[3]);
                        }
                        if (typexuanze == 2) {
                            Utils.print("=2===" + typeData + "==" + dingweiWIFI + "==" + typexuanze);
                            address = dingweiWIFI;
                            myInformation_Text_Add.setText(address.split("\\|")[3]);
                        }
                        if (typexuanze == 3) {
                            Utils.print("=3===" + typeData + "==" + dingweiMobile + "==" + typexuanze);
                            address = dingweiMobile;
                            myInformation_Text_Add.setText(address.split("\\|")[3]);
                        }
                        // When typexuanze is 4 without buqian the else branch still runs, so the
                        // dialog closes without changing the address.
                        if (typexuanze == 4 && buqian) {
                            showToastMessage(myActivity, "请换个地方重新定位.");
                        } else if (typexuanze == 5) {
                            showToastMessage(myActivity, "您已禁止quqi定位功能，请在系统中设置为允许");
                        } else {
                            flag = false;
                            typexuanze = 0;
                            dlg.dismiss();
                            dingweiGPS = "";
                            dingweiWIFI = "";
                            dingweiMobile = "";
                            EforpApplication.stop();
                        }
                    }
                    break;
                case R.id.Min_Dingwei_Button_Quxiao:
                    // Cancel resets the same shared state as submit but leaves address and the
                    // shown text as they were.
                    flag = false;
                    typexuanze = 0;
                    dlg.dismiss();
                    EforpApplication.stop();
                    dlg.dismiss();
                    dingweiGPS = "";
                    dingweiWIFI = "";
                    dingweiMobile = "";
                    break;
            }
        }
    };

    /**
     * Coordinate type passed to InitLocation; the reverse geocoding request in dingwei names the
     * same type for the GPS coordinates.
     */
    private String tempcoor = "bd09ll";                            //默认使用百度经纬度
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;    //定位模式

    /**
     * 定位3种
     */
    private void alertDialog(int num) {
        /**模拟定位****/
        if (Utils.getKaifa(myActivity)) {
            showToastMessage(myActivity, "系统检测到您已开启“模拟定位”功能，请在签到之前关闭此功能，否则无法使用GPS功能定位。");
        }


        // Both must be reset before the thread starts, otherwise a flag left false by an earlier
        // closing would end the new timer at once.
        theTime = 0;
        flag = true;
        try {
            showDingwei(num);
            new MyThread1().start();                //定位20秒
        } catch (Exception e) {
            dlg.dismiss();
            showToastMessage(myActivity, "初始化错误！");
        }
    }

    /**
     * 定位结果回调
     *
     * @param type 定位类型
     * @param msg  定位结果
     */
    public static void dingwei(int type, String msg) {
        typeData = type;
        Utils.print("定位结果:" + type + msg);
        // Network type from WinJudgeUtil: 1 is handled as WIFI, 2 or 3 as mobile, matching how
        // showDingwei set up the rows.
        int APNType = WinJudgeUtil.getAPNType(myActivity);
        String[] LocType = msg.split("\\|");
        boolean isGpsWork = false;
        //10087系統無法定位
        if (msg.equals("10087")) {
            typexuanze = 5;
            min_Text_Tishi.setVisibility(View.VISIBLE);
            min_Text_Tishi.setText("请在系统权限中打开定位服务后再试!");
            min_Dingwei_Relative_GPS.setVisibility(View.GONE);
            min_Dingwei_Relative_WIFI.setVisibility(View.GONE);
            min_Dingwei_Relative_Mobile.setVisibility(View.GONE);
        } else if (Utils.isEmpty(msg)) {
            Utils.print("*****定位超时或无法定位*********");
            EforpApplication.stop();
            // Only the row of the current network type is marked failed; the other row keeps
            // whatever showDingwei put in it.
            if (APNType == 1) {
                min_Dingwei_Text_WIFI.setText("定位失败,请您换个位置重新定位");
                min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
            }
            if (APNType == 2 || APNType == 3) {
                min_Dingwei_Text_Mobile.setText("定位失败,请您换个位置重新定位");
                min_Dingwei_Progress_Mobile.setVisibility(View.GONE);
            }
            try {
                boolean isGpsWorks = WinJudgeUtil.isGpsEnable(myActivity);
                // With GPS off the search ends: timer and location stop, typexuanze becomes 4, and
                // the hint replaces all three rows.
                if (isGpsWorks) {
                } else {
                    flag = false;
                    EforpApplication.stop();
                    typexuanze = 4;
                    min_Text_Tishi.setVisibility(View.VISIBLE);
                    min_Dingwei_Relative_GPS.setVisibility(View.GONE);
                    min_Dingwei_Relative_WIFI.setVisibility(View.GONE);
                    min_Dingwei_Relative_Mobile.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                min_Dingwei_Button_GPS.setVisibility(View.GONE);
                min_Dingwei_Text_GPS.setText("您已禁止quqi定位功能，请在系统中设置为允许后再试");
            }
            // Without mock location the GPS row is marked failed. When buqian is false, theTime
            // jumps to 20, so the timer's next tick makes it 21 and posts message 1 within about a
            // second.
            if (!Utils.getKaifa(myActivity)) {
                min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                min_Dingwei_Text_GPS.setText("定位失败,请您换个位置重新定位");
                if (buqian) {
                    flag = false;
                    typexuanze = 4;
                } else {
                    theTime = 20;
                }
            }
        } else if (LocType[2].equals("161")) {
            // The WIFI or mobile slot keeps the whole message, so its field 3 is shown now and
            // used on submit.
            if (APNType == 1) {
                dingweiWIFI = msg;
                min_Dingwei_Text_WIFI.setText(LocType[3]);
                min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
            }
            if (APNType == 2 || APNType == 3) {
                dingweiMobile = msg;
                min_Dingwei_Text_Mobile.setText(LocType[3]);
                min_Dingwei_Progress_Mobile.setVisibility(View.GONE);
            }
            try {
                isGpsWork = WinJudgeUtil.isGpsEnable(myActivity);
            } catch (Exception e) {
            }
            // Location keeps running only while GPS is on, so a GPS fix can still arrive for the
            // GPS slot.
            if (isGpsWork) {
            } else {
                EforpApplication.stop();
            }
        } else if (LocType[2].equals("61")) {
            // A GPS fix ends the search: location and the timer stop before the address lookup
            // even starts.
            EforpApplication.stop();
            flag = false;
            if (Utils.getKaifa(myActivity)) {
            } else {
                // Stored before the lookup so the geocoded place can be appended; until then the
                // GPS slot cannot be chosen.
                dingweiGPS = msg;
                // Reverse geocoding request in JSON for the point LocType[0],LocType[1] in bd09ll
                // coordinates, with no nearby places.
                String httpGetURL = "http://api.map.baidu.com/geocoder/v2/?output=json&ak=YOUR_BAIDU_AK&sn=&coordtype=bd09ll&location=" + LocType[0] + "," + LocType[1] + "&pois=0";
                Utils.print("GPS坐标反解析===" + httpGetURL);
                HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
                    @Override
                    public void responseListener(String result) {
                        Utils.print("GPS坐标反解析结果==" + result);
                        hideProgressDialog();
                        if (!Utils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // result is parsed before status is checked; if it is missing, new
                                // JSONObject("") throws and the catch only logs.
                                JSONObject json2 = new JSONObject(json.optString("result"));
                                // Status 0 appends formatted_address as the slot's last field and
                                // shows it; any other status restarts location with the saved
                                // typeData and tells the user it is retrying.
                                if (json.optInt("status") == 0) {
                                    dingweiGPS = dingweiGPS + json2.optString("formatted_address");
                                    min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                                    min_Dingwei_Text_GPS.setText(json2.optString("formatted_address"));
                                } else {
                                    EforpApplication.start(typeData, "MyInformationActivity");
                                    Toast.makeText(myActivity, "GPS坐标转换失败.重新定位...", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(myActivity, "GPS坐标解析失败,请重新点击", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, false);
            }
        }
    }

    private void InitLocation() {
        // High accuracy, bd09ll coordinates, a request every 1000 ms and address data included;
        // mLocationClient must already be set.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType(tempcoor);//返回的定位结果是百度经纬度
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);
    }

    private void showDingwei(int type) {
        int APNType = WinJudgeUtil.getAPNType(myActivity);
        // With APNType -1 only a toast is shown and no dialog is built; alertDialog still starts
        // the timer.
        if (APNType == -1) {
            showToastMessage("当前网络不可用");
        } else {
            // getParent is non-null when this activity is embedded in another, so the dialog is
            // built on the parent's context.
            if (myActivity.getParent() != null) {
                dlg = new AlertDialog.Builder(myActivity.getParent()).create();
            } else {
                dlg = new AlertDialog.Builder(myActivity).create();
            }
            // The dialog is shown before setContentView on its window, and the views are looked up
            // in that window afterwards.
            dlg.show();
            Window window = dlg.getWindow();
            // 设置窗口的内容页面,
            window.setContentView(R.layout.main_dingwei_view);

            // Every dialog view goes into a static field so dingwei, the timeout handler and the
            // click listener can update the rows.
            min_Dingwei_Relative_GPS = (RelativeLayout) window.findViewById(R.id.Min_Dingwei_Relative_GPS);
            min_Dingwei_Progress_GPS = (ProgressBar) window.findViewById(R.id.Min_Dingwei_Progress_GPS);
            min_Dingwei_Text_GPS = (TextView) window.findViewById(R.id.Min_Dingwei_Text_GPS);
            min_Dingwei_Button_GPS = (Button) window.findViewById(R.id.Min_Dingwei_Button_GPS);
            min_Dingwei_Image_GPS = (ImageView) window.findViewById(R.id.Min_Dingwei_Image_GPS);
            min_Dingwei_Text_GPS_tishi = (TextView) window.findViewById(R.id.Min_Dingwei_Text_GPS_tishi);

            min_Dingwei_Relative_WIFI = (RelativeLayout) window.findViewById(R.id.Min_Dingwei_Relative_WIFI);
            min_Dingwei_Progress_WIFI = (ProgressBar) window.findViewById(R.id.Min_Dingwei_Progress_WIFI);
            min_Dingwei_Text_WIFI = (TextView) window.findViewById(R.id.Min_Dingwei_Text_WIFI);
            min_Dingwei_Button_WIFI = (Button) window.findViewById(R.id.Min_Dingwei_Button_WIFI);
            min_Dingwei_View_03 = (View) window.findViewById(R.id.Min_Dingwei_View_03);
            min_Dingwei_Image_WIFI = (ImageView) window.findViewById(R.id.Min_Dingwei_Image_WIFI);
            min_Dingwei_Text_WIFI_tishi = (TextView) window.findViewById(R.id.Min_Dingwei_Text_WIFI_tishi);

            min_Dingwei_Relative_Mobile = (RelativeLayout) window.findViewById(R.id.Min_Dingwei_Relative_Mobile);
            min_Dingwei_Progress_Mobile = (ProgressBar) window.findViewById(R.id.Min_Dingwei_Progress_Mobile);
            min_Dingwei_Text_Mobile = (TextView) window.findViewById(R.id.Min_Dingwei_Text_Mobile);
            min_Dingwei_Button_Mobile = (Button) window.findViewById(R.id.Min_Dingwei_Button_Mobile);
            min_Dingwei_Image_Mobile = (ImageView) window.findViewById(R.id.Min_Dingwei_Image_Mobile);
            min_Dingwei_Text_Mobile_tishi = (TextView) window.findViewById(R.id.Min_Dingwei_Text_Mobile_tishi);

            min_Dingwei_Button_TiJiao = (Button) window.findViewById(R.id.Min_Dingwei_Button_TiJiao);
            min_Dingwei_Button_Quxiao = (Button) window.findViewById(R.id.Min_Dingwei_Button_Quxiao);

            LinearLayout min_Dingwei_Lin_GPS = (LinearLayout) window.findViewById(R.id.Min_Dingwei_Lin_GPS);
            LinearLayout min_Dingwei_Lin_WIFi = (LinearLayout) window.findViewById(R.id.Min_Dingwei_Lin_WIFI);
            LinearLayout min_Dingwei_Lin_Mobile = (LinearLayout) window.findViewById(R.id.Min_Dingwei_Lin_Mobile);
            min_Text_Tishi = (TextView) window.findViewById(R.id.Min_Text_Tishi);
            min_Dingwei_Lin_GPS.setPadding(20, 0, 0, 0);
            min_Dingwei_Lin_WIFi.setPadding(20, 0, 0, 0);
            min_Dingwei_Lin_Mobile.setPadding(20, 0, 0, 0);
            min_Dingwei_Text_GPS_tishi.setPadding(20, 0, 0, 0);
            min_Dingwei_Text_WIFI_tishi.setPadding(20, 0, 0, 0);
            min_Dingwei_Text_Mobile_tishi.setPadding(20, 0, 0, 0);
            // On WIFI the WIFI settings button and the mobile row are hidden; on mobile data the
            // WIFI row shows a switch-on hint instead of a spinner and the mobile settings button
            // is hidden.
            if (APNType == 1) {
                min_Dingwei_Button_WIFI.setVisibility(View.GONE);
                min_Dingwei_Relative_Mobile.setVisibility(View.GONE);
                min_Dingwei_View_03.setVisibility(View.GONE);
            }
            if (APNType == 2 || APNType == 3) {
                min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
                min_Dingwei_Text_WIFI.setText("请在系统设置中开启WiFi并检查连接");
                min_Dingwei_Text_WIFI.setPadding(20, 0, 0, 0);
                min_Dingwei_Button_Mobile.setVisibility(View.GONE);
            }
            try {
                // GPS on hides its settings button and leaves the spinner; GPS off shows a hint;
                // an exception is taken as refused permission.
                boolean isGpsWork = WinJudgeUtil.isGpsEnable(myActivity);
                if (isGpsWork) {
                    min_Dingwei_Button_GPS.setVisibility(View.GONE);
                } else {
                    min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                    min_Dingwei_Text_GPS.setText("请在系统设置中开启GPS并检查连接");
                    min_Dingwei_Text_GPS.setPadding(20, 0, 0, 0);
                }
            } catch (Exception e) {
                min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                min_Dingwei_Button_GPS.setVisibility(View.GONE);
                min_Dingwei_Text_GPS.setText("您已禁止quqi定位功能，请在系统中设置为允许");
                showToastMessage(myActivity, "您已禁止quqi定位功能，请在系统中设置为允许");
            }
            // The client is configured before location starts, which must come after the views are
            // bound because results update them.
            InitLocation();
            EforpApplication.start(type, "MyInformationActivity");

            min_Dingwei_Button_GPS.setOnClickListener(onClickListener);
            min_Dingwei_Button_WIFI.setOnClickListener(onClickListener);
            min_Dingwei_Button_Mobile.setOnClickListener(onClickListener);
            min_Dingwei_Relative_GPS.setOnClickListener(onClickListener);
            min_Dingwei_Relative_WIFI.setOnClickListener(onClickListener);
            min_Dingwei_Relative_Mobile.setOnClickListener(onClickListener);
            min_Dingwei_Button_Quxiao.setOnClickListener(onClickListener);
            min_Dingwei_Button_TiJiao.setOnClickListener(onClickListener);
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back, on its first press, resets the same state as cancel; returning false
                    // lets the dialog handle back as well.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        flag = false;
                        typexuanze = 0;
                        dlg.dismiss();
                        dingweiGPS = "";
                        dingweiWIFI = "";
                        dingweiMobile = "";
                        EforpApplication.stop();
                    }
                    return false;
                }
            });

            // 设置显示
            WindowManager manager = myActivity.getWindowManager();
            Display display = manager.getDefaultDisplay();
            // getWidth and getHeight of the default display make the dialog fill the screen.
            int width = display.getWidth();
            int height = display.getHeight();
            dlg.getWindow().setLayout(width, height);
            dlg.setCancelable(true);
        }
    }

    /**
     * Counts seconds while flag is true and, at 20, sets flag false and posts message 1 to
     * handler. For example theTime 0 at start gives a post after about 20 sleeps; if flag is set
     * false elsewhere the loop ends at its next check without posting.
     */
    public static class MyThread1 extends Thread {
        @Override
        public void run() {
            while (flag) {
                try {
                    sleep(1000);                //休息1秒
                    theTime++;
                    Utils.print("theTime=GPS==" + theTime);
                    if (theTime >= 20) {                    //20秒退出线程
                        flag = false;
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns the cropped file into an upload. doInBackground fixes rotation and size and saves a
     * new file; onPostExecute sends it, or closes the progress dialog when no file was made.
     */
    class MyTask extends AsyncTask<String, Integer, File> {
        private String savePngPath = "";

        MyTask(String path) {
            savePngPath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened before the work starts; the handler closes it on the upload reply, or
            // onPostExecute does when the result is null.
            showProgressDialog(myActivity, "图片正在上传...");
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            if (result != null) {
                HashMap<String, String> params = new HashMap<>();
                try {
                    JSONObject job = new JSONObject();
                    // p holds the token and function changeuserphoto as a form parameter, since
                    // this request has no "?p=" query.
                    job.put("token", PreferenceUtils.getUser().getToken());
                    job.put("function", "changeuserphoto");
                    params.put("p", job.toString());
                } catch (Exception e) {
                }
                ArrayList<HashMap<String, File>> arrayList = new ArrayList<>();
                HashMap<String, File> map = new HashMap<>();
                map.put("pic", result);
                arrayList.add(map);
                // The file goes under "pic" in one map, and the reply is posted to handler with
                // what 10086 for the success path.
                HttpUtil.upload(myActivity, Config.URL_API_SERVER + Config.URL_GET_RELEASE, arrayList, params, handler, 10086, 20172, false);
            } else {
                hideProgressDialog();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected File doInBackground(String... params) {
            Utils.print("执行过程......");
            File f = null;
            try {
                try {
                    // The rotation read from the file decides the path: 0 only downsizes, any
                    // other angle downsizes and then rotates.
                    int Degree = BitmapUtils.getBitmapDegree(savePngPath);
                    Utils.print("旋转角度：" + Degree);
                    Utils.print("旋转前路径：" + savePngPath);
                    Bitmap bitmap;
                    if (Degree == 0) {
                        bitmap = BitmapUtils.revitionImageSize(savePngPath);
                    } else {
                        bitmap = BitmapUtils.rotateBitmapByDegree(BitmapUtils.revitionImageSize(savePngPath), Degree, savePngPath);
                    }
                    // Saved under a new timestamped name starting with "person", so each upload
                    // uses its own file.
                    f = FileUtils.saveBitmap(bitmap, "person" + System.currentTimeMillis());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return f;
        }
    }
}
