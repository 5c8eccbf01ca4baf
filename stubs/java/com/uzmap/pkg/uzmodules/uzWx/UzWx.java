// Stand-in for the APICloud host (not served): only the members this app calls.
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/** The host's WeChat module. */
public class UzWx {
    /** The script call that waits for what a WeChat mini program hands the app. */
    public static UZModuleContext miniToApp;
}
