/*
 * Click listener that passes every click, with the clicked view, to the given
 * TrafficMonitorHeaderView's onDescClick. The constructor is private, so of is the only way to
 * build one.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;

final class TrafficMonitorHeaderClickListener implements View.OnClickListener {
    private final TrafficMonitorHeaderView target;

    private TrafficMonitorHeaderClickListener(TrafficMonitorHeaderView target) {
        this.target = target;
    }

    public static View.OnClickListener of(TrafficMonitorHeaderView target) {
        return new TrafficMonitorHeaderClickListener(target);
    }

    @Override
    public void onClick(View view) {
        target.onDescClick(view);
    }
}
