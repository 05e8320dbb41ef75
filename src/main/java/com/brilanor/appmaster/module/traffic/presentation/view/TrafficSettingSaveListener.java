/*
 * Holds only the setting view and forwards each dialog click to it. Create is the only way to get
 * an instance, because the constructor is private.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.DialogInterface;

/**
 * The click goes to onSaveConfirmed, so the chosen button index is handled
 * there.
 */
final class TrafficSettingSaveListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at creation, so one listener serves one setting view.
     */
    private final TrafficSettingView settingView;

    private TrafficSettingSaveListener(TrafficSettingView settingView) {
        this.settingView = settingView;
    }

    public static DialogInterface.OnClickListener create(TrafficSettingView settingView) {
        return new TrafficSettingSaveListener(settingView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settingView.onSaveConfirmed(dialog, which);
    }
}
