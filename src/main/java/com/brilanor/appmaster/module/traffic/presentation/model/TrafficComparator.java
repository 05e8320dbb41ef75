/*
 * Supplies a single shared ordering for AppTraffic lists.
 */
package com.brilanor.appmaster.module.traffic.presentation.model;

import java.util.Comparator;

/**
 * Orders apps by total traffic, largest first; ties are broken by mobile traffic, then wifi traffic.
 */
final class TrafficComparator implements Comparator {
    /**
     * It holds no state, so one shared instance is enough.
     */
    private static final TrafficComparator INSTANCE = new TrafficComparator();

    private TrafficComparator() {
    }

    /**
     * Returned as a raw Comparator. Comparing anything other than AppTraffic fails with
     * ClassCastException.
     */
    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        int f = 0;
        AppTraffic appLeft = (AppTraffic) lhs;
        AppTraffic appRight = (AppTraffic) rhs;

        // Each side's total is mobile plus wifi, as long values.
        long trafficLeft = appLeft.getTrafficMobile() + appLeft.getTrafficWifi();
        long trafficRight = appRight.getTrafficMobile() + appRight.getTrafficWifi();

        if (trafficLeft == trafficRight) {
            // The arguments are swapped (right before left) to get descending order. With equal
            // totals of 10, left at 5 mobile and right at 8 mobile gives Long.compare(8, 5) > 0,
            // so right sorts first.
            f = appLeft.getTrafficMobile() == appRight.getTrafficMobile()
                    ? Long.compare(appRight.getTrafficWifi(), appLeft.getTrafficWifi())
                    : Long.compare(appRight.getTrafficMobile(), appLeft.getTrafficMobile());
        } else {
            f = Long.compare(trafficRight, trafficLeft);
        }

        return f;
    }
}
