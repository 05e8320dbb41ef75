/*
 * Forwards a click on the popup's month entry to its owner's package-private onMonthSelected,
 * passing the clicked view unchanged.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.component;

import android.view.View;

final class TrafficDetailMonthClickListener implements View.OnClickListener{

    public static View.OnClickListener create(TrafficDetailSpinnerLinearItemView owner) {
        return new TrafficDetailMonthClickListener(owner);
    }

    private TrafficDetailMonthClickListener(TrafficDetailSpinnerLinearItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.onMonthSelected(view);
    }

    private final TrafficDetailSpinnerLinearItemView owner;
}
