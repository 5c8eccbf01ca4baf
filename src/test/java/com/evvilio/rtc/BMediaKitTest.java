/*
 * Robolectric tests of BMediaKit used directly by an app. They cover creating the shared instance,
 * asking for microphone and camera permission through the registered activity, passing permission
 * results to the event handler, setting render modes on local and remote views, and calling create
 * again with a new app id. Engine.reset runs before each test so the shared instance and the
 * native-side state start empty. The handler below records each permission outcome as a word in a
 * list, in the order the calls arrive.
 */
package com.evvilio.rtc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evvilio.rtc.internal.BMediaNative;
import com.evvilio.rtc.internal.ShadowBMediaImpl;
import com.evvilio.rtc.video.BMVideoCanvas;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.webrtc.ContextUtils;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK used by an app directly, without the module. */
@RunWith(RobolectricTestRunner.class)
public class BMediaKitTest {
    private final List<String> events = new ArrayList<>();
    private final IBMediaEventHandler handler = new IBMediaEventHandler() {
        @Override
        public void onPermissionGranted() {
            events.add("granted");
        }

        @Override
        public void onPermissionDenied() {
            events.add("denied");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clears the static instance so create builds a new one in this test instead of returning
        // the previous test's, with that test's handler and context.
        Engine.reset();
    }

    @Test
    public void previewWithoutPermissionsAsksTheRegisteredActivity() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BMediaKit.registerActivity(activity);
        BMediaKit kit = BMediaKit.create(activity, "app-1");
        // A second create on the same activity returns the object already made, even when it now
        // passes a handler.
        assertSame("create reuses the registered instance", kit, BMediaKit.create(activity, "app-1", handler));

        // A negative return means the preview did not start; with no permission granted yet, it
        // asks the registered activity instead.
        assertTrue(kit.startPreview() < 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The results passed below reuse this request code and this permission list, microphone
        // first and camera second.
        assertEquals(100001, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, request.requestedPermissions);

        // One denied entry out of two yields "denied". The second result, with both entries
        // granted, yields "granted", so the list should read denied then granted.
        BMediaNative.getInstance().onKCRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        BMediaNative.getInstance().onKCRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs what is queued on the main looper before the list is read, so handler calls posted
        // there are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[denied, granted]", events.toString());
    }

    @Test
    public void renderModesChangeTheScalingOfTheLocalAndTheUsersView() {
        BMediaKit kit = BMediaKit.create(Robolectric.setupActivity(Activity.class), "app-1", handler);
        SurfaceViewRenderer local = (SurfaceViewRenderer) kit.createRenderView();
        SurfaceViewRenderer bob = (SurfaceViewRenderer) kit.createRenderView();
        kit.setupLocalVideo(new BMVideoCanvas(local, 1, null));
        kit.setupRemoteVideo(new BMVideoCanvas(bob, 1, "bob"));

        // The mode is used as an index into RendererCommon.ScalingType.values(). Mode 0 on the
        // local view gives values()[0] and mode 2 on bob's view gives values()[2], replacing the 1
        // each canvas was set up with. Both setters return 1 here.
        assertEquals(1, kit.setLocalRenderMode(0));
        assertEquals(1, kit.setRemoteRenderMode("bob", 2));
        assertEquals(RendererCommon.ScalingType.values()[0], local.scalingType);
        assertEquals(RendererCommon.ScalingType.values()[2], bob.scalingType);
    }

    @Test
    public void aSecondCreateTakesTheNewAppIdAndContext() {
        Application app = RuntimeEnvironment.getApplication();
        BMediaKit first = BMediaKit.create(Robolectric.setupActivity(Activity.class), "app-1", handler);
        Activity second = Robolectric.setupActivity(Activity.class);
        // Calling create again keeps the same object but passes on the new app id. The context
        // WebRTC holds is the application, not either activity.
        assertSame(first, BMediaKit.create(second, "app-2", handler));
        assertEquals("app-2", ShadowBMediaImpl.appId);
        assertSame(app, ContextUtils.getApplicationContext());
    }
}
