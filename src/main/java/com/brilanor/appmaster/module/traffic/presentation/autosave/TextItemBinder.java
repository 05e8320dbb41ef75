/*
 * Redraws the start or end time row: each refresh has the presenter read the item's stored String
 * and set it as the row's text, leaving views that are not TextView untouched.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.view.View;

final class TextItemBinder implements AutoSavePresenter.Refresher{

    private final AutoSavePresenter presenter;
    private final View view;
    private final AutoSavePresenter.SettingItem item;

    private TextItemBinder(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item) {
        this.presenter = presenter;
        this.view = view;
        this.item = item;
    }
    public static AutoSavePresenter.Refresher create(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item){
        return new TextItemBinder(presenter, view, item);
    }
    @Override
    public void refresh() {
        presenter.bindTextItem(view, item);
    }
}
