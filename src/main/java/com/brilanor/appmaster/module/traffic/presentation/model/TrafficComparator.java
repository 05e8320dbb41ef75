package com.brilanor.appmaster.module.traffic.presentation.model;

import java.util.Comparator;

/**
 * Orders apps by total traffic, largest first; ties are broken by mobile traffic, then wifi traffic.
 */
final class TrafficComparator implements Comparator {
    /**
     * Stateless, so one shared instance serves all sorts.
     */
    private static final TrafficComparator INSTANCE = new TrafficComparator();

    private TrafficComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        int f = 0;
        AppTraffic appLeft = (AppTraffic) lhs;
        AppTraffic appRight = (AppTraffic) rhs;

        // Sums are taken as float, so very large long totals lose precision and near-equal totals
        // can compare equal.
        float trafficLeft = appLeft.getTrafficMobile() + appLeft.getTrafficWifi();
        float trafficRight = appRight.getTrafficMobile() + appRight.getTrafficWifi();

        if (trafficLeft == trafficRight) {
            // Equal totals sort by mobile traffic, then wifi traffic, both descending.
            f = (int) (appLeft.getTrafficMobile() == appRight.getTrafficMobile()
                    ? appRight.getTrafficWifi() - appLeft.getTrafficWifi()
                    : appRight.getTrafficMobile() - appLeft.getTrafficMobile());
        } else {
            // The difference is cast to int, so gaps larger than the int range saturate to the int
            // limits but keep their sign.
            f = (int) (trafficRight - trafficLeft);
        }

        return f;
    }
}
