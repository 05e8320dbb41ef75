/*
 * Forwards a click on the popup's day entry to its owner's package-private onDaySelected, passing
 * the clicked view unchanged.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.component;

import android.view.View;

final class TrafficDetailDayClickListener implements View.OnClickListener{
    public static View.OnClickListener create(TrafficDetailSpinnerLinearItemView owner) {
        return new TrafficDetailDayClickListener(owner);
    }

    private TrafficDetailDayClickListener(TrafficDetailSpinnerLinearItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.onDaySelected(view);
    }

    private final TrafficDetailSpinnerLinearItemView owner;
}
