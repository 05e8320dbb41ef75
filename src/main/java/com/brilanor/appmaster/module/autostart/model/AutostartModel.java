/*
 * Keeps one shared table of autostart entries, one per package, built from AppInfoModel's app list
 * and kept current by its add, update and remove events. The first register on thread 0 schedules
 * InitTask on thread 2 to load everything and starts listening to AppInfoModel; the last
 * unregister cancels that load, empties the table and the listener list, and stops listening. Each
 * incoming event is re-posted to thread 0 as an AddTask, UpdateTask or RemoveTask, which changes
 * the map and passes the converted entry on to this model's own listeners. The getters block on a
 * latch until the first load has finished, then split the entries by the system flag.
 */
package com.brilanor.appmaster.module.autostart.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoListener;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.appinfomrg.registry.AppInfoRegistry.AutostartInfoConverter;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 开机自启动
 */
public class AutostartModel implements AppInfoListener {
    /**
     * Keyed by package name, so a later entry for the same package replaces the earlier one.
     * Loaded on thread 2 and changed on thread 0, so it is synchronized, and the load and the
     * getters hold its lock.
     */
    private Map<String, AutostartInfo> infoMap = Collections.synchronizedMap(new ArrayMap<String, AutostartInfo>());
    /**
     * Notified in insertion order from the handle methods on thread 0; addListener keeps at most
     * one copy of each listener.
     */
    private List<AppInfoListener<AutostartInfo>> listeners = new ArrayList<>();
    /**
     * Null until the first register creates it, so isDataInited needs register to have run; only
     * onInfosLoaded sets it to true.
     */
    private AtomicBoolean dataInited;
    /**
     * Being a set, a context registered twice counts once and one unregister removes it; an empty
     * set means the model is inactive.
     */
    private Set<Context> contexts = new ArraySet<>();
    private Runnable initTask;
    /**
     * Count of one, released by onInfosLoaded; the getters wait on it while the load is still
     * pending.
     */
    private CountDownLatch initLatch;

    private AutostartModel() {
    }

    /**
     * The Holder class is initialised on the first call, so exactly one instance is created.
     */
    public static AutostartModel getInstance() {
        return Holder.instance;
    }

    public void register(Context context) {
        Logger.logDebug("AutostartModel", "");
        TaskScheduler.checkThread(0);

        // Only the first context starts a load. Example: register A, register B gives a single
        // load; unregister A keeps the data, unregister B tears it down.
        if (contexts.isEmpty()) {
            dataInited = new AtomicBoolean(false);
            initLatch = new CountDownLatch(1);

            initTask = InitTask.create(this);
            TaskScheduler.schedule(2, initTask);

            // 注册AppInfoModel事件监听器
            AppInfoModel.getInstance().addListener(this);
        }
        contexts.add(context);
    }


    public void unregister(Context context) {
        Logger.logDebug("AutostartModel", "");
        TaskScheduler.checkThread(0);
        contexts.remove(context);
        if (contexts.isEmpty()) {
            // Drops the load if it has not run yet; the table is cleared either way.
            TaskScheduler.cancel(2, initTask);
            infoMap.clear();
            listeners.clear();

            // Context数量为0，反注册AppInfoModel事件监听器
            AppInfoModel.getInstance().removeListener(this);
        }
    }

    /**
     * A null listener throws; one already present, by equals, is not added again.
     */
    public void addListener(AppInfoListener<AutostartInfo> listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppInfoListener<AutostartInfo> listener) {
        listeners.remove(listener);
    }


