/*
 * Forwards the radio index chosen in the length dialog to setLockTimeByIndex, which maps it
 * through lengthOptions and closes the dialog. Index 3 stores 15, and an index past 4 throws.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;

final class TimeLengthListener implements CustomRadioGroup.OnCheckedListener{

    private final AutoSavePresenter presenter;
    private final AutoSavePresenter.SettingItem item;

    private TimeLengthListener(AutoSavePresenter presenter, AutoSavePresenter.SettingItem item) {
        this.presenter = presenter;
        this.item = item;
    }
    public static CustomRadioGroup.OnCheckedListener create(AutoSavePresenter presenter, AutoSavePresenter.SettingItem item) {
        return new TimeLengthListener(presenter, item);
    }
    @Override
    public void onCheckedChanged(int index) {
        presenter.setLockTimeByIndex(item, index);
    }
}
