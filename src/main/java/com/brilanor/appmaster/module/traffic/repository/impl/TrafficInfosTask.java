package com.brilanor.appmaster.module.traffic.repository.impl;

import c.a.g_2;
import c.a.h_2;

/**
 * 描述: 获取流量信息
 */
final class TrafficInfosTask implements h_2 {
    private final TrafficInfoRepositoryImpl repository;
    private final long startTime;
    private final long endTime;

    private TrafficInfosTask(TrafficInfoRepositoryImpl repository, long startTime, long endTime) {
        this.repository = repository;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static h_2 create(TrafficInfoRepositoryImpl repository, long startTime, long endTime) {
        return new TrafficInfosTask(repository, startTime, endTime);
    }

    @Override
    public void a(g_2 emitter) {
        repository.fetchTrafficInfos(startTime, endTime, emitter);
    }
}
