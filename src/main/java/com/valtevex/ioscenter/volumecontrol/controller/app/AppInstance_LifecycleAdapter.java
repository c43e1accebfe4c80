/*
 * Routes lifecycle events to AppInstance's annotated method without reflection. Only a specific
 * ON_START event, with onAny false, reaches onMoveToForeground, and when a MethodCallsLogger is
 * given it must approve that call first, which keeps it from running twice for the same event.
 */
package com.valtevex.ioscenter.volumecontrol.controller.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppInstance_LifecycleAdapter implements GeneratedAdapter {
    public final AppInstance mReceiver;

    public AppInstance_LifecycleAdapter(AppInstance receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_START) {
                if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                    mReceiver.onMoveToForeground();
                }
            }
        }
    }
}
