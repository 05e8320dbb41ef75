/*
 * Deletes a list of chosen file items by passing each one first to the big file deleter and then
 * to the media cleaner. The results of all items are flattened into one stream.
 */
package com.brilanor.appmaster.module.clean.model2;

import com.brilanor.appmaster.base.activity.SubscriberUseCase;
import com.brilanor.appmaster.module.clean.model.cache.BigFileEngine;
import com.brilanor.appmaster.module.clean.model.cache.MediaCacheEngine;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import org.reactivestreams.Publisher;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class FileCleanModel extends SubscriberUseCase<CacheItemInfo, List<CacheItemInfo>> {

    public FileCleanModel() {
        super(Schedulers.io(), TaskScheduler.getScheduler(0));
    }

    @Override
    protected Flowable<CacheItemInfo> build(List<CacheItemInfo> parameter) {
        // An empty list completes at once.
        return Flowable.fromIterable(parameter).flatMap(new Function<CacheItemInfo, Publisher<CacheItemInfo>>() {

            @Override
            public Publisher<CacheItemInfo> apply(CacheItemInfo item) {
                // The media cleaner is subscribed only after the big file deleter completes. Since
                // the big file deleter ignores items that are not BIG_FILE_CACHE, other items
                // reach it with nothing done to them first.
                return BigFileEngine.deleteBigFile(item)
                        .concatWith(MediaCacheEngine.cleanMediaItem(item));
            }
        });
    }
}
