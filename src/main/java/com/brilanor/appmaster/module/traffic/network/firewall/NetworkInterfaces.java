package com.brilanor.appmaster.module.traffic.network.firewall;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The interface names the firewall matches, as iptables wildcards, and the current tethering
 * state.
 */
final class NetworkInterfaces {
    /**
     * A trailing "+" is the iptables wildcard, so "wlan+" matches wlan0, wlan1 and so on.
     */
    static final String[] wifiInterfaces = {"wlan+", "eth+", "tiwlan+"};
    static final String[] mobileInterfaces = {"rmnet+", "rmnet_data+", "ccmni+", "pdp+", "ppp+", "wwan+"};

    private NetworkInterfaces() {
    }

    /**
     * Reads the state now; the hotspot is asked through WifiManager.isWifiApEnabled, a hidden
     * member that counts as off where it is missing.
     */
    static InterfaceState getCurrentState(Context context, boolean force) {
        InterfaceState state = new InterfaceState();
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // isTethered reflects only the hotspot query here. Any failure falls to false: a
            // missing method, a null service, or a null result unboxed into the boolean field.
            state.isTethered = (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifi);
        } catch (Exception e) {
            state.isTethered = false;
        }
        return state;
    }
}
