package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * 描述: 根据包名获取应用流量
 */
final class PackageTrafficInfosTask implements h_2 {
    private final TrafficInfoRepositoryImpl repository;
    private final String packageName;
    private final int trafficType;

    private PackageTrafficInfosTask(TrafficInfoRepositoryImpl repository, String packageName, int trafficType) {
        this.repository = repository;
        this.packageName = packageName;
        this.trafficType = trafficType;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, String pkgName, int trafficType) {
        return new PackageTrafficInfosTask(repository, pkgName, trafficType);
    }

    @Override
    public void a(g_2 emitter) {
        repository.fetchTrafficInfosByPackage(packageName, trafficType, emitter);
    }
}
