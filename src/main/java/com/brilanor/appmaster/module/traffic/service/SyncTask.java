package com.brilanor.appmaster.module.traffic.service;

/**
 * Runs on event 3; it calls resumeTracking to handle a change in network type.
 */
final class SyncTask implements Runnable {
    private final NetworkService service;

    private SyncTask(NetworkService service) {
        this.service = service;
    }

    public static Runnable create(NetworkService service) {
        return new SyncTask(service);
    }

    @Override
    public void run() {
        service.resumeTracking();
    }
}
