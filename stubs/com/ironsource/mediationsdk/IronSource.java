/* Stand-in for the IronSource SDK (not served here): an ad service with no ads; it is told of
 * pauses and resumes and does nothing with them. */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
