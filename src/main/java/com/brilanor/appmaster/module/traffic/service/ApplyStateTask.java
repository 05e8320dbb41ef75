package com.brilanor.appmaster.module.traffic.service;

/**
 * Runs on event 5 and passes the event's Boolean to the presenter as the screen state; that value
 * may be null.
 */
final class ApplyStateTask implements Runnable {
    private final NetworkService service;
    private final Boolean enabled;

    private ApplyStateTask(NetworkService service, Boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }

    public static Runnable create(NetworkService service, Boolean enabled) {
        return new ApplyStateTask(service, enabled);
    }

    @Override
    public void run() {
        service.notifyPresenter(enabled);
    }
}
