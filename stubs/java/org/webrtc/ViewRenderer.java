// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands decoded frames of a media file or of remote users to renderers. */
public class ViewRenderer {
    public final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();
    public final Map<String, VideoRenderer> userRenderers = new HashMap<String, VideoRenderer>();
    public final Map<String, Integer> userDecodeCapabilities = new HashMap<String, Integer>();

    public boolean addRenderer(VideoRenderer renderer) {
        return renderer.callbacks != null && renderers.add(renderer);
    }

    public boolean addRenderer(VideoRenderer renderer, String uid, int decodeCapability) {
        if (renderer.callbacks == null) {
            return false;
        }
        userRenderers.put(uid, renderer);
        userDecodeCapabilities.put(uid, decodeCapability);
        return true;
    }

    public void dispose() {
        renderers.clear();
        userRenderers.clear();
    }
}
