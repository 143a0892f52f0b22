package com.mr.general.aaarecord;

import android.media.AudioRecord;

/**
 * Passes its arguments unchanged to AudioRecord and adds no behaviour.
 */
class MyRecorder extends AudioRecord {
    /**
     * Class constructor.
     *
     * @throws IllegalArgumentException if the parameters are not supported.
     */
    public MyRecorder(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) throws IllegalArgumentException {
        super(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
    }
}
