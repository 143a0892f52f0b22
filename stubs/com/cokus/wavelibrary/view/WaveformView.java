package com.cokus.wavelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small replacement for the wave library's waveform view (com.cokus.wavelibrary is served by no
 * registry here); the recorder screen only shows and hides it.
 */
public class WaveformView extends View {
    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
