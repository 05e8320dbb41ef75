package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;

import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;

/**
 * Same forwarding as PackageRadioCheckListener, but bound to option two's owner and its own view.
 */
final class PackageRadioCheckListenerTwo implements CustomRadioGroup.OnCheckedListener {
    private final TrafficPackageSettingView.PackagePagerAdapter.PackageRadioOptionTwo owner;
    private final View view;

    private PackageRadioCheckListenerTwo(TrafficPackageSettingView.PackagePagerAdapter.PackageRadioOptionTwo owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    public static CustomRadioGroup.OnCheckedListener create(TrafficPackageSettingView.PackagePagerAdapter.PackageRadioOptionTwo owner, View view) {
        return new PackageRadioCheckListenerTwo(owner, view);
    }

    @Override
    public void onCheckedChanged(int checkId) {
        owner.applyOption(view, checkId);
    }
}
