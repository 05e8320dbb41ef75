package com.brilanor.appmaster.module.traffic.repository.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import c.a.f_2;
import c.a.g_2;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.traffic.repository.TrafficDataSource;
import com.brilanor.appmaster.module.traffic.service.NetworkService;
import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import traffic.network.remote.service.aidl.INetwork;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 描述: 流量信息获取实现
 */
public class TrafficInfoRepositoryImpl implements TrafficDataSource {

    private INetwork network;
    private ServiceConnection serviceConnection;

    private TrafficInfoRepositoryImpl() {
    }

    public static TrafficDataSource getInstance() {
        return SingletonHolder.instance;
    }

    // 绑定服务并阻塞等待连接结果
    private void bindNetworkService() {
        // One count is enough because either callback, connected or disconnected, releases the
        // waiting caller exactly once per bind attempt.
        final CountDownLatch latch = new CountDownLatch(1);

        final Intent intent = new Intent(CcmtApplication.getContext(), NetworkService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                network = INetwork.Stub.asInterface(service);
                Logger.logDebug("TrafficInfoRepositoryImpl", "");
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                network = null;
                Logger.logDebug("TrafficInfoRepositoryImpl", "");
                latch.countDown();
            }
        };
        // bindService delivers its callbacks on the main thread, so the await below must only run
        // off the main thread or it never returns.
        CcmtApplication.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        try {
            // Waits at most ten seconds; if neither callback arrives, network stays null.
            latch.await(10, TimeUnit.SECONDS);
            Logger.logDebug("TrafficInfoRepositoryImpl", "init server finished");
        } catch (InterruptedException e) {
            Logger.logDebug("TrafficInfoRepositoryImpl", "e=" + e);
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }

    /**
     * Binds lazily on first use and again after a disconnect clears network. It returns false only
     * when binding did not produce a binder.
     */
    private boolean ensureNetworkBound() {
        if (network == null) {
            bindNetworkService();
        }
        Logger.logDebug("TrafficInfoRepositoryImpl", "mINetwork is null: " + (network == null));
        return network != null;
    }


    @Override
    public f_2<TrafficPackageInfoEntity> getTrafficPackage(int queryTrafficType) {
        return f_2.a(PackageInfoQueryTask.create(this, queryTrafficType));
    }

    @Override
    public f_2<List<TrafficInfoEntity>> queryTrafficInfos(long startTime, long endTime) {
        return f_2.a(TrafficInfosTask.create(this, startTime, endTime));
    }

    @Override
    public f_2<Boolean> saveAutoSaveSetting(AutoSaveSettingInfoEntity setting) {
        return f_2.a(AutoSaveSettingSaveTask.create(this, setting));
    }

    @Override
    public f_2<Boolean> saveTrafficPackage(TrafficPackageInfoEntity packageInfo) {
        return f_2.a(PackageInfoSaveTask.create(this, packageInfo));
    }

    @Override
    public f_2<List<TrafficInfoEntity>> queryAppTraffic(String pkgName, int queryTrafficType) {
        return f_2.a(PackageTrafficInfosTask.create(this, pkgName, queryTrafficType));
    }

    @Override
    public f_2<Boolean> setAutoSaveEnabled(boolean value) {
        return f_2.a(TrafficEnabledTask.create(this, value));
    }


