package com.cokus.wavelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Small replacement for the wave library's surface (com.cokus.wavelibrary is served by no
 * registry here): the SurfaceView that the recorder screen draws the live wave on.
 */
public class WaveSurfaceView extends SurfaceView {
    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The line offset only matters to the library's own drawing; the recorder screen draws the
     * wave itself with its own offset.
     */
    public void setLine_off(int lineOff) {
    }
}
