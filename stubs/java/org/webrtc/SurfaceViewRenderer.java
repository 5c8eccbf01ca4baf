// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    public EglBase.Context eglContext;
    public RendererCommon.ScalingType scalingType;
    public boolean mirror;
    public boolean beautifyEnabled;
    public float beautifyLevel;
    public boolean released;
    /** What draws into it: a VideoTrack, or what a ViewRenderer decodes; null for nothing. */
    public Object source;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        eglContext = sharedContext;
        released = false;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void enableBeautify(boolean enabled) {
        beautifyEnabled = enabled;
    }

    public void setBeautify(float level) {
        beautifyLevel = level;
    }

    public void release() {
        eglContext = null;
        released = true;
    }

    /** Marks the renderer's view, when it is one, as drawn by source. */
    static void draw(VideoRenderer renderer, Object source) {
        if (renderer.callbacks instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) renderer.callbacks).source = source;
        }
    }

    /** Clears what the renderer's view draws, if source still draws it. */
    static void stopDrawing(VideoRenderer renderer, Object source) {
        if (renderer.callbacks instanceof SurfaceViewRenderer && source.equals(((SurfaceViewRenderer) renderer.callbacks).source)) {
            ((SurfaceViewRenderer) renderer.callbacks).source = null;
        }
    }

    @Override
    public String toString() {
        return (source == null ? "nothing" : source) + ", scaling " + scalingType + ", mirror " + (mirror ? "on" : "off")
                + ", beauty " + (beautifyEnabled ? "on " + beautifyLevel : "off") + (released ? ", released" : "");
    }
}
