// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;
    private static int encoderFps;

    public static void initialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setEncoderFPS(int fps) {
        encoderFps = fps;
    }
}
