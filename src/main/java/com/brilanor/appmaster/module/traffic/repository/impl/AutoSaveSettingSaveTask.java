/*
 * Defers saving an auto-save setting until subscription. The factory captures the repository and
 * setting, and each subscribe passes them with the emitter to doSetAutoSaveSetting, which emits
 * true and completes, or signals an error.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

/**
 * 描述: 设置自动保存信息
 */
final class AutoSaveSettingSaveTask implements ObservableOnSubscribe {
    private final TrafficInfoRepositoryImpl repository;
    /**
     * This holds the reference given to create, so each subscription sends the object in whatever
     * state it has at that moment.
     */
    private final AutoSaveSettingInfoEntity setting;

    private AutoSaveSettingSaveTask(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity setting) {
        this.repository = repository;
        this.setting = setting;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity info) {
        return new AutoSaveSettingSaveTask(repository, info);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        repository.doSetAutoSaveSetting(setting, emitter);
    }
}
