/*
 * Posted by removeApp to thread 0; run calls handleRemove, which drops the package's entry from
 * the model's table and notifies its listeners, passing null when the package was absent.
 */
package com.brilanor.appmaster.module.autostart.model;

import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;

final class RemoveTask implements Runnable {
    private final AutostartModel model;
    private final AppInfo info;

    private RemoveTask(AutostartModel model, AppInfo info) {
        this.model = model;
        this.info = info;
    }

    public static Runnable create(AutostartModel aMS, AppInfo info) {
        return new RemoveTask(aMS, info);
    }

    @Override
    public void run() {
        model.handleRemove(info);
    }
}
