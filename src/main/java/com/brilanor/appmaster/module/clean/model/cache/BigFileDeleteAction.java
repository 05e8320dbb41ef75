/*
 * Deletes the file of one BIG_FILE_CACHE item when subscribed, emits the item back and completes;
 * items of other types give only completion.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import com.brilanor.appmaster.base.utils.FileUtil;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;

import java.io.File;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class BigFileDeleteAction implements FlowableOnSubscribe<CacheItemInfo> {

    private final CacheItemInfo info;

    private BigFileDeleteAction(CacheItemInfo info) {
        this.info = info;
    }

    static FlowableOnSubscribe<CacheItemInfo> create(CacheItemInfo info) {
        return new BigFileDeleteAction(info);
    }

    @Override
    public void subscribe(FlowableEmitter<CacheItemInfo> emitter) throws Exception {
        // Matching on cacheType lets this action sit in a chain with deleters for other types
        // without touching their items.
        if (info.cacheType == CleanTypes.CacheType.BIG_FILE_CACHE) {
            Logger.logDebug("BigFileEngine", " iteminfo=" + info);
            FileUtil.deleteRecursively(new File(info.filePath));
            emitter.onNext(info);
        }
        emitter.onComplete();
    }
}
