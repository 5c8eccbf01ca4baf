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
    }

    /** Takes every renderer off the track. */
    public void removeRenderer() {
        for (VideoRenderer renderer : renderers) {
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
}
