package com.brilanor.appmaster.module.traffic.service;

/**
 * Runs on event 5 and passes the event's Boolean, false at shutdown, to the presenter as the
 * power state; that value may be null.
 */
final class PowerStateTask implements Runnable {
    private final NetworkService service;
    /**
     * Boxed, so a null value reaches powerStateChanged unchanged.
     */
    private final Boolean enabled;

    private PowerStateTask(NetworkService service, Boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }

    public static Runnable create(NetworkService service, Boolean enabled) {
        return new PowerStateTask(service, enabled);
    }

    @Override
    public void run() {
        // Passed on as given, null included.
        service.powerStateChanged(enabled);
    }
}
