package com.cokus.wavelibrary.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Small working replacement for the wave library's PCM joiner (com.cokus.wavelibrary is served
 * by no registry here): joins 16-bit mono PCM files, in order, into one WAV file.
 */
public class Pcm2Wav {

    public static void mergePCMFilesToWAVFile(List<String> pcmPaths, String wavPath, int sampleRate) {
        long dataLength = 0;
        for (String path : pcmPaths) {
            dataLength += new File(path).length();
        }
        try (OutputStream out = new FileOutputStream(wavPath)) {
            out.write(header(dataLength, sampleRate));
            byte[] buffer = new byte[8192];
            for (String path : pcmPaths) {
                if (!new File(path).isFile()) {
                    continue;
                }
                try (InputStream in = new FileInputStream(path)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("Pcm2Wav", "merge into " + wavPath, e);
        }
    }

    /**
     * The 44-byte RIFF header of PCM, mono, 16-bit at sampleRate.
     */
    private static byte[] header(long dataLength, int sampleRate) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        header.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }
}
