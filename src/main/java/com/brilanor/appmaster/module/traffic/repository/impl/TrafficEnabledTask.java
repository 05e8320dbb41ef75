/*
 * Carries an enable flag to doSetEnabled at subscription time, so the remote setAutoSaveEnabled
 * call happens once per subscriber, not when the Observable is built.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 描述: 设置使能状态
 */
final class TrafficEnabledTask implements ObservableOnSubscribe {
    private final TrafficInfoRepositoryImpl repository;
    /**
     * This flag is also the item emitted on success, because doSetEnabled echoes it back.
     */
    private final boolean enabled;

    private TrafficEnabledTask(TrafficInfoRepositoryImpl repository, boolean enabled) {
        this.repository = repository;
        this.enabled = enabled;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, boolean enabled) {
        return new TrafficEnabledTask(repository, enabled);
    }

    @Override
    public void subscribe(ObservableEmitter subscriber) {
        repository.doSetEnabled(enabled, subscriber);
    }
}
