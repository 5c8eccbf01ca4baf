// Stand-in for the SDK's own video library (a WebRTC fork, not served; renderer and camera
// device not rebuilt): only the members the SDK calls, keeping the state it sets.
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
