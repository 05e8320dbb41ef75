/*
 * Redraws the traffic alert hint row: bindItem registers it, and each refresh has the presenter
 * read the stored hint type again and show the matching title from the view's list.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.view.View;

final class HintItemBinder implements AutoSavePresenter.Refresher{

    private final AutoSavePresenter presenter;
    private final View view;
    private final AutoSavePresenter.SettingItem item;

    private HintItemBinder(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item) {
        this.presenter = presenter;
        this.view = view;
        this.item = item;
    }
    public static AutoSavePresenter.Refresher create(AutoSavePresenter presenter, View view, AutoSavePresenter.SettingItem item){
        return new HintItemBinder(presenter,view,item);
    }
    @Override
    public void refresh() {
        presenter.bindHintItem(view,item);
    }
}
