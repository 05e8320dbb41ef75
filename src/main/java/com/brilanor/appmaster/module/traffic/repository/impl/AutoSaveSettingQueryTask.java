/*
 * Adapts the repository's fetchAutoSaveSetting to RxJava's Observable.create. Every subscription
 * calls it once with that subscriber's emitter, so the repository emits the setting, completion or
 * error, not this class.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 描述: 获取自动保存设置
 */
final class AutoSaveSettingQueryTask implements ObservableOnSubscribe {
    private final TrafficInfoRepositoryImpl repository;

    private AutoSaveSettingQueryTask(TrafficInfoRepositoryImpl repository) {
        this.repository = repository;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository) {
        return new AutoSaveSettingQueryTask(repository);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        repository.fetchAutoSaveSetting(emitter);
    }
}