    /**
     * Must run on thread 0 and may block it until the load ends. The copy is taken under the map's
     * lock so a load on thread 2 cannot change the map mid-iteration, but it holds the stored
     * entries themselves, not copies.
     */
    public List<AutostartInfo> getSystemInfos() {
        Logger.logDebug("AutostartModel", "");
        TaskScheduler.checkThread(0);
        awaitDataInited();

        List<AutostartInfo> infos = new ArrayList<>();
        synchronized (infoMap) {
            for (AutostartInfo info : infoMap.values()) {
                if (info != null && info.isSystemApp()) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * Same as getSystemInfos but keeps the entries whose system flag is false.
     */
    public List<AutostartInfo> getUserInfos() {
        Logger.logDebug("AutostartModel", "");
        TaskScheduler.checkThread(0);
        awaitDataInited();

        List<AutostartInfo> infos = new ArrayList<>();
        synchronized (infoMap) {
            for (AutostartInfo info : infoMap.values()) {
                if (info != null && !info.isSystemApp()) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    // ------------------Implements AppInfoListener Start-------------------

    @Override
    public void onAdded(Object info) {
        // An argument that is not an AppInfo throws ClassCastException here.
        addApp((AppInfo) info);
    }

    public void addApp(AppInfo info) {
        // Posting to thread 0 makes map changes and notifications happen on the same thread as the
        // getters.
        TaskScheduler.schedule(0, AddTask.create(this, info));
    }

    @Override
    public void onUpdated(Object info) {
        updateApp((AppInfo) info);
    }

    public void updateApp(AppInfo info) {
        TaskScheduler.schedule(0, UpdateTask.create(this, info));
    }

    @Override
    public void onRemoved(Object info) {
        removeApp((AppInfo) info);
    }

    public void removeApp(AppInfo info) {
        TaskScheduler.schedule(0, RemoveTask.create(this, info));
    }
    // ------------------Implements AppInfoListener End-------------------

    void loadAll() {
        // Runs on thread 2 through InitTask and converts AppInfoModel's whole current list in one
        // pass.
        onInfosLoaded(AutostartInfoConverter.toAutostartInfos(AppInfoModel.getInstance().getAppInfoList()));
    }

    private void onInfosLoaded(List<AutostartInfo> infos) {
        Logger.logDebug("AutostartModel", "infos size=" + infos.size());
        // Clearing and refilling under one lock keeps getters from seeing a half-built table; null
        // entries are skipped and for a repeated package the last one wins.
        synchronized (infoMap) {
            infoMap.clear();
            for (AutostartInfo info : infos) {
                if (info != null) {
                    infoMap.put(info.getPkgName(), info);
                }
            }
        }
        // The flag is set before the latch is released, so a getter that sees true skips the wait
        // and one that saw false is woken by countDown.
        dataInited.set(true);
        initLatch.countDown();
    }

    void handleUpdate(AppInfo info) {
        // put replaces the old entry for the package or inserts it if absent; listeners receive
        // the new object.
        AutostartInfo autoInfo = AutostartInfoConverter.toAutostartInfo(info);
        infoMap.put(autoInfo.getPkgName(), autoInfo);
        notifyUpdated(autoInfo);
    }

    void handleAdd(AppInfo info) {
        // Same map step as handleUpdate; only the notification differs.
        AutostartInfo item = AutostartInfoConverter.toAutostartInfo(info);
        infoMap.put(item.getPkgName(), item);
        notifyAdded(item);
    }

    void handleRemove(AppInfo info) {
        // remove returns null when the package is not in the map, and the listeners are then told
        // with null.
        AutostartInfo item = infoMap.remove(info.getPackageName());
        notifyRemoved(item);
    }

    private void notifyAdded(AutostartInfo info) {
        for (AppInfoListener<AutostartInfo> listener : listeners) {
            listener.onAdded(info);
        }
    }

    private void notifyUpdated(AutostartInfo info) {
        for (AppInfoListener<AutostartInfo> listener : listeners) {
            listener.onUpdated(info);
        }
    }

    private void notifyRemoved(AutostartInfo info) {
        for (AppInfoListener<AutostartInfo> listener : listeners) {
            listener.onRemoved(info);
        }
    }

    public boolean isDataInited() {
        return dataInited.get();
    }

    /**
     * If the wait is interrupted, the error is logged and the getter goes on with whatever the map
     * holds, possibly nothing.
     */
    private void awaitDataInited() {
        Logger.logDebug("AutostartModel", " isDataInited=" + isDataInited());
        if (!isDataInited()) {
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.logDebug("AutostartModel", " e=" + e);
            }
        }
    }

    /**
     * The JVM initialises this class lazily and once, on the first getInstance call.
     */
    private static class Holder {
        private static AutostartModel instance = new AutostartModel();
    }
}
