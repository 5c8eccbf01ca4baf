// Start of the SDK used by an app directly (not a test): plays, under Robolectric, an app on a
// device with a front and a back camera and nothing granted, whose activity shows a frame for the
// video views. It runs the script named by -Dscript, one line each:
//   name [json array]  calls the BMediaKit method of that name with as many parameters (static
//                      ones too, then those of the engine that create returned); "@app" is the
//                      activity, "@handler" the app's handler, a BMVideoCanvas is written
//                      {"view": "<name>", "renderMode": n, "uid": "<id>"} (the named view is made
//                      once with createRenderView and added to the frame), a SurfaceView by name
//   !answer grant|deny the user answers the permission request the SDK made of the activity
//   !views             prints each view in the frame: its name and what it draws
// Run: mvn -q test -Dtest=SdkApp -Dscript=example/sdk.calls
package com.evvilio.rtc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.evvilio.rtc.apicloud.video.ApiCloudHost;
import com.evvilio.rtc.internal.BMediaNative;
import com.evvilio.rtc.video.BMVideoCanvas;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the whole script as a single test, so every line shares one activity, one frame and one
 * engine.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkApp {
    private Activity activity;
    private FrameLayout frame;
    private BMediaKit kit;
    /**
     * The last permission request seen from the SDK, compared by identity so each new request is
     * printed once.
     */
    private ShadowActivity.PermissionsRequest asked;
    /**
     * The request answered last, so that each request gets at most one answer.
     */
    private ShadowActivity.PermissionsRequest answered;
    private final Map<String, SurfaceView> views = new HashMap<>();
    /**
     * Prints every callback, so the output shows the order in which the SDK reported events.
     */
    private final IBMediaEventHandler handler = new IBMediaEventHandler() {
        @Override
        public void onPermissionGranted() {
            System.out.println("handler onPermissionGranted()");
        }

        @Override
        public void onPermissionDenied() {
            System.out.println("handler onPermissionDenied()");
        }

        @Override
        public void onJoinChannelSuccess(String pubStream, String localID) {
            System.out.println("handler onJoinChannelSuccess(" + pubStream + ", " + localID + ")");
        }

        @Override
        public void onLeaveChannel(int error) {
            System.out.println("handler onLeaveChannel(" + error + ")");
        }

        @Override
        public void onLivePublishStatus(int status) {
            System.out.println("handler onLivePublishStatus(" + status + ")");
        }

        @Override
        public void onMediaStart(int index, String url) {
            System.out.println("handler onMediaStart(" + index + ", " + url + ")");
        }

        @Override
        public void onMediaStop(int index, String url) {
            System.out.println("handler onMediaStop(" + index + ", " + url + ")");
        }
    };

    @Test
    public void run() throws Exception {
        // The two cameras are in place before the activity exists and before any script line runs.
        ApiCloudHost.addCameras();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        for (String[] line : ApiCloudHost.script()) {
            System.out.println("> " + line[0]);
            String name = line[1];
            String argument = line[2];
            if (name.equals("!answer")) {
                answer(argument.equals("grant"));
            } else if (name.equals("!views")) {
                ApiCloudHost.printViews(frame);
            } else {
                // A line with no argument calls the method with no parameters.
                call(name, new JSONArray(argument.isEmpty() ? "[]" : argument));
            }
            // What the SDK queued on its video thread (a camera switch, a remote stream) is done too.
            Engine.drainVideo();
            // The video queue is drained first, so main-thread work it posted runs in the same
            // step.
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    /**
     * Calls the first public BMediaKit method with this name and parameter count; overloads with
     * the same count are not told apart.
     */
    private void call(String name, JSONArray values) throws Exception {
        for (Method method : BMediaKit.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != values.length()) {
                continue;
            }
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                arguments[i] = argument(types[i], values.get(i));
            }
            // Static methods get no receiver; instance methods go to kit, which stays null until a
            // call has returned a BMediaKit.
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : kit, arguments);
            // Any call that returns a BMediaKit replaces kit, so later instance calls go to the
            // engine that create returned.
            if (result instanceof BMediaKit) {
                kit = (BMediaKit) result;
            }
            System.out.println(name + (method.getReturnType() == void.class ? " done" : " -> " + result));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != asked) {
                asked = request;
                System.out.println("the SDK asked the activity for " + Arrays.toString(asked.requestedPermissions)
                        + " (request " + asked.requestCode + ")");
            }
            return;
        }
        System.out.println("BMediaKit has no " + name + " with " + values.length() + " parameters");
    }

    /**
     * A JSON null gives null for any type; Activity, Context and handler parameters ignore the
     * value written.
     */
    private Object argument(Class<?> type, Object value) throws Exception {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (type == Activity.class || type == Context.class) {
            return activity;
        }
        if (type == IBMediaEventHandler.class) {
            return handler;
        }
        if (type == BMVideoCanvas.class) {
            JSONObject canvas = (JSONObject) value;
            SurfaceView view = canvas.has("view") ? view(canvas.getString("view")) : null;
            // A missing renderMode gives 0, and a missing uid gives null.
            return new BMVideoCanvas(view, canvas.optInt("renderMode"), canvas.optString("uid", null));
        }
        if (type == SurfaceView.class) {
            return view((String) value);
        }
        if (type == int.class) {
            // JSON numbers can be Integer, Long or Double; intValue truncates, so 1.9 becomes 1.
            return ((Number) value).intValue();
        }
        if (type == float.class) {
            return ((Number) value).floatValue();
        }
        // Any other type gets the JSON value unchanged, so a mismatch makes invoke throw.
        return value;
    }

    /**
     * Makes each named view once, through kit, so kit must already exist; printViews shows the
     * tag.
     */
    private SurfaceView view(String name) {
        if (!views.containsKey(name)) {
            SurfaceView view = kit.createRenderView();
            view.setTag(name);
            frame.addView(view);
            views.put(name, view);
        }
        return views.get(name);
    }

    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest request = asked;
        // Answering before any request, or answering the same request twice, changes nothing.
        if (request == null || request == answered) {
            System.out.println("nothing was asked");
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Only a grant is recorded on the application, so later permission checks by the SDK
            // see it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        System.out.println("the user " + (grant ? "granted" : "denied") + " request " + request.requestCode);
        // Every requested permission gets the same answer, one result per permission.
        BMediaNative.getInstance().onKCRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
