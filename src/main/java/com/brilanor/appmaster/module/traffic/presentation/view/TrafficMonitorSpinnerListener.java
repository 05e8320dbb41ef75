/*
 * Adapter from SpinnerLinearItemView's item-click callback to TrafficMonitorView.onPeriodSwitched.
 * It forwards the clicked view and the selected position as given. The target is fixed when of
 * builds the listener, and it is held by a strong reference.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;

import com.brilanor.appmaster.module.common.view.common.SpinnerLinearItemView;

final class TrafficMonitorSpinnerListener implements SpinnerLinearItemView.OnItemClickListener {
    private final TrafficMonitorView target;

    private TrafficMonitorSpinnerListener(TrafficMonitorView target) {
        this.target = target;
    }

    public static SpinnerLinearItemView.OnItemClickListener of(TrafficMonitorView target) {
        return new TrafficMonitorSpinnerListener(target);
    }

    @Override
    public void onItemClick(View view, int position) {
        target.onPeriodSwitched(view, position);
    }
}
