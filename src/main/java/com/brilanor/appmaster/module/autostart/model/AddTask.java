package com.brilanor.appmaster.module.autostart.model;

import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;

/**
 * Posted by addApp; applies the change through handleAdd on the thread given to post.
 */
final class AddTask implements Runnable {
    private final AutostartModel model;
    private final AppInfo info;

    private AddTask(AutostartModel model, AppInfo info) {
        this.model = model;
        this.info = info;
    }

    public static Runnable create(AutostartModel aMS, AppInfo info) {
        return new AddTask(aMS, info);
    }

    @Override
    public void run() {
        model.handleAdd(info);
    }
}
