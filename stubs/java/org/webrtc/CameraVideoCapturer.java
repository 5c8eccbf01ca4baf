// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

public class CameraVideoCapturer extends VideoCapturer {
    public interface CameraEventsHandler {
    }

    public interface CameraSwitchHandler {
    }

    public String deviceName;

    public CameraVideoCapturer(String deviceName) {
        this.deviceName = deviceName;
    }

    public void switchCamera(CameraSwitchHandler switchHandler, String deviceName) {
        this.deviceName = deviceName;
    }
}
