/*
 * Redraws the traffic limit row: bindItem registers it, and each refresh has the presenter read
 * the current limit and show it as a percentage, so a stored 70 appears as 70%.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.view.View;

final class PercentItemBinder implements AutoSavePresenter.Refresher{

    private final AutoSavePresenter presenter;
    private final View view;
    private final AutoSavePresenter.SettingItem item;

    private PercentItemBinder(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item) {
        this.presenter = presenter;
        this.view = view;
        this.item = item;
    }
    public static AutoSavePresenter.Refresher create(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item){
        return new PercentItemBinder(presenter, view, item);
    }
    @Override
    public void refresh() {
        presenter.bindPercentItem(view, item);
    }
}
