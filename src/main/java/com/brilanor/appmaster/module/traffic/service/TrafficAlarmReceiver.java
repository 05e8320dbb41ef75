/*
 * Handles scheduled traffic-saving broadcasts: one intent type records the current mobile and
 * Wi-Fi state and then cuts mobile data, and the other restores the networks from that record.
 */
package com.brilanor.appmaster.module.traffic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilanor.appmaster.base.utils.NetworkUtils;
import com.brilanor.appmaster.module.traffic.settings.TrafficSettings;

public class TrafficAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the traffic-save switch and the time-window switch must be on; otherwise every
        // intent is ignored.
        boolean isOnOff = (TrafficSettings.getInstance().
                isTrafficSaveSwitch() && TrafficSettings.getInstance().
                isTrafficDisableNetworkTimezoneSwitcher());
        com.brilanor.appmaster.base.utils.Logger.logDebug("NetworkService", "  isOnOff=" + isOnOff + "  intent=" + intent.toString());
        if (isOnOff) {
            // A missing extra gives -1, which matches no case, so the intent is ignored.
            int intentType = intent.getIntExtra("traffic_intent_type", -1);
            switch (intentType) {
                case 256:
                    boolean mobileData = NetworkUtils.isMobileDataEnabled(context);
                    boolean wifiData = NetworkUtils.isWifiEnabled(context);
                    TrafficSettings.getInstance().setAlarmMobileStatus(mobileData);
                    TrafficSettings.getInstance().setAlarmWifiStatus(wifiData);
                    NetworkUtils.disableMobileData(context);
                    break;
                case 512:
                    boolean isMobileRestricted = TrafficSettings.getInstance().isAlarmMobileStatus();
                    boolean isWifiRestricted    = TrafficSettings.getInstance().isAlarmWifiStatus();
                    // The saved state and the current state are ORed: mobile saved as on but now
                    // off gives true, so a radio that is on now, or was on when 256 fired, ends up
                    // on.
                    boolean previousMobile = isMobileRestricted || NetworkUtils.isMobileDataEnabled(context);
                    boolean previousWifi = isWifiRestricted || NetworkUtils.isWifiEnabled(context);
                    NetworkUtils.setNetStatus(context, previousMobile, previousWifi);
                    break;
            }
        }
    }
}
