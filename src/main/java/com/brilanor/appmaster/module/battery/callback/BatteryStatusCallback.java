package com.brilanor.appmaster.module.battery.callback;

import android.content.Context;

import com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo;

import java.util.List;

/**
 * 耗电模块的回调
 */
public interface BatteryStatusCallback {

    /**
     * model 的回调
     */
    interface ModelListener {

        void onStarted();

        void onDataLoaded(List<AppBatteryInfo> infos);

        void onFinished();
    }

    /**
     * presenter 的接口
     */
    interface Presenter {

        void optimize();

        void forceStopApps(List<AppBatteryInfo> infos);

        void destroy();
    }

    /**
     * view 的回调
     */
    interface ViewCallback {

        /**
         * batteryPercent is the battery level reported with the charging flag.
         */
        void onStatusChanged(boolean charging, int batteryPercent);

        void onDataLoaded(List<AppBatteryInfo> infos);

        /**
         * Gets the apps that were stopped, by force-stop or by the background kill.
         */
        void onAppsStopped(List<AppBatteryInfo> infos);

        Context getContext();

        void finish();
    }
}
