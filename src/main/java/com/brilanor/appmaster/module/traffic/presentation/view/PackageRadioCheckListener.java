package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;

import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;

/**
 * Ties a radio group change to option one's handler, along with the view captured at creation,
 * since the callback itself only supplies the checked id.
 */
final class PackageRadioCheckListener implements CustomRadioGroup.OnCheckedListener {
    private final TrafficPackageSettingView.PackagePagerAdapter.PackageRadioOptionOne owner;
    private final View view;

    private PackageRadioCheckListener(TrafficPackageSettingView.PackagePagerAdapter.PackageRadioOptionOne owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    public static CustomRadioGroup.OnCheckedListener create(TrafficPackageSettingView.PackagePagerAdapter.PackageRadioOptionOne owner, View view) {
        return new PackageRadioCheckListener(owner, view);
    }

    @Override
    public void onCheckedChanged(int checkId) {
        owner.applyOption(view, checkId);
    }
}
