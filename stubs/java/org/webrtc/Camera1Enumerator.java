// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

import android.hardware.Camera;

import java.util.Arrays;

/** The cameras that android.hardware.Camera reports, named "Camera <index>". */
public class Camera1Enumerator implements CameraEnumerator {
    public boolean torchOn;

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Camera " + i;
        }
        return names;
    }

    private int facing(String deviceName) {
        int index = Arrays.asList(getDeviceNames()).indexOf(deviceName);
        if (index < 0) {
            return -1;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return facing(deviceName) < 0 ? null : new CameraVideoCapturer(deviceName);
    }

    /** The torch needs a camera with a flash: false when the device has no camera. */
    @Override
    public boolean enableCameraTorchOn(boolean enabled) {
        if (getDeviceNames().length == 0) {
            return false;
        }
        torchOn = enabled;
        return true;
    }
}
