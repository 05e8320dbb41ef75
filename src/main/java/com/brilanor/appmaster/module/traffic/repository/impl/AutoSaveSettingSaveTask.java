package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

/**
 * 描述: 设置自动保存信息
 */
final class AutoSaveSettingSaveTask implements h_2 {
    private final TrafficInfoRepositoryImpl repository;
    private final AutoSaveSettingInfoEntity setting;

    private AutoSaveSettingSaveTask(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity setting) {
        this.repository = repository;
        this.setting = setting;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, AutoSaveSettingInfoEntity info) {
        return new AutoSaveSettingSaveTask(repository, info);
    }

    @Override
    public void a(g_2 emitter) {
        repository.doSetAutoSaveSetting(setting, emitter);
    }
}
