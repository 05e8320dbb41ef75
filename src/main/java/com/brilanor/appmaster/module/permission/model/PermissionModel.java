/*
 * Keeps a singleton view of app permissions: one map from package name to AppPermission, and one
 * from op code to OpGroup listing each package's mode for that op. The first register schedules a
 * load on queue 2 that builds both maps from the app list and PermissionsManager op data, then
 * sets a flag and releases a latch. Getters must run on thread 0 and block on that latch until the
 * load ends. App added, updated and removed callbacks pass through queue 2 to thread 0, edit the
 * maps and notify listeners, while EventBus events on code 8 patch existing entries in place. The
 * last unregister tears this down.
 */
package com.brilanor.appmaster.module.permission.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoListener;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.appinfomrg.registry.AppInfoRegistry;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.permission.model.ops.AppPermission;
import com.brilanor.appmaster.module.permission.model.ops.OpGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 权限管理model
 */
public class PermissionModel implements AppInfoListener, EventBus.EventListener<String, AppPermission.OpEntry> {
    // 所有权限信息
    private ArrayMap<String, AppPermission> permissionInfos = new ArrayMap<>();

    /**
     * Op code to group; groups are created only during the load, and later changes only edit
     * existing ones.
     */
    private ArrayMap<Integer, OpGroup> opInfos = new ArrayMap<>();

    /**
     * Replaced, with initLatch, each time register runs while no context is held; null until the
     * first register.
     */
    private AtomicBoolean dataInited;

    /**
     * Count of one, released once by applyInfos for the load that was given it.
     */
    private CountDownLatch initLatch;

    /**
     * Notified in the order added; addListener keeps out duplicates.
     */
    private List<AppInfoListener<AppPermission>> listeners = new ArrayList<>();

    /**
     * A set, so registering the same object twice counts once and one unregister removes it.
     */
    private Set<Object> contexts = new ArraySet<>();

    /**
     * Kept so unregister can hand the same Runnable to TaskScheduler.cancel.
     */
    private Runnable initTask;

    private PermissionModel() {
    }

    /**
     * The holder class is initialised on first call, which creates the instance lazily.
     */
    public static PermissionModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void notifyAdded(AppPermission info) {
        for (AppInfoListener<AppPermission> listener : listeners) {
            listener.onAdded(info);
        }
    }

    /**
     * Order matters: the map is filled first so loadPermissionOps can find packages; ops are
     * attached before removeEmptyInfos, which would otherwise drop every entry; the flag is set
     * before countDown so released waiters see true.
     */
    private void applyInfos(List<AppPermission> infos, AtomicBoolean dataInited, CountDownLatch initLatch) {
        Logger.logDebug("PermissionModel", "infos size=" + infos.size());
        // Drops entries from an earlier load; null infos are skipped and a repeated package name
        // keeps the later entry.
        permissionInfos.clear();
        for (AppPermission info : infos) {
            if (info != null) {
                permissionInfos.put(info.getPkgName(), info);
            }
        }
        loadPermissionOps();
        removeEmptyInfos();
        dataInited.set(true);
        initLatch.countDown();
    }

    private void notifyRemoved(AppPermission info) {
        for (AppInfoListener<AppPermission> listener : listeners) {
            listener.onRemoved(info);
        }
    }

    private void notifyUpdated(AppPermission info) {
        for (AppInfoListener<AppPermission> listener : listeners) {
            listener.onUpdated(info);
        }
    }

