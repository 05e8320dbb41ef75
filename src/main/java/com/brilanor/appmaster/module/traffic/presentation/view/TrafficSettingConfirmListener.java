/*
 * Button handler for a dialog that holds two wheel pickers. A click passes the setting item, both
 * wheels, the dialog and the button index to the setting view's saveTimeSelection, which does the
 * work.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.DialogInterface;

import com.brilanor.appmaster.module.common.view.common.WheelView;
import com.brilanor.appmaster.module.traffic.presentation.autosave.AutoSavePresenter;

final class TrafficSettingConfirmListener implements DialogInterface.OnClickListener {
    private final TrafficSettingView settingView;
    /**
     * Setting item handed through to saveTimeSelection; this class never reads it.
     */
    private final AutoSavePresenter.SettingItem callback;
    private final WheelView wheel;
    /**
     * Passed to saveTimeSelection right after wheel, so swapping the two arguments at create swaps
     * them in that call.
     */
    private final WheelView wheelTwo;

    private TrafficSettingConfirmListener(TrafficSettingView settingView, AutoSavePresenter.SettingItem callback, WheelView wheel, WheelView wheelTwo) {
        this.settingView = settingView;
        this.callback = callback;
        this.wheel = wheel;
        this.wheelTwo = wheelTwo;
    }

    public static DialogInterface.OnClickListener create(TrafficSettingView settingView, AutoSavePresenter.SettingItem callback, WheelView wheel, WheelView wheelTwo) {
        return new TrafficSettingConfirmListener(settingView, callback, wheel, wheelTwo);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settingView.saveTimeSelection(callback, wheel, wheelTwo, dialog, which);
    }
}
