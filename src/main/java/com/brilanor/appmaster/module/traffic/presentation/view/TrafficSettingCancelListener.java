package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.DialogInterface;

/**
 * Despite the name, the click goes to onAlertChoiceSelected, so the chosen button index is handled
 * there.
 */
final class TrafficSettingCancelListener implements DialogInterface.OnClickListener {
    private final TrafficSettingView settingView;

    private TrafficSettingCancelListener(TrafficSettingView settingView) {
        this.settingView = settingView;
    }

    public static DialogInterface.OnClickListener create(TrafficSettingView settingView) {
        return new TrafficSettingCancelListener(settingView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settingView.onAlertChoiceSelected(dialog, which);
    }
}
