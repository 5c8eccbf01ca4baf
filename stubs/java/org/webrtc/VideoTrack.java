// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {
    public final String id;
    public VideoSource source;
    public final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();
    public boolean enabled = true;

    public VideoTrack(String id, VideoSource source) {
        this.id = id;
        this.source = source;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
        SurfaceViewRenderer.draw(renderer, this);
    }

    /** Takes every renderer off the track. */
    public void removeRenderer() {
        for (VideoRenderer renderer : renderers) {
            SurfaceViewRenderer.stopDrawing(renderer, this);
            renderer.dispose();
        }
        renderers.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void dispose() {
        removeRenderer();
        source = null;
    }

    /** What the track carries, read now: the camera or screen with its capture format, or its id. */
    @Override
    public String toString() {
        VideoCapturer capturer = source == null ? null : source.capturer;
        String format = capturer == null ? "" : " " + capturer.width + "x" + capturer.height + "@" + capturer.framerate
                + (capturer.capturing ? " capturing" : " stopped");
        if (capturer instanceof CameraVideoCapturer) {
            String device = ((CameraVideoCapturer) capturer).deviceName;
            return "camera track " + id + " on " + device
                    + (new Camera1Enumerator(false).isFrontFacing(device) ? " (front)" : " (back)") + format;
        }
        return (capturer instanceof ScreenCapturerAndroid ? "screen track " : "track ") + id + format;
    }
}
