// Stand-in for the APICloud host (not served): only the members this app calls.
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class UZUtility {
    /** The host's application context. */
    public static Context getBaseContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The app's meta-data "feature.name", or null when absent. */
    public static String getFeatureValue(Context context, String feature, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(feature + "." + name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
