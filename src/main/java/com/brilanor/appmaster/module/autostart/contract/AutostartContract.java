package com.brilanor.appmaster.module.autostart.contract;

import android.content.Context;

import com.brilanor.appmaster.module.autostart.model.AutostartInfo;

import java.util.List;

/**
 * Contract between the autostart screen and its presenter.
 */
public interface AutostartContract {

    interface AutostartView {
        void showInfos(List<AutostartInfo> infos);
        /**
         * Value 2 makes the presenter list the system apps; any other value lists the rest.
         */
        int getMode();
        Context getContext();
    }

    interface Presenter {
        void refresh();

        void stop();

        void disableAllApps();
    }
}
