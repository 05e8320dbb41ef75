/*
 * Drives the accelerate screen. start() launches a process listing and, through scheduler 2, a
 * ScanStartTask that loads the installed apps and starts a ticker showing one app name every 80
 * ms. ProcessScanner folds each listed process into per-package CleanItems and posts the running
 * total to the view on scheduler 0. ScanEndTask then cancels the ticker and hands the items to the
 * view. accelerate() kills the chosen packages one result at a time, removing each row and
 * scheduling a NextKillTask 500 ms later.
 */
package com.brilanor.appmaster.module.accele.presenter;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.accele.contract.AcceleContract;
import com.brilanor.appmaster.module.accele.model.CleanItem;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.appinfomrg.registry.AppInfoRegistry;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.processes.entity.ProcessInfo;
import com.brilanor.appmaster.module.common.processes.tasks.KillProcessUseCase;
import com.brilanor.appmaster.module.common.processes.tasks.ProcessListUseCase;

import java.util.ArrayList;
import java.util.List;

public class AcceleratePresenter implements AcceleContract.Presenter {

    private AcceleContract.AcceleView view;
    private ProcessListUseCase processListUseCase = new ProcessListUseCase(1, 2);
    private KillProcessUseCase killProcessUseCase = new KillProcessUseCase();
    private Context context;
    /**
     * Null until the app list arrives, which is why stop() and finish() test it before cancelling.
     */
    private ScanTask scanTask;

    public AcceleratePresenter(AcceleContract.AcceleView view) {
        this.view = view;
        this.context = view.getContext();
    }

    @Override
    public void start() {
        // The process listing and the animated scan start together; the listing's completion
        // schedules the end of the scan.
        processListUseCase.execute(new ProcessScanner(), null);
        TaskScheduler.schedule(2, ScanStartTask.create(this));
    }

    @Override
    public void accelerate(List<String> pkgNames) {
        // A null or empty selection does nothing, so the loading overlay is never shown without a
        // kill whose completion hides it.
        if (pkgNames != null && !pkgNames.isEmpty()) {
            view.showLoading();
            killProcessUseCase.execute(new KillSubscriber(), pkgNames);
        }
    }

    @Override
    public void stop() {
        // Both use cases are disposed and the animated scan cancelled so that no callback reaches
        // the view after the activity is destroyed.
        processListUseCase.dispose();
        killProcessUseCase.dispose();
        if (scanTask != null) {
            scanTask.cancel();
        }
    }

    /**
     * Called from ScanStartTask; the app list is read here and passed to startScan through a task
     * on scheduler 0.
     */
    void loadApps() {
        TaskScheduler.schedule(0, ListSubmitTask.create(this, AppInfoModel.getInstance().getAppInfoList()));
    }

    /**
     * Runs the ticker's first step at once on the calling thread, so the first app name appears
     * without the 80 ms delay.
     */
    void startScan(List apps) {
        scanTask = new ScanTask(apps);
        scanTask.startNow();
    }

    class KillSubscriber extends DefaultSubscriber {
        public KillSubscriber() {
            super(false);
        }

        @Override
        protected void requestInitial() {
            // Asks for a single result; requestNext() asks for the next one 500 ms after each removal,
            // which spaces out the row removals.
            request(1L);
        }

        /**
         * The result is used as the package name of the row to remove.
         */
        public void processResult(String info) {
            super.onResult(info);
            Logger.logDebug("AccelePresenter", " thread=" + Thread.currentThread().getName() + " info=" + info);
            view.removeItem(info);
            TaskScheduler.schedule(0, NextKillTask.create(this), 500L);
        }

        @Override
        public void onResult(Object data) {
            processResult((String) data);
        }

        void requestNext() {
            request(1L);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            Logger.logDebug("AccelePresenter", " thread=" + Thread.currentThread().getName());
            view.hideLoading();
        }
    }

    class ProcessScanner extends DefaultSubscriber {
        private long totalSize;
        /**
         * Keyed by package name, so several processes of one package merge into a single row.
         */
        private ArrayMap<String, CleanItem> itemsByPackage = new ArrayMap<>();

