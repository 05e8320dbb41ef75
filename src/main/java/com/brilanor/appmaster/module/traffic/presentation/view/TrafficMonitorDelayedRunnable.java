package com.brilanor.appmaster.module.traffic.presentation.view;

/**
 * Runnable that, when run, calls refresh on the wrapped target, which is held by a strong
 * reference.
 */
final class TrafficMonitorDelayedRunnable implements Runnable {
    private final TrafficMonitorView$3 target;

    private TrafficMonitorDelayedRunnable(TrafficMonitorView$3 target) {
        this.target = target;
    }

    public static Runnable of(TrafficMonitorView$3 target) {
        return new TrafficMonitorDelayedRunnable(target);
    }

    @Override
    public void run() {
        target.refresh();
    }
}
