/*
 * Robolectric tests for the do-not-disturb settings screen. They open the screen, read which
 * toggle image each row shows, click rows, and reopen the screen to check that each choice lasts
 * beyond one activity instance. The notice row is turned on only after a confirm dialog, a request
 * to the system's notification-policy-access settings, and that request's result.
 */
package com.mr.general.aaarecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class DontDisturbTest extends AppTest {

    /**
     * Returns the resource id that the ImageView's drawable was created from, so a test can tell
     * whether toggle_open or toggle_close is shown.
     */
    private static int toggle(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private GeneralDontDisturbActivity open() {
        return launch(GeneralDontDisturbActivity.class, new Intent(app, GeneralDontDisturbActivity.class));
    }

    @Test
    public void callAndKeepTogglesShowAgainOnReopen() {
        GeneralDontDisturbActivity screen = open();
        // On a fresh screen, call starts off and keep starts on.
        assertEquals(R.mipmap.toggle_close, toggle(screen, R.id.iv_toggle_call));
        assertEquals(R.mipmap.toggle_open, toggle(screen, R.id.iv_toggle_keep));
        // Clicking a row flips its toggle, so a newly launched screen should show both values
        // reversed.
        click(screen, R.id.ll_item_call);
        click(screen, R.id.ll_item_keep);
        GeneralDontDisturbActivity reopened = open();
        assertEquals(R.mipmap.toggle_open, toggle(reopened, R.id.iv_toggle_call));
        assertEquals(R.mipmap.toggle_close, toggle(reopened, R.id.iv_toggle_keep));
    }

    @Test
    public void theNoticeToggleAsksForPolicyAccessFirst() {
        GeneralDontDisturbActivity screen = open();
        // With no policy access yet, clicking the notice row opens a confirm dialog instead of
        // switching at once.
        click(screen, R.id.ll_item_noticce);
        // Confirms the latest dialog through its sure button.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sure);
        // Confirming starts the policy-access settings for a result, so the screen can check
        // access again when it returns.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.intent.getAction());
        // Access is granted before the result arrives, so the screen finds it granted and turns
        // the notice toggle on.
        shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(R.mipmap.toggle_open, toggle(screen, R.id.iv_toggle_notice));
        click(screen, R.id.ll_item_noticce);
        assertEquals(R.mipmap.toggle_close, toggle(screen, R.id.iv_toggle_notice));
        // A new screen also shows off, so turning the notice row off was stored.
        assertEquals(R.mipmap.toggle_close, toggle(open(), R.id.iv_toggle_notice));
    }
}
