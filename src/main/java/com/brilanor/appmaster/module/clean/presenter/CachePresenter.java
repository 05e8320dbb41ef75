/*
 * Drives the cache cleaning screen through a state machine. States run 1 scanning, 2 scanned, 3
 * deleting and 4 finished. startScan loads the installed apps and then starts the cache scan.
 * Meanwhile AppScanner shows package names on a timer. CacheScanCallback groups the results per
 * type and package into cacheLists. When the scan ends, finishScan builds the result tree and
 * either shows the result at once or offers the cleanable items. It then starts a file scan that
 * refills cacheLists with plain lists. startDelete cleans one item per request, and showResult
 * polls until the file scan is done before publishing its groups.
 */
package com.brilanor.appmaster.module.clean.presenter;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes.CacheType;
import com.brilanor.appmaster.module.clean.model.CleanTypes.TreeLevel;
import com.brilanor.appmaster.module.clean.contract.CleanContract;
import com.brilanor.appmaster.module.clean.model2.FileScanModel;
import com.brilanor.appmaster.module.clean.model2.CacheCleanModel;
import com.brilanor.appmaster.module.clean.model2.CacheScanModel;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.setting.ScoreHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Runs the cache scan, the optional clean and a follow-up file scan, tracking progress in state.
 */
public class CachePresenter implements CleanContract.Presenter {

    private CleanContract.CleanView view;
    private CacheScanModel cacheScanModel;
    private CacheCleanModel cleanModel;
    private FileScanModel fileScanModel;
    /**
     * Sum of sizes of accepted cache-scan items; reset by startScan.
     */
    private long foundSize;
    private AppScanner appScanner;
    /**
     * Holds one entry per CacheType ordinal; entries are ArrayMaps during the cache scan and
     * ArrayLists during the file scan, so the casts below depend on which callback last refilled
     * it.
     */
    private List<Object> cacheLists = new ArrayList<>(CacheType.values().length);
    private boolean fileScanDone;
    // 1 scanning, 2 scanned, 3 deleting, 4 finished
    private int state = 1;
    /**
     * Set by finishScan and read through isResultShownAtOnce.
     */
    private boolean resultShownAtOnce;
    /**
     * One stored instance, so that TaskScheduler.cancel in release matches the Runnable that
     * publishResults scheduled.
     */
    private final Runnable resultPoll = this::pollFileScan;

    public CachePresenter(CleanContract.CleanView view) {
        this.view = view;
        this.cacheScanModel = new CacheScanModel();
        this.cleanModel = new CacheCleanModel();
        this.fileScanModel = new FileScanModel();
    }


    /**
     * Builds a group node for file-scan results; e.g. two BIG_FILE_CACHE children of 3 and 5 bytes
     * give a parent of size 8 whose description is built from the count 2.
     */
    private CacheItemInfo buildParent(int type, Collection<CacheItemInfo> itemInfos) {
        CacheItemInfo parent = new CacheItemInfo(CacheType.values()[type]);
        parent.children = new ArrayList<>(itemInfos);
        parent.description = CacheItemInfo.buildHighlightedText(parent, parent.children.size());
        parent.treeLevel = TreeLevel.PARENT;
        for (CacheItemInfo info : itemInfos) {
            info.parent = parent;
            info.treeLevel = TreeLevel.CHILD;
            parent.size += info.size;
        }
        return parent;
    }

    /**
     * Walks the tree recursively, setting each node's parent and its depth as a TreeLevel; depth
     * indexes TreeLevel.values(), so nesting beyond three levels would fall outside the array.
     */
    private void assignLevels(List<CacheItemInfo> list, CacheItemInfo parent, int treeLevel) {
        for (CacheItemInfo itemInfo : list) {
            itemInfo.treeLevel = TreeLevel.values()[treeLevel];
            itemInfo.parent = parent;
            if (itemInfo.children != null && !itemInfo.children.isEmpty()) {
                assignLevels(itemInfo.children, itemInfo, treeLevel + 1);
            }
        }
    }

