package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * 描述: 获取流量套餐信息
 */
final class PackageInfoQueryTask implements h_2 {

    private final TrafficInfoRepositoryImpl repository;
    private final int trafficType;

    private PackageInfoQueryTask(TrafficInfoRepositoryImpl repository, int trafficType) {
        this.repository = repository;
        this.trafficType = trafficType;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, int trafficType) {
        return new PackageInfoQueryTask(repository, trafficType);
    }

    @Override
    public void a(g_2 emitter) {
        repository.fetchPackageInfo(trafficType, emitter);
    }
}
