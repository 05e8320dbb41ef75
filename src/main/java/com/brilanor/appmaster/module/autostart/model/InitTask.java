/*
 * Scheduled by the first register on thread 2; running it calls loadAll, which fills the table and
 * releases any waiting getters.
 */
package com.brilanor.appmaster.module.autostart.model;

final class InitTask implements Runnable {
    private final AutostartModel model;

    private InitTask(AutostartModel model) {
        this.model = model;
    }

    public static Runnable create(AutostartModel aMS) {
        return new InitTask(aMS);
    }

    @Override
    public void run() {
        model.loadAll();
    }
}
