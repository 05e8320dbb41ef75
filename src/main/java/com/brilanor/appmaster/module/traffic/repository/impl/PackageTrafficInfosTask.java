/*
 * Binds a package name and traffic type to a per-app traffic query that runs only when subscribed.
 * Subscribe forwards both with the emitter to fetchTrafficInfosByPackage, which emits the
 * service's list as one item.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 描述: 根据包名获取应用流量
 */
final class PackageTrafficInfosTask implements ObservableOnSubscribe {
    private final TrafficInfoRepositoryImpl repository;
    /**
     * Forwarded as given, including null or empty, to queryAppTraffic; nothing checks it on this
     * side.
     */
    private final String packageName;
    private final int trafficType;

    private PackageTrafficInfosTask(TrafficInfoRepositoryImpl repository, String packageName, int trafficType) {
        this.repository = repository;
        this.packageName = packageName;
        this.trafficType = trafficType;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, String pkgName, int trafficType) {
        return new PackageTrafficInfosTask(repository, pkgName, trafficType);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        repository.fetchTrafficInfosByPackage(packageName, trafficType, emitter);
    }
}
