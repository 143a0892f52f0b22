/*
 * Drives the settings tab of GeneralMainActivity with Robolectric by clicking on the screen and on
 * its most recent dialog. Each test then checks labels, saved preferences, window attributes or
 * the intents that were started. AndroidSdk keeps the GDPR flag in a static field, so it is reset
 * after every test.
 */
package com.mr.general.aaarecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.mr.general.aaarecord.util.SharedPreferencesUtils;
import com.mr.general.aaarecord.util.UME;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Locale;

public class SettingsTest extends AppTest {

    @After
    public void noGdpr() {
        // The flag is static and outlives the test, so without this reset a GDPR test would show
        // the EU row in every later test run in the same JVM.
        AndroidSdk.setGDPR(false);
    }

    private static String text(GeneralMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the decor view of the most recently shown dialog, so it must be called only after a
     * click has opened that dialog; with no dialog shown, the call fails on null.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void audioQualitySetsTheLabelTheRateAndTheTimeLeft() {
        // 3240 MB free: 30 minutes at standard quality, 10 at high.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3240 * 256, 3240 * 256, 3240 * 256);
        // The stats above give 3240 × 256 blocks, and at the shadow's 4096-byte block size that is
        // 3240 MiB free before the screen is built.
        GeneralMainActivity main = main(2);
        assertEquals(main.getString(R.string.save_time, "30"), text(main, R.id.save_time));
        click(main, R.id.audio_quality);
        click(dialog(), R.id.ll_high);
        // The choice is made inside the dialog, then the dialog is dismissed, and idle runs the
        // posted work that refreshes the label and the time left.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("Audio quality(High)", text(main, R.id.tv_audio_quality));
        // VARIATE_FREQUENCY is a static shared by the whole app, so the high choice is seen here
        // without going through the activity.
        assertEquals(44100, UME.VARIATE_FREQUENCY);
        assertEquals(main.getString(R.string.save_time, "10"), text(main, R.id.save_time));
        // High is saved as index 0. The default of 1 is returned only when the key is missing, so
        // reading 0 proves the choice was stored.
        assertEquals(0, (int) SharedPreferencesUtils.getData(main, "audio_quality_index", 1));
    }

    @Test
    public void recordModeIsSavedAndAppliedWhenRecordingStarts() {
        // The record button is pressed later in this test, so permissions are granted before the
        // activity is built.
        grantPermissions();
        GeneralMainActivity main = main(2);
        click(main, R.id.advanced_setting);
        click(dialog(), R.id.ll_down_luminance);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // The default of 2 would come back if nothing had been saved, so 1 shows that the
        // lower-luminance row was stored.
        assertEquals(1, (int) SharedPreferencesUtils.getData(main, "luminance_index", 2));
        click(main, R.id.tab_record);
        click(main, R.id.btn_recorder);
        // Dimming to 0.1 and keeping the screen on are applied only once recording starts, not
        // when the setting is chosen.
        assertEquals(0.1f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        click(main, R.id.btn_complete);
        // Completing the recording puts brightness back to BRIGHTNESS_OVERRIDE_NONE (-1) and
        // clears FLAG_KEEP_SCREEN_ON.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, main.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void languageIsAppliedLabelledAndSavedWithoutStackingFragments() {
        // The controller is kept so the same activity can be recreated after the language changes.
        ActivityController<GeneralMainActivity> controller =
                controller(GeneralMainActivity.class, new Intent(app, GeneralMainActivity.class).putExtra("fragment", 2));
        GeneralMainActivity main = controller.get();
        click(main, R.id.language);
        ListView languages = dialog().findViewById(R.id.list_language);
        // Clicks position 2 with id 2, the third entry, which the asserts below expect to be
        // English, saved as index 2.
        languages.performItemClick(null, 2, 2);
        idle();
        assertEquals(Locale.ENGLISH, main.getResources().getConfiguration().locale);
        assertEquals(2, (int) SharedPreferencesUtils.getData(main, "language_current", 0));
        GeneralMainActivity recreated = controller.recreate().get();
        assertEquals("Language(English)", text(recreated, R.id.tv_language));
        // Exactly three fragments after recreation shows the restored fragments were not added
        // again on top of new ones.
        assertEquals(3, recreated.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void themeLabelFollowsTheStoredTheme() {
        // Saved before main(2) builds the screen, because the label is read from the stored theme
        // when the tab is shown.
        SharedPreferencesUtils.saveData(app, "is_day", true);
        assertEquals("Theme(Day)", text(main(2), R.id.tv_theme_style));
    }

    @Test
    public void storePagesFollowAndContactOpenTheirPages() {
        GeneralMainActivity main = main(2);
        click(main, R.id.more);
        // getNextStartedActivity hands back started intents in order, one per click, so each
        // assert pairs with the click just before it.
        assertEquals(Uri.parse("https://store.example/developer?id=sample.dev"), shadowOf(main).getNextStartedActivity().getData());
        click(main, R.id.call_recorder);
        assertEquals(Uri.parse("https://store.example/details?id=com.sample.app"), shadowOf(main).getNextStartedActivity().getData());
        click(main, R.id.focus_us);
        assertEquals(Uri.parse("https://social.example/app-page"), shadowOf(main).getNextStartedActivity().getData());
        click(main, R.id.contact_us);
        // Contact us starts a wrapper intent that holds the mail intent under EXTRA_INTENT, as
        // Intent.createChooser builds it.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:support@mail.example"), mail.getData());
        click(main, R.id.dont_disturb);
        assertEquals(GeneralDontDisturbActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEuPolicyRowShowsOnlyWhereGdprApplies() {
        assertEquals(View.GONE, main(2).findViewById(R.id.eu_policy).getVisibility());
        AndroidSdk.setGDPR(true);
        // A fresh activity is built after the flag is set, because the first one was laid out
        // while GDPR did not apply.
        GeneralMainActivity main = main(2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.eu_policy).getVisibility());
        click(main, R.id.eu_policy);
        // The stub AndroidSdk only logs "resetGDPR", so the newest log line under its tag shows
        // the row called it.
        assertEquals("resetGDPR", ShadowLog.getLogsForTag("AndroidSdk").get(ShadowLog.getLogsForTag("AndroidSdk").size() - 1).msg);
    }
}
