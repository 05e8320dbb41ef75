package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.DialogInterface;

/**
 * A click on this dialog button calls the setting view's onCancelClick
 * with the same dialog and button index.
 */
final class PackageSettingDiscardListener implements DialogInterface.OnClickListener {
    private final TrafficPackageSettingView settingView;

    /**
     * The setting view is held for as long as the dialog keeps this listener.
     */
    private PackageSettingDiscardListener(TrafficPackageSettingView settingView) {
        this.settingView = settingView;
    }

    public static DialogInterface.OnClickListener create(TrafficPackageSettingView settingView) {
        return new PackageSettingDiscardListener(settingView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both arguments pass through unchanged.
        settingView.onCancelClick(dialog, which);
    }
}
