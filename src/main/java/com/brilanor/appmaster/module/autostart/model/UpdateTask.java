package com.brilanor.appmaster.module.autostart.model;

import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;

/**
 * Posted by updateApp; applies the change through handleUpdate on the thread given to post.
 */
final class UpdateTask implements Runnable {
    private final AutostartModel model;
    private final AppInfo info;

    private UpdateTask(AutostartModel model, AppInfo info) {
        this.model = model;
        this.info = info;
    }

    public static Runnable create(AutostartModel aMS, AppInfo info) {
        return new UpdateTask(aMS, info);
    }

    @Override
    public void run() {
        model.handleUpdate(info);
    }
}
