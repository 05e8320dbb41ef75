package com.brilanor.appmaster.module.common.appinfomrg.registry;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.module.accele.model.CleanItem;
import com.brilanor.appmaster.module.autostart.model.AutostartInfo;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.permission.model.ops.AppPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the installed apps that AppInfoModel caches into each module's own items: one nested
 * converter per module.
 */
public class AppInfoRegistry {

    // accele
    public static class CleanItemConverter {
        /**
         * An app entry of the speed-up list (view type 2). An app in the locked list
         * is marked locked, which keeps it out of the scan; the others start checked for cleaning.
         */
        public static CleanItem toCleanItem(AppInfo info) {
            // View type 2 marks an app row of the speed-up list.
            CleanItem item = new CleanItem();
            item.setViewType(2);
            item.setIcon(info.getIcon());
            item.setLabel(info.getLabel());
            item.setPackageName(info.getPackageName());
            // Read from the configured locked set at each call. The item doesn't follow later
            // changes to that set.
            boolean locked = CommonConfigureModel.getInstance().getAcceleLockedApps().contains(info.getPackageName());
            item.setLocked(locked);
            // Both lock flags take the same value, and the check is its inverse, so a locked app
            // starts unchecked.
            item.setLockOn(locked);
            item.setChecked(!locked);
            return item;
        }
    }

    // appmrg
    public static class AppItemConverter {
        /**
         * An app manager item. "systemApp" marks a system app, which the system page lists;
         * "selected" is the user page's check for uninstalling and starts clear.
         */
        public static com.brilanor.appmaster.module.appmrg.b.a.AppItem convert(AppInfo info) {
            com.brilanor.appmaster.module.appmrg.b.a.AppItem item = new com.brilanor.appmaster.module.appmrg.b.a.AppItem();
            item.setAppName(info.getLabel());
            item.setPkgName(info.getPackageName());
            item.setVersion(info.getVersionName());
            item.setUid(info.getUid());
            item.setPkgSize(info.getTotalSize());
            item.setIcon(info.getIcon());
            item.setSystemApp(info.isSystemApp());
            // Frozen state is copied at conversion time from the configured list.
            item.setFreezed(CommonConfigureModel.getInstance().getFreezedApps().contains(info.getPackageName()));
            return item;
        }

        /**
         * Keeps null entries as null so output positions match the input, one for one.
         */
        public static java.util.List<com.brilanor.appmaster.module.appmrg.b.a.AppItem> convertToAppItem(java.util.List<AppInfo> infos) {
            java.util.List<com.brilanor.appmaster.module.appmrg.b.a.AppItem> items = new java.util.ArrayList<>(infos.size());
            for (AppInfo info : infos) {
                items.add(info == null ? null : convert(info));
            }
            return items;
        }
    }

    // battery
    public static class BatteryInfoFactory {
        public static com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo create(AppInfo info) {
            // Every app becomes an APP power consumer, labelled and with its icon.
            com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo item = new com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo(
                    info.getLabel(), com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo.PowerConsumer.APP, info.getIcon());
            item.setPackageName(info.getPackageName());
            item.setUid(info.getUid());
            return item;
        }
    }

    // clean
    public static class CacheItemFactory {
        /**
         * An app's row of the junk scan, named by the app; the engines set its category, size and
         * state.
         */
        public static com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo create(AppInfo info) {
            com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo item =
                    new com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo(
                            com.brilanor.appmaster.module.clean.model.CleanTypes.CacheType.APP_CACHE);
            // The package name links the row back to its installed app.
            item.packageName = info.getPackageName();
            item.icon = info.getIcon();
            item.label = info.getLabel();
            // The description starts as the label too.
            item.description = info.getLabel();
            return item;
        }
    }

    // permission
    public static final PermissionConverter PERMISSION = new PermissionConverter();

    public static class PermissionConverter {
        /**
         * The app without ops; PermissionModel attaches them from the app ops.
         */
        public AppPermission get(AppInfo info) {
            AppPermission permission = new AppPermission();
            permission.setAppName(info.getLabel());
            permission.setPkgName(info.getPackageName());
            permission.setSystemApp(info.isSystemApp());
            permission.setIcon(info.getIcon());
            permission.setUid(info.getUid());
            return permission;
        }

        /**
         * Null entries stay null, keeping output positions aligned with the input.
         */
        public List<AppPermission> toPermissionInfos(List<AppInfo> infos) {
            List<AppPermission> permissions = new ArrayList<>(infos.size());
            for (AppInfo info : infos) {
                permissions.add(info == null ? null : get(info));
            }
            return permissions;
        }
    }

    // autostart
    public static class AutostartInfoConverter {
        /**
         * System apps go to the system tab (systemApp); an app in the forbidden list is off.
         */
        public static AutostartInfo toAutostartInfo(AppInfo info) {
            AutostartInfo item = new AutostartInfo();
            item.setPkgName(info.getPackageName());
            item.setAppName(info.getLabel());
            item.setIcon(info.getIcon());
            item.setUid(info.getUid());
            item.setSystemApp(info.isSystemApp());
            // Enabled unless the package is in the forbidden list.
            item.setEnabled(!CommonConfigureModel.getInstance().getForbitApps().contains(info.getPackageName()));
            return item;
        }

        /**
         * Unlike the other list converters, this drops null entries, so the output can be shorter
         * and positions don't match the input.
         */
        public static List<AutostartInfo> toAutostartInfos(List<AppInfo> infos) {
            List<AutostartInfo> items = new ArrayList<>(infos.size());
            for (AppInfo info : infos) {
                // This app itself is left out, so the one-key disable never stops it.
                if (info != null && !CcmtApplication.getContext().getPackageName().equals(info.getPackageName())) {
                    items.add(toAutostartInfo(info));
                }
            }
            return items;
        }
    }
}
