/*
 * Builds AppInfo records (icon, label, uid, version, system and storage flags, sizes) from
 * PackageManager data, keeps them in one map keyed by package name, and tells registered listeners
 * about per-package changes. The single instance is created on the first getInstance call. It
 * subscribes to bus event types 6 and 10 but does not scan, so until refresh has run the map holds
 * only entries loaded by events. Event type 10 drops a package, while type 6 carries an action
 * code where 1 adds, 2 removes and 3 re-reads one package. A full rescan replaces the map without
 * calling any listener.
 */
package com.brilanor.appmaster.module.common.appinfomrg;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cache of installed packages keyed by package name. Rescans and package events run on
 * TaskScheduler queue 2. Readers wait on that same queue before reading the cache, and read it
 * under this model's lock, which the changes on queue 2 hold too.
 */
public class AppInfoModel implements EventBus.EventListener<Integer, String> {

    /**
     * Static, but only the singleton touches it, and every read and write of it happens while
     * holding that instance's monitor.
     */
    private static ArrayMap<String, AppInfo> cache = new ArrayMap<String, AppInfo>();
    private List<AppInfoListener<AppInfo>> listeners = new ArrayList<AppInfoListener<AppInfo>>();
    /**
     * Stays null when the reflective lookup fails, which turns off size queries in fillAppInfo.
     */
    private Method packageSizeMethod = null;
    private PackageManager packageManager = null;

    private AppInfoModel() {
        packageManager = CcmtApplication.getInstance().getPackageManager();
        findPackageSizeMethod();
        EventBus.getInstance().subscribe(6, this);
        EventBus.getInstance().subscribe(10, this);
    }

    private static class  ModelHolder {
        private static AppInfoModel INSTANCE = new AppInfoModel();
    }

    public static AppInfoModel getInstance() {
        return ModelHolder.INSTANCE;
    }

    /**
     * Returns null for a package that is not cached; otherwise returns a new AppInfo built from
     * the cached one, so the caller never receives the cache's own instance.
     */
    public AppInfo getAppInfo(String pkgName) {
        TaskScheduler.waitForQueue(2);
        synchronized (this) {
            AppInfo info = cache.get(pkgName);
            if (null == info) {
                return null;
            }
            return new AppInfo(info);
        }
    }

    /**
     * Linear scan that collects every match, since several packages can share one uid; the list is
     * new but holds the cached AppInfo objects themselves, which queryAppInfo may later refill in
     * place.
     */
    public List<AppInfo> getAppInfosByUid(int uid) {
        TaskScheduler.waitForQueue(2);
        List<AppInfo> ls = new ArrayList<AppInfo>();

        synchronized (this) {
            for (AppInfo appinfo : cache.values()) {
                if (appinfo != null && appinfo.getUid() == uid) {
                    ls.add(appinfo);
                }
            }
        }
        return ls;
    }

