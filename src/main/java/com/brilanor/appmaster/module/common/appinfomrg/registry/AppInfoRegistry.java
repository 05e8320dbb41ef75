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

    // battery

    // clean

    // permission

    // autostart
}
