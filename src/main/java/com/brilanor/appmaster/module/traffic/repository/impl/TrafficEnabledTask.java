package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * 描述: 设置使能状态
 */
final class TrafficEnabledTask implements h_2 {
    private final TrafficInfoRepositoryImpl repository;
    private final boolean enabled;

    private TrafficEnabledTask(TrafficInfoRepositoryImpl repository, boolean enabled) {
        this.repository = repository;
        this.enabled = enabled;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, boolean enabled) {
        return new TrafficEnabledTask(repository, enabled);
    }

    @Override
    public void a(g_2 subscriber) {
        repository.doSetEnabled(enabled, subscriber);
    }
}
