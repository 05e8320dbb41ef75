/*
 * Declares storage for traffic records, data package info and the auto-save setting: lookups keyed
 * by an int type, per-app monthly queries, time-range reads and deletes, and close.
 */
package com.brilanor.appmaster.module.traffic.service;

import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import java.util.List;

public interface TrafficDao {

    /**
     * The int type selects which package record to read; the used and remaining totals below take
     * the same key.
     */
    TrafficPackageInfoEntity  getPackage(int type);

    long getUsedTraffic(int type);

    long  getRemainingTraffic(int type);

    void insertTrafficInfo(TrafficInfoEntity trafficInfo);

    void savePackageInfo(TrafficPackageInfoEntity trafficPackageInfo);

    void deletePackage(int type);

    List<TrafficInfoEntity> getTrafficByApp(String packageName, int month);

    void deleteTrafficBetween(long startTime, long endTime);

    List<TrafficInfoEntity> getTrafficBetween(long startTime, long endTime);

    /**
     * Deletes stored traffic by a month offset; the second parameter is named unused.
     */
    void deleteTrafficOlderThan(int monthOffset, int unused);

    void saveAutoSaveSetting(AutoSaveSettingInfoEntity setting);

    AutoSaveSettingInfoEntity getAutoSaveSetting();

    void close();
}
