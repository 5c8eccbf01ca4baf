// Stand-in for the APICloud host (not served): only the members this app calls.
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;

import com.uzmap.pkg.uzkit.UZUtility;

public class Util {
    /** The WeChat app id from the app's meta-data "wx.appId", or null. */
    public static String getAppId(Context context) {
        return UZUtility.getFeatureValue(context, "wx", "appId");
    }
}
