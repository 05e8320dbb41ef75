/*
 * Builds the scan and delete Flowables for APP_CACHE items and holds the helpers
 * AppCacheScanAction relies on. prepareDatabase makes sure a local copy of the bundled path
 * database exists. resolvePaths turns each stored relative path into absolute candidate
 * directories. sizeOf measures what each directory holds.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.FileUtil;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.StreamUtils;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * 垃圾清理中心 app 缓存
 * 对应CleanTypes.CacheType.APP_CACHE.
 */
public class AppCacheEngine {

    /**
     * appsMap is passed to the scan, which only reports apps whose package name is a key in it.
     */
    public static Flowable<CacheItemInfo> loadAppCacheItems(Map<String, AppInfo> appsMap) {
        return Flowable.create(AppCacheScanAction.create(appsMap), BackpressureStrategy.BUFFER);
    }

    public static Flowable<CacheItemInfo> deleteAppCacheItem(CacheItemInfo iteminfo) {
        return Flowable.create(AppCacheDeleteAction.create(iteminfo), BackpressureStrategy.BUFFER);
    }

    /**
     * 路径中含有xxxxxxxx时,取其前半部分目录下的每个子目录拼接后半部分,只保留存在的路径
     */
    static String[] resolvePaths(String path) {
        String[] resolvedPaths = null;
        if (!TextUtils.isEmpty(path)) {
            // Without the marker the path is taken relative to the external storage root and
            // returned even if it does not exist; the caller's size check weeds out missing paths.
            if (!path.contains("xxxxxxxx")) {
                File appFilePath = new File(Environment.getExternalStorageDirectory(), path);
                resolvedPaths = new String[]{appFilePath.getPath()};
            } else {
                // Example: "data/xxxxxxxx/cache" splits into "data/" and "/cache". Each
                // subdirectory of <root>/data, such as <root>/data/one, becomes
                // <root>/data/one/cache if that exists.
                String[] parts = path.split("xxxxxxxx");
                File appFilePathBegin = new File(Environment.getExternalStorageDirectory(), parts[0]);
                String endPath = parts[1];
                if (appFilePathBegin.exists()) {
                    File[] subList = appFilePathBegin.listFiles();
                    if (subList != null) {
                        List<String> paths = new ArrayList<>();
                        for (File subFile : subList) {
                            if (subFile.isDirectory()) {
                                // The tail is joined by plain string concatenation, so it must
                                // carry its own leading separator.
                                String subPath = subFile.getPath() + endPath;
                                if (FileUtil.fileExists(subPath)) {
                                    paths.add(subPath);
                                }
                            }
                        }
                        // This can be an empty array when no subdirectory has the tail. Null is
                        // kept for an empty path, a missing base directory or an unlistable one.
                        resolvedPaths = paths.toArray(new String[paths.size()]);
                    }
                }
            }
        }
        return resolvedPaths;
    }

    /**
     * The size of a file, or of all the files under a directory.
     */
    static long sizeOf(File file) {
        // listFiles gives null for plain files and unreadable directories, so one call covers the
        // file case and the directory case. Example: a directory with a 3-byte file and a
        // subdirectory holding a 5-byte file gives 8.
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : files) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Returns the on-device database path. The bundled "app_cache.zip" asset is copied byte for
     * byte into the app's files directory as "app_cache.db" the first time only; later calls reuse
     * the existing file.
     */
    static String prepareDatabase() {
        Context context = CcmtApplication.getInstance();
        String targetPath = context.getFilesDir() + File.separator + "app_cache.db";
        try {
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                InputStream in = context.getAssets().open("app_cache.zip");
                OutputStream out = new FileOutputStream(targetPath);
                StreamUtils.copy(in, out);
            }
        } catch (IOException e) {
            // An IOException is logged and a partial copy removed, so the next scan copies again;
            // the path is returned anyway for the caller to open.
            e.printStackTrace();
            new File(targetPath).delete();
            Logger.logWarn("AppCacheEngine", " e=" + e.toString());
        }
        Logger.logDebug("AppCacheEngine", " targetPath=" + targetPath);
        return targetPath;
    }
}
