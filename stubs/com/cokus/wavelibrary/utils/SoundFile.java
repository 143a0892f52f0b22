package com.cokus.wavelibrary.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Small working replacement for the wave library's sound file (com.cokus.wavelibrary is served by
 * no registry here): the samples and rate of a 16-bit mono WAV file with a 44-byte header.
 */
public class SoundFile {
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    short[] samples;
    int sampleRate;

    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            SoundFile soundFile = new SoundFile();
            soundFile.sampleRate = buffer.getInt(24);
            buffer.position(44);
            soundFile.samples = new short[buffer.remaining() / 2];
            buffer.asShortBuffer().get(soundFile.samples);
            return soundFile;
        }
    }
}
