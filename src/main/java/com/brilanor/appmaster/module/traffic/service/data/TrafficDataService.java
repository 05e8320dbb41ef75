/*
 * Keeps per-app traffic samples in a five-column SQLite table, and keeps the plan, used bytes and
 * auto-save options in TrafficSettings. Each insert adds a row. Reads go through query, which maps
 * columns by position, so a plain select and the grouped COLUMNS select come back as the same
 * entity. Plan and setting methods copy field by field between entities and TrafficSettings, with
 * type 2 picking the Wi-Fi fields and any other type the mobile ones. Saving a plan also restarts
 * its cycle in TrafficPackageStore.
 */
package com.brilanor.appmaster.module.traffic.service.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.DateRangeUtils;
import com.brilanor.appmaster.module.traffic.service.TrafficDao;
import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.storage.TrafficPackageStore;
import com.brilanor.appmaster.module.traffic.settings.TrafficSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The traffic service's store: one SQLite row per app and refresh, the plan, the used bytes and
 * the auto-save setting in TrafficSettings. Type 1 is mobile, 2 is Wi-Fi.
 */
public class TrafficDataService implements TrafficDao {
    private static final String TABLE = "traffic";
    /**
     * These aggregates are used by getTrafficBetween, and their order matches the positions query
     * reads: name, system flag, mobile sum, Wi-Fi sum, latest time. Example: two rows for one app
     * with mobile 100 and 50 come back as one entity with mobile 150.
     */
    private static final String COLUMNS = "pkg, MAX(system), SUM(mobile), SUM(wifi), MAX(time)";

