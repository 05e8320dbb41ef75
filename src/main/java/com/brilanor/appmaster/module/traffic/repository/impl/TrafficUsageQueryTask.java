package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * 描述: 获取流量使用情况
 */
final class TrafficUsageQueryTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final int trafficType;

    private TrafficUsageQueryTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new TrafficUsageQueryTask(repository, trafficType);
    }

    @Override
    public void a(g_2  subscriber) {
        repository.fetchTrafficUsage(trafficType, subscriber);
    }
}
