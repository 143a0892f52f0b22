package com.cokus.wavelibrary.draw;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the wave library's recorder (com.cokus.wavelibrary is served by
 * no registry here). Each Start records one segment: on its own thread it reads 16-bit PCM from
 * the AudioRecord, appends each buffer to path/audioName + indexMax + index + ".pcm" as it comes,
 * and hands the newest samples to the listener.
 */
public class WaveCanvas {
    private static final String TAG = "WaveCanvas";
    /** The recorder screen draws 0.2 px a sample: five samples a pixel. */
    private static final int SAMPLES_PER_PIXEL = 5;

    public interface OnUpdateListener {
        void onUpdate(ArrayList<Short> pcmList);
    }

    public int baseLine;
    private final OnUpdateListener listener;
    private final List<String> segments = new ArrayList<>();
    private ArrayList<String> pcmList;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;

    public WaveCanvas(Context context, boolean isDay, OnUpdateListener listener) {
        this.listener = listener;
    }

    public void setPcmList(ArrayList<String> pcmList) {
        this.pcmList = pcmList;
    }

    public void Start(AudioRecord audioRecord, int recBufSize, String audioName, String path, String date,
                      Handler.Callback callback, boolean restart, int index, int indexMax, int width, String name) {
        this.audioRecord = audioRecord;
        final String segment = path + "/" + audioName + indexMax + index + ".pcm";
        final int bufferSize = Math.max(recBufSize / 2, 1);
        final int maxSamples = Math.max(width, 1) * SAMPLES_PER_PIXEL;
        segments.add(segment);
        recording = true;
        audioRecord.startRecording();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(segment, bufferSize, maxSamples);
            }
        });
        thread.start();
    }

    private void record(String segment, int bufferSize, int maxSamples) {
        short[] buffer = new short[bufferSize];
        ArrayList<Short> newest = new ArrayList<>();
        try (FileOutputStream out = new FileOutputStream(segment, true)) {
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] bytes = new byte[read * 2];
                for (int i = 0; i < read; i++) {
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                    newest.add(buffer[i]);
                }
                out.write(bytes);
                if (newest.size() > maxSamples) {
                    newest.subList(0, newest.size() - maxSamples).clear();
                }
                listener.onUpdate(new ArrayList<>(newest));
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "record: " + segment, e);
        }
    }

    /**
     * Stops reading and closes the segment; the next Start, with restart true, adds a segment.
     */
    public void Pause() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Stops and removes the segments that this recording wrote.
     */
    public void delete() {
        Pause();
        for (String segment : segments) {
            new File(segment).delete();
        }
        segments.clear();
    }

    public void Stop() {
        Pause();
    }
}
