package com.cokus.wavelibrary.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Small working replacement for the wave library's player (com.cokus.wavelibrary is served by no
 * registry here): plays a SoundFile's samples through an AudioTrack.
 */
public class SamplePlayer {
    private final AudioTrack audioTrack;

    public SamplePlayer(SoundFile soundFile) {
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, soundFile.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(soundFile.samples.length * 2, 2), AudioTrack.MODE_STATIC);
        audioTrack.write(soundFile.samples, 0, soundFile.samples.length);
        audioTrack.play();
    }
}
