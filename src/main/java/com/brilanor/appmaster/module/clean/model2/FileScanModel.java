/*
 * Merges the media cache scan with the big file scan into one stream of file items that completes
 * when both have completed.
 */
package com.brilanor.appmaster.module.clean.model2;

import com.brilanor.appmaster.base.activity.SubscriberUseCase;
import com.brilanor.appmaster.module.clean.model.cache.BigFileEngine;
import com.brilanor.appmaster.module.clean.model.cache.MediaCacheEngine;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class FileScanModel extends SubscriberUseCase<CacheItemInfo, Void> {

    public FileScanModel() {
        super(Schedulers.io(), TaskScheduler.getScheduler(0));
    }

    @Override
    protected Flowable<CacheItemInfo> build(Void parameter) {
        // Items of the two scans may interleave, and the big file results end with their infoMap
        // entry.
        return MediaCacheEngine.getMediaCache()
                .mergeWith(BigFileEngine.loadBigFileItems());
    }
}
