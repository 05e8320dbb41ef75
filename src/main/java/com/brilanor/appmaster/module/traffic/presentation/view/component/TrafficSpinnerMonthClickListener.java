/*
 * Forwards a click on the popup's month entry to its owner's package-private onMonthSelected,
 * passing the clicked view on.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.component;

import android.view.View;

final class TrafficSpinnerMonthClickListener implements View.OnClickListener{

    public static View.OnClickListener create(TrafficSpinnerLinearItemView owner) {
        return new TrafficSpinnerMonthClickListener(owner);
    }

    private TrafficSpinnerMonthClickListener(TrafficSpinnerLinearItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.onMonthSelected(view);
    }

    private final TrafficSpinnerLinearItemView owner;
}
