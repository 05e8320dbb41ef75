/*
 * Defers deleting the traffic package of one type. Each subscription calls doCleanTraffic with the
 * stored type and the emitter, which emits true after the remote delete, or an error.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 描述: 清除流量
 */
final class TrafficCleanTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    /**
     * Forwarded unchanged to deleteTrafficPackage; no range check happens in this class.
     */
    private final int trafficType;

    private TrafficCleanTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new TrafficCleanTask(repository, trafficType);
    }

    @Override
    public void subscribe(ObservableEmitter subscriber) {
        repository.doCleanTraffic(trafficType, subscriber);
    }
}
