package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * 描述: 获取自动保存设置
 */
final class AutoSaveSettingQueryTask implements h_2 {
    private final TrafficInfoRepositoryImpl repository;

    private AutoSaveSettingQueryTask(TrafficInfoRepositoryImpl repository) {
        this.repository = repository;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository) {
        return new AutoSaveSettingQueryTask(repository);
    }

    @Override
    public void a(g_2 emitter) {
        repository.fetchAutoSaveSetting(emitter);
    }
}
