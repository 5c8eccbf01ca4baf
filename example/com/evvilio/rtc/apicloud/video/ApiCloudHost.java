// Start of the mapleRTC module (not a test): plays the APICloud host under Robolectric. It opens
// a window, creates mapleRTC on it and runs the script named by -Dscript, one call a line:
//   name {json}        script calls jsmethod_name with these arguments
//   !grant             the user grants RECORD_AUDIO and CAMERA
//   !screen <code>     the user answers the screen-capture consent (-1 gives it)
//   !event {json}      the RTC network delivers this engine event
//   !views             prints each view in the window: what it is fixed on and what it draws
//   !clean             the page closes
// Run: mvn -q test -Dtest=ApiCloudHost -Dscript=example/module.calls
package com.evvilio.rtc.apicloud.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.evvilio.rtc.Engine;
import com.evvilio.rtc.internal.BMediaNative;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the whole script as a single test, on one window and one module.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCloudHost {
    private UZWebView window;
    private mapleRTC module;

    @Test
    public void run() throws Exception {
        addCameras();
        Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        window = new UZWebView(activity);
        activity.setContentView(window);
        module = new mapleRTC(window);
        for (String[] line : script()) {
            System.out.println("> " + line[0]);
            String name = line[1];
            String argument = line[2];
            // Lines starting with "!" are host actions; every other line is a module call.
            if (name.startsWith("!")) {
                host(name, argument);
            } else {
                // A line with no argument passes an empty object.
                call(name, new JSONObject(argument.isEmpty() ? "{}" : argument));
            }
            // What the SDK queued on its video thread (a camera switch, a remote stream) is done too.
            Engine.drainVideo();
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    /** The script's lines, blank and comment lines left out, each as {line, name, argument}. */
    public static List<String[]> script() throws Exception {
        List<String[]> lines = new ArrayList<>();
        // The "script" system property must be set, or the run fails before the first line.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                // For example, "!screen -1" gives {"!screen -1", "!screen", "-1"}; a line with no
                // space gives an empty argument.
                int space = line.indexOf(' ');
                lines.add(new String[] {line, space < 0 ? line : line.substring(0, space),
                        space < 0 ? "" : line.substring(space + 1).trim()});
            }
        }
        return lines;
    }

    /** Each view in the group: its tag (what it is fixed on) and what it draws. */
    public static void printViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            System.out.println("view " + group.getChildAt(i).getTag() + ": " + group.getChildAt(i));
        }
    }

    /** A device with a front camera (0) and a back camera (1). */
    public static void addCameras() {
        // Camera ids 0 and 1 are the ones the SDK can open.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private void call(final String name, final JSONObject arguments) throws Exception {
        // An unknown name throws NoSuchMethodException and ends the run.
        Method method = mapleRTC.class.getMethod("jsmethod_" + name, UZModuleContext.class);
        method.invoke(module, new UZModuleContext(arguments) {
            @Override
            public void success(JSONObject ret, boolean deleteFunction) {
                // Each addEventListener line shows its event name, because all events come back
                // through success.
                System.out.println(name.equals("addEventListener")
                        ? "event " + arguments.optString("name") + " -> " + ret
                        : name + " -> " + ret);
            }
        });
    }

    private void host(String name, String argument) throws Exception {
        switch (name) {
            case "!grant":
                shadowOf(RuntimeEnvironment.getApplication())
                        .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
                System.out.println("the user granted RECORD_AUDIO and CAMERA");
                break;
            case "!screen":
                // Takes, and so consumes, the activity the module started for consent; if there is
                // none, nothing is answered.
                Intent consent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (consent == null) {
                    System.out.println("no screen-capture consent was asked for");
                    break;
                }
                ActivityController<Activity> screen = Robolectric.buildActivity(
                        (Class<Activity>) Class.forName(consent.getComponent().getClassName()), consent).setup();
                Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
                // The code goes back as the result of the request the consent screen made; -1 is
                // Activity.RESULT_OK.
                shadowOf(screen.get()).receiveResult(asked, Integer.parseInt(argument), new Intent());
                System.out.println("screen-capture consent answered " + argument);
                break;
            case "!event":
                // The event JSON reaches the same native callback the network would use.
                BMediaNative.getInstance().onCallBackEvent(argument);
                break;
            case "!views":
                printViews(window);
                break;
            case "!clean":
                module.onClean();
                break;
            default:
                System.out.println("unknown host line " + name);
        }
    }
}
