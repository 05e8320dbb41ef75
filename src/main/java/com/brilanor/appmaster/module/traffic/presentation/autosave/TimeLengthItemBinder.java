/*
 * Redraws the lock length row: bindItem registers it, and each refresh has the presenter format
 * the stored length through a string resource and set it on the row when the row is a
 * LinearItemView.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.view.View;

final class TimeLengthItemBinder implements AutoSavePresenter.Refresher{

    private final AutoSavePresenter presenter;
    private final View view;
    private final AutoSavePresenter.SettingItem item;

    private TimeLengthItemBinder(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item) {
        this.presenter = presenter;
        this.view = view;
        this.item = item;
    }
    public static AutoSavePresenter.Refresher create(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item){
        return new TimeLengthItemBinder(presenter, view, item);
    }
    @Override
    public void refresh() {
        presenter.bindTimeLengthItem(view, item);
    }
}
