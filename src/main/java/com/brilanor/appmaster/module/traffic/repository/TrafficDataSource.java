package com.brilanor.appmaster.module.traffic.repository;

import c.a.f_2;

import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import java.util.List;

/**
 * Each method returns a deferred stream of type f_2; the work runs only when a subscriber
 * attaches, on whatever scheduler the caller picks.
 */
public interface TrafficDataSource {
    f_2<Boolean> isReady();

    f_2<Boolean> saveTrafficPackage(TrafficPackageInfoEntity entity);
    f_2<TrafficPackageInfoEntity> getTrafficPackage(int type);
    /**
     * The meaning of each array slot is defined by the implementation, not by this contract.
     */
    f_2<Long[]> getTrafficSummary(int type);
    f_2<Boolean> deleteTrafficPackage(int type);

    f_2<Boolean> saveAutoSaveSetting(AutoSaveSettingInfoEntity entity);
    f_2<Boolean> setAutoSaveEnabled(boolean enabled);
    f_2<AutoSaveSettingInfoEntity> getAutoSaveSetting();

    f_2<List<TrafficInfoEntity>> queryAppTraffic(String packageName, int type);
    f_2<List<TrafficInfoEntity>> queryTrafficInfos(long startTime, long endTime);
}
