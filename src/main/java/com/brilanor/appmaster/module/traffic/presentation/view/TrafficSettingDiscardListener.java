/*
 * Dialog button handler that passes each click, with its dialog and button index, to the setting
 * view's onExitConfirmed, so that method decides what the chosen button does.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.DialogInterface;

final class TrafficSettingDiscardListener implements DialogInterface.OnClickListener {
    private final TrafficSettingView settingView;

    private TrafficSettingDiscardListener(TrafficSettingView settingView) {
        this.settingView = settingView;
    }

    public static DialogInterface.OnClickListener create(TrafficSettingView settingView) {
        return new TrafficSettingDiscardListener(settingView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settingView.onExitConfirmed(dialog, which);
    }
}
