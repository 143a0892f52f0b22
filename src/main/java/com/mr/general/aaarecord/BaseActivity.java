/*
 * Base screen that the app's activities extend. Each lifecycle callback is forwarded to AndroidSdk
 * after the framework's own. The window is laid out under a colored status bar and, on devices
 * judged to have an on-screen navigation bar, put into immersive mode. showFullStart limits how
 * often full-screen ads show for each key: it keeps the last show time in PreData and reads each
 * key's interval in seconds from AndroidSdk's extra data JSON.
 */
package com.mr.general.aaarecord;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.android.client.AndroidSdk;
import com.mr.general.aaarecord.util.PreData;
import com.mr.general.aaarecord.util.SharedPreferencesUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         boolean isday = (Boolean) SharedPreferencesUtils.getData(this, "is_day", false);

        super.onCreate(savedInstanceState);
        AndroidSdk.onCreate(this, new AndroidSdk.Builder());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Content is drawn behind the status bar; on devices with a navigation bar these flags
            // are then replaced in full by setHideVirtualKey, since setSystemUiVisibility sets the
            // whole flag set rather than adding to it.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.B1));
        }
        if (checkDeviceHasNavigationBar(this)) {
            setHideVirtualKey(getWindow());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AndroidSdk.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AndroidSdk.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidSdk.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidSdk.onDestroy();
    }

    /**
     * @param key    当key为空时，则直接弹出广告
     *               否则按扩展数据中key对应的间隔时间(秒)弹出
     */
    public void showFullStart(String id, String key) {
        if (TextUtils.isEmpty(key)) {
            AndroidSdk.showFullAd(id);
            return;
        }
        // The stored value per key works like this: 0, which is also the default when nothing is
        // stored, means show now; -1 means skip this call and reset to 0 so the next call shows;
        // anything else is the last show time in milliseconds.
        long lastPopAdTime = PreData.getDB(this, key, 0L);
        if (lastPopAdTime == -1) {
            PreData.putDB(this, key, 0L);
            return;
        }

        long l = System.currentTimeMillis();
        Log.e("chfq", "====lastPopAdTime====" + lastPopAdTime);
        if (lastPopAdTime == 0) {
            AndroidSdk.showFullAd(id);
            PreData.putDB(this, key, l);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(AndroidSdk.getExtraData());
            // optLong yields 0 when the key is absent, so a missing interval lets every call show
            // the ad; extra data that fails to parse lands in the empty catch and shows nothing.
            long minute = jsonObject.optLong(key); //单位秒
            long time = l - lastPopAdTime;
            Log.e("chfq", "minute=" + minute + "=time=" + time);
            // Example: with a 60 s interval and the last show 45000 ms ago, 45000 < 60000, so no
            // ad shows and the stored time is kept; at 60000 ms or more the ad shows and the time
            // is reset to now.
            if (time >= minute * 1000) {
                Log.e("chfq", "====l - lastPopAdTime=====");
                AndroidSdk.showFullAd(id);
                PreData.putDB(this, key, l);
            }
        } catch (Exception e) {
        }
    }

    public void setHideVirtualKey(Window window) {
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // IMMERSIVE_STICKY lets a swipe bring the bars back briefly before they hide again;
            // older versions use LOW_PROFILE instead.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean haveNav = false;
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the platform has no such resource, which leaves the default
        // of no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            haveNav = resources.getBoolean(id);
        }
        try {
            // 系统属性 qemu.hw.mainkeys 可覆盖导航栏配置
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored. "1"
            // forces no bar and "0" forces one; any other value, or a failed lookup, keeps the
            // resource answer.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                haveNav = false;
            } else if ("0".equals(navBarOverride)) {
                haveNav = true;
            }
        } catch (Exception e) {
        }
        return haveNav;
    }
}
