// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

/** The link to the RTC servers: which local track it sends, and in which mode. */
public class PeerConnection {
    public interface Observer {
        void onAddStream(MediaStream stream);

        void onAddStream(MediaStream stream, String uid);

        void onAddTrack(MediaStream[] streams);

        void onRemoveStream(MediaStream stream);

        void onRenegotiationNeeded();
    }

    public final Observer observer;
    public VideoTrack videoTrack;
    public boolean cameraTrack;
    public MediaStream sendingStream;
    public int sendMode;
    public boolean disposed;

    public PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /** Takes the stream's newest video track as the one to send. */
    public void switchVideoTrack(MediaStream stream, boolean isCamera) {
        videoTrack = stream.videoTracks.peekLast();
        cameraTrack = isCamera;
        System.out.println(sendingStream != null ? sending() : "video: peer connection will send " + track());
    }

    private String track() {
        return (videoTrack == null ? "no track" : videoTrack.id) + (cameraTrack ? " (camera)" : " (screen)");
    }

    private String sending() {
        return "video: peer connection sends " + track() + ", mode " + sendMode;
    }

    public void startSendLocalVideo(MediaStream stream, int mode) {
        sendingStream = stream;
        sendMode = mode;
        System.out.println(sending());
    }

    public void stopSendLocalVideo() {
        if (sendingStream != null) {
            System.out.println("video: peer connection stops sending " + track());
        }
        sendingStream = null;
        sendMode = 0;
    }

    public void dispose() {
        stopSendLocalVideo();
        disposed = true;
    }
}
