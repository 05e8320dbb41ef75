/*
 * Finds APK archives on external storage and turns each one the package manager can parse into a
 * USELESS_APK_CACHE item, and builds the Flowables that scan for or delete them. loadApkItems
 * wraps ApkScanAction, which calls scanApkDirectory from the storage root. scanApkDirectory walks
 * the tree depth-first and passes each ".apk" file to parseApkFile, emitting every non-null
 * result. deleteApkItem wraps ApkDeleteAction. Nothing runs until a Flowable is subscribed.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;

import java.io.File;
import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

/**
 * 安装包缓存,本类对应CleanTypes.CacheType.USELESS_APK_CACHE,即无用安装包.
 */
public class ApkCacheEngine {

    /**
     * The map is not used, so the scan covers all of external storage whatever apps are installed.
     * With BUFFER, items emitted while the subscriber has no outstanding request wait for it.
     */
    public static Flowable<CacheItemInfo> loadApkItems(Map<String, AppInfo> appsMap) {
        return Flowable.create(ApkScanAction.create(CcmtApplication.getInstance()), BackpressureStrategy.BUFFER);
    }

    public static Flowable<CacheItemInfo> deleteApkItem(CacheItemInfo iteminfo) {
        // Lazy like the scan: the file is removed only when the returned Flowable is subscribed,
        // and the item comes back only if its cacheType is USELESS_APK_CACHE.
        return Flowable.create(ApkDeleteAction.create(iteminfo), BackpressureStrategy.BUFFER);
    }

    /**
     * 扫描file,生成cacheiteminfo
     *
     * @param filepath 安装包路径
     */
    public static CacheItemInfo parseApkFile(File filepath) {
        // Stays null when the archive cannot be read, so callers must check before emitting.
        CacheItemInfo info = null;
        String apkPath = filepath.getAbsolutePath();
        PackageManager manager = CcmtApplication.getInstance().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for the basic package fields only; a damaged or non-APK file gives null
            // here rather than an item.
            packageInfo = manager.getPackageArchiveInfo(apkPath, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Both source paths must point at the archive, or the package manager has no file from
            // which to load the icon and label read below.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            info = new CacheItemInfo(CleanTypes.CacheType.USELESS_APK_CACHE);
            info.icon = manager.getApplicationIcon(appInfo);
            info.description = manager.getApplicationLabel(appInfo).toString();
            // Every parsed archive is marked INSTALLED and pre-selected, whatever its package
            // name.
            info.warningType = CleanTypes.WarningLevel.INSTALLED;
            info.packageName = packageInfo.packageName;
            info.size = filepath.length();
            info.filePath = apkPath;
            info.selected = true;
        }
        return info;
    }

    /**
     * 递归扫描目录下的apk文件
     */
    static void scanApkDirectory(File file, FlowableEmitter<CacheItemInfo> emitter) {
        // A plain file passed as the root does nothing, and an empty or unreadable directory,
        // where listFiles gives null, ends this branch quietly.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length <= 0) {
                return;
            }
            for (File file1 : files) {
                if (file1.isFile()) {
                    // The suffix test is case-sensitive, so a file named "APP.APK" is skipped.
                    if (!file1.getName().endsWith(".apk")) {
                        continue;
                    }
                    CacheItemInfo iteminfo = parseApkFile(file1);
                    if (iteminfo != null) {
                        emitter.onNext(iteminfo);
                    }
                } else if (file1.isDirectory()) {
                    // Recursion depth follows directory depth, and items are emitted in the order
                    // listFiles returns them.
                    scanApkDirectory(file1, emitter);
                }
            }
        }
    }
}
