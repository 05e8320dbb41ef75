/*
 * Adapter that routes a LinearItemView custom-view click, with its row and value, to
 * TrafficMonitorView.onUsageAccessClick. Instances come only from the static of factory, which
 * wraps the given view.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import com.brilanor.appmaster.module.common.view.common.LinearItemView;

final class TrafficMonitorItemListener implements LinearItemView.OnCustomViewClickListener {
    private final TrafficMonitorView target;

    private TrafficMonitorItemListener(TrafficMonitorView target) {
        this.target = target;
    }

    public static LinearItemView.OnCustomViewClickListener of(TrafficMonitorView target) {
        return new TrafficMonitorItemListener(target);
    }

    @Override
    public void onCustomViewClick(LinearItemView view, Object value) {
        target.onUsageAccessClick(view, value);
    }
}
