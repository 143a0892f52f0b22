package com.mr.general.aaarecord;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class GeneralLoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs after super.onCreate, so this color replaces the one BaseActivity sets.
            getWindow().setStatusBarColor(Color.parseColor("#181E2A"));
        }
        setContentView(R.layout.activity_splash);
        jumpToMainActivity();

    }


    private void jumpToMainActivity() {
        // After 2000 ms, opens the main screen and finishes, so Back does not return to the
        // splash. A splash left with Back before then opens nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                Log.e("klt", "jumpToMainActivity: jumpToMainActivity");
                Intent mainIntent = new Intent(GeneralLoadingActivity.this, GeneralMainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }, 2000);
    }
}
