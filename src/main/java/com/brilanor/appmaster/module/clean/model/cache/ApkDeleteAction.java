/*
 * Deletes the file of one USELESS_APK_CACHE item when subscribed, then emits that item back and
 * completes.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import com.brilanor.appmaster.base.utils.FileUtil;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;

import java.io.File;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class ApkDeleteAction implements FlowableOnSubscribe<CacheItemInfo> {

    private final CacheItemInfo info;

    private ApkDeleteAction(CacheItemInfo info) {
        this.info = info;
    }

    static FlowableOnSubscribe<CacheItemInfo> create(CacheItemInfo info) {
        return new ApkDeleteAction(info);
    }

    /**
     * An item of any other type gives an empty stream that only completes, so this action can be
     * chained with the deleters of other types. An exception from the delete stops the stream
     * before the item is emitted.
     */
    @Override
    public void subscribe(FlowableEmitter<CacheItemInfo> emitter) throws Exception {
        if (info.cacheType == CleanTypes.CacheType.USELESS_APK_CACHE) {
            Logger.logDebug("ApkCacheEngine", " iteminfo=" + info);
            FileUtil.deleteRecursively(new File(info.filePath));
            emitter.onNext(info);
        }
        emitter.onComplete();
    }
}
