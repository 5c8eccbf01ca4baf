// Stand-in for the Android support library's ActivityCompat, which no registry here serves:
// only the member the SDK calls, handed on to the platform.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    /**
     * Unlike the support library, this stub has no fallback for devices below API 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
