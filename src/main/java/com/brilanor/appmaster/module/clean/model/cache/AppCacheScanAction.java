/*
 * Builds one APP_CACHE item per installed app that the bundled database lists, each with a child
 * per cache category, and emits only apps that hold data. For each row of the app_name table whose
 * package_name is a key of the map, it reads that app's rows from the path table. It resolves each
 * stored path through AppCacheEngine.resolvePaths and measures the directories with sizeOf. Child
 * sizes and paths add into the app item. Afterwards it emits the CacheItemInfo.infoMap entry for
 * APP_CACHE and completes.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.ContextCompat;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.CloseUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.appinfomrg.registry.AppInfoRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class AppCacheScanAction implements FlowableOnSubscribe<CacheItemInfo> {

    /**
     * Raw map keyed by package name; values are cast to AppInfo when looked up.
     */
    private final Map map;

    private AppCacheScanAction(Map map) {
        this.map = map;
    }

    static FlowableOnSubscribe<CacheItemInfo> create(Map map) {
        return new AppCacheScanAction(map);
    }

    @Override
    public void subscribe(FlowableEmitter<CacheItemInfo> emitter) throws Exception {
        // Must come before openDatabase, which needs the file to exist at this path.
        String databasePath = AppCacheEngine.prepareDatabase();
        CacheItemInfo infoApp;
        Logger.logDebug("AppCacheEngine", " thread=" + Thread.currentThread().getName());
        // Opened read-only; the scan never writes the bundled data.
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor appCursor = sqLiteDatabase.rawQuery("SELECT * FROM app_name", null);
        while (appCursor.moveToNext()) {
            int appId = appCursor.getInt(appCursor.getColumnIndex("_id"));
            String pkgName = appCursor.getString(appCursor.getColumnIndex("package_name"));
            Logger.logDebug("AppCacheEngine", " packageName=" + pkgName);
            // Apps listed in the database but absent from the map are skipped entirely.
            AppInfo info = (AppInfo) map.get(pkgName);
            if (info != null) {
                Logger.logDebug("AppCacheEngine", " info=" + info);
                infoApp = AppInfoRegistry.CacheItemFactory.create(info);
                infoApp.warningType = CleanTypes.WarningLevel.SAFE;
                // Reset because sizes and paths below are accumulated into these fields with +=.
                infoApp.size = 0;
                infoApp.cacheType = CleanTypes.CacheType.APP_CACHE;
                infoApp.treeLevel = CleanTypes.TreeLevel.CHILD;
                infoApp.collapsed = true;
                infoApp.selected = true;
                infoApp.children = new ArrayList<>();
                // Holds the paths of all its children, for when the whole app is chosen.
                infoApp.filePath = "";
                // The app id is bound as a query argument, so each app gets only its own path
                // rows.
                Cursor cursor2 = sqLiteDatabase.rawQuery("SELECT * FROM path WHERE app_id = ?", new String[]{String.valueOf(appId)});
                while (cursor2.moveToNext()) {
                    String path = cursor2.getString(cursor2.getColumnIndex("path"));
                    int msgType = cursor2.getInt(cursor2.getColumnIndex("msg_type"));
                    String nameZh = cursor2.getString(cursor2.getColumnIndex("name_zh"));
                    // Null when the path is empty or its base directory is missing; such rows add
                    // nothing.
                    String[] dirs = AppCacheEngine.resolvePaths(path);
                    if (dirs != null) {
                        CacheItemInfo filemodel = null;
                        // Rows with the same name_zh share one child, found by a linear search
                        // over descriptions. Example: two "Cache" rows resolving to directories of
                        // 3 and 5 bytes give one child of size 8.
                        for (CacheItemInfo cacheInfo : infoApp.children) {
                            if (nameZh.equals(cacheInfo.description)) {
                                filemodel = cacheInfo;
                                break;
                            }
                        }
                        if (filemodel == null) {
                            filemodel = new CacheItemInfo(CleanTypes.CacheType.APP_CACHE);
                            filemodel.icon = ContextCompat.getDrawable(CcmtApplication.getInstance(), R.drawable.title_setting_del);
                            filemodel.description = nameZh;
                            filemodel.packageName = infoApp.packageName;
                            filemodel.selected = true;
                            filemodel.treeLevel = CleanTypes.TreeLevel.GRAND_CHILD;
                            filemodel.filePath = "";
                            infoApp.children.add(filemodel);
                        }

                        for (String directory : dirs) {
                            File file = new File(directory);
                            long fileSize = AppCacheEngine.sizeOf(file);
                            // Empty or missing directories are left out of both the sizes and the
                            // ";"-separated path lists that AppCacheDeleteAction later splits.
                            if (fileSize > 0) {
                                filemodel.size += fileSize;
                                filemodel.filePath += file.getAbsolutePath() + ";";
                                infoApp.size += fileSize;
                                infoApp.filePath += file.getAbsolutePath() + ";";
                            }
                        }
                    }
                }
                // Drops children whose rows all came to zero bytes, so only categories holding
                // data are shown.
                Iterator<CacheItemInfo> iterator = infoApp.children.iterator();
                while (iterator.hasNext()) {
                    CacheItemInfo fileInfo = iterator.next();
                    if (fileInfo.size == 0) {
                        iterator.remove();
                    }
                }
                CloseUtils.close(cursor2);
                // An app whose directories are all empty is not emitted at all.
                if (infoApp.size > 0) {
                    emitter.onNext(infoApp);
                    Logger.logDebug("AppCacheEngine", " emitter onnext appChildren=" + infoApp);
                }
            }
        }
        CloseUtils.close(appCursor);
        sqLiteDatabase.close();
        Logger.logDebug("AppCacheEngine", " emitter onComplete ");
        // Emitted after every app item, so it marks the end of the app cache results.
        emitter.onNext(CacheItemInfo.infoMap.get(CleanTypes.CacheType.APP_CACHE));
        emitter.onComplete();
    }
}
