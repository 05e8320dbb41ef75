package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

/**
 * Defers saving the traffic package until subscription, and reports true once the remote save
 * returns.
 */
final class PackageInfoSaveTask implements h_2 {
    private final TrafficInfoRepositoryImpl repository;
    private final TrafficPackageInfoEntity packageInfo;

    private PackageInfoSaveTask(TrafficInfoRepositoryImpl repository, TrafficPackageInfoEntity packageInfo) {
        this.repository = repository;
        this.packageInfo = packageInfo;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, TrafficPackageInfoEntity packageInfo) {
        return new PackageInfoSaveTask(repository, packageInfo);
    }

    @Override
    public void a(g_2 emitter) {
        repository.doSetPackageInfo(packageInfo, emitter);
    }
}
