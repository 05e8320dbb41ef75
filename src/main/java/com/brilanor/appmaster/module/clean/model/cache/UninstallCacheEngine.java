/*
 * Defines the flows for the uninstall residue category. The scan emits only the shared residue
 * infoMap entry and then completes. The clean flow passes residue entries back to the subscriber.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;

import java.util.Map;

public class UninstallCacheEngine {
    public static Flowable<CacheItemInfo> cleanUninstallItem(CacheItemInfo iteminfo){
        return Flowable.create(emitter -> {
            // Only residue entries are passed on; any other type completes the flow with nothing
            // emitted.
            if(iteminfo.cacheType == CleanTypes.CacheType.UNINSTALL_RESIDUE_CACHE) {
                Logger.logDebug("UninstallCacheEngine", " iteminfo=" + iteminfo);
                emitter.onNext(iteminfo);
            }
            emitter.onComplete();
        },BackpressureStrategy.BUFFER);
    }

    public static Flowable<CacheItemInfo> scanUninstallResidue(Map<String,AppInfo> appsList){
        return Flowable.create(emitter -> {
            Logger.logDebug("UninstallCacheEngine", " thread=" + Thread.currentThread().getName());
            // The scan yields no per-app items, only this closing entry, whatever map is passed
            // in.
            emitter.onNext(CacheItemInfo.infoMap.get(CleanTypes.CacheType.UNINSTALL_RESIDUE_CACHE));
            Logger.logDebug("UninstallCacheEngine", " emitter onComplete ");
            emitter.onComplete();
        },BackpressureStrategy.BUFFER);
    }
}