    void doCleanTraffic(int trafficType, g_2 subscriber) {
        // When binding fails, no item, completion or error is sent, so the subscriber never gets
        // any signal.
        if (ensureNetworkBound()) {
            try {
                Logger.logDebug("TrafficInfoRepositoryImpl", "clean trafficType=" + trafficType);
                network.deleteTrafficPackage(trafficType);
                // The item is sent before completion; errors go through the same subscriber with
                // no item.
                subscriber.a(true);
                subscriber.a();
            } catch (RemoteException e) {
                subscriber.a(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void fetchTrafficInfos(long startTime, long endTime, g_2 subscriber) {
        if (ensureNetworkBound()) {
            Logger.logDebug("TrafficInfoRepositoryImpl", "start startTime="
                    + DataUtils.formatDate(startTime) + " endTime=" + DataUtils.formatDate(endTime));
            try {
                List<TrafficInfoEntity> infos = network.queryTrafficInfos(startTime, endTime);
                // Assumes the remote call returns a non-null list; a null result would throw here
                // rather than reach the subscriber as a RemoteException.
                Logger.logDebug("TrafficInfoRepositoryImpl", " infos size=" + infos.size());
                subscriber.a(infos);
                subscriber.a();
            } catch (RemoteException e) {
                subscriber.a(e);
                Logger.logDebug("TrafficInfoRepositoryImpl", " e=" + e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void fetchTrafficInfosByPackage(String pkgName, int queryTrafficType, g_2 subscriber) {
        if (ensureNetworkBound()) {
            Logger.logDebug("TrafficInfoRepositoryImpl", " pkgName=" + pkgName + " queryTrafficType=" + queryTrafficType);
            try {
                List<TrafficInfoEntity> infos = network.queryAppTraffic(pkgName, queryTrafficType);
                Logger.logDebug("TrafficInfoRepositoryImpl", " infos size=" + infos.size());
                subscriber.a(infos);
                subscriber.a();
            } catch (RemoteException e) {
                Logger.logDebug("TrafficInfoRepositoryImpl", " e=" + e);
                subscriber.a(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void doSetAutoSaveSetting(AutoSaveSettingInfoEntity setting, g_2 subscriber) {
        if (ensureNetworkBound()) {
            try {
                network.saveAutoSaveSetting(setting);
                subscriber.a(true);
                subscriber.a();
            } catch (RemoteException e) {
                subscriber.a(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void fetchAutoSaveSetting(g_2 subscriber) {
        if (ensureNetworkBound()) {
            try {
                AutoSaveSettingInfoEntity setting = network.getAutoSaveSetting();
                subscriber.a(setting);
                subscriber.a();
            } catch (RemoteException e) {
                subscriber.a(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void doSetPackageInfo(TrafficPackageInfoEntity packageInfo, g_2 subscriber) {
        if (ensureNetworkBound()) {
            try {
                network.saveTrafficPackage(packageInfo);
                subscriber.a(true);
                subscriber.a();
            } catch (RemoteException e) {
                subscriber.a(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void fetchPackageInfo(int queryTrafficType, g_2 subscriber) {
        if (ensureNetworkBound()) {
            Logger.logDebug("TrafficInfoRepositoryImpl", "trafficType=" + queryTrafficType);
            try {
                subscriber.a(network.getTrafficPackage(queryTrafficType));
                subscriber.a();
            } catch (RemoteException e) {
                subscriber.a(e);
                Logger.logDebug("TrafficInfoRepositoryImpl", " e=" + e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void doSetEnabled(boolean value, g_2 subscriber) {
        if (ensureNetworkBound()) {
            try {
                network.setAutoSaveEnabled(value);
                // Echoes back the requested value, not one read back from the service.
                subscriber.a(value);
                subscriber.a();
            } catch (RemoteException e) {
                subscriber.a(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    @Override
    public f_2<Boolean> isReady() {
        return f_2.a(StatusQueryTask.create(this));
    }

    @Override
    public f_2<Long[]> getTrafficSummary(int queryTrafficType) {
        return f_2.a(TrafficUsageQueryTask.create(this, queryTrafficType));
    }

    // 结果为 [已用流量, 剩余流量]，剩余流量不小于 0
    void fetchTrafficUsage(int queryTrafficType, g_2 subscriber) {
        if (ensureNetworkBound()) {
            Logger.logDebug("TrafficInfoRepositoryImpl", "start trafficType=" + queryTrafficType);
            try {
                Long[] result = new Long[] {0L, 0L};
                TrafficPackageInfoEntity packageInfo = network.getTrafficPackage(queryTrafficType);
                if (packageInfo != null && packageInfo.checkValidity() == 0) {
                    result[0] = network.getTrafficSummary(queryTrafficType);
                    // Example: total 1000 and used 1200 give -200, which is then clamped to 0.
                    result[1] = packageInfo.getTrafficTotal() - result[0];
                    result[1] = result[1] >= 0 ? result[1] : 0;
                }
                Logger.logDebug("TrafficInfoRepositoryImpl", "finished result=[" + result[0] + ", " + result[1] + "]");
                subscriber.a(result);
                subscriber.a();
            } catch (RemoteException e) {
                subscriber.a(e);
                Logger.logDebug("TrafficInfoRepositoryImpl", " e=" + e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void fetchStatus(g_2 subscriber) {
        if (ensureNetworkBound()) {
            try {
                boolean status = network.isReady();
                Logger.logDebug("TrafficInfoRepositoryImpl", "status=" + status);
                subscriber.a(status);
                subscriber.a();
            } catch (RemoteException e) {
                subscriber.a(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    @Override
    public f_2<AutoSaveSettingInfoEntity> getAutoSaveSetting() {
        return f_2.a(AutoSaveSettingQueryTask.create(this));
    }

    @Override
    public f_2<Boolean> deleteTrafficPackage(int trafficType) {
        return f_2.a(TrafficCleanTask.create(this, trafficType));
    }

    /**
     * The holder class defers creating the instance until getInstance is first called, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        static TrafficInfoRepositoryImpl instance = new TrafficInfoRepositoryImpl();
    }
}
