/*
 * Short-lived activity that asks the user for screen-capture consent. onCreate makes the window
 * full screen and keeps it awake, then immediately launches the system MediaProjection consent
 * screen. When that screen returns, the result is forwarded to the VideoInstance singleton and the
 * activity finishes, so it lasts only as long as one prompt.
 */
package com.evvilio.rtc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evvilio.rtc.video.VideoInstance;

public class ScreenCaptureAssistantActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why it comes directly
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // SHOW_WHEN_LOCKED and TURN_SCREEN_ON let the prompt appear even when the device is locked
        // or the screen is off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags());
        requestScreenCapture();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getSystemUiFlags() {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // IMMERSIVE_STICKY exists only from KitKat on, so it is added only there; older releases
        // hide the bars without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        return flags;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean requestScreenCapture() {
        // MediaProjection does not exist below Lollipop. Here the method returns false without
        // launching anything, and the activity stays open.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        // The request code is not checked in this class; onActivityResult passes it on, with the
        // result code and data, for VideoInstance to interpret.
        startActivityForResult(captureIntent, 20001);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VideoInstance.getInstance().onScreenCaptureResult(requestCode, resultCode, data);
        // Finishes after any result, including a refusal.
        finish();
    }

}