        private CleanItem buildItem(ProcessInfo info) {
            // A package already stored reuses its item, so its pids and memory keep accumulating.
            CleanItem cleanItem = itemsByPackage.get(info.getPkgName());
            if (cleanItem == null) {
                AppInfo appInfo = AppInfoModel.getInstance().getAppInfo(info.getPkgName());
                // Unknown packages, this app itself and system apps are dropped before any memory
                // is counted.
                if (appInfo == null
                        || info.getPkgName().equals(context.getPackageName())
                        || appInfo.isSystemApp()) {
                    return null;
                }
                cleanItem = AppInfoRegistry.CleanItemConverter.toCleanItem(appInfo);
            }
            cleanItem.addPid(info.getPid());
            // totalSize grows for every accepted process, including those of locked items. For
            // example, a locked package using 30 MB adds 30 MB here but never enters
            // itemsByPackage.
            totalSize += info.getMemorySize();
            cleanItem.setMemorySize(cleanItem.getMemorySize() + info.getMemorySize());

            // Only unlocked items with positive memory are stored. An item stored earlier is never
            // removed by a later process.
            if (!cleanItem.isLocked() && cleanItem.getMemorySize() > 0) {
                itemsByPackage.put(info.getPkgName(), cleanItem);
            } else {
                cleanItem = null;
            }
            return cleanItem;
        }

        public void scanProcess(ProcessInfo info) {
            CleanItem cleanItem = buildItem(info);
            if (cleanItem == null) {
                return;
            }
            // Progress is posted only when this process produced an item and the total so far is
            // nonzero.
            if (totalSize == 0L) {
                return;
            }
            // The running total is posted, not this process's share. Processes of 10 MB and then 5
            // MB post 10 MB and then 15 MB.
            TaskScheduler.schedule(0, ProgressTask.create(this, totalSize));
        }

        void reportSize(long tmpCleanSize) {
            view.showCleanSize(tmpCleanSize);
        }

        @Override
        public void onResult(Object data) {
            scanProcess((ProcessInfo) data);
        }

        /**
         * Cancelling first stops the ticker, so showScanProgress does not keep advancing the bar
         * during the result animation.
         */
        void finish() {
            if (scanTask != null) {
                scanTask.cancel();
            }
            // Copies the map's values into a new list, so the view gets its own list rather than
            // the map's live collection.
            view.showItems(new ArrayList(itemsByPackage.values()));
            view.showResult();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            Logger.logDebug("AccelePresenter", " thread=" + Thread.currentThread().getName());
            // The end task is queued on scheduler 0 when the listing completes, so it runs after
            // whatever ProgressTasks are already queued there.
            TaskScheduler.schedule(0, ScanEndTask.create(this));
        }
    }

    /**
     * Steps through the installed apps, showing one package name per run and rescheduling itself
     * on scheduler 0 after 80 ms. It stops when the list is exhausted or it is cancelled.
     */
    private class ScanTask implements Runnable {
        List<AppInfo> items;
        int index;
        boolean cancelled;

        ScanTask(List<AppInfo> items) {
            this.items = items;
            // The bar's maximum is half the app count, using integer division: 41 apps give 20.
            view.setMaxProgress(items.size() / 2);
        }

        public void startNow() {
            // Only the cancel flag is reset; index is kept, so a restarted ticker resumes where it
            // stopped.
            cancelled = false;
            run();
        }

        public void cancel() {
            // Both steps are needed. Removing the pending run stops a queued step, and the flag
            // stops a step that is already executing from rescheduling, though that step still
            // shows its name.
            TaskScheduler.cancel(0, this);
            cancelled = true;
        }

        @Override
        public void run() {
            if (index < items.size()) {
                view.showScanProgress(items.get(index).getPackageName());
                index++;
                if (!cancelled) {
                    TaskScheduler.schedule(0, this, 80L);
                }
            }
        }
    }
}
