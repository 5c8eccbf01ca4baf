// Stand-in for the APICloud host (not served): only the members this app calls.
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.content.Context;

import com.uzmap.pkg.uzkit.UZUtility;

public class Util {
    /** The WeChat Pay app id from the app's meta-data "wxPay.appId", or null. */
    public static String getAppId(Context context) {
        return UZUtility.getFeatureValue(context, "wxPay", "appId");
    }
}
