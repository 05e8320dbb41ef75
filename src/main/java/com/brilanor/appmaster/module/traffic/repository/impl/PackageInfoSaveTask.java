/*
 * Defers storing a traffic package entity until subscription. Each subscribe gives the held entity
 * and the emitter to doSetPackageInfo, which calls saveTrafficPackage and emits true, or reports a
 * failed bind or RemoteException as an error.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

final class PackageInfoSaveTask implements ObservableOnSubscribe {
    private final TrafficInfoRepositoryImpl repository;
    /**
     * This is the reference passed to create, so resubscribing sends the same object again.
     */
    private final TrafficPackageInfoEntity packageInfo;

    private PackageInfoSaveTask(TrafficInfoRepositoryImpl repository, TrafficPackageInfoEntity packageInfo) {
        this.repository = repository;
        this.packageInfo = packageInfo;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, TrafficPackageInfoEntity packageInfo) {
        return new PackageInfoSaveTask(repository, packageInfo);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        repository.doSetPackageInfo(packageInfo, emitter);
    }
}