    /**
     * Like buildParent but with no description, and the parent ends up selected only if every
     * child is; e.g. children true and false leave it false.
     */
    private CacheItemInfo buildCache(int type, Collection<CacheItemInfo> itemInfos) {
        CacheItemInfo parent = new CacheItemInfo(CacheType.values()[type]);
        parent.children = new ArrayList<>(itemInfos);
        parent.treeLevel = TreeLevel.PARENT;
        parent.selected = true;
        for (CacheItemInfo info : itemInfos) {
            info.parent = parent;
            info.treeLevel = TreeLevel.CHILD;
            parent.size += info.size;
            parent.selected &= info.selected;
        }
        return parent;
    }

    private void publishResults() {
        // If the file scan has not completed, polls again every 50 ms until it has.
        if (fileScanDone) {
            Logger.logDebug("CacheCleanPresenter", "");
            // The list is in CacheType order and holds only the non-empty categories.
            List<CacheItemInfo> items = buildFileScanItems();
            assignLevels(items, null, 0);
            view.showItems(items);
            // Cleared once the items are handed to the view.
            cacheLists.clear();
        } else {// items are still being collected, check again later
            TaskScheduler.schedule(0, resultPoll, 50L);
        }
    }

    private void showResult() {
        Logger.logDebug("CacheCleanPresenter", "");
        // The finished state is set before the total is refreshed, so the view reads 4.
        state = 4;
        view.refreshTotal();
        publishResults();
    }

    private void finishScan() {
        Logger.logDebug("CacheCleanPresenter", "");
        state = 2;
        // The package-name ticker is only decoration for scanning, so it stops here.
        if (appScanner != null) {
            appScanner.cancel();
        }
        view.refreshTotal();
        List<CacheItemInfo> infos = buildCacheScanItems();
        assignLevels(infos, null, 0);
        // 20 * 1024 * 1024 is 20,971,520 bytes; e.g. 15 MiB found or no items skips the clean
        // prompt and shows the result directly.
        if (infos.isEmpty() || foundSize < 20 * 1024 * 1024) {
            resultShownAtOnce = true;
            showResult();
        } else {
            resultShownAtOnce = false;
            view.showCleanable(infos);
        }
        cacheLists.clear();
        // Starts the file scan, whose callback constructor refills cacheLists with lists and
        // clears fileScanDone.
        fileScanModel.execute(new FileScanCallback(), null);
    }

    private void markFileScanDone() {
        fileScanDone = true;
    }

    private List<CacheItemInfo> buildFileScanItems() {
        ArrayList<CacheItemInfo> infos = new ArrayList<>(cacheLists.size());
        int type = 0;
        // The cast holds only after FileScanCallback has refilled cacheLists; the counter equals
        // the CacheType ordinal because the buckets are positional.
        for (List<CacheItemInfo> cacheItemInfos : (List<List<CacheItemInfo>>) (List<?>) cacheLists) {
            if (!cacheItemInfos.isEmpty()) {
                infos.add(buildParent(type, cacheItemInfos));
            }
            type++;
        }
        return infos;
    }

    private List<CacheItemInfo> buildCacheScanItems() {
        ArrayList<CacheItemInfo> infos = new ArrayList<>(cacheLists.size());
        int type = 0;
        // The cast holds only while CacheScanCallback's ArrayMaps are in place, which is why
        // finishScan calls this before starting the file scan.
        for (ArrayMap<String, CacheItemInfo> cacheItems : (List<ArrayMap<String, CacheItemInfo>>) (List<?>) cacheLists) {
            Collection<CacheItemInfo> itemInfos = cacheItems.values();
            if (!itemInfos.isEmpty()) {
                infos.add(buildCache(type, itemInfos));
            }
            type++;
        }
        return infos;
    }

    @Override
    public void startScan() {
        // Resets the state, the total and the file-scan flag before the app map is loaded through
        // TaskScheduler.
        state = 1;
        foundSize = 0;
        fileScanDone = false;
        view.refreshTotal();
        TaskScheduler.schedule(2, this::scanApps);

    }

