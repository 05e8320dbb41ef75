package com.brilanor.appmaster.module.traffic.network;

import android.content.Context;
import android.content.Intent;

import com.brilanor.appmaster.module.common.receiver.NetServiceReceiver;
import com.brilanor.appmaster.module.common.root.IptablesController.IptablesState;
import com.brilanor.appmaster.module.traffic.network.firewall.IptablesController;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;

import java.util.List;

/**
 * Per-app network access through the firewall, and the traffic service's refresh.
 */
public final class TrafficDataManager {

    public interface NetworkCallback {
        void onResult(IptablesState state);
    }

    private TrafficDataManager() {
    }

    /**
     * Allows (enabled) or blocks the uids on mobile data (type 2) or Wi-Fi (3), then applies the
     * saved rules as root; the callback gets the run's state, a negative exit code on failure.
     */
    public static void controlNetwork(Context context, List<Integer> uids, int type, boolean enabled,
                                      final NetworkCallback callback) {
        final TrafficPreferences preferences = TrafficPreferences.getInstance();
        // Read before the change so a failed run can put these lists back.
        final List<Integer> mobile = preferences.getBlockedMobileUids();
        final List<Integer> wifi = preferences.getBlockedWifiUids();
        // Only type 2 is mobile; any other type changes the Wi-Fi lists.
        if (type == 2) {
            if (enabled) {
                preferences.unblockMobileUids(uids);
            } else {
                preferences.blockMobileUids(uids);
            }
        } else if (enabled) {
            preferences.unblockWifiUids(uids);
        } else {
            preferences.blockWifiUids(uids);
        }
        // The rules are built from the saved lists, so the preferences must change before this
        // call.
        IptablesController.applySavedRules(context, true, new IptablesState().setCallback(new IptablesState.Callback() {
            @Override
            public void onComplete(IptablesState state) {
                // The rules did not run (no root): the saved lists go back to what they were.
                if (state.exitCode < 0) {
                    // Each list is emptied and then filled from the snapshot, so uids added by
                    // this call are dropped and earlier ones come back.
                    preferences.unblockMobileUids(preferences.getBlockedMobileUids());
                    preferences.blockMobileUids(mobile);
                    preferences.unblockWifiUids(preferences.getBlockedWifiUids());
                    preferences.blockWifiUids(wifi);
                }
                // Called on success and on failure alike; callback must not be null.
                callback.onResult(state);
            }
        }));
    }

    /** Installed or removed apps: the saved rules are applied again. */
    public static void onPackagesChanged(Context context) {
        IptablesController.applySavedRules(context, false, new IptablesState());
    }

    /** After boot the kernel's rules are gone: the saved rules are applied again. */
    public static void resetTraffic(Context context) {
        IptablesController.applySavedRules(context, false, new IptablesState());
    }

    /** Links the fork chains for the current tethering state. */
    public static void updateConnectivityState(Context context) {
        IptablesController.applyFastRules(context, new IptablesState());
    }

    /** Asks the traffic service for a refresh. */
    public static void refreshTrafficStats(Context context) {
        // Fire-and-forget: no result comes back to the caller.
        context.sendBroadcast(new Intent(NetServiceReceiver.networkServiceAction));
    }
}