    /**
     * Rejects null with NullPointerException and ignores a listener already present by equals, so
     * each registered listener gets each callback once.
     */
    public void addListener(AppInfoListener<AppInfo> listener) {
        synchronized (listeners) {
            if (listener == null) {
                throw new NullPointerException();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(AppInfoListener<AppInfo> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns at once; the rescan runs later on queue 2, and getters that wait for that queue see
     * its result.
     */
    public void refresh() {
        Logger.logDebug("AppInfoModel", "");
        TaskScheduler.schedule(2, () -> reloadAll());
    }

    /**
     * Overwrites the fields of appInfo in place, which lets queryAppInfo refresh a cached entry
     * that listeners may already hold.
     */
    private void fillAppInfo(AppInfo appInfo, PackageInfo packageInfo) {
        appInfo.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));

        appInfo.setUid(packageInfo.applicationInfo.uid);
        String label = packageInfo.applicationInfo.loadLabel(packageManager).toString().trim();
        // An empty or all-blank loaded label falls back to getApplicationLabel.
        if (TextUtils.isEmpty(label)) {
            label = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        }
        //去除莫名字符
        if (!TextUtils.isEmpty(label)) {
            // Drops only one leading character, and only when it equals 194 or 160; a second such
            // character stays.
            if (label.charAt(0) == 194 || label.charAt(0) == 160) {
                label = label.substring(1);
            }
        }
        appInfo.setLabel(label == null ? "" : label);
        appInfo.setPackageName(packageInfo.packageName);
        appInfo.setVersionName(packageInfo.versionName);

        //APK的标记
        final int flags = packageInfo.applicationInfo.flags;
        // System app when FLAG_SYSTEM is set; internal storage whenever FLAG_EXTERNAL_STORAGE is
        // clear.
        appInfo.setSystemApp((flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        appInfo.setInternalStorage((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0);

        // The sizes are written by the observer callback rather than by this method, so they may
        // still be unset when fillAppInfo returns and the entry is cached; a failed invoke is only
        // printed.
        if (null != packageSizeMethod) {
            try {
                packageSizeMethod.invoke(packageManager, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                        // A failed query hands no stats: the sizes stay unset.
                        if (!succeeded) {
                            return;
                        }
                        appInfo.setCacheSize(stats.cacheSize);
                        appInfo.setDataSize(stats.dataSize);
                        appInfo.setCodeSize(stats.codeSize);
                        appInfo.setTotalSize(stats.cacheSize + stats.codeSize + stats.dataSize);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up getPackageSizeInfo(String, IPackageStatsObserver) by reflection once, at
     * construction; on NoSuchMethodException the field stays null.
     */
    private void findPackageSizeMethod() {
        try {
            packageSizeMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, android.content.pm.IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the model lock for the whole clear-and-refill, so a reader never sees the map half
     * built; a package name seen twice keeps the later record.
     */
    private synchronized void scanInstalledPackages() {
        cache.clear();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo:packages) {
            AppInfo appInfo = new AppInfo();
            fillAppInfo(appInfo, packageInfo);
            cache.put(appInfo.getPackageName(), appInfo);
        }
    }

    /**
     * A new map with the same entries: callers may add or remove keys without touching the cache,
     * but the AppInfo values are the cached objects.
     */
    public Map<String, AppInfo> getAppInfoMap() {
        TaskScheduler.waitForQueue(2);
        synchronized (this) {
            return new ArrayMap<String, AppInfo>(cache);
        }
    }

    public List<AppInfo> getAppInfoList() {
        Logger.logDebug("AppInfoModel", "");
        TaskScheduler.waitForQueue(2);
        synchronized (this) {
            return new ArrayList<AppInfo>(cache.values());
        }
    }

    /**
     * Only moves the work onto queue 2, so event handling runs on the same queue as rescans.
     */
    @Override
    public void onEvent(int eventType, Integer action, String pkgName) {
        TaskScheduler.schedule(2, () -> handleEvent(eventType, action, pkgName));
    }

    /**
     * Event type 10 sends onRemoved only when the package was cached; types other than 6 and 10
     * are ignored.
     */
    void handleEvent(int type, Integer action, String pkgName) {
        switch(type) {
            case 10:
                AppInfo info = evict(pkgName);
                if (null != info) {
                    notifyRemoved(info);
                }
                break;
            case 6:
                dispatchAction(action, pkgName);
                break;
            default:
                break;
        }
    }

    /**
     * action must not be null, since the switch unboxes it. Each branch may pass null to a notify
     * method, which then calls no listener; for example, action 3 for a package PackageManager no
     * longer knows drops the entry, returns null, and onUpdated is skipped.
     */
    private void dispatchAction(Integer action, String pkgname) {
        switch(action) {
            case 1:
                notifyAdded(loadAppInfo(pkgname));
                break;
            case 2:
                notifyRemoved(evict(pkgname));
                break;
            case 3:
                notifyUpdated(queryAppInfo(pkgname));
                break;
            default:
                break;
        }
    }

    private AppInfo loadAppInfo(String pkgname) {
        return queryAppInfo(pkgname);
    }

    /**
     * The listener lock is held while callbacks run, so a callback must not add or remove
     * listeners, because the list is being iterated; another thread's addListener waits until
     * every callback returns.
     */
    private void notifyAdded(AppInfo info) {
        synchronized (listeners) {
            if (info != null) {
                for (AppInfoListener<AppInfo> ai : listeners) {
                    ai.onAdded(info);
                }
            }
        }
    }

    private void notifyUpdated(AppInfo info) {
        synchronized (listeners) {
            if (info != null) {
                for (AppInfoListener<AppInfo> ai : listeners) {
                    ai.onUpdated(info);
                }
            }
        }
    }

    private void notifyRemoved(AppInfo info) {
        synchronized (listeners) {
            if (info != null) {
                for (AppInfoListener<AppInfo> ai : listeners) {
                    ai.onRemoved(info);
                }
            }
        }
    }

    /**
     * Returns the removed entry, or null when the package was not cached.
     */
    private synchronized AppInfo evict(String packageName) {
        return cache.remove(packageName);
    }

    /**
     * Reuses the cached object when there is one, so holders of it see the new values; on
     * NameNotFoundException the entry is removed and null is returned. Action 1 goes through here
     * via loadAppInfo, so adding an already cached package just refills it.
     */
    private synchronized AppInfo queryAppInfo(String packagename) {
        AppInfo info = cache.get(packagename);
        if (info == null) {
            info = new AppInfo();
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packagename, 0);
            fillAppInfo(info, packageInfo);
            cache.put(packagename, info);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            cache.remove(packagename);
            info = null;
        }
        return info;
    }

    void reloadAll() {
        scanInstalledPackages();
    }
}
