/*
 * Deletes a list of chosen cache items. Each item is passed through the APK, system, process, app
 * cache and uninstall cleaners in turn, and the results of all items are flattened into one
 * stream.
 */
package com.brilanor.appmaster.module.clean.model2;

import com.brilanor.appmaster.base.activity.SubscriberUseCase;
import com.brilanor.appmaster.module.clean.model.cache.ApkCacheEngine;
import com.brilanor.appmaster.module.clean.model.cache.AppCacheEngine;
import com.brilanor.appmaster.module.clean.model.cache.ProcessCacheEngine;
import com.brilanor.appmaster.module.clean.model.cache.SystemCacheEngine;
import com.brilanor.appmaster.module.clean.model.cache.UninstallCacheEngine;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import org.reactivestreams.Publisher;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class CacheCleanModel extends SubscriberUseCase<CacheItemInfo, List<CacheItemInfo>> {

    public CacheCleanModel() {
        // Hands the RxJava io scheduler and TaskScheduler.getScheduler(0) to the base use case.
        super(Schedulers.io(), TaskScheduler.getScheduler(0));
    }

    @Override
    protected Flowable<CacheItemInfo> build(List<CacheItemInfo> parameter) {
        // An empty list gives a stream that completes at once without touching any cleaner.
        return Flowable.fromIterable(parameter).flatMap(new Function<CacheItemInfo, Publisher<CacheItemInfo>>() {

            @Override
            public Publisher<CacheItemInfo> apply(CacheItemInfo iteminfo) {
                // concatWith subscribes to each cleaner only after the previous one completes. The
                // APK and app cache deleters shown here act only on their own cacheType and
                // otherwise just complete. An error in one cleaner stops the cleaners after it for
                // that item.
                return ApkCacheEngine.deleteApkItem(iteminfo)
                        .concatWith(SystemCacheEngine.cleanSystemItem(iteminfo))
                        .concatWith(ProcessCacheEngine.cleanProcessItem(iteminfo))
                        .concatWith(AppCacheEngine.deleteAppCacheItem(iteminfo))
                        .concatWith(UninstallCacheEngine.cleanUninstallItem(iteminfo));
            }
        });
    }
}