    /**
     * The database is opened lazily on the first getReadableDatabase or getWritableDatabase call,
     * and onCreate builds the table only when the file is new.
     */
    private final SQLiteOpenHelper helper = new SQLiteOpenHelper(CcmtApplication.getContext(), "traffic.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (pkg TEXT, system INTEGER, mobile INTEGER, wifi INTEGER, time INTEGER)");
        }

        // At version 1 this never runs; with a higher version number it would leave the existing
        // table as it is.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

    private final TrafficSettings settings = TrafficSettings.getInstance();

    @Override
    public TrafficPackageInfoEntity getPackage(int type) {
        TrafficPackageInfoEntity entity = new TrafficPackageInfoEntity();
        entity.setTrafficType(type);
        // Any type other than 2, including 0 or 4, reads the mobile settings.
        if (type == 2) {
            entity.setTrafficTotal(settings.getTrafficTotalWifi());
            entity.setTrafficTotalForDisplay(settings.getTrafficTotalForDisplayWifi());
            entity.setTrafficUnitForDisplay(settings.getTrafficUnitForDisplayWifi());
            entity.setTrafficTimePerCycle(settings.getTrafficTimePerCycleWifi());
            entity.setTrafficCycleType(settings.getTrafficCycletypeWifi());
            entity.setTrafficStartDay(settings.getTrafficStartdayWifi());
        } else {
            entity.setTrafficTotal(settings.getTrafficTotalMobile());
            entity.setTrafficTotalForDisplay(settings.getTrafficTotalForDisplayMobile());
            entity.setTrafficUnitForDisplay(settings.getTrafficUnitForDisplayMobile());
            entity.setTrafficTimePerCycle(settings.getTrafficTimePerCycleMobile());
            entity.setTrafficCycleType(settings.getTrafficCycletypeMobile());
            entity.setTrafficStartDay(settings.getTrafficStartdayMobile());
        }
        return entity;
    }

    @Override
    public long getUsedTraffic(int type) {
        return type == 2 ? settings.getTrafficUsedWifi() : settings.getTrafficUsedMobile();
    }

    @Override
    public long getRemainingTraffic(int type) {
        // Clamped at zero: a 1000-byte plan with 1200 bytes used reports 0, not -200.
        return Math.max(0, getPackage(type).getTrafficTotal() - getUsedTraffic(type));
    }

    @Override
    public void insertTrafficInfo(TrafficInfoEntity trafficInfo) {
        ContentValues values = new ContentValues();
        values.put("pkg", trafficInfo.getPkgName());
        values.put("system", trafficInfo.isSystemApp() ? 1 : 0);
        values.put("mobile", trafficInfo.getTrafficMobile());
        values.put("wifi", trafficInfo.getTrafficWifi());
        values.put("time", trafficInfo.getTrafficTime());
        // Every call adds a new row even for the same app and time; duplicates are summed by the
        // grouped query.
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * A new plan starts its cycle anew and re-arms both over-limit warnings.
     */
    @Override
    public void savePackageInfo(TrafficPackageInfoEntity info) {
        if (info.getTrafficType() == 2) {
            settings.setTrafficTotalWifi(info.getTrafficTotal());
            settings.setTrafficTotalForDisplayWifi(info.getTrafficTotalForDisplay());
            settings.setTrafficUnitForDisplayWifi(info.getTrafficUnitForDisplay());
            settings.setTrafficTimePerCycleWifi(info.getTrafficTimePerCycle());
            settings.setTrafficCycletypeWifi(info.getTrafficCycleType());
            settings.setTrafficStartdayWifi(info.getTrafficStartDay());
        } else {
            settings.setTrafficTotalMobile(info.getTrafficTotal());
            settings.setTrafficTotalForDisplayMobile(info.getTrafficTotalForDisplay());
            settings.setTrafficUnitForDisplayMobile(info.getTrafficUnitForDisplay());
            settings.setTrafficTimePerCycleMobile(info.getTrafficTimePerCycle());
            settings.setTrafficCycletypeMobile(info.getTrafficCycleType());
            settings.setTrafficStartdayMobile(info.getTrafficStartDay());
        }
        // Runs after the settings are written, with the current time as the new cycle's start.
        TrafficPackageStore.getInstance().startCycle(info.getTrafficType(), System.currentTimeMillis());
    }

    @Override
    public void deletePackage(int type) {
        TrafficPackageInfoEntity empty = new TrafficPackageInfoEntity();
        empty.setTrafficType(type);
        // Clears the plan by saving an entity that carries only its type, so the other fields take
        // the entity's defaults. Through savePackageInfo, the cycle restarts too.
        savePackageInfo(empty);
    }

    /**
     * Rows of the package, oldest first: today's for types 1, 2 and 4, the custom range's when 16
     * is added.
     */
    @Override
    public List<TrafficInfoEntity> getTrafficByApp(String packageName, int type) {
        // Bit 16 picks the range from getWholeMonthRange, otherwise today's range is used. Other
        // bits of type do not change the query, which returns both traffic columns either way.
        long[] range = (type & 16) != 0 ? DateRangeUtils.getWholeMonthRange()
                : DateRangeUtils.getTodayRange();
        return query("SELECT pkg, system, mobile, wifi, time FROM " + TABLE
                        + " WHERE pkg = ? AND time >= ? AND time <= ? ORDER BY time",
                packageName, String.valueOf(range[0]), String.valueOf(range[1]));
    }

    @Override
    public void deleteTrafficBetween(long startTime, long endTime) {
        // The end bound is exclusive here, while getTrafficBetween includes rows at endTime
        // exactly.
        helper.getWritableDatabase().delete(TABLE, "time >= ? AND time < ?",
                new String[]{String.valueOf(startTime), String.valueOf(endTime)});
    }

    /** One summed row per package. */
    @Override
    public List<TrafficInfoEntity> getTrafficBetween(long startTime, long endTime) {
        // Rows at both bounds are included; an empty range returns an empty list.
        return query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE time >= ? AND time <= ? GROUP BY pkg",
                String.valueOf(startTime), String.valueOf(endTime));
    }

    /**
     * Drops the rows older than monthOffset months from now (called as (-2, 1) at start).
     */
    @Override
    public void deleteTrafficOlderThan(int monthOffset, int unused) {
        Calendar calendar = Calendar.getInstance();
        // A negative offset reaches back: -2 deletes every row from time 0 up to the same moment
        // two months ago. The second argument is not read.
        calendar.add(Calendar.MONTH, monthOffset);
        deleteTrafficBetween(0, calendar.getTimeInMillis());
    }

    @Override
    public void saveAutoSaveSetting(AutoSaveSettingInfoEntity setting) {
        // Each field maps one to one onto a TrafficSettings value; getAutoSaveSetting reads the
        // same set back.
        settings.setTrafficOverAlertSwitch(setting.isTrafficOverAlertEnable());
        settings.setTrafficOverAlertSwitchLimit(setting.getTrafficOverAlertLimit());
        settings.setTrafficOverAlertSwitchHint(setting.getTrafficOverAlertTrafficHintType());
        settings.setTrafficNewAppDefaultWifiSwitcher(setting.isNewInstalledAppWifiEnable());
        settings.setTrafficNewAppDefaultMobileSwitcher(setting.isNewInstalledAppMobileEnable());
        settings.setTrafficDisableNetworkTimezoneSwitcher(setting.isTimezoneDisableNetworkEnable());
        settings.setTrafficDisableNetworkTimezoneStart(setting.getTimezoneDisableNetWorkStart());
        settings.setTrafficDisableNetworkTimezoneEnd(setting.getTimezoneDisableNetWorkEnd());
        settings.setTrafficDisableNetworkLockSwitcher(setting.isLockDisableNetworkEnable());
        settings.setTrafficDisableNetworkLockTimeLength(setting.getLockDisableNetWorkTimeLength());
        settings.setTrafficDisableMobileWhenWifiOpen(setting.isDisableMobileWhenWifiOpened());
    }

    @Override
    public AutoSaveSettingInfoEntity getAutoSaveSetting() {
        AutoSaveSettingInfoEntity setting = new AutoSaveSettingInfoEntity();
        setting.setTrafficOverAlertEnable(settings.isTrafficOverAlertSwitch());
        setting.setTrafficOverAlertLimit(settings.getTrafficOverAlertSwitchLimit());
        setting.setTrafficOverAlertTrafficHintType(settings.getTrafficOverAlertSwitchHint());
        setting.setNewInstalledAppWifiEnable(settings.isTrafficNewAppDefaultWifiSwitcher());
        setting.setNewInstalledAppMobileEnable(settings.isTrafficNewAppDefaultMobileSwitcher());
        setting.setTimezoneDisableNetworkEnable(settings.isTrafficDisableNetworkTimezoneSwitcher());
        setting.setTimezoneDisableNetWorkStart(settings.getTrafficDisableNetworkTimezoneStart());
        setting.setTimezoneDisableNetWorkEnd(settings.getTrafficDisableNetworkTimezoneEnd());
        setting.setLockDisableNetworkEnable(settings.isTrafficDisableNetworkLockSwitcher());
        setting.setLockDisableNetWorkTimeLength(settings.getTrafficDisableNetworkLockTimeLength());
        setting.setDisableMobileWhenWifiOpened(settings.isTrafficDisableMobileWhenWifiOpen());
        return setting;
    }

    /** Closes the database; the records stay. */
    @Override
    public void close() {
        // A later call that needs the database opens it again through the helper.
        helper.close();
    }

    /**
     * Reads columns by position 0 to 4, so every SQL passed here must select name, system flag,
     * mobile, Wi-Fi and time in that order; no rows gives an empty list.
     */
    private List<TrafficInfoEntity> query(String sql, String... args) {
        List<TrafficInfoEntity> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                TrafficInfoEntity entity = new TrafficInfoEntity(cursor.getString(0));
                entity.setSystemApp(cursor.getInt(1) != 0);
                entity.setTrafficMobile(cursor.getLong(2));
                entity.setTrafficWifi(cursor.getLong(3));
                entity.setTrafficTime(cursor.getLong(4));
                list.add(entity);
            }
        } finally {
            // Closed in finally so a failing getter does not leave the cursor open.
            cursor.close();
        }
        return list;
    }
}
