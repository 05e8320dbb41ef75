/*
 * Measures each app's cache through hidden package manager calls and clears app caches across the
 * system. scanSystemCache invokes getPackageSizeInfo reflectively once per app in the map. The
 * system answers each call asynchronously on StatsObserver, which emits entries for caches above a
 * threshold and completes the flow after one callback per app. cleanSystemItem sends a storage
 * free request and emits the entry if that request is accepted.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.appinfomrg.registry.AppInfoRegistry;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;

public class SystemCacheEngine {
    public static Flowable<CacheItemInfo> cleanSystemItem(CacheItemInfo iteminfo){
        return Flowable.create(emitter -> {
            if(iteminfo.cacheType == CleanTypes.CacheType.SYSTEM_CACHE) {
                Logger.logDebug("SystemCacheEngine", " iteminfo=" + iteminfo);
                // The item is emitted when the reflective call returns without throwing, not when
                // the system reports the caches freed; the observer passed in ignores its
                // callback.
                if(clearSystemCache()) {
                    emitter.onNext(iteminfo);
                }
            }
            emitter.onComplete();
        },BackpressureStrategy.BUFFER);
    }

    /**
     * This flow completes from the observer callback, or at once when the reflective call fails;
     * if the map is empty it never completes.
     */
    public static Flowable<CacheItemInfo> scanSystemCache(Map<String,AppInfo> appsList) {
        // The package manager is looked up when the flow is built, not when it is subscribed.
        PackageManager pm = CcmtApplication.getContext().getPackageManager();
        return Flowable.create(emitter -> {
            // One observer serves every call, so its counter tracks callbacks across all apps in
            // the map.
            StatsObserver observer = new StatsObserver(emitter,appsList);
            Logger.logDebug("SystemCacheEngine", " thread=" + Thread.currentThread().getName());
            Method method = null;
            try {
                // Hidden API; results arrive asynchronously in the observer
                for (AppInfo entry : appsList.values()) {
                    method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    method.invoke(pm, entry.getPackageName(), observer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onNext(CacheItemInfo.infoMap.get(CleanTypes.CacheType.SYSTEM_CACHE));
                emitter.onComplete();
            }
        },BackpressureStrategy.BUFFER);
    }

    private static class StatsObserver extends IPackageStatsObserver.Stub{
        private int count ;
        /**
         * The emitter is held weakly; once it has been collected, entries and completion are
         * skipped.
         */
        private WeakReference<FlowableEmitter<CacheItemInfo>>  emitterRef;
        private Map<String, AppInfo> appMap;

        StatsObserver(FlowableEmitter<CacheItemInfo> emitter, Map<String, AppInfo> appsList){
            super();
            emitterRef = new WeakReference<FlowableEmitter<CacheItemInfo>>(emitter);
            appMap = appsList;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // Only caches strictly larger than 12 × 1024 = 12288 bytes are reported: a package
            // with exactly 12288 bytes is left out, one with 12289 is emitted.
            if( succeeded && pStats.cacheSize > 12 * 1024) {
                String pkgName = pStats.packageName;
                AppInfo appInfo = appMap.get(pkgName);
                if (appInfo != null) {
                    CacheItemInfo item = AppInfoRegistry.CacheItemFactory.create(appInfo);
                    item.size = pStats.cacheSize;
                    item.selected = true;
                    item.collapsed = false;
                    item.cacheType = CleanTypes.CacheType.SYSTEM_CACHE;
                    item.warningType = CleanTypes.WarningLevel.SAFE;
                    if(emitterRef.get() != null)
                        emitterRef.get().onNext(item);
                }
            }
            // Counted for every callback, including failed or below-threshold ones, so skipped
            // packages still count toward completion. With three apps in the map, the third
            // callback completes the flow whatever its result.
            count ++;
            // Completes once every app in the map has reported its stats
            if(count == appMap.size() && emitterRef.get() != null) {
                Logger.logDebug("SystemCacheEngine", " emitter onComplete ");
                emitterRef.get().onNext(CacheItemInfo.infoMap.get(CleanTypes.CacheType.SYSTEM_CACHE));
                emitterRef.get().onComplete();
            }
        }
    }

    static boolean clearSystemCache() {
        PackageManager pm = CcmtApplication.getContext().getPackageManager();
        IPackageDataObserver.Stub observer = new IPackageDataObserver.Stub(){
            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded) {

            }

        };
        try {
            // Hidden API; requesting Long.MAX_VALUE makes the system free all app caches it can
            Method method = PackageManager.class.getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            method.invoke(pm, Long.MAX_VALUE, observer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
