// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final String label;
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();

    public MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    @Override
    public String toString() {
        return "[" + label + ":V" + videoTracks.size() + "]";
    }
}
