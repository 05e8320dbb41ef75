/*
 * Turns repository traffic records into chart data and presentation lists. AppTrafficChartUseCase
 * queries one package's records for a traffic type and maps each emitted list to BarEntry items
 * through TrafficInfoMapper.toChartEntries. TrafficRangeUseCase turns an int selector into a time
 * range from DateRangeUtils, queries all records in that range and maps them with
 * TrafficInfoMapper.toPresentationList.
 */
package com.brilanor.appmaster.module.traffic.domain.usecase;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import com.brilanor.appmaster.base.activity.ObserverUseCase;
import com.brilanor.appmaster.base.utils.DateRangeUtils;
import com.brilanor.appmaster.module.common.view.chart.a.BarEntry;
import com.brilanor.appmaster.module.traffic.mapper.TrafficInfoMapper;
import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;
import com.brilanor.appmaster.module.traffic.repository.impl.TrafficInfoRepositoryImpl;

import java.util.List;

/**
 * 流量图表相关的用例类标识接口
 */
public interface ChartUseCases {
    class AppTrafficChartUseCase extends ObserverUseCase<List<BarEntry>, AppTrafficChartUseCase.AppTrafficParams> {
        public AppTrafficChartUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<List<BarEntry>> buildObservable(final AppTrafficParams params) {
            // params is final because the lambda below captures it; trafficType is used twice,
            // once to filter the query and once to tell the mapper how to build the entries.
            return TrafficInfoRepositoryImpl.getInstance().queryAppTraffic(params.packageName, params.trafficType)
                    .flatMap(entities -> Observable.create((ObservableOnSubscribe<List<BarEntry>>) emitter -> {
                        emitter.onNext(TrafficInfoMapper.toChartEntries(entities, params.trafficType));
                        emitter.onComplete();
                    }));
        }

        /**
         * The fields are package-private and read directly by buildObservable; nothing checks
         * packageName for null.
         */
        public static final class AppTrafficParams {
            final String packageName;
            final int trafficType;

            public AppTrafficParams(String packageName, int trafficType) {
                this.packageName = packageName;
                this.trafficType = trafficType;
            }
        }
    }

    class TrafficRangeUseCase extends ObserverUseCase<List<AppTraffic>, Integer> {
        public TrafficRangeUseCase() {
            super(2, 0);
        }

        @Override
        protected Observable<List<AppTraffic>> buildObservable(Integer type) {
            // range stays null for any selector other than 0 or 1, so for example type 2 falls
            // through both branches and throws; a null type throws NullPointerException at
            // intValue().
            long[] range = null;
            if (type.intValue() == 0) {
                range = DateRangeUtils.getTodayRange();
            } else if (type.intValue() == 1) {
                range = DateRangeUtils.getMonthRange();
            }
            // The exception is thrown straight out of buildObservable rather than emitted as
            // onError.
            if (range == null) {
                throw new IllegalArgumentException("错误的类型:type取值只能为0/1");
            }
            // range[0] is passed as the start time and range[1] as the end time.
            return TrafficInfoRepositoryImpl.getInstance().queryTrafficInfos(range[0], range[1]).map(TrafficInfoMapper::toPresentationList);
        }
    }
}
