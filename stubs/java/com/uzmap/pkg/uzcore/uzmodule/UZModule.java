// Stand-in for the APICloud host (not served): only the members this app calls.
package com.uzmap.pkg.uzcore.uzmodule;

import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

/** A module that script calls through its jsmethod_ methods. */
public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    /** The app's meta-data "feature.name", or null when absent. */
    public String getFeatureValue(String feature, String name) {
        return UZUtility.getFeatureValue(webView.getContext(), feature, name);
    }

    /** Called when the page closes. */
    protected void onClean() {
    }

    /** Adds the view to the page's window; fixedOn, the frame it is fixed on, becomes its tag. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        view.setTag(fixedOn);
        webView.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        webView.removeView(view);
    }
}
