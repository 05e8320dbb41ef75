/*
 * Deletes every path held by one APP_CACHE item when subscribed, emits the item once and
 * completes. An item of another type produces only completion.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import com.brilanor.appmaster.base.utils.FileUtil;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;

import java.io.File;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class AppCacheDeleteAction implements FlowableOnSubscribe<CacheItemInfo> {

    private final CacheItemInfo info;

    private AppCacheDeleteAction(CacheItemInfo info) {
        this.info = info;
    }

    static FlowableOnSubscribe<CacheItemInfo> create(CacheItemInfo info) {
        return new AppCacheDeleteAction(info);
    }

    @Override
    public void subscribe(FlowableEmitter<CacheItemInfo> emitter) throws Exception {
        if (info.cacheType == CleanTypes.CacheType.APP_CACHE) {
            Logger.logDebug("AppCacheEngine", " iteminfo=" + info);
            // The scan builds filePath as paths each followed by ";", and split drops the trailing
            // empty piece. So "/a/cache;/b/log;" gives exactly ["/a/cache", "/b/log"], and an
            // empty filePath gives one empty path.
            String[] infos = info.filePath.split(";");
            for (String filePath : infos) {
                FileUtil.deleteRecursively(new File(filePath));
            }
            emitter.onNext(info);
        }
        emitter.onComplete();
    }
}