    @Override
    public void startDelete(List<CacheItemInfo> selectedItems) {
        // Deleting is shown before the clean model starts so the view's total matches.
        state = 3;
        view.refreshTotal();
        Logger.logDebug("CacheCleanPresenter", " seletedItems=" + DataUtils.join(selectedItems.iterator(), ";"));
        cleanModel.execute(new CleanCallback(), selectedItems);
    }

    void onAppsCollected(Map apps) {
        // If the scan was stopped while apps were loading, state is no longer 1 and nothing
        // starts.
        if (state == 1) {
            cacheScanModel.execute(new CacheScanCallback(), apps);
            appScanner = new AppScanner(apps.values());
            appScanner.start();
        }
    }

    @Override
    public void release() {
        // Disposes all three models and cancels both the pending result poll and the ticker.
        cacheScanModel.dispose();
        cleanModel.dispose();
        fileScanModel.dispose();
        TaskScheduler.cancel(0, resultPoll);
        if (appScanner != null) {
            appScanner.cancel();
        }
    }

    @Override
    public void stopScan() {
        // Ends the scan early with whatever was collected; finishScan then builds items and starts
        // the file scan as usual.
        cacheScanModel.dispose();
        finishScan();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void skipDelete() {
        // The clean is abandoned and the screen moves straight to the finished state.
        cleanModel.dispose();
        ScoreHelper.showScoreDialog((Activity) view.getContext());
        showResult();
    }

    @Override
    public long getFoundSize() {
        return foundSize;
    }

    @Override
    public boolean isResultShownAtOnce() {
        return resultShownAtOnce;
    }

    void pollFileScan() {
        publishResults();
    }

    void scanApps() {
        Map apps = AppInfoModel.getInstance().getAppInfoMap();
        // The map is passed back through TaskScheduler to onAppsCollected, which starts the cache
        // scan.
        TaskScheduler.schedule(0, () -> onAppsCollected(apps));
    }

    /**
     * Keeps only non-top-level items of the installed-app, big-file, video and audio types,
     * bucketed by ordinal.
     */
    private class FileScanCallback extends DefaultSubscriber {
        FileScanCallback() {
            // Runs when finishScan creates the callback, so publishResults keeps polling until
            // this scan's onComplete.
            fileScanDone = false;
            cacheLists.clear();
            for (int i = 0; i < CacheType.values().length; i++) {
                cacheLists.add(i, new ArrayList<CacheItemInfo>());
            }
        }

        private void addToCategory(CacheItemInfo itemInfo) {
            Logger.logDebug("CacheCleanPresenter", "");
            // The cast works because this callback's constructor put an ArrayList at every
            // ordinal.
            ArrayList<CacheItemInfo> cacheItemInfos = (ArrayList<CacheItemInfo>) cacheLists.get(itemInfo.cacheType.ordinal());
            cacheItemInfos.add(itemInfo);
        }

        public void onItemScanned(CacheItemInfo itemInfo) {
            super.onResult(itemInfo);
            if ((itemInfo.cacheType == CacheType.INSTALLED_APP_CACHE
                    || itemInfo.cacheType == CacheType.BIG_FILE_CACHE
                    || itemInfo.cacheType == CacheType.VEDIO_CACHE
                    || itemInfo.cacheType == CacheType.AUDIO_CACHE) && !itemInfo.topLevel) {
                addToCategory(itemInfo);
            }
        }

        @Override
        public void onResult(Object cacheItemInfo) {
            onItemScanned((CacheItemInfo) cacheItemInfo);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Lets the pending poll in publishResults go on to publish.
            markFileScanDone();
        }
    }

    private class CacheScanCallback extends DefaultSubscriber {
        CacheScanCallback() {
            cacheLists.clear();
            for (int i = 0; i < CacheType.values().length; i++) {
                cacheLists.add(i, new ArrayMap<String, CacheItemInfo>());
            }
        }

        /**
         * Every item reaches the scanning label, but the total is refreshed only when the size is
         * nonzero.
         */
        private void accumulate(CacheItemInfo itemInfo) {
            view.showScanningApp(itemInfo.packageName);

            foundSize += itemInfo.size;
            if (itemInfo.size != 0) {
                view.refreshTotal();
            }
            ArrayMap<String, CacheItemInfo> packageAppCache = (ArrayMap<String, CacheItemInfo>) cacheLists.get(itemInfo.cacheType.ordinal());
            // APKs are kept one per file, so that each archive's path is deleted.
            String key = itemInfo.cacheType == CacheType.USELESS_APK_CACHE ? itemInfo.filePath : itemInfo.packageName;
            CacheItemInfo item = packageAppCache.get(key);
            // Entries for the same package and type merge by adding sizes, so foundSize and the
            // shown items stay in step.
            if (item != null) {
                item.size += itemInfo.size;
            } else {
                packageAppCache.put(key, itemInfo);
            }
        }

        /**
         * Top-level items only mark a type as scanned and add no size; items of this app's own
         * package are dropped.
         */
        public void onAppScanned(CacheItemInfo itemInfo) {
            super.onResult(itemInfo);
            Logger.logDebug("CacheCleanPresenter", " thread=" + Thread.currentThread().getName());
            if (itemInfo.topLevel) {
                Logger.logDebug("CacheCleanPresenter", " info cacheType=" + itemInfo.cacheType);
                view.onTypeScanned(itemInfo.cacheType, false);
            } else if (!view.getContext().getPackageName().equals(itemInfo.packageName)) {
                accumulate(itemInfo);
            }
        }

        @Override
        public void onResult(Object cacheItemInfo) {
            onAppScanned((CacheItemInfo) cacheItemInfo);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            finishScan();
        }

    }

    /**
     * Delivers cleaned items one at a time: one item is requested at start, and each item
     * schedules a new request 50 ms later.
     */
    class CleanCallback extends DefaultSubscriber {
        CleanCallback() {
            super(false);
        }

        @Override
        protected void requestInitial() {
            super.requestInitial();
            request(1L);
        }

        public void onItemCleaned(CacheItemInfo itemInfo) {
            super.onResult(itemInfo);
            // The next request is queued before the view update, so the pacing does not depend on
            // the update.
            TaskScheduler.schedule(0, this::resume, 50L);
            Logger.logDebug("CacheCleanPresenter", " iteminfo=" + itemInfo);
            view.onItemUpdated(itemInfo);
        }

        @Override
        public void onResult(Object cacheItemInfo) {
            onItemCleaned((CacheItemInfo) cacheItemInfo);
        }

        void resume() {
            request(1L);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            ScoreHelper.showScoreDialog((Activity) view.getContext());
            // After the score dialog the state becomes finished and file-scan results are
            // published once ready.
            showResult();
        }
    }

    /**
     * Shows one package name every 80 ms through TaskScheduler; it stops after the last app or
     * when cancelled.
     */
    private class AppScanner implements Runnable {
        List<AppInfo> apps;
        boolean cancelled;
        int index;

        AppScanner(Collection<AppInfo> apps) {
            this.apps = new ArrayList<>(apps);
            // Reports half the app count; e.g. 40 apps report 20.
            view.onProgress(this.apps.size() / 2);
        }

        public void start() {
            cancelled = false;
            // The first step runs at once on the caller's thread.
            run();
        }

        public void cancel() {
            // Removes the pending step; the flag also stops a step already running from scheduling
            // another.
            TaskScheduler.cancel(0, this);
            cancelled = true;
        }

        @Override
        public void run() {
            if (index < apps.size()) {
                AppInfo info = apps.get(index);
                view.showScanningApp(info.getPackageName());
                index++;
                // index moves on even when cancelled, so a later start resumes after the last name
                // shown.
                if (!cancelled) {
                    TaskScheduler.schedule(0, this, 80L);
                }
            }
        }
    }

}
