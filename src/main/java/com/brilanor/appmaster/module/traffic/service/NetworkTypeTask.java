package com.brilanor.appmaster.module.traffic.service;

/**
 * Runs on event 3; it calls networkTypeChanged to handle a change in network type.
 */
final class NetworkTypeTask implements Runnable {
    private final NetworkService service;

    private NetworkTypeTask(NetworkService service) {
        this.service = service;
    }

    /**
     * A new task for each call; it keeps the service until it runs.
     */
    public static Runnable create(NetworkService service) {
        return new NetworkTypeTask(service);
    }

    @Override
    public void run() {
        service.networkTypeChanged();
    }
}
