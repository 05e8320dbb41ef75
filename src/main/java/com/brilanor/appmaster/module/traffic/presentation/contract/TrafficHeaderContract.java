/*
 * Declares the traffic header's presenter and view. The presenter opens the auto-save and package
 * screens and switches auto-save. The view shows plan value, unit and summary, and sets the
 * switch's enabled and on states.
 */
package com.brilanor.appmaster.module.traffic.presentation.contract;

import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;

public interface TrafficHeaderContract {
    interface HeaderPresenter extends BaseContract.BasePresenter {

        void openAutoSaveSettings();

        void setAutoSave(boolean isAutoSave);

        void openPackageSetting();

        void setActivity(NavigateFragmentListener listener);
    }

    interface HeaderView extends BaseContract.BaseView {

        void showPlanInfo(CharSequence value, CharSequence unit, CharSequence summary);

        void setSwitchEnabled(boolean enabled);

        void setAutoSaveSwitcherStatus(boolean status);
    }
}
