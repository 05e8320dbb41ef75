/*
 * Adapter from LinearItemView's custom-view click callback to
 * TrafficMonitorHeaderView.onAutoSaveChanged. It passes the clicked row and its value on
 * unchanged. The constructor is private, so instances come only from the static of factory.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import com.brilanor.appmaster.module.common.view.common.LinearItemView;

final class TrafficMonitorHeaderItemListener implements LinearItemView.OnCustomViewClickListener {
    private final TrafficMonitorHeaderView target;

    private TrafficMonitorHeaderItemListener(TrafficMonitorHeaderView target) {
        this.target = target;
    }

    public static LinearItemView.OnCustomViewClickListener of(TrafficMonitorHeaderView target) {
        return new TrafficMonitorHeaderItemListener(target);
    }

    @Override
    public void onCustomViewClick(LinearItemView view, Object value) {
        target.onAutoSaveChanged(view, value);
    }
}
