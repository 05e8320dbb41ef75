/*
 * Forwards the radio index chosen in the traffic limit dialog to setTrafficLimitByIndex, which
 * stores 50 plus 10 per step and closes the dialog, so index 2 stores 70. Each opening of the
 * dialog gets a new instance.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;

final class TrafficLimitListener implements CustomRadioGroup.OnCheckedListener {
    private final AutoSavePresenter presenter;
    private final AutoSavePresenter.SettingItem item;

    private TrafficLimitListener(AutoSavePresenter presenter, AutoSavePresenter.SettingItem item) {
        this.presenter = presenter;
        this.item = item;
    }

    public static CustomRadioGroup.OnCheckedListener create(AutoSavePresenter presenter, AutoSavePresenter.SettingItem item) {
        return new TrafficLimitListener(presenter, item);
    }
    @Override
    public void onCheckedChanged(int index) {
        presenter.setTrafficLimitByIndex(item, index);
    }
}
