/*
 * Wraps a package-info query for one traffic type as an ObservableOnSubscribe. Each subscription
 * calls fetchPackageInfo with the stored type and the subscriber's emitter, which receives the
 * package entity or an error.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 描述: 获取流量套餐信息
 */
final class PackageInfoQueryTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    /**
     * Forwarded unchanged; no range check happens in this class.
     */
    private final int trafficType;

    private PackageInfoQueryTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new PackageInfoQueryTask(repository, trafficType);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        repository.fetchPackageInfo(trafficType, emitter);
    }
}
