/*
 * Serves traffic data, settings and status from a NetworkService reached over a bound AIDL
 * interface, through one shared instance. Each public method returns a cold Observable built from
 * a task class, whose subscribe calls back into a package-private do/fetch method here with the
 * subscriber's emitter. Those methods call ensureNetworkBound first, which binds and waits for the
 * binder when none is held, then make their INetwork calls and emit one item and completion, or an
 * error. No scheduler is applied here, so remote calls and bind waits run on the subscribing
 * thread and share the network and serviceConnection fields.
 */
package com.brilanor.appmaster.module.traffic.repository.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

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

    /**
     * Holds the proxy from the last onServiceConnected. It is null before the first bind, after
     * onServiceDisconnected, or when a bind wait ended without a callback. The do/fetch methods
     * read it after ensureNetworkBound reports it non-null.
     */
    private INetwork network;
    /**
     * Kept so that bindNetworkService can unbind the previous connection before binding again;
     * that is the only unbind in this class.
     */
    private ServiceConnection serviceConnection;

    /**
     * Instances come only from SingletonHolder.
     */
    private TrafficInfoRepositoryImpl() {
    }

    /**
     * The holder class, and with it the single instance, is initialized on the first call; JVM
     * class initialization makes that happen once, even with concurrent callers.
     */
    public static TrafficDataSource getInstance() {
        return SingletonHolder.instance;
    }

    // 绑定服务并阻塞等待连接结果
    private void bindNetworkService() {
        // One count, so whichever callback arrives first releases the waiting thread.
        final CountDownLatch latch = new CountDownLatch(1);

        final Intent intent = new Intent(CcmtApplication.getContext(), NetworkService.class);
        // The earlier connection, which gave no binder or lost it, is let go before a new one.
        if (serviceConnection != null) {
            CcmtApplication.getContext().unbindService(serviceConnection);
        }
        // A fresh callback object is made per bind, and each captures only this call's latch, so
        // its countDown affects only this wait.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface turns the binder into an INetwork proxy, or the local object when
                // the service is in this process. It is set before countDown so the woken thread
                // sees it.
                network = INetwork.Stub.asInterface(service);
                Logger.logDebug("TrafficInfoRepositoryImpl", "");
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing network makes the next ensureNetworkBound bind again; the countDown
                // only matters if this arrives while a bind is still being awaited.
                network = null;
                Logger.logDebug("TrafficInfoRepositoryImpl", "");
                latch.countDown();
            }
        };
        // bindService delivers its callbacks on the main thread, so the await below must only run
        // off the main thread, or it waits out its time with network still null.
        CcmtApplication.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        try {
            // Waits at most ten seconds; if neither callback arrives, network stays null.
            latch.await(10, TimeUnit.SECONDS);
            // Logged whether the latch was released or the wait timed out; ensureNetworkBound
            // tells the two apart only by network still being null.
            Logger.logDebug("TrafficInfoRepositoryImpl", "init server finished");
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the caller then sees whatever network holds at
            // that moment.
            Logger.logDebug("TrafficInfoRepositoryImpl", "e=" + e);
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }

    /**
     * Binds lazily on first use and again after a disconnect clears network. It returns false only
     * when binding did not produce a binder, and then ends the subscriber's stream with an error.
     */
    private boolean ensureNetworkBound(ObservableEmitter subscriber) {
        // Binds only when network is null, so a connected binder is reused across calls.
        if (network == null) {
            bindNetworkService();
        }
        boolean bound = network != null;
        Logger.logDebug("TrafficInfoRepositoryImpl", "mINetwork is null: " + !bound);
        // onError ends the stream here, and each caller's if block skips all further emission when
        // this returns false.
        if (!bound) {
            subscriber.onError(new RemoteException("network service not bound"));
        }
        return bound;
    }


    /**
     * The public methods below each return a cold Observable: nothing reaches the service until
     * subscription, and every new subscriber triggers a fresh remote call through its task.
     */
    @Override
    public Observable<TrafficPackageInfoEntity> getTrafficPackage(int queryTrafficType) {
        return Observable.create(PackageInfoQueryTask.create(this, queryTrafficType));
    }

    @Override
    public Observable<List<TrafficInfoEntity>> queryTrafficInfos(long startTime, long endTime) {
        return Observable.create(TrafficInfosTask.create(this, startTime, endTime));
    }

    @Override
    public Observable<Boolean> saveAutoSaveSetting(AutoSaveSettingInfoEntity setting) {
        return Observable.create(AutoSaveSettingSaveTask.create(this, setting));
    }

    @Override
    public Observable<Boolean> saveTrafficPackage(TrafficPackageInfoEntity packageInfo) {
        return Observable.create(PackageInfoSaveTask.create(this, packageInfo));
    }

    @Override
    public Observable<List<TrafficInfoEntity>> queryAppTraffic(String pkgName, int queryTrafficType) {
        return Observable.create(PackageTrafficInfosTask.create(this, pkgName, queryTrafficType));
    }

    @Override
    public Observable<Boolean> setAutoSaveEnabled(boolean value) {
        return Observable.create(TrafficEnabledTask.create(this, value));
    }


    /**
     * Emits true once deleteTrafficPackage returns; a RemoteException becomes the stream's error
     * instead. Exceptions other than RemoteException propagate out of subscribe, where RxJava's
     * create passes them to the emitter as an error.
     */
    void doCleanTraffic(int trafficType, ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            try {
                Logger.logDebug("TrafficInfoRepositoryImpl", "clean trafficType=" + trafficType);
                network.deleteTrafficPackage(trafficType);
                subscriber.onNext(true);
                subscriber.onComplete();
            } catch (RemoteException e) {
                subscriber.onError(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    /**
     * Emits the whole list as one item, not one item per entry, then completes. The dates are
     * formatted only for the log.
     */
    void fetchTrafficInfos(long startTime, long endTime, ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            Logger.logDebug("TrafficInfoRepositoryImpl", "start startTime="
                    + DataUtils.formatDate(startTime) + " endTime=" + DataUtils.formatDate(endTime));
            try {
                List<TrafficInfoEntity> infos = network.queryTrafficInfos(startTime, endTime);
                Logger.logDebug("TrafficInfoRepositoryImpl", " infos size=" + infos.size());
                subscriber.onNext(infos);
                subscriber.onComplete();
            } catch (RemoteException e) {
                subscriber.onError(e);
                Logger.logDebug("TrafficInfoRepositoryImpl", " e=" + e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same pattern as fetchTrafficInfos, but asks queryAppTraffic with a package name
     * and traffic type instead of a time range.
     */
    void fetchTrafficInfosByPackage(String pkgName, int queryTrafficType, ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            Logger.logDebug("TrafficInfoRepositoryImpl", " pkgName=" + pkgName + " queryTrafficType=" + queryTrafficType);
            try {
                List<TrafficInfoEntity> infos = network.queryAppTraffic(pkgName, queryTrafficType);
                Logger.logDebug("TrafficInfoRepositoryImpl", " infos size=" + infos.size());
                subscriber.onNext(infos);
                subscriber.onComplete();
            } catch (RemoteException e) {
                Logger.logDebug("TrafficInfoRepositoryImpl", " e=" + e);
                subscriber.onError(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    /**
     * The setting goes over AIDL as given. The item emitted is a fixed true, not a value read back
     * from the service.
     */
    void doSetAutoSaveSetting(AutoSaveSettingInfoEntity setting, ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            try {
                network.saveAutoSaveSetting(setting);
                subscriber.onNext(true);
                subscriber.onComplete();
            } catch (RemoteException e) {
                subscriber.onError(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    /**
     * Emits whatever getAutoSaveSetting returns as the single item.
     */
    void fetchAutoSaveSetting(ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            try {
                AutoSaveSettingInfoEntity setting = network.getAutoSaveSetting();
                subscriber.onNext(setting);
                subscriber.onComplete();
            } catch (RemoteException e) {
                subscriber.onError(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors doSetAutoSaveSetting: one remote save, then true and completion.
     */
    void doSetPackageInfo(TrafficPackageInfoEntity packageInfo, ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            try {
                network.saveTrafficPackage(packageInfo);
                subscriber.onNext(true);
                subscriber.onComplete();
            } catch (RemoteException e) {
                subscriber.onError(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    /**
     * Emits the entity from getTrafficPackage directly. fetchTrafficUsage makes the same call but
     * uses the entity only to derive numbers.
     */
    void fetchPackageInfo(int queryTrafficType, ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            Logger.logDebug("TrafficInfoRepositoryImpl", "trafficType=" + queryTrafficType);
            try {
                subscriber.onNext(network.getTrafficPackage(queryTrafficType));
                subscriber.onComplete();
            } catch (RemoteException e) {
                subscriber.onError(e);
                Logger.logDebug("TrafficInfoRepositoryImpl", " e=" + e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void doSetEnabled(boolean value, ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            try {
                network.setAutoSaveEnabled(value);
                // Echoes the requested value rather than a state read from the service.
                subscriber.onNext(value);
                subscriber.onComplete();
            } catch (RemoteException e) {
                subscriber.onError(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed bind yields an error from fetchStatus, not false.
     */
    @Override
    public Observable<Boolean> isReady() {
        return Observable.create(StatusQueryTask.create(this));
    }

    @Override
    public Observable<Long[]> getTrafficSummary(int queryTrafficType) {
        return Observable.create(TrafficUsageQueryTask.create(this, queryTrafficType));
    }

    // 结果为 [已用流量, 剩余流量]，剩余流量不小于 0
    void fetchTrafficUsage(int queryTrafficType, ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            Logger.logDebug("TrafficInfoRepositoryImpl", "start trafficType=" + queryTrafficType);
            try {
                // Starts at [0, 0], which is emitted unchanged when there is no package or it
                // fails the validity check.
                Long[] result = new Long[] {0L, 0L};
                TrafficPackageInfoEntity packageInfo = network.getTrafficPackage(queryTrafficType);
                // Only a non-null package whose checkValidity returns 0 leads to the
                // getTrafficSummary call; otherwise a single remote call is made.
                if (packageInfo != null && packageInfo.checkValidity() == 0) {
                    result[0] = network.getTrafficSummary(queryTrafficType);
                    // For example, a total of 1000 and a summary of 300 give [300, 700]. A summary
                    // of 1200 gives -200 here, which the next line clamps to 0, so the result is
                    // [1200, 0].
                    result[1] = packageInfo.getTrafficTotal() - result[0];
                    result[1] = result[1] >= 0 ? result[1] : 0;
                }
                Logger.logDebug("TrafficInfoRepositoryImpl", "finished result=[" + result[0] + ", " + result[1] + "]");
                subscriber.onNext(result);
                subscriber.onComplete();
            } catch (RemoteException e) {
                subscriber.onError(e);
                Logger.logDebug("TrafficInfoRepositoryImpl", " e=" + e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    void fetchStatus(ObservableEmitter subscriber) {
        if (ensureNetworkBound(subscriber)) {
            try {
                boolean status = network.isReady();
                Logger.logDebug("TrafficInfoRepositoryImpl", "status=" + status);
                subscriber.onNext(status);
                subscriber.onComplete();
            } catch (RemoteException e) {
                subscriber.onError(e);
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
    }

    @Override
    public Observable<AutoSaveSettingInfoEntity> getAutoSaveSetting() {
        return Observable.create(AutoSaveSettingQueryTask.create(this));
    }

    /**
     * Deletion is reported as true on success; see doCleanTraffic.
     */
    @Override
    public Observable<Boolean> deleteTrafficPackage(int trafficType) {
        return Observable.create(TrafficCleanTask.create(this, trafficType));
    }

    /**
     * In the holder idiom, this nested class is not initialized until getInstance first reads
     * instance.
     */
    private static class SingletonHolder {
        static TrafficInfoRepositoryImpl instance = new TrafficInfoRepositoryImpl();
    }
}
