/*
 * Completion callback for MobileAds.initialize in AppInstance.onCreate; the constructor and the
 * callback both have empty bodies, so completion starts no further action.
 */
package com.valtevex.ioscenter.volumecontrol.controller.app;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdInitListener
        implements OnInitializationCompleteListener {

    public AdInitListener(AppInstance appInstance) {
    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
    }
}
