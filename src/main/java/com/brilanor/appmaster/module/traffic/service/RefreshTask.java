package com.brilanor.appmaster.module.traffic.service;

/**
 * Runs on event 2; despite its name, it calls releaseTracking, which restores the network.
 */
final class RefreshTask implements Runnable {
    private final NetworkService service;

    private RefreshTask(NetworkService service) {
        this.service = service;
    }

    public static Runnable create(NetworkService service) {
        return new RefreshTask(service);
    }

    @Override
    public void run() {
        service.releaseTracking();
    }
}
