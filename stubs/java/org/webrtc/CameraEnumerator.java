// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);

    boolean enableCameraTorchOn(boolean enabled);
}
