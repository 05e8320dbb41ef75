/*
 * Finds files of at least 10 MiB anywhere under external storage and builds the Flowables that
 * scan for them or delete one. loadBigFileItems wraps BigFileScanAction, which calls scanBigFiles
 * from the storage root. deleteBigFile wraps BigFileDeleteAction.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;

import java.io.File;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

/**
 * 呈递扫描和清除的结果
 */
public class BigFileEngine {

    public static Flowable<CacheItemInfo> loadBigFileItems() {
        return Flowable.create(BigFileScanAction.create(CcmtApplication.getInstance()), BackpressureStrategy.BUFFER);
    }

    public static Flowable<CacheItemInfo> deleteBigFile(CacheItemInfo iteminfo) {
        return Flowable.create(BigFileDeleteAction.create(iteminfo), BackpressureStrategy.BUFFER);
    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long mMinFileSize = 10 * 1024 * 1024;

    /**
     * 递归扫描大文件(>=10MB)
     *
     * @param file 遍历的目录
     */
    static void scanBigFiles(File file, FlowableEmitter<CacheItemInfo> emitter) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length <= 0) {
                return;
            }
            for (File single : files) {
                if (single.isFile()) {
                    long mBytesSize = single.length();
                    // The bound is inclusive: a file of exactly 10,485,760 bytes is reported, one
                    // of 10,485,759 is not.
                    if (mBytesSize >= mMinFileSize) {
                        CacheItemInfo bigfile = new CacheItemInfo(CleanTypes.CacheType.BIG_FILE_CACHE);
                        bigfile.filePath = single.getPath();
                        bigfile.size = mBytesSize;
                        bigfile.description = single.getName();
                        // Each item carries only path, size and the file name as description; icon
                        // and selection are left at the item's defaults.
                        emitter.onNext(bigfile);
                    }
                } else if (single.isDirectory()) {
                    // Recurses depth-first; empty or unreadable directories end that branch.
                    scanBigFiles(single, emitter);
                }
            }
        }
    }
}
