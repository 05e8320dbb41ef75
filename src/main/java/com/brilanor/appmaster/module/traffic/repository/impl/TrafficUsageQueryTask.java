/*
 * Supplies the used and remaining traffic for one type. Subscribing calls fetchTrafficUsage, which
 * emits a two-element Long array such as [300, 700], or [0, 0] when no valid package exists.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 描述: 获取流量使用情况
 */
final class TrafficUsageQueryTask implements ObservableOnSubscribe {

    private final TrafficInfoRepositoryImpl repository;
    private final int trafficType;

    private TrafficUsageQueryTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new TrafficUsageQueryTask(repository, trafficType);
    }

    @Override
    public void subscribe(ObservableEmitter  subscriber) {
        repository.fetchTrafficUsage(trafficType, subscriber);
    }
}
