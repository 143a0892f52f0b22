/*
 * Checks the start-up paths with Robolectric: the splash handing over after two seconds, a new
 * intent choosing the player tab, the test screen, and the pacing of full-screen ads. The stub
 * AndroidSdk only logs ad calls, so ads are counted from its log lines, and its static remote
 * settings are reset after each test.
 */
package com.mr.general.aaarecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.client.AndroidSdk;
import com.mr.general.aaarecord.util.PreData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {

    @After
    public void noExtraData() {
        // Remote settings are static in the stub, so a pacing key set by one test would otherwise
        // apply to the next.
        AndroidSdk.setExtraData("{}");
    }

    /**
     * Counts "showFullAd" lines in the AndroidSdk log, one for each ad request that got past the
     * pacing check.
     */
    private static int adsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidSdk")) {
            shown += item.msg.startsWith("showFullAd") ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void theSplashOpensTheMainScreenAfterTwoSeconds() {
        GeneralLoadingActivity splash = launch(GeneralLoadingActivity.class, new Intent(app, GeneralLoadingActivity.class));
        // 1900 ms of main-looper time starts nothing, and 100 ms more reaches 2000 ms, when the
        // main screen is started and the splash finishes.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(GeneralMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Robolectric only records the started intent, so the main screen is built separately to
        // check its first tab.
        GeneralMainActivity main = main(0);
        assertTrue(recorder(main).isVisible());
        assertFalse(player(main).isVisible());
    }

    @Test
    public void aNoticeBringsTheTabItNames() {
        GeneralMainActivity main = main(0);
        // The extra "fragment" = 1 arrives through onNewIntent on a running activity and must
        // switch it to the player and hide the wave view.
        main.onNewIntent(new Intent(app, GeneralMainActivity.class).putExtra("fragment", 1));
        idle();
        assertTrue(player(main).isVisible());
        assertFalse(recorder(main).isVisible());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.wavesfv).getVisibility());
    }

    @Test
    public void theTestScreenOpensItsLayout() {
        TestActivity screen = launch(TestActivity.class, new Intent(app, TestActivity.class));
        assertTrue(screen.findViewById(android.R.id.content).isShown());
    }

    @Test
    public void fullAdsShowAtOnceWithoutAKeyAndOtherwiseOncePerInterval() {
        GeneralMainActivity main = main(0);
        // With no key there is no pacing, so the ad shows at once.
        main.showFullStart("full", null);
        assertEquals(1, adsShown());
        AndroidSdk.setExtraData("{\"record_ad\": 30}");
        // With record_ad set to 30, the first call shows an ad and an immediate second call is
        // held back.
        main.showFullStart("full", "record_ad");
        assertEquals(2, adsShown());
        main.showFullStart("full", "record_ad");
        assertEquals(2, adsShown());
        // Stores a time 31 s in the past under the key, past the 30 s interval, so the next call
        // shows again (3 ads).
        PreData.putDB(main, "record_ad", System.currentTimeMillis() - 31000);
        main.showFullStart("full", "record_ad");
        assertEquals(3, adsShown());
        // With -1 stored, the next call shows nothing, and the call after it shows the fourth ad.
        PreData.putDB(main, "record_ad", -1L);
        main.showFullStart("full", "record_ad");
        assertEquals(3, adsShown());
        main.showFullStart("full", "record_ad");
        assertEquals(4, adsShown());
    }
}
