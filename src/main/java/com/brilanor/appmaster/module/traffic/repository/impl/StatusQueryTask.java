package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * 描述: 获取服务是否可用信息
 */
final class StatusQueryTask implements h_2 {
    private final TrafficInfoRepositoryImpl repository;

    private StatusQueryTask(TrafficInfoRepositoryImpl repository) {
        this.repository = repository;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository) {
        return new StatusQueryTask(repository);
    }

    @Override
    public void a(g_2 subscriber) {
        repository.fetchStatus(subscriber);
    }
}
