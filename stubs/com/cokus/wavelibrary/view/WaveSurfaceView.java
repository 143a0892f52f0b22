package com.cokus.wavelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Small replacement for the wave library's surface (com.cokus.wavelibrary is served by no
 * registry here): the SurfaceView that the recorder screen draws the live wave on.
 */
public class WaveSurfaceView extends SurfaceView {
    private int lineOff;

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLine_off(int lineOff) {
        this.lineOff = lineOff;
    }
}
