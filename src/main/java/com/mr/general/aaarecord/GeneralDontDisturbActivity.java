/*
 * Settings screen with three on/off rows (notice sound, calls, keep playing). Each row is mirrored
 * by a boolean field, saved in SharedPreferences under the same key and shown as a toggle image.
 * onCreate loads the fields, then initViews binds the views before updateToggle paints them, so
 * that order matters. On Android 7.0+, turning the notice row goes first through a dialog and the
 * system Do Not Disturb access screen; onActivityResult then sets the notice value from the real
 * grant and records it as "disturb_power". Once that is true, later clicks toggle directly.
 */
package com.mr.general.aaarecord;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mr.general.aaarecord.util.SharedPreferencesUtils;

public class GeneralDontDisturbActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_toggle_notice;
    private ImageView iv_toggle_call;
    private ImageView iv_toggle_keep;
    private boolean notifi_voice;
    private boolean onCalling;
    private boolean keep_play;
    /**
     * Held as a field because the dialog's button listeners, which are created before the dialog
     * is built, dismiss it when clicked.
     */
    private AlertDialog dialog1;
    private boolean is_day;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dont_disturb);
        is_day = (boolean) SharedPreferencesUtils.getData(this, "is_day", false);
        notifi_voice = (boolean) SharedPreferencesUtils.getData(this, "notifi_voice", false);
        onCalling = (boolean) SharedPreferencesUtils.getData(this, "onCalling", false);
        // keep_play defaults to on, while the other two default to off when nothing is stored.
        keep_play = (boolean) SharedPreferencesUtils.getData(this, "keep_play", true);
        Log.e("klt", "updateToggle: " + "notifi_voice=========" + notifi_voice + "    " + "oncalling ====== " + onCalling + "      keep_play ========" + keep_play);
        initViews();
        updateToggle();
    }

    /**
     * Sets each toggle image from its field; initViews must have run first, or the ImageView
     * fields are still null.
     */
    private void updateToggle() {
        if (notifi_voice) {
            iv_toggle_notice.setImageResource(R.mipmap.toggle_open);
        } else {
            iv_toggle_notice.setImageResource(R.mipmap.toggle_close);
        }
        if (onCalling) {
            iv_toggle_call.setImageResource(R.mipmap.toggle_open);
        } else {
            iv_toggle_call.setImageResource(R.mipmap.toggle_close);
        }
        if (keep_play) {
            iv_toggle_keep.setImageResource(R.mipmap.toggle_open);
        } else {
            iv_toggle_keep.setImageResource(R.mipmap.toggle_close);
        }

    }

    private void initViews() {
        findViewById(R.id.ll_item_call).setOnClickListener(this);
        findViewById(R.id.ll_item_keep).setOnClickListener(this);
        findViewById(R.id.ll_item_noticce).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        iv_toggle_call = findViewById(R.id.iv_toggle_call);
        iv_toggle_keep = findViewById(R.id.iv_toggle_keep);
        iv_toggle_notice = findViewById(R.id.iv_toggle_notice);
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen; the call and keep rows flip their field, save it at once and
        // repaint only their own image.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_item_noticce:
                Log.e("klt", "onClick: " + (boolean) SharedPreferencesUtils.getData(this, "disturb_power", false) + "-------------" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) + "------------" + (notifi_voice));
                // Until access has once been recorded as granted, Android 7.0+ asks through a
                // dialog instead of toggling; below 7.0 no access is needed and the value flips
                // directly.
                if (!(boolean) SharedPreferencesUtils.getData(this, "disturb_power", false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
                        showDisturbDialog();
                    } else {
                        changeNotice();
                    }
                } else {
                    changeNotice();
                }
                break;
            case R.id.ll_item_call:
                onCalling = !onCalling;
                SharedPreferencesUtils.saveData(GeneralDontDisturbActivity.this, "onCalling", onCalling);
                if (onCalling) {
                    iv_toggle_call.setImageResource(R.mipmap.toggle_open);
                } else {
                    iv_toggle_call.setImageResource(R.mipmap.toggle_close);
                }

                break;
            case R.id.ll_item_keep:
                keep_play = !keep_play;
                SharedPreferencesUtils.saveData(GeneralDontDisturbActivity.this, "keep_play", keep_play);
                if (keep_play) {
                    iv_toggle_keep.setImageResource(R.mipmap.toggle_open);
                } else {
                    iv_toggle_keep.setImageResource(R.mipmap.toggle_close);
                }
                break;
        }
    }

    /**
     * Flips the notice setting with no permission check; used when access was already recorded or
     * is not needed.
     */
    private void changeNotice() {
        notifi_voice = !notifi_voice;
        SharedPreferencesUtils.saveData(GeneralDontDisturbActivity.this, "notifi_voice", notifi_voice);
        if (notifi_voice) {
            iv_toggle_notice.setImageResource(R.mipmap.toggle_open);
        } else {
            iv_toggle_notice.setImageResource(R.mipmap.toggle_close);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also reached directly from lacksPermission. The notice value is set from the current
        // grant rather than flipped: a grant, or a version below 7.0, gives true, so a user who
        // backs out of settings without granting ends with it off.
        if (requestCode == 1000) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
                notifi_voice = false;
            } else {
                notifi_voice = true;
            }
            SharedPreferencesUtils.saveData(GeneralDontDisturbActivity.this, "notifi_voice", notifi_voice);
            if (notifi_voice) {
                iv_toggle_notice.setImageResource(R.mipmap.toggle_open);
            } else {
                iv_toggle_notice.setImageResource(R.mipmap.toggle_close);
            }
            // disturb_power follows the result, so a denial keeps the dialog route for the next
            // click.
            SharedPreferencesUtils.saveData(GeneralDontDisturbActivity.this, "disturb_power", notifi_voice);
        }
    }

    private void showDisturbDialog() {
        View inflate = View.inflate(this, R.layout.dialog_dont_disturb_1, null);
        LinearLayout mRoot = inflate.findViewById(R.id.root);
        TextView tv_word = inflate.findViewById(R.id.tv_word);
        TextView sure = inflate.findViewById(R.id.sure);
        ImageView close = inflate.findViewById(R.id.close);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                lacksPermission();
            }
        });
        // Closing only dismisses; nothing is saved, so the toggle stays as it was.
        inflate.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        dialog1 = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog1.getWindow().setWindowAnimations(R.style.dialog_animation);
        // Touches outside do not dismiss the dialog, so it ends only through its two buttons or
        // Back.
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
        // The custom layout replaces the window content after show(), once AlertDialog has created
        // its own content.
        dialog1.getWindow().setContentView(inflate);
    }

    /*
     * 打开请求权限
     */
    private void lacksPermission() {
        //请求权限
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // If access is already granted, nothing is launched and the grant is taken as that
        // screen's result would be.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            // Request code 1000 is what onActivityResult checks; the grant is then read back from
            // NotificationManager, not from the result code.
            startActivityForResult(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 1000);
        } else {
            onActivityResult(1000, RESULT_OK, null);
        }
    }

}
