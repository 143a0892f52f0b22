package com.mr.general.aaarecord.util;

import android.os.Environment;

import java.io.File;

public class UME {
    /**
     * The recordings folder. Segment paths are joined with '_', so this path holds none.
     */
    public static String DATA_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceRecorder";
    /**
     * Recording sample rate in Hz. The settings' audio quality sets it; 16000 is quality 1.
     */
    public static int VARIATE_FREQUENCY = 16000;

    public static void createDirectory() {
        new File(DATA_DIRECTORY).mkdirs();
    }
}
