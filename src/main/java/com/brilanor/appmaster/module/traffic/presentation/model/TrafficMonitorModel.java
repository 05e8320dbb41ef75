/*
 * Process-wide cache of AppTraffic entries keyed by package name. update clears and rebuilds the
 * cache from a fresh list. During the rebuild it sets the wifi and mobile status off for uids
 * listed in TrafficPreferences' blocked lists. getSortedTraffic returns a newly built list ordered
 * by TrafficComparator. The loaded flag is false while update runs and true once it finishes.
 */
package com.brilanor.appmaster.module.traffic.presentation.model;

import android.support.v4.util.ArrayMap;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrafficMonitorModel {
    private ArrayMap<String, AppTraffic> appTrafficMap = new ArrayMap<String, AppTraffic>();
    /**
     * Atomic so the loaded state can be read from another thread.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Unchecked assignment from the raw Comparator that TrafficComparator exposes.
     */
    private Comparator<AppTraffic> comparator = TrafficComparator.getInstance();

    private TrafficMonitorModel() {
    }

    /**
     * The instance is created only on first getInstance, and JVM class initialization runs exactly
     * once.
     */
    private static class InstanceHolder {
        private static TrafficMonitorModel INSTANCE = new TrafficMonitorModel();
    }

    public static TrafficMonitorModel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public AppTraffic getAppTraffic(String pkgName){
        return appTrafficMap.get(pkgName);
    }

    public void update(List<AppTraffic> list) {
        // Collections.binarySearch below needs these lists sorted ascending, or a blocked uid may
        // be missed.
        List<Integer> wifiUids = TrafficPreferences.getInstance().getBlockedWifiUids();
        List<Integer> mobileUids = TrafficPreferences.getInstance().getBlockedMobileUids();
        loaded.set(false);
        // Entries from earlier calls are dropped, so the cache reflects only the latest list.
        appTrafficMap.clear();
        Logger.logDebug("TrafficMonitorModel", " wifi_uids size="+wifiUids.size()+" mobile_uids size="+mobileUids.size());

        for(AppTraffic info : list){
            // A package with no app info has no uid and is left out.
            if(info == null || info.getUid() == null){
                continue;
            }
            // Only a flag that is still true is checked, so a status already false on the input
            // stays false.
            if(info.isWifiStatus() && Collections.binarySearch(wifiUids, info.getUid()) >= 0){
                info.setWifiStatus(false);
            }
            Logger.logDebug("TrafficMonitorModel", info.toString());
            if(info.isMobileStatus() && Collections.binarySearch(mobileUids, info.getUid()) >= 0){
                info.setMobileStatus(false);
            }

            // With two entries for the same package, the later one replaces the earlier.
            appTrafficMap.put(info.getPkgName(), info);
        }
        loaded.set(true);
    }

    public List<AppTraffic> getSortedTraffic(){
        // A copy of the values, so sorting it leaves the map untouched and the caller owns the
        // list.
        List<AppTraffic> trafficList = new ArrayList<>(appTrafficMap.values());
        Collections.sort(trafficList, comparator);
        return trafficList;
    }


}
