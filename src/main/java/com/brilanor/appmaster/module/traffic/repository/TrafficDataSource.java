package com.brilanor.appmaster.module.traffic.repository;

import io.reactivex.Observable;

import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import java.util.List;

/**
 * Each method returns a deferred stream of type Observable; the work runs only when a subscriber
 * attaches, on whatever scheduler the caller picks.
 */
public interface TrafficDataSource {
    Observable<Boolean> isReady();

    Observable<Boolean> saveTrafficPackage(TrafficPackageInfoEntity entity);
    Observable<TrafficPackageInfoEntity> getTrafficPackage(int type);
    /**
     * The meaning of each array slot is defined by the implementation, not by this contract.
     */
    Observable<Long[]> getTrafficSummary(int type);
    Observable<Boolean> deleteTrafficPackage(int type);

    Observable<Boolean> saveAutoSaveSetting(AutoSaveSettingInfoEntity entity);
    Observable<Boolean> setAutoSaveEnabled(boolean enabled);
    Observable<AutoSaveSettingInfoEntity> getAutoSaveSetting();

    Observable<List<TrafficInfoEntity>> queryAppTraffic(String packageName, int type);
    Observable<List<TrafficInfoEntity>> queryTrafficInfos(long startTime, long endTime);
}
