/*
 * Finds running non-system apps that hold memory and turns each into a preselected cleanable
 * entry, and force-stops the app behind a chosen entry. scanProcessCache matches each running
 * process against the supplied package map, emits one entry per match, then emits the shared
 * process infoMap entry and completes. cleanProcessItem acts only on process entries.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.appinfomrg.registry.AppInfoRegistry;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.processes.entity.ProcessInfo;
import com.brilanor.appmaster.module.common.processes.tasks.ProcessManager;

import java.util.List;
import java.util.Map;

public class ProcessCacheEngine {

    public static Flowable<CacheItemInfo> cleanProcessItem(CacheItemInfo iteminfo) {
        return Flowable.create(emitter -> {
            // Entries of any other type complete the flow without stopping anything or emitting.
            if(iteminfo.cacheType == CleanTypes.CacheType.PROCESS_CACHE) {
                Logger.logDebug("ProcessCacheEngine", " iteminfo=" + iteminfo);
                ProcessManager.forceStop(iteminfo.packageName);
                emitter.onNext(iteminfo);
            }
           emitter.onComplete();
        },BackpressureStrategy.BUFFER);
    }

    public static Flowable<CacheItemInfo> scanProcessCache(Map<String,AppInfo> appsList){
        return Flowable.create(emitter -> {
            List<ProcessInfo> list = ProcessManager.getRunningProcesses();
            // A null or empty process list skips the loop but still emits the infoMap entry and
            // completes.
            if(list != null && list.size() > 0){
                for (ProcessInfo info : list) {
                    String pkgName = info.getPkgName();
                    AppInfo appInfo = appsList.get(pkgName);
                    // Skips processes whose package is absent from the map, system apps, and
                    // processes reporting zero or negative memory.
                    if(appInfo == null || appInfo.isSystemApp() || info .getMemorySize() <= 0)
                        continue;
                    CacheItemInfo item = AppInfoRegistry.CacheItemFactory.create(appInfo);
                    // The entry's size is the process memory figure. The entry is expanded,
                    // selected and marked safe.
                    item.size = info.getMemorySize();
                    item.cacheType = CleanTypes.CacheType.PROCESS_CACHE;
                    item.collapsed = false;
                    item.selected = true;
                    item.warningType = CleanTypes.WarningLevel.SAFE;
                    emitter.onNext(item);
                }
            }
            emitter.onNext(CacheItemInfo.infoMap.get(CleanTypes.CacheType.PROCESS_CACHE));
            Logger.logDebug("ProcessCacheEngine"," emitter onComplete ");
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }
}
