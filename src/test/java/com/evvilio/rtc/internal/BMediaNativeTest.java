/*
 * Tests BMediaNative, the instance got from getInstance, on permission checks, speakerphone use
 * after audio monitoring stops, and warning delivery, all under Robolectric with ContextUtils
 * given the test application.
 */
package com.evvilio.rtc.internal;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.evvilio.rtc.Engine;
import com.evvilio.rtc.IBMediaEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.ContextUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BMediaNativeTest {
    private final BMediaNative java = BMediaNative.getInstance();

    @Test
    public void audioOnlyNeedsTheMicrophoneAndTheRestTheCameraToo() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.initialize(app);
        // Type 1 needs RECORD_AUDIO only and type 2 needs CAMERA too: -1 while anything is
        // missing, 0 once all is granted.
        assertEquals(-1, java.checkPermissions(1));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, java.checkPermissions(1));
        assertEquals(-1, java.checkPermissions(2));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(0, java.checkPermissions(2));
    }

    @Test
    public void speakerphoneSetJustAfterMonitoringStopsDoesNotCrash() throws Exception {
        Engine.reset();
        ContextUtils.initialize(RuntimeEnvironment.getApplication());
        java.startAudioMonitoring(-2);
        shadowOf(Looper.getMainLooper()).idle();
        java.stopAudioMonitoring();
        assertTrue(java.setSpeakerphoneOn(true, -2));
        // This idle runs anything the speakerphone change queued on the main looper, which is
        // where a crash would appear.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void warningsCarryTheirCode() {
        // A one-element array lets the anonymous handler record the value it receives.
        final int[] warning = {0};
        java.registerEventHandler(new IBMediaEventHandler() {
            @Override
            public void onWarning(int warn) {
                warning[0] = warn;
            }
        });
        // Event type 10002 arrives as a warning with statusCode as its argument; the handler sees
        // it only after the main looper is idled.
        java.onCallBackEvent("{\"evtType\": 10002, \"statusCode\": 1031}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1031, warning[0]);
    }
}
