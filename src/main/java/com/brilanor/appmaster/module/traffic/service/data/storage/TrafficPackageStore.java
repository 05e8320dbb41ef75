package com.brilanor.appmaster.module.traffic.service.data.storage;

import com.brilanor.appmaster.module.traffic.settings.TrafficSettings;

import java.util.Calendar;

/**
 * The plan's current cycle (type 1 mobile, 2 Wi-Fi): it starts on the plan's start day and lasts
 * its number of days, months or years; a month when no length is set.
 */
public class TrafficPackageStore {
    /**
     * The one shared store; both plan types use it.
     */
    private static final TrafficPackageStore INSTANCE = new TrafficPackageStore();

    public static TrafficPackageStore getInstance() {
        return INSTANCE;
    }

    /**
     * True while now lies in the stored cycle; otherwise the cycle that holds now starts, with
     * its used bytes at zero.
     */
    public boolean isTrafficPeriodValid(int type) {
        TrafficSettings settings = TrafficSettings.getInstance();
        long now = System.currentTimeMillis();
        // Type 2 reads the Wi-Fi values; every other type reads the mobile ones.
        long start = type == 2 ? settings.getTrafficCycleStarttimeWifi() : settings.getTrafficCycleStarttimeMobile();
        long end = type == 2 ? settings.getTrafficCycleEndtimeWifi() : settings.getTrafficCycleEndtimeMobile();
        // Both ends are inclusive, which matches the end stored as the next start minus 1 ms.
        if (start <= now && now <= end) {
            return true;
        }
        // A false result has already stored the new cycle and cleared that type's used bytes.
        startCycle(type, now);
        if (type == 2) {
            settings.setTrafficUsedWifi(0);
        } else {
            settings.setTrafficUsedMobile(0);
        }
        return false;
    }

    /**
     * Stores the cycle that holds the given time and re-arms both over-limit warnings.
     */
    public void startCycle(int type, long time) {
        TrafficSettings settings = TrafficSettings.getInstance();
        boolean wifi = type == 2;
        // A start day of zero or less counts as the 1st.
        int startDay = Math.max(1, wifi ? settings.getTrafficStartdayWifi() : settings.getTrafficStartdayMobile());
        int cycleType = wifi ? settings.getTrafficCycletypeWifi() : settings.getTrafficCycletypeMobile();
        int length = wifi ? settings.getTrafficTimePerCycleWifi() : settings.getTrafficTimePerCycleMobile();
        // Without a length the cycle is one month, whatever its type: type 0 counts days, type 2
        // years, any other type months.
        int field = length <= 0 ? Calendar.MONTH
                : cycleType == 0 ? Calendar.DAY_OF_MONTH : cycleType == 2 ? Calendar.YEAR : Calendar.MONTH;
        length = Math.max(1, length);

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (field != Calendar.DAY_OF_MONTH) {
            // With start day 15, 10 March is still in the cycle that began 15 February. Start day
            // 31 in a 30-day month counts from the 30th.
            if (start.get(Calendar.DAY_OF_MONTH) < Math.min(startDay, start.getActualMaximum(Calendar.DAY_OF_MONTH))) {
                start.add(Calendar.MONTH, -1);
            }
            // The date moves to the 1st before the add below, so adding months cannot be clamped
            // by a short month.
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar end = (Calendar) start.clone();
        // Day cycles start at midnight of the given time and ignore the start day.
        end.add(field, length);
        if (field != Calendar.DAY_OF_MONTH) {
            // each end on the start day, or on its month's last day when that month is shorter
            start.set(Calendar.DAY_OF_MONTH, Math.min(startDay, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
            end.set(Calendar.DAY_OF_MONTH, Math.min(startDay, end.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        if (wifi) {
            settings.setTrafficCycleStarttimeWifi(start.getTimeInMillis());
            // The stored end is the last millisecond before the next cycle starts.
            settings.setTrafficCycleEndtimeWifi(end.getTimeInMillis() - 1);
        } else {
            settings.setTrafficCycleStarttimeMobile(start.getTimeInMillis());
            settings.setTrafficCycleEndtimeMobile(end.getTimeInMillis() - 1);
        }
        settings.setTrafficOverDialogShow(true);
        settings.setTrafficOverAlertDialogShow(true);
    }
}
