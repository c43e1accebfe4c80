/* Stand-in for the AdMob SDK (not served here): an ad service that serves no ad. */
package com.google.android.gms.ads;

public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
