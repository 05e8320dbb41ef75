package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * 描述: 清除流量
 */
final class TrafficCleanTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final int trafficType;

    private TrafficCleanTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new TrafficCleanTask(repository, trafficType);
    }

    @Override
    public void a(g_2 subscriber) {
        repository.doCleanTraffic(trafficType, subscriber);
    }
}
