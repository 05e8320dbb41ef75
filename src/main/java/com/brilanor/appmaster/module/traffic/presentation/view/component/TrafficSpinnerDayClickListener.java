/*
 * Forwards a click on the popup's day entry to its owner's package-private onDaySelected, passing
 * the clicked view on.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.component;

import android.view.View;

final class TrafficSpinnerDayClickListener implements View.OnClickListener{

    public static View.OnClickListener create(TrafficSpinnerLinearItemView owner) {
        return new TrafficSpinnerDayClickListener(owner);
    }

    private TrafficSpinnerDayClickListener(TrafficSpinnerLinearItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.onDaySelected(view);
    }

    private final TrafficSpinnerLinearItemView owner;
}
