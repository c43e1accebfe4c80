/* Stand-in for the SafeDK SDK's start hook (not served here): there is nothing to watch. */
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
