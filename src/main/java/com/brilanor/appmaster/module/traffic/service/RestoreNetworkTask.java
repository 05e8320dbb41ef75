package com.brilanor.appmaster.module.traffic.service;

/**
 * Runs on event 2, the unlock; it restores the network through the presenter.
 */
final class RestoreNetworkTask implements Runnable {
    private final NetworkService service;

    private RestoreNetworkTask(NetworkService service) {
        this.service = service;
    }

    /**
     * A new task for each call; it keeps the service until it runs.
     */
    public static Runnable create(NetworkService service) {
        return new RestoreNetworkTask(service);
    }

    @Override
    public void run() {
        service.restoreNetwork();
    }
}
