/*
 * Runs the five cache scans together over the installed-app map and merges their items into one
 * stream. The stream completes only after every scan has completed.
 */
package com.brilanor.appmaster.module.clean.model2;

import com.brilanor.appmaster.base.activity.SubscriberUseCase;
import com.brilanor.appmaster.module.clean.model.cache.ApkCacheEngine;
import com.brilanor.appmaster.module.clean.model.cache.AppCacheEngine;
import com.brilanor.appmaster.module.clean.model.cache.ProcessCacheEngine;
import com.brilanor.appmaster.module.clean.model.cache.SystemCacheEngine;
import com.brilanor.appmaster.module.clean.model.cache.UninstallCacheEngine;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class CacheScanModel extends SubscriberUseCase<CacheItemInfo, Map<String, AppInfo>> {

    public CacheScanModel() {
        super(Schedulers.io(), TaskScheduler.getScheduler(0));
    }

    @Override
    protected Flowable<CacheItemInfo> build(Map<String, AppInfo> parameter) {
        // mergeWith subscribes to all five sources and passes on their items as they arrive. So
        // the APK and app cache end-of-type infoMap entries each arrive after that type's own
        // items, but items of different types may interleave.
        return SystemCacheEngine.scanSystemCache(parameter)
                .mergeWith(AppCacheEngine.loadAppCacheItems(parameter))
                .mergeWith(UninstallCacheEngine.scanUninstallResidue(parameter))
                .mergeWith(ProcessCacheEngine.scanProcessCache(parameter))
                .mergeWith(ApkCacheEngine.loadApkItems(parameter));
    }
}
