package com.mr.general.aaarecord;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.mr.general.aaarecord.bean.RecFile;
import com.mr.general.aaarecord.fragment.GeneralPlayFragment;
import com.mr.general.aaarecord.fragment.GeneralRecorderFragment;
import com.mr.general.aaarecord.util.UME;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * Runs the app with Robolectric as its host: services reach real instances (Host), the
 * microphone gives the samples that a test feeds, and every activity a test opens is closed after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public abstract class AppTest {
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final ConcurrentLinkedQueue<short[]> microphone = new ConcurrentLinkedQueue<>();

    @Before
    public void setUpHost() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Each test has its own external storage, on a path without '_' as a phone's has.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
        UME.DATA_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceRecorder";
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                short[] chunk = microphone.poll();
                if (chunk == null) {
                    return 0;
                }
                System.arraycopy(chunk, 0, audioData, offsetInShorts, chunk.length);
                return chunk.length;
            }
        });
    }

    @After
    public void tearDownHost() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
        idle();
        ShadowAudioRecord.clearSource();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    protected GeneralMainActivity main(int tab) {
        return launch(GeneralMainActivity.class, new Intent(app, GeneralMainActivity.class).putExtra("fragment", tab));
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The microphone hands out these samples on its next read. */
    protected void speak(short[] samples) {
        microphone.add(samples);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(10);
            idle();
        }
    }

    protected static GeneralRecorderFragment recorder(GeneralMainActivity main) {
        return (GeneralRecorderFragment) main.getSupportFragmentManager().findFragmentByTag("0");
    }

    protected static GeneralPlayFragment player(GeneralMainActivity main) {
        return (GeneralPlayFragment) main.getSupportFragmentManager().findFragmentByTag("1");
    }

    protected Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** A saved recording: its WAV file and its row. */
    protected RecFile recording(String name, String when, String time, String size, int index) throws IOException {
        UME.createDirectory();
        File file = new File(UME.DATA_DIRECTORY + "/" + name + ".wav");
        Files.write(file.toPath(), new byte[44]);
        RecFile recFile = new RecFile();
        recFile.setName(name);
        recFile.setWhen(when);
        recFile.setTime(time);
        recFile.setSize(size);
        recFile.setIndex(index);
        recFile.setPath(file.getPath());
        recFile.save();
        return recFile;
    }

    protected static short[] samples(int count, int seed) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            samples[i] = (short) ((i * 37 + seed) * 101);
        }
        return samples;
    }

    protected static byte[] littleEndian(short[]... parts) {
        int count = 0;
        for (short[] part : parts) {
            count += part.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(count * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (short[] part : parts) {
            for (short sample : part) {
                buffer.putShort(sample);
            }
        }
        return buffer.array();
    }
}
