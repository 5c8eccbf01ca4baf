// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands decoded frames of a media file or of remote users to renderers. */
public class ViewRenderer {
    private static final String MEDIA_FILE = "the media file";

    public final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();
    public final Map<String, VideoRenderer> userRenderers = new HashMap<String, VideoRenderer>();
    public final Map<String, Integer> userDecodeCapabilities = new HashMap<String, Integer>();

    public boolean addRenderer(VideoRenderer renderer) {
        if (renderer.callbacks == null) {
            return false;
        }
        SurfaceViewRenderer.draw(renderer, MEDIA_FILE);
        return renderers.add(renderer);
    }

    public boolean addRenderer(VideoRenderer renderer, String uid, int decodeCapability) {
        if (renderer.callbacks == null) {
            return false;
        }
        SurfaceViewRenderer.draw(renderer, user(uid));
        userRenderers.put(uid, renderer);
        userDecodeCapabilities.put(uid, decodeCapability);
        return true;
    }

    private static String user(String uid) {
        return "remote user " + uid;
    }

    public void dispose() {
        for (VideoRenderer renderer : renderers) {
            SurfaceViewRenderer.stopDrawing(renderer, MEDIA_FILE);
        }
        for (Map.Entry<String, VideoRenderer> user : userRenderers.entrySet()) {
            SurfaceViewRenderer.stopDrawing(user.getValue(), user(user.getKey()));
        }
        renderers.clear();
        userRenderers.clear();
    }
}
