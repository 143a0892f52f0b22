/*
 * Robolectric tests for recording from the main screen: the permission dialog, the timer, the
 * recording notice, the wave callback, pause and resume, pausing on a call, finishing into a WAV
 * file, and discarding. Samples are fed through the base class's speak helper, and the tests poll
 * with waitFor for segment sizes, wave frames and timer text. They sleep 1.1 s wherever a whole
 * second of recording time has to pass. As the assertions show, the recorder's status reads 1
 * while recording, 2 when paused and 3 when ready.
 */
package com.mr.general.aaarecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mr.general.aaarecord.bean.RecFile;
import com.mr.general.aaarecord.fragment.Informer;
import com.mr.general.aaarecord.util.SharedPreferencesUtils;
import com.mr.general.aaarecord.util.UME;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecorderTest extends AppTest {

    /**
     * Grants permissions before opening, so the recorder button starts recording instead of
     * showing the permission dialog.
     */
    private GeneralMainActivity recordingScreen() {
        grantPermissions();
        GeneralMainActivity main = main(0);
        click(main, R.id.btn_recorder);
        return main;
    }

    private static String[] segments(Context context) {
        // The savePcmPath preference holds the segment file paths joined by "_", one path for each
        // stretch between pause and resume.
        return ((String) SharedPreferencesUtils.getData(context, "savePcmPath", "")).split("_");
    }

    private String noticeText(Context context, int id, int view) {
        // Inflates the content view of notice id into a throwaway FrameLayout and reads the text
        // of the given view.
        View notice = notification(id).contentView.apply(context, new FrameLayout(context));
        return ((TextView) notice.findViewById(view)).getText().toString();
    }

    @Test
    public void recordWithoutPermissionsShowsThePermissionDialog() {
        GeneralMainActivity main = main(0);
        click(main, R.id.btn_recorder);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Without permissions the recorder stays ready.
        assertEquals(3, recorder(main).getRecordStatus());
    }

    @Test
    public void recordingCountsTimeShowsTheNoticeAndFeedsTheWave() throws Exception {
        List<ArrayList<Short>> wave = new ArrayList<>();
        Informer.OnRecorderCallback listener = list -> wave.add(new ArrayList<>(list));
        try {
            GeneralMainActivity main = recordingScreen();
            // Called after the recorder screen, so it gets the list as the screen's wave left it.
            Informer.getInstance().registerInformer(listener);
            // 800 16-bit samples should give a segment of 1600 bytes, written in little-endian
            // order.
            short[] voice = samples(800, 1);
            speak(voice);
            File segment = new File(segments(main)[0]);
            waitFor("the segment", () -> segment.length() == voice.length * 2);
            assertArrayEquals(littleEndian(voice), Files.readAllBytes(segment.toPath()));
            waitFor("the wave", () -> !wave.isEmpty());
            List<Short> frame = wave.get(wave.size() - 1);
            // The last wave frame may hold fewer samples than were spoken, so it is compared from
            // its end backwards against the end of the voice.
            for (int i = 1; i <= frame.size(); i++) {
                assertEquals(voice[voice.length - i], (short) frame.get(frame.size() - i));
            }
            Thread.sleep(1100);
            waitFor("the timer", () -> "00:00:01".equals(((TextView) main.findViewById(R.id.time)).getText().toString()));
            assertEquals("00:00:01", noticeText(main, 101, R.id.time));
            assertEquals(main.getString(R.string.recording), noticeText(main, 101, R.id.tv_recording));
        } finally {
            // Informer is a singleton, so the listener is removed even when an assertion fails,
            // and later tests do not feed it.
            Informer.getInstance().unregisterInformer(listener);
        }
    }

    @Test
    public void theRecordingNoticeKeepsItsTimeAndScreenWhileAFilePlays() throws Exception {
        // The stored recording gives the files tab something to play while recording continues.
        recording("Recording #1", "2026-01-01_10:00:00", "00:00:05", "0.1MB", 1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        GeneralMainActivity main = recordingScreen();
        click(main, R.id.tab_files);
        click(main, R.id.play);
        // Notice 102 belongs to playback and 101 to recording, and both are present at once.
        assertNotNull(notification(102));
        Thread.sleep(1100);
        waitFor("the timer", () -> "00:00:01".equals(((TextView) main.findViewById(R.id.time)).getText().toString()));
        assertEquals("00:00:01", noticeText(main, 101, R.id.time));
        View notice = notification(101).contentView.apply(main, new FrameLayout(main));
        notice.findViewById(R.id.rv_root).performClick();
        // Tapping the recording notice's root starts an activity with fragment 0, the recorder
        // screen.
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("fragment", -1));
    }

    @Test
    public void leavingTheScreenWhileRecordingStopsTheTime() throws Exception {
        grantPermissions();
        ActivityController<GeneralMainActivity> screen = controller(GeneralMainActivity.class, new Intent(app, GeneralMainActivity.class));
        click(screen.get(), R.id.btn_recorder);
        TextView time = screen.get().findViewById(R.id.time);
        Thread.sleep(1100);
        waitFor("the timer", () -> !"00:00:00".equals(time.getText().toString()));
        // The screen is paused, stopped and destroyed while still recording.
        screen.pause().stop().destroy();
        idle();
        String left = time.getText().toString();
        Thread.sleep(1100);
        idle();
        // The time text does not move after a further second, so leaving the screen stopped the
        // timer.
        assertEquals(left, time.getText().toString());
    }

    @Test
    public void pauseAndResumeFromTheButtonAndTheNoticeEachAddASegment() throws Exception {
        GeneralMainActivity main = recordingScreen();
        // Each button click switches between paused (2) and recording (1).
        click(main, R.id.btn_recorder);
        assertEquals(2, recorder(main).getRecordStatus());
        click(main, R.id.btn_recorder);
        assertEquals(1, recorder(main).getRecordStatus());
        // Resuming opens a new segment: one after the start, two after the first resume, and three
        // after the resume from the notice.
        assertEquals(2, segments(main).length);
        // The "action.record" broadcast toggles the recorder the same way as the button.
        main.sendBroadcast(new Intent("action.record"));
        idle();
        assertEquals(2, recorder(main).getRecordStatus());
        main.sendBroadcast(new Intent("action.record"));
        idle();
        assertEquals(1, recorder(main).getRecordStatus());
        assertEquals(3, segments(main).length);
    }

    @Test
    public void aCallPausesTheRecordingWhenPauseOnCallIsOn() {
        // Pause-on-call is stored as on before the screen opens.
        SharedPreferencesUtils.saveData(app, "onCalling", true);
        GeneralMainActivity main = recordingScreen();
        // The phone-state broadcast is sent, and the call state is then set to ringing; together
        // they leave the recorder paused.
        main.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        idle();
        assertEquals(2, recorder(main).getRecordStatus());
    }

    @Test
    public void finishingJoinsTheSegmentsIntoAWavFileAndListsItFirstMarkedNew() throws Exception {
        recording("Recording #1", "2026-01-01_10:00:00", "00:00:05", "0.1MB", 1);
        GeneralMainActivity main = recordingScreen();
        short[] first = samples(400, 1);
        speak(first);
        // 400 samples give 800 bytes in the first segment, and 300 samples give 600 in the second,
        // 1400 bytes in all.
        waitFor("the first segment", () -> new File(segments(main)[0]).length() == 800);
        click(main, R.id.btn_recorder);
        click(main, R.id.btn_recorder);
        short[] second = samples(300, 2);
        speak(second);
        waitFor("the second segment", () -> new File(segments(main)[1]).length() == 600);
        click(main, R.id.btn_complete);

        // One row already exists, so the new file is named Recording #2.
        File wav = new File(UME.DATA_DIRECTORY + "/Recording #2.wav");
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4));
        // The RIFF size is 36 header bytes after that field plus the 1400 data bytes, which gives
        // 1436.
        assertEquals(36 + 1400, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8));
        // Format 1 is PCM, with 1 channel at UME.VARIATE_FREQUENCY and 16 bits per sample; the
        // data size of 1400 sits at offset 40.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(UME.VARIATE_FREQUENCY, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals(1400, header.getInt(40));
        // The data from byte 44 on is the two segments joined in order.
        assertArrayEquals(littleEndian(first, second), Arrays.copyOfRange(bytes, 44, bytes.length));

        List<RecFile> rows = DataSupport.findAll(RecFile.class);
        RecFile saved = rows.get(1);
        assertEquals("Recording #2", saved.getName());
        assertEquals(2, saved.getIndex());
        assertEquals(wav.getPath(), saved.getPath());
        // The file is 1444 bytes, which shows as "0.0MB".
        assertEquals("0.0MB", saved.getSize());
        assertNotNull(saved.getWhen());
        // The screen already offers the next name, Recording #3.
        assertEquals("Recording #3", ((TextView) main.findViewById(R.id.name)).getText().toString());
        // Finishing removes the recording notice.
        assertNull(notification(101));

        click(main, R.id.tab_files);
        RecyclerView list = main.findViewById(R.id.recycler);
        // A measure of (0, 0) is an unspecified spec, but the explicit layout still gives the rows
        // their bounds.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View top = list.getChildAt(0);
        assertEquals("Recording #2", ((TextView) top.findViewById(R.id.name)).getText().toString());
        // Only the new recording shows the red new marker.
        assertEquals(View.VISIBLE, top.findViewById(R.id.new_red).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.new_red).getVisibility());
    }

    @Test
    public void discardingDropsTheSegmentsAndReturnsToReady() throws Exception {
        GeneralMainActivity main = recordingScreen();
        speak(samples(100, 3));
        File segment = new File(segments(main)[0]);
        waitFor("the segment", () -> segment.length() == 200);
        click(main, R.id.btn_delete);
        // Discarding asks first, so the dialog's sure button is clicked.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sure);
        assertFalse(segment.exists());
        // The recorder returns to ready: the segment is deleted, the ready view shows, the time
        // resets and no row is stored.
        assertEquals(3, recorder(main).getRecordStatus());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_ready).getVisibility());
        assertEquals("00:00:00", ((TextView) main.findViewById(R.id.time)).getText().toString());
        assertTrue(DataSupport.findAll(RecFile.class).isEmpty());
    }
}