    /**
     * Skips the wait once the flag is true; if interrupted, it logs and returns, and the caller
     * reads the maps as they stand.
     */
    private void awaitInit() {
        Logger.logDebug("PermissionModel", " isDataInited=" + dataInited.get());
        if (!dataInited.get()) {
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.logDebug("PermissionModel", " e=" + e);
            }
        }
    }

    /**
     * Builds a new map holding only entries with at least one op and swaps it in; packages with 2,
     * 0 and 5 ops leave two entries.
     */
    private void removeEmptyInfos() {
        ArrayMap<String, AppPermission> tempInfos = new ArrayMap<>(permissionInfos.size());
        for (AppPermission info : permissionInfos.values()) {
            if (info != null) {
                if (info.getOpCount() > 0) {
                    tempInfos.put(info.getPkgName(), info);
                }
            }
        }
        permissionInfos = tempInfos;
    }

    private void loadPermissionOps() {
        AbstractPermissionsManager manager = PermissionsManager.getInstance();

        List<AbstractPermissionsManager.PackageOps> list = manager.getPackagesForOps(null);
        if (list != null) {
            for (AbstractPermissionsManager.PackageOps pops : list) {
                // Packages with a null or empty entry list add nothing.
                if (pops.mEntries != null && pops.mEntries.size() > 0) {
                    OpGroup group = null;
                    for (AbstractPermissionsManager.OpEntry entry : pops.mEntries) {
                        if (entry != null) {
                            // An op with an empty label is skipped for both the app and the group.
                            String label = PermissionsManager.getLabel(entry.mOp);
                            if (!TextUtils.isEmpty(label)) {
                                String desc = PermissionsManager.getDescription(entry.mOp);
                                // For the fine location op, the mode from the list is replaced by
                                // checkOp's result for that package.
                                if (entry.mOp == PermissionsManager.getOpCode("FINE_LOCATION")) {
                                    entry.mMode = manager.checkOp(entry.mOp, pops.mPackageName);
                                }
                                // Packages missing from the app list are ignored and add nothing
                                // to opInfos either.
                                AppPermission appPermission = permissionInfos.get(pops.mPackageName);
                                if (appPermission != null) {
                                    appPermission.addOp(
                                            new AppPermission.OpEntry(Integer.valueOf(entry.mOp),
                                                    Integer.valueOf(entry.mMode), label, desc));
                                    permissionInfos.put(pops.mPackageName, appPermission);

                                    // One group per op code is shared across packages; name, desc
                                    // and op are set again from the same label each time.
                                    group = opInfos.get(entry.mOp);
                                    if (null == group) group = new OpGroup();
                                    group.addOrUpdatePkg(
                                            new OpGroup.PkgEntry(Integer.valueOf(entry.mMode), pops.mPackageName));
                                    group.setName(label);
                                    group.setDesc(desc);
                                    group.setOp(entry.mOp);
                                    opInfos.put(entry.mOp, group);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for a package that is unknown or was dropped for having no ops.
     */
    public AppPermission getPermissionInfo(String pkg) {
        Logger.logDebug("PermissionModel", "");
        TaskScheduler.checkThread(0);
        awaitInit();

        return permissionInfos.get(pkg);
    }

    public OpGroup getOpInfo(int op) {
        Logger.logDebug("PermissionModel", "");
        TaskScheduler.checkThread(0);
        awaitInit();

        return opInfos.get(op);
    }

    /**
     * Not moved to thread 0, and listeners are not told; only a package or op group already in the
     * maps is changed, and the app gets a new OpEntry built from the event's.
     */
    @Override
    public void onEvent(int event, String pkg, AppPermission.OpEntry entry) {
        AppPermission appPermission = permissionInfos.get(pkg);
        if (appPermission != null) {
            appPermission.addOp(new AppPermission.OpEntry(entry));
        }
        OpGroup opGroup = opInfos.get(entry.getOp());
        if (opGroup != null) {
            opGroup.addOrUpdatePkg(new OpGroup.PkgEntry(entry.getMode(), pkg));
        }
    }

    public void register(Object context) {
        Logger.logDebug("PermissionModel", "");
        TaskScheduler.checkThread(0);

        // Fresh flag and latch are created before the task is queued, so getters called meanwhile
        // wait on this load.
        if (contexts.isEmpty()) {
            dataInited = new AtomicBoolean(false);
            initLatch = new CountDownLatch(1);
            // The load releases this register's flag and latch, not those of a later register.
            final AtomicBoolean inited = dataInited;
            final CountDownLatch latch = initLatch;
            initTask = () -> {
                loadAppInfos(inited, latch);
            };
            TaskScheduler.schedule(2, initTask);

            AppInfoModel.getInstance().addListener(this);
            EventBus.getInstance().subscribe(8, this);
        }
        contexts.add(context);
    }

    /**
     * Null throws at once; a listener already present is not added twice.
     */
    public void addListener(AppInfoListener<AppPermission> listener) {
        if (listener == null) throw new NullPointerException();
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void onAppAdded(AppInfo info) {
        // Changes are moved to thread 0, the same thread the getters are checked on, so map edits
        // and reads stay on one thread; they pass through queue 2 first, so a load queued there
        // has filled the maps before they are edited.
        TaskScheduler.schedule(2, () -> TaskScheduler.schedule(0, () -> {
            addAppInfo(info);
        }));
    }

    @Override
    public void onUpdated(Object target) {
        // Any target that is not an AppInfo throws ClassCastException.
        onAppUpdated((AppInfo) target);
    }

    /**
     * 获取所有权限信息
     */
    public List<AppPermission> getPermissionInfos() {
        Logger.logDebug("PermissionModel", "");
        TaskScheduler.checkThread(0);
        awaitInit();
        // Returns a new list without nulls, so editing it leaves the map unchanged, though the
        // elements are shared.
        List<AppPermission> list = new ArrayList<AppPermission>();
        for (AppPermission info : permissionInfos.values()) {
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public void unregister(Object context) {
        Logger.logDebug("PermissionModel", "");
        TaskScheduler.checkThread(0);

        contexts.remove(context);
        // Teardown happens only when the last context leaves; the maps are cleared on queue 2,
        // after a load already running there.
        if (contexts.isEmpty()) {
            TaskScheduler.cancel(2, initTask);
            TaskScheduler.schedule(2, () -> {
                permissionInfos.clear();
                opInfos.clear();
            });
            // Listeners are cleared at once, while map clearing waits on queue 2, so a later
            // register leaves listeners to be added again.
            listeners.clear();
            AppInfoModel.getInstance().removeListener(this);
            EventBus.getInstance().unsubscribe(8, this);
        }
    }

    public void removeListener(AppInfoListener<AppPermission> listener) {
        listeners.remove(listener);
    }

    public void onAppRemoved(AppInfo info) {
        TaskScheduler.schedule(2, () -> TaskScheduler.schedule(0, () -> {
            removeAppInfo(info);
        }));
    }

    @Override
    public void onRemoved(Object target) {
        // Same cast rule as onUpdated.
        onAppRemoved((AppInfo) target);
    }

    public List<OpGroup> getOpInfos() {
        Logger.logDebug("PermissionModel", "");
        TaskScheduler.checkThread(0);
        awaitInit();
        // Same copy as getPermissionInfos, over the op groups.
        List<OpGroup> list = new ArrayList<OpGroup>();
        for (OpGroup info : opInfos.values()) {
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public void onAppUpdated(AppInfo info) {
        TaskScheduler.schedule(2, () -> TaskScheduler.schedule(0, () -> {
            updateAppInfo(info);
        }));
    }

    @Override
    public void onAdded(Object target) {
        onAppAdded((AppInfo) target);
    }

    void updateAppInfo(AppInfo info) {
        // Unlike the initial load, entries added or updated here are not filtered for empty ops
        // and do not refresh opInfos; an updated app keeps the ops it had.
        AppPermission pInfo = AppInfoRegistry.PERMISSION.get(info);
        // Copies the old entry's ops into the new object; with 3 old ops, pInfo gains those 3.
        // With no old entry, the loop does not run.
        AppPermission old = permissionInfos.get(pInfo.getPkgName());
        for (int i = 0; old != null && i < old.getOpCount(); i++) {
            pInfo.addOp(old.getOps().valueAt(i));
        }
        permissionInfos.put(pInfo.getPkgName(), pInfo);
        notifyUpdated(pInfo);
    }

    public boolean isDataInited() {
        // Reads the flag of the most recent first register.
        return dataInited.get();
    }

    void loadAppInfos(AtomicBoolean dataInited, CountDownLatch initLatch) {
        // Runs as initTask on queue 2 and converts the current app list into permission entries.
        applyInfos(AppInfoRegistry.PERMISSION.toPermissionInfos(AppInfoModel.getInstance().getAppInfoList()), dataInited, initLatch);
    }

    /**
     * The package is removed from every group; a group left with no packages stays in opInfos.
     */
    void removeAppInfo(AppInfo info) {
        for (OpGroup group : opInfos.values()) {
            group.removePkg(info.getPackageName());
        }
        // remove returns null for a package not in the map, such as one dropped for having no ops,
        // and listeners then receive null.
        notifyRemoved(permissionInfos.remove(info.getPackageName()));
    }

    void addAppInfo(AppInfo info) {
        // A new app enters without ops, is not filtered out, and is not added to any op group.
        AppPermission pInfo = AppInfoRegistry.PERMISSION.get(info);
        permissionInfos.put(pInfo.getPkgName(), pInfo);
        notifyAdded(pInfo);
    }

    private static class SingletonHolder {
        /**
         * Created on first getInstance call and never replaced.
         */
        private static PermissionModel INSTANCE = new PermissionModel();
    }
}
