package com.brilanor.appmaster.module.common.appinfomrg.registry;

import com.brilanor.appmaster.module.accele.model.CleanItem;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;

/**
 * Turns the installed apps that AppInfoModel caches into each module's own items: one nested
 * converter per module.
 */
public class AppInfoRegistry {

    // accele
    public static class Converter {
        /**
         * An app entry of the speed-up list (view type 2, held in uid). An app in the locked list
         * is marked locked, which keeps it out of the scan; the others start checked for cleaning.
         */
        public static CleanItem toCleanItem(AppInfo info) {
            CleanItem item = new CleanItem();
            item.setUid(2);
            item.setIcon(info.getIcon());
            item.setLabel(info.getLabel());
            item.setPackageName(info.getPackageName());
            boolean locked = CommonConfigureModel.getInstance().getAcceleLockedApps().contains(info.getPackageName());
            item.setLocked(locked);
            item.setSelected(locked);
            item.setSystem(!locked);
            return item;
        }
    }

    // appmrg
    public static class AppInfoToApp2 {
        /**
         * An app manager item. "installed" marks a system app, which the system page lists;
         * "systemApp" is the user page's check for uninstalling and starts clear.
         */
        public static com.brilanor.appmaster.module.appmrg.b.a.AppItem convert(AppInfo info) {
            com.brilanor.appmaster.module.appmrg.b.a.AppItem item = new com.brilanor.appmaster.module.appmrg.b.a.AppItem();
            item.setAppName(info.getLabel());
            item.setPkgName(info.getPackageName());
            item.setVersion(info.getVersionName());
            item.setUid(info.getUid());
            item.setPkgSize(info.getTotalSize());
            item.setIcon(info.getIcon());
            item.setInstalled(info.isSystemApp());
            item.setFreezed(CommonConfigureModel.getInstance().getFreezedApps().contains(info.getPackageName()));
            return item;
        }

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
            com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo item = new com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo(
                    info.getLabel(), com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo.PowerConsumer.APP, info.getIcon());
            item.setPackageName(info.getPackageName());
            item.setUid(info.getUid());
            return item;
        }
    }

    // clean

    // permission

    // autostart
}
