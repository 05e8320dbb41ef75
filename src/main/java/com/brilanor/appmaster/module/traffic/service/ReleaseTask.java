package com.brilanor.appmaster.module.traffic.service;

/**
 * Runs on event 1 with a true value; it suspends tracking through the presenter.
 */
final class ReleaseTask implements Runnable{
    private final NetworkService service;

    private ReleaseTask(NetworkService service) {
        this.service = service;
    }

    public static Runnable create(NetworkService service) {
        return new ReleaseTask(service);
    }

    @Override
    public void run() {
        service.suspendTracking();
    }
}
