// Stand-in for the APICloud host (not served): only the members this app calls.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

/** The page's window, which modules put their views in. */
public class UZWebView extends RelativeLayout {
    public UZWebView(Context context) {
        super(context);
    }
}
