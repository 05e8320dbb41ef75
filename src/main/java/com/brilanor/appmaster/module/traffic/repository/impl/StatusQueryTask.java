/*
 * Delays the readiness query until subscription. Each subscribe hands the emitter to fetchStatus,
 * which binds if needed and emits the boolean from isReady, or an error if binding or the call
 * fails.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 描述: 获取服务是否可用信息
 */
final class StatusQueryTask implements ObservableOnSubscribe {
    private final TrafficInfoRepositoryImpl repository;

    private StatusQueryTask(TrafficInfoRepositoryImpl repository) {
        this.repository = repository;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository) {
        return new StatusQueryTask(repository);
    }

    @Override
    public void subscribe(ObservableEmitter subscriber) {
        repository.fetchStatus(subscriber);
    }
}
