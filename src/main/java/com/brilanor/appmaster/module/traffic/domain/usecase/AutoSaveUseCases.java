/*
 * Groups four use cases for the traffic auto-save setting: reading it, saving it, switching it on
 * or off, and checking readiness. Each buildObservable forwards its argument to the
 * TrafficInfoRepositoryImpl singleton and returns the repository's stream unchanged, so
 * subscribing and threading are left to ObserverUseCase. The interface declares no methods of its
 * own and only holds the nested classes, which are implicitly public and static.
 */
package com.brilanor.appmaster.module.traffic.domain.usecase;

import io.reactivex.Observable;

import com.brilanor.appmaster.base.activity.ObserverUseCase;
import com.brilanor.appmaster.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

/**
 * 流量自动节省相关的用例类标识接口
 */
public interface AutoSaveUseCases {
    class GetAutoSaveSettingUseCase extends ObserverUseCase<AutoSaveSettingInfoEntity, Integer> {
        public GetAutoSaveSettingUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<AutoSaveSettingInfoEntity> buildObservable(Integer ignore) {
            // The Integer argument is never read, so callers may pass any value, including null.
            return TrafficInfoRepositoryImpl.getInstance().getAutoSaveSetting();
        }
    }

    class SaveAutoSaveSettingUseCase extends ObserverUseCase<Boolean, AutoSaveSettingInfoEntity> {
        public SaveAutoSaveSettingUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<Boolean> buildObservable(AutoSaveSettingInfoEntity autoSaveSettingInfoEntity) {
            return TrafficInfoRepositoryImpl.getInstance().saveAutoSaveSetting(autoSaveSettingInfoEntity);
        }
    }

    class SetAutoSaveEnabledUseCase extends ObserverUseCase<Boolean, Boolean> {
        public SetAutoSaveEnabledUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<Boolean> buildObservable(Boolean enabled) {
            // Unboxing with booleanValue() means a null argument throws NullPointerException
            // inside buildObservable, before any stream exists.
            return TrafficInfoRepositoryImpl.getInstance().setAutoSaveEnabled(enabled.booleanValue());
        }
    }

    class CheckReadyUseCase extends ObserverUseCase<Boolean, Void> {
        public CheckReadyUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<Boolean> buildObservable(Void ignore) {
            // A Void parameter can only ever be null; the repository call takes no input.
            return TrafficInfoRepositoryImpl.getInstance().isReady();
        }
    }
}
