/*
 * Reads and switches network state through the telephony, Wi-Fi and connectivity system services.
 * The mobile data calls catch every Throwable and turn it into false, so callers must check the
 * result. Wi-Fi is switched directly, and the data usage settings screen can be opened from any
 * Context.
 */
package com.brilanor.appmaster.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network state and switches. Turning mobile data on or off needs the rights of a system app;
 * without them the switch fails and returns false.
 */
public class NetworkUtils {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiManager wifi(Context context) {
        // The Wi-Fi service is fetched from the application Context rather than the given one.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isMobileDataEnabled(Context context) {
        // Any failure, such as a SecurityException or a method missing on the device, reads as
        // data being off.
        try {
            return telephony(context).isDataEnabled();
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    /**
     * Returns true only when setDataEnabled returned without throwing. Failures are logged and
     * reported as false.
     */
    private static boolean setMobileData(Context context, boolean enabled) {
        try {
            telephony(context).setDataEnabled(enabled);
            return true;
        } catch (Throwable e) {
            Logger.logWarn("NetworkUtils", String.valueOf(e));
            return false;
        }
    }

    /**
     * Turns mobile data off.
     */
    public static boolean disableMobileData(Context context) {
        return setMobileData(context, false);
    }

    /**
     * Turns mobile data on.
     */
    public static boolean enableMobileData(Context context) {
        return setMobileData(context, true);
    }

    public static void setNetStatus(Context context, boolean mobile, boolean wifi) {
        // The mobile data result is dropped here, so a failed data switch still lets the Wi-Fi
        // switch run.
        setMobileData(context, mobile);
        wifi(context).setWifiEnabled(wifi);
    }

    public static void openDataUsageSettings(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context such as the
        // application.
        context.startActivity(new Intent("android.settings.DATA_USAGE_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The ConnectivityManager type of the active network, or -1 when none is connected.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected also gives -1. For example, a connected Wi-Fi
        // gives ConnectivityManager.TYPE_WIFI.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
