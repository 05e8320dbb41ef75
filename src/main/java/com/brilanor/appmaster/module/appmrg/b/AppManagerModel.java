/*
 * Keeps an in-memory map of app items keyed by package name. A background load on scheduler thread
 * 2 fills it once, and AppInfoModel callbacks and freeze events from the event bus keep it
 * current; each of these is re-posted to thread 0. Registering the first context starts the load
 * and subscribes, and unregistering the last one clears the map and listeners, cancels the load
 * and unsubscribes. Queries on thread 0 block until the load releases the latch, then copy
 * matching items under the map's lock.
 */
package com.brilanor.appmaster.module.appmrg.b;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.appmrg.b.a.AppItem;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoListener;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.appinfomrg.registry.AppInfoRegistry;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps one map of app items keyed by package name, fed by AppInfoModel callbacks; mutations and
 * reads run on scheduler thread 0 while the initial load runs on thread 2, so the map is a
 * synchronized one and the load and the queries hold its lock.
 */
public class AppManagerModel implements AppInfoListener, EventBus.EventListener<String, Boolean> {

    private static class SingletonHolder {
        private static AppManagerModel INSTANCE = new AppManagerModel();
    }

    public static AppManagerModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized so the thread-2 replaceAll and thread-0 readers share one lock; iterating
     * values() must also hold that lock, which every query does.
     */
    private Map<String, AppItem> apps = Collections.synchronizedMap(new ArrayMap<String, AppItem>());
    private List<AppInfoListener<AppItem>> listeners = new ArrayList<>();

    /**
     * Acts as a reference count: the first context added starts loading and removing the last
     * tears down; registering the same context twice counts once.
     */
    private Set<Context> contexts = new ArraySet<>();

    /**
     * Created fresh in register each time the context set goes from empty to non-empty, so they
     * are null before the first register.
     */
    private AtomicBoolean inited;
    /**
     * Count of 1, released once by replaceAll when the load finishes.
     */
    private CountDownLatch initLatch;

    private Runnable loadTask;

    private AppManagerModel() {

    }

    public boolean isInited() {
        return inited.get();
    }

    /**
     * Does not wait for the load, so before it finishes this can return null for a package that
     * exists.
     */
    public AppItem getApp(String pkgName) {
        TaskScheduler.checkThread(0);
        return apps.get(pkgName);
    }

    /**
     * Runs on thread 2 as loadTask: converts the full AppInfo list and swaps it into the map in
     * one step.
     */
    void loadApps() {
        List<AppInfo> list = AppInfoModel.getInstance().getAppInfoList();
        List<AppItem> items = AppInfoRegistry.AppItemConverter.convertToAppItem(list);
        replaceAll(items);
    }

    /**
     * Callbacks only post to thread 0, so map writes and listener notification always happen on
     * that thread.
     */
    @Override
    public void onAdded(Object item) {
        postAdd((AppInfo) item);
    }

    @Override
    public void onRemoved(Object item) {
        postRemove((AppInfo) item);
    }

    @Override
    public void onUpdated(Object item) {
        postUpdate((AppInfo) item);
    }

    void addApp(AppInfo info) {
        AppItem item = AppInfoRegistry.AppItemConverter.convert(info);
        apps.put(item.getPkgName(), item);
        notifyAdded(item);
    }

    /**
     * For an unknown package, remove returns null and listeners are notified with null.
     */
    void removeApp(AppInfo info) {
        AppItem item = apps.remove(info.getPackageName());
        notifyRemoved(item);
    }

    /**
     * Stores a newly converted object, so a reference to the previous item no longer matches the
     * map.
     */
    void updateApp(AppInfo item) {
        AppItem app = AppInfoRegistry.AppItemConverter.convert(item);
        apps.put(app.getPkgName(), app);
        notifyUpdated(app);
    }

    /**
     * 添加应用
     */
    public void postAdd(AppInfo item) {
        TaskScheduler.schedule(0, () -> addApp(item));
    }

    public void postRemove(AppInfo info) {
        TaskScheduler.schedule(0, () -> removeApp(info));
    }

    public void postUpdate(AppInfo item) {
        TaskScheduler.schedule(0, () -> updateApp(item));
    }

    /**
     * Clearing and refilling under the map lock means readers see either the old contents or the
     * full new set; null converter results are skipped.
     */
    private void replaceAll(List<AppItem> appItems) {
        synchronized (apps) {
            apps.clear();
            for (AppItem item : appItems) {
                if(item != null)
                    apps.put(item.getPkgName(), item);
            }
        }

        // inited is set before the latch counts down, so a caller that reads true can skip
        // waiting.
        inited.set(true);
        initLatch.countDown();
    }

