package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;

/**
 * Forwards any view click to the view's onCheckClick, passing the clicked view unchanged.
 */
final class TrafficMonitorClickListener implements View.OnClickListener {
    private final TrafficMonitorView target;

    private TrafficMonitorClickListener(TrafficMonitorView target) {
        this.target = target;
    }

    public static View.OnClickListener create(TrafficMonitorView target) {
        return new TrafficMonitorClickListener(target);
    }

    @Override
    public void onClick(View v) {
        target.onCheckClick(v);
    }
}
