package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.DialogInterface;

/**
 * Despite the class name, a click on this dialog button calls the setting view's onCancelClick
 * with the same dialog and button index.
 */
final class PackageSettingConfirmListener implements DialogInterface.OnClickListener {
    private final TrafficPackageSettingView settingView;

    private PackageSettingConfirmListener(TrafficPackageSettingView settingView) {
        this.settingView = settingView;
    }

    public static DialogInterface.OnClickListener create(TrafficPackageSettingView settingView) {
        return new PackageSettingConfirmListener(settingView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settingView.onCancelClick(dialog, which);
    }
}
