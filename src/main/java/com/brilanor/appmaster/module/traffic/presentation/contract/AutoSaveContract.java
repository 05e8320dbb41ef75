package com.brilanor.appmaster.module.traffic.presentation.contract;

import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;

public interface AutoSaveContract {
    /**
     * Presenter for the auto-save setting of the traffic plan.
     */
    interface AutoSavePresenter extends BaseContract.BasePresenter {

        void loadSettings();

        void setAutoSave(boolean isAutoSave);

        void saveSettings();

        void setActivity(NavigateFragmentListener listener);
    }

    /**
     * View showing plan period, unit and total, and the auto-save switch state.
     */
    interface AutoSaveView extends BaseContract.BaseView {

        void showPlanInfo(CharSequence period, CharSequence unit, CharSequence total);

        void setSwitchEnabled(boolean enabled);

        void setAutoSaveSwitcherStatus(boolean status);
    }
}
