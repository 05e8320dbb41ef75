package com.brilanor.appmaster.module.traffic.presentation.view;

/**
 * Runnable that, when run, runs the wrapped target, which is held by a strong
 * reference.
 */
final class TrafficMonitorDelayedRunnable implements Runnable {
    private final Runnable target;

    private TrafficMonitorDelayedRunnable(Runnable target) {
        this.target = target;
    }

    public static Runnable of(Runnable target) {
        return new TrafficMonitorDelayedRunnable(target);
    }

    @Override
    public void run() {
        target.run();
    }
}
