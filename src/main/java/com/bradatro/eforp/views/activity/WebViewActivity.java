/*
 * Hosts a Cordova-capable ProgressWebView that loads the URL passed in the launching intent and
 * shows the intent's "activity" extra as its title. onMainCreate must find the web view before
 * initView applies settings and the WebViewClient, and only then loads the page. The client
 * handles special URLs: those containing "backtonative" close the screen with RESULT_OK, and those
 * containing "__type" go to DownloadUtil. After every finished page, the page's cookies are saved
 * to preferences. Pause and resume are forwarded both to page JavaScript, as Cordova document
 * events, and to the plugin manager, while activity results go to the one plugin held in
 * activityResultCallback.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.view.ProgressWebView;
import com.xd.training.R;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Implementing CordovaInterface lets Cordova plugins start activities through this screen and
 * receive their results here.
 */
public class WebViewActivity extends  BaseActivity implements CordovaInterface{
 private TextView title;
    private ProgressWebView webView;
    private String URL;
    /**
     * When true, the next finished page load wipes the back history once and then resets the flag.
     */
    private boolean isClearHistory=false;
    private ImageView Title_Image_right;
    /**
     * Holds the single plugin waiting for an activity result; each new registration replaces the
     * previous one, so only the most recent caller is notified.
     */
    private CordovaPlugin activityResultCallback;

    public CordovaWebView getWebView() {
        return webView;
    }
    public void initBackActivity(){
        ImageView imageView=(ImageView)findViewById(R.id.Title_Image_life);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first history entry, loading is stopped before closing; otherwise the
                // left title image steps back one page instead of leaving.
                if (webView.startOfHistory()) {
                    webView.stopLoading();
                    finish();
                } else {
                    webView.backHistory();
                }
            }

        });
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(){
        // Cordova's Config is initialised from this activity before any settings are applied or a
        // page is loaded.
        Config.init(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);   //取消缓存
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);	//打开缓存  Application Caches 功能：
        webSettings.setDomStorageEnabled(true);	//打开 DOM Storage 功能
        webSettings.setDatabaseEnabled(true);		//打开数据库

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "backtonative" check comes first, so a URL containing both markers closes
                // the screen rather than downloading; returning true keeps the WebView from
                // navigating, while false lets it load the URL itself.
                if (url.indexOf("backtonative") > -1)
                {
                    backApp();
                }
                else if (url.indexOf("__type")>-1)
                    DownloadUtil.downloadAppendix(url,WebViewActivity.this, "附件", "网络附件");
                else
                    return false;
                return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // The history is cleared here, after the new page has finished loading, so that
                // this page becomes the new start of history.
                if(isClearHistory){
                	webView.clearHistory();
                	isClearHistory=false;
                }
                // On every finished page, the cookie string for that URL is read and stored
                // through PreferenceUtils, so the value saved there always comes from the latest
                // page.
                CookieManager cookieManager = CookieManager.getInstance();
                String CookieStr = cookieManager.getCookie(url);
                PreferenceUtils.setCookie(mActivity, CookieStr);
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.bindButton(true);
        webView.bindButton(4, true, true);

    }

    @Override
    public void onMainCreate(Bundle savedInstanceState) {
        // The layout must be set before the lookups, and initView needs webView assigned, so
        // settings and the client are in place before the first load.
        setContentView(R.layout.activity_webview);
        title = (TextView)findViewById(R.id.Title_Text_content);
        title.setText(getIntent().getStringExtra("activity"));
        Title_Image_right =(ImageView)findViewById(R.id.Title_Image_right);
        Title_Image_right.setVisibility(View.GONE);
        URL = getIntent().getStringExtra("url");
        webView = (ProgressWebView)findViewById(R.id.webView);
        initView();
        webView.loadUrlIntoView(URL);
        initBackActivity();
    }
    private void backApp() {
        // RESULT_OK tells the launching screen that the page asked to return to the native app.
        setResult(RESULT_OK);
        this.finish();
    }
    @Override
    protected void onPause() {
        super.onPause();

        // The pause event is delivered to page JavaScript through a javascript: URL; the script's
        // own try/catch keeps pages without cordova from throwing.
        webView.loadUrl("javascript:try{cordova.fireDocumentEvent('pause');}catch(e){console.log('exception firing pause event from native');};");

        // Forward to plugins
        if (webView.pluginManager != null) {
            webView.pluginManager.onPause(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // webView is null once onDestroy has run, so nothing is forwarded in that state.
        if (this.webView == null) {
            return;
        }

        // Send resume event to JavaScript
        this.webView.loadUrl("javascript:try{cordova.fireDocumentEvent('resume');}catch(e){console.log('exception firing resume event from native');};");

        // Forward to plugins
        if (this.webView.pluginManager != null) {
            this.webView.pluginManager.onResume(true);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // A plugin still waiting for a result is told about the destroy before the web view is
        // torn down.
        if (activityResultCallback != null) {
            activityResultCallback.onDestroy();
        }

        if (this.webView != null) {
            // handleDestroy runs first, then the cache and history are cleared and the reference
            // is dropped, which is what onResume's null check relies on.
            this.webView.handleDestroy();
            this.webView.clearCache(true);
            this.webView.clearHistory();
            this.webView.destroyDrawingCache();
            this.webView = null;
        }
    }
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is stored before launching so that onActivityResult can route the result back
        // to it.
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // An "exit" message closes the activity; any other id is ignored, and null is always
        // returned.
        if ("exit".equals(id)) {
            super.finish();
        }
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The field is read once into a local, so the same plugin gets the result even if the
        // field changes during the call.
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back at the start of history finishes the screen but still falls through to the default
        // handling; elsewhere, the event is consumed only when backHistory reports success.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.startOfHistory()) {
                webView.stopLoading();
                finish();
            } else {
                if (webView.backHistory())
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
