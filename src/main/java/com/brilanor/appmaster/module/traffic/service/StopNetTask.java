package com.brilanor.appmaster.module.traffic.service;

/**
 * Runs on event 1 with a true value, the screen going off; it stops the network if needed.
 */
final class StopNetTask implements Runnable{
    private final NetworkService service;

    private StopNetTask(NetworkService service) {
        this.service = service;
    }

    /**
     * A new task for each call; it keeps the service until it runs.
     */
    public static Runnable create(NetworkService service) {
        return new StopNetTask(service);
    }

    @Override
    public void run() {
        service.stopNetIfNeeded();
    }
}
