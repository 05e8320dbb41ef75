/*
 * Runnable that, each time it runs, calls showPackageSettingGuide on the TrafficMonitorView it was
 * built with through of.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

final class TrafficMonitorRefreshRunnable implements Runnable {
    private final TrafficMonitorView target;

    private TrafficMonitorRefreshRunnable(TrafficMonitorView target) {
        this.target = target;
    }

    public static Runnable of(TrafficMonitorView target) {
        return new TrafficMonitorRefreshRunnable(target);
    }

    @Override
    public void run() {
        target.showPackageSettingGuide();
    }
}
