/*
 * Redraws one of the six switch rows: bindItem registers one instance per switch item, and each
 * refresh has the presenter read that item's Boolean and set the row's checked state through the
 * view.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.view.View;

final class SwitchItemBinder implements AutoSavePresenter.Refresher {

    private final AutoSavePresenter presenter;
    private final View view;
    private final AutoSavePresenter.SettingItem item;

    private SwitchItemBinder(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item) {
        this.presenter = presenter;
        this.view = view;
        this.item = item;
    }
    public static AutoSavePresenter.Refresher create(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item){
        return new SwitchItemBinder(presenter, view, item);
    }
    @Override
    public void refresh() {
        presenter.bindSwitchItem(view, item);
    }
}
