/*
 * Acts as a launch splash screen: the layout starts full-screen, normal window decoration is
 * restored after 500 ms, and after 1000 ms LoginActivity opens and this screen finishes. Both
 * delays are posted together on one Handler from onMainCreate, so the restore always runs before
 * the hand-off.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.xd.training.R;

public class WelcomeActivity extends BaseActivity {
    private Handler mHandler;
    @SuppressLint("InlinedApi")
    @Override
    protected void onMainCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
        View layout = findViewById(R.id.layout);
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN needs API 16, so older devices keep the default layout.
        if (Build.VERSION.SDK_INT >= 16) {
            layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearFullScreen();
            }
        }, 500);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLogin();
            }
        }, 1000);
    }

    private void clearFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Only the FLAG_FULLSCREEN bit is cleared and the other window flags are kept; clearing
        // no-limits stops content from extending under the system bars.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void startLogin() {
        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        startActivity(intent);
        // The splash is finished so Back from the login screen does not return to it; the slide
        // transition is applied after the finish.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

}
