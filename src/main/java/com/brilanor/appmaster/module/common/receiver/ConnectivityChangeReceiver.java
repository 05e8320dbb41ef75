/*
 * Logs the old and new hotspot states for a Wi-Fi AP state broadcast, then, on a rooted device and
 * for any action, queues a connectivity state update followed by a traffic stats refresh on
 * TaskScheduler queue 1, the same queue BootReceiver uses for its traffic reset.
 */
package com.brilanor.appmaster.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.traffic.network.TrafficDataManager;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
    	
        if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
            // Both state extras default to -1 when the broadcast lacks them, so a log of "-1 ->
            // -1" means no state was supplied.
            final int apState = intent.getIntExtra("wifi_state", -1);
            final int prevApState = intent.getIntExtra("previous_wifi_state", -1);
            Logger.logDebug("ConnectivityChangeReceiver", "OS reported AP state change: " + prevApState + " -> " + apState);
        }
        Logger.logDebug("ConnectivityChangeReceiver", "BootReceiver onReceive()");
        if (SystemInfoUtils.isRooted()) {
            TaskScheduler.schedule(1, () -> {
                TrafficDataManager.updateConnectivityState(context);
                TrafficDataManager.refreshTrafficStats(context);
            });
        }
    }

}
