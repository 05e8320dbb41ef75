/*
 * Declares both sides of the traffic service. The Presenter takes refresh, power-state,
 * network-change, stop and restore events, and can close the data store. The View supplies a
 * Context and the stats window, and it shows warnings and schedules rechecks.
 */
package com.brilanor.appmaster.module.traffic.service;

import android.content.Context;

public interface NetworkContract {
    interface Presenter {
        void refreshTrafficStats(boolean forced);

        void onPowerStateChanged(boolean on);

        void closeDataStore();

        void onNetworkTypeChanged();

        void onStopNetIfNeeded();

        void onRestoreNetwork();
    }

    interface View {
        long getStatsWindow();

        void showTrafficWarning(int warnType, boolean totalExceeded);

        void scheduleRecheck(long delay);

        Context getContext();
    }
}
