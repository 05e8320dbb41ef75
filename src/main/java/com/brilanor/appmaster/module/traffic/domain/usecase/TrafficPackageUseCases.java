/*
 * Groups four use cases for the traffic package record: get, save, delete, and a summary read.
 * Each buildObservable hands its argument to the TrafficInfoRepositoryImpl singleton and returns
 * the repository's stream as is, leaving scheduling to ObserverUseCase.
 */
package com.brilanor.appmaster.module.traffic.domain.usecase;

import io.reactivex.Observable;

import com.brilanor.appmaster.base.activity.ObserverUseCase;
import com.brilanor.appmaster.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

/**
 * 流量套餐相关的用例类标识接口
 */
public interface TrafficPackageUseCases {
    class GetTrafficPackageUseCase extends ObserverUseCase<TrafficPackageInfoEntity, Integer> {
        public GetTrafficPackageUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<TrafficPackageInfoEntity> buildObservable(Integer type) {
            // type is unboxed here, so a null argument throws NullPointerException inside
            // buildObservable.
            return TrafficInfoRepositoryImpl.getInstance().getTrafficPackage(type.intValue());
        }
    }

    class SaveTrafficPackageUseCase extends ObserverUseCase<Boolean, TrafficPackageInfoEntity> {
        public SaveTrafficPackageUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<Boolean> buildObservable(TrafficPackageInfoEntity entity) {
            return TrafficInfoRepositoryImpl.getInstance().saveTrafficPackage(entity);
        }
    }

    /**
     * The contents and length of the Long[] summary are set entirely by the repository.
     */
    class GetTrafficSummaryUseCase extends ObserverUseCase<Long[], Integer> {
        public GetTrafficSummaryUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<Long[]> buildObservable(Integer type) {
            return TrafficInfoRepositoryImpl.getInstance().getTrafficSummary(type.intValue());
        }
    }

    class DeleteTrafficPackageUseCase extends ObserverUseCase<Boolean, Integer> {
        public DeleteTrafficPackageUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<Boolean> buildObservable(Integer type) {
            // The repository's Boolean result reaches the observer unchanged.
            return TrafficInfoRepositoryImpl.getInstance().deleteTrafficPackage(type.intValue());
        }
    }
}
