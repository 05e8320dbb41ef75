/*
 * Adapts a CustomRadioGroup check change to TrafficUnitOption.applyOption, pairing the new checked
 * id with the view fixed at creation. Instances come only from create, since the constructor is
 * private.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;

import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;

/**
 * Same forwarding as CycleTypeCheckListener, but bound to the traffic unit option and its own view.
 */
final class TrafficUnitCheckListener implements CustomRadioGroup.OnCheckedListener {
    private final TrafficPackageSettingView.PackagePagerAdapter.TrafficUnitOption owner;
    private final View view;

    private TrafficUnitCheckListener(TrafficPackageSettingView.PackagePagerAdapter.TrafficUnitOption owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    public static CustomRadioGroup.OnCheckedListener create(TrafficPackageSettingView.PackagePagerAdapter.TrafficUnitOption owner, View view) {
        return new TrafficUnitCheckListener(owner, view);
    }

    @Override
    public void onCheckedChanged(int checkId) {
        // Every change passes the same stored view, the one handed to create, along with the new
        // id.
        owner.applyOption(view, checkId);
    }
}
