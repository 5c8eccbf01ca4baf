// Stand-in for the APICloud host (not served): only the members this app calls.
package com.uzmap.pkg;

import android.app.Activity;

/** The host's main screen. */
public class EntranceActivity extends Activity {
}
