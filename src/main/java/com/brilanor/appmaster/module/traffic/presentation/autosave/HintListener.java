/*
 * Forwards the radio index chosen in the hint dialog to onHintSelected, which stores index plus
 * one for indexes 0 to 2 and closes the dialog. onItemClick creates a new listener each time the
 * dialog opens.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;

final class HintListener implements CustomRadioGroup.OnCheckedListener{

    private final AutoSavePresenter presenter;
    private final AutoSavePresenter.SettingItem item;

    private HintListener(AutoSavePresenter presenter, AutoSavePresenter.SettingItem item) {
        this.presenter = presenter;
        this.item = item;
    }
    public static CustomRadioGroup.OnCheckedListener create(AutoSavePresenter presenter, AutoSavePresenter.SettingItem item) {
        return new HintListener(presenter, item);
    }
    @Override
    public void onCheckedChanged(int index) {
        presenter.onHintSelected(item, index);
    }
}
