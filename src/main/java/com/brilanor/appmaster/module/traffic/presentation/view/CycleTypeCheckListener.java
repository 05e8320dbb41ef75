package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;

import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;

/**
 * Ties a radio group change to the cycle option's handler, along with the view captured at creation,
 * since the callback itself only supplies the checked id.
 */
final class CycleTypeCheckListener implements CustomRadioGroup.OnCheckedListener {
    private final TrafficPackageSettingView.PackagePagerAdapter.CycleTypeOption owner;
    private final View view;

    /**
     * The view is held for the listener's lifetime, since onCheckedChanged supplies only the id.
     */
    private CycleTypeCheckListener(TrafficPackageSettingView.PackagePagerAdapter.CycleTypeOption owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    /**
     * Each call builds a new listener; create one per option view.
     */
    public static CustomRadioGroup.OnCheckedListener create(TrafficPackageSettingView.PackagePagerAdapter.CycleTypeOption owner, View view) {
        return new CycleTypeCheckListener(owner, view);
    }

    @Override
    public void onCheckedChanged(int checkId) {
        // The checked id is passed on unchanged, together with the view captured at creation.
        owner.applyOption(view, checkId);
    }
}
