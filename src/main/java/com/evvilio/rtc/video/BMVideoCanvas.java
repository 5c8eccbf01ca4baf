package com.evvilio.rtc.video;

import android.view.SurfaceView;

/**
 * A view to draw one user's video in, with its render mode (an index into the renderer's scaling
 * types) and the user id whose stream it shows.
 */
public class BMVideoCanvas {
    public SurfaceView view;
    /**
     * Passed to the renderer as a position among its scaling types, so it must be in range.
     */
    public int renderMode;
    /**
     * Left null for the local view, as the tests create it.
     */
    public String uid;

    public BMVideoCanvas(SurfaceView view, int renderMode, String uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
