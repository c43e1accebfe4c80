/*
 * Receives a broadcast and reads its integer "level" extra, falling back to 0 when the extra is
 * absent.
 */
package com.valtevex.ioscenter.volumecontrol.controller.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getIntExtra("level", 0);
    }
}