    /**
     * Null is rejected with NullPointerException and a listener already present is not added
     * again.
     */
    public void addListener(AppInfoListener<AppItem> listener) {
        if (listener == null) throw new NullPointerException();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppInfoListener<AppItem> listener) {
        listeners.remove(listener);
    }

    private void notifyAdded(AppItem item) {
        for (AppInfoListener<AppItem> listener : listeners) {
            listener.onAdded(item);
        }
    }

    private void notifyRemoved(AppItem item) {
        for (AppInfoListener<AppItem> listener : listeners) {
            listener.onRemoved(item);
        }
    }

    private void notifyUpdated(AppItem item) {
        for (AppInfoListener<AppItem> listener : listeners) {
            listener.onUpdated(item);
        }
    }

    /**
     * The event type is ignored; the package and flag are applied on thread 0.
     */
    public void onEvent(int type, String pkgName, Boolean freezed) {
        TaskScheduler.schedule(0, () -> {
            setFreezed(pkgName, freezed);
        });
    }

    void setFreezed(String pkgName, Boolean freezed) {
        AppItem app = apps.get(pkgName);
        if (app != null) {
            // Resetting first makes a null flag mean unfrozen: (pkg, null) ends false, (pkg, true)
            // ends true; an unknown package is ignored.
            app.setFreezed(false);
            if (freezed != null) {
                app.setFreezed(freezed);
            }
            Logger.logDebug("AppManagerModel", " info=" + app.toString());
        }
    }

    /**
     * Must run on thread 0; the latch is created before the load is scheduled so the load always
     * has a latch to count down.
     */
    public void register(Context context) {
        TaskScheduler.checkThread(0);

        if (contexts.isEmpty()) {
            inited = new AtomicBoolean(false);
            initLatch = new CountDownLatch(1);
            loadTask = () -> {
                loadApps();
            };
            TaskScheduler.schedule(2, loadTask);
            AppInfoModel.getInstance().addListener(this);
            EventBus.getInstance().subscribe(7, this);
        }

        contexts.add(context);
    }

    /**
     * When the last context leaves, the map and listeners are emptied; the next register creates a
     * new flag, latch and load.
     */
    public void unregister(Context context) {
        TaskScheduler.checkThread(0);
        contexts.remove(context);
        if (contexts.isEmpty()) {
            apps.clear();

            TaskScheduler.cancel(2, loadTask);
            listeners.clear();
            AppInfoModel.getInstance().removeListener(this);
            EventBus.getInstance().unsubscribe(7, this);
        }
    }

    /**
     * Blocks the calling thread until the load completes, then returns a new list of system apps
     * that later map changes do not touch.
     */
    public List<AppItem> getSystemApps() {
        TaskScheduler.checkThread(0);
        awaitInit();

        List<AppItem> list = new ArrayList<>();
        synchronized (apps) {
            Collection<AppItem> values = apps.values();
            for (AppItem item : values) {
                if(item == null) continue;
                if(item.isSystemApp())
                    list.add(item);
            }
        }
        return list;
    }

    /**
     * 获取 用户应用
     */
    public List<AppItem> getUserApps() {
        TaskScheduler.checkThread(0);
        awaitInit();

        List<AppItem> list = new ArrayList<>();
        synchronized (apps) {
            Collection<AppItem> values = apps.values();
            for (AppItem item : values) {
                if(item == null) continue;
                if(!item.isSystemApp())
                    list.add(item);
            }
        }
        return list;
    }

    /**
     * 获取 选中的用户应用
     */
    public List<AppItem> getSelectedUserApps() {
        TaskScheduler.checkThread(0);
        awaitInit();

        List<AppItem> list = new ArrayList<>();
        synchronized (apps) {
            Collection<AppItem> values = apps.values();
            for (AppItem item : values) {
                if(item == null) continue;
                if(item.isSelected() && !item.isSystemApp())
                    list.add(item);
            }
        }
        return list;
    }

    /**
     * 获取冻结应用
     */
    public List<AppItem> getFreezedApps() {
        TaskScheduler.checkThread(0);
        awaitInit();

        List<AppItem> list = new ArrayList<>();
        synchronized (apps) {
            Collection<AppItem> values = apps.values();
            for (AppItem item : values) {
                if(item == null) continue;
                if(item.isSystemApp() && item.isFreezed())
                    list.add(item);
            }
        }
        return list;
    }

    /**
     * If interrupted while waiting, it logs and returns anyway, so the caller reads whatever the
     * map holds, possibly nothing.
     */
    private void awaitInit() {
        Logger.logDebug("AppManagerModel"," isDataInited=" + inited.get());
        //need to wait for the model to be init
        if (!inited.get()) {
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.logDebug("AppManagerModel"," e=" + e);
            }
        }
    }

}
