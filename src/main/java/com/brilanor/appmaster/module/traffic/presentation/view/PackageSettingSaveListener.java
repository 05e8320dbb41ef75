package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.DialogInterface;

/**
 * A click on this dialog button calls the setting view's onSaveClick with
 * the same dialog and button index.
 */
final class PackageSettingSaveListener implements DialogInterface.OnClickListener {
    private final TrafficPackageSettingView settingView;

    /**
     * The setting view is held for as long as the dialog keeps this listener.
     */
    private PackageSettingSaveListener(TrafficPackageSettingView settingView) {
        this.settingView = settingView;
    }

    public static DialogInterface.OnClickListener create(TrafficPackageSettingView settingView) {
        return new PackageSettingSaveListener(settingView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both arguments pass through unchanged.
        settingView.onSaveClick(dialog, which);
    }
}
