package com.brilanor.appmaster.module.traffic.presentation.view;

import com.brilanor.appmaster.module.common.view.common.LinearItemView;

/**
 * Forwards a LinearItemView click to the traffic view, so the view's handler can be passed
 * where a LinearItemClickCallback is expected.
 */
final class TrafficMonitorAppItemListener implements LinearItemView.LinearItemClickCallback {
    private final TrafficMonitorView target;

    /**
     * The target view is held for as long as the item keeps this callback.
     */
    private TrafficMonitorAppItemListener(TrafficMonitorView target) {
        this.target = target;
    }

    /**
     * Each call returns a new listener bound to the given view.
     */
    public static LinearItemView.LinearItemClickCallback create(TrafficMonitorView target) {
        return new TrafficMonitorAppItemListener(target);
    }

    @Override
    public void onItemClick(LinearItemView v) {
        // The clicked item goes on unchanged, so the view can tell which app row was clicked.
        target.onAppItemClick(v);
    }
}
