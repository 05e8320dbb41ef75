/*
 * Captures a time range and, on each subscription, asks fetchTrafficInfos for the entries within
 * it. They reach the subscriber as a single list item followed by completion, or as an error.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 描述: 获取流量信息
 */
final class TrafficInfosTask implements ObservableOnSubscribe {
    private final TrafficInfoRepositoryImpl repository;
    private final long startTime;
    /**
     * Neither bound is checked against the other here; both go to queryTrafficInfos as passed.
     */
    private final long endTime;

    private TrafficInfosTask(TrafficInfoRepositoryImpl repository, long startTime, long endTime) {
        this.repository = repository;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static ObservableOnSubscribe create(TrafficInfoRepositoryImpl repository, long startTime, long endTime) {
        return new TrafficInfosTask(repository, startTime, endTime);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        repository.fetchTrafficInfos(startTime, endTime, emitter);
    }
}
