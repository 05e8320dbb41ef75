/*
 * Declares the per-app traffic detail screen's presenter and view. The presenter handles bulk wifi
 * and mobile toggles, period changes, per-row toggles and navigation to app detail or package
 * setup. The view shows the app list, totals, select-all state and the usage-access entry.
 */
package com.brilanor.appmaster.module.traffic.presentation.contract;

import android.widget.CheckBox;

import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;

import java.util.Collection;

public interface TrafficDetailContract {
    interface TrafficDetailPresenter extends BaseContract.BasePresenter {
        void toggleAllWifi();

        void toggleAllMobile();

        void changePeriod(int position);

        void openAppDetail(String pkgName);

        /**
         * The clicked CheckBox is passed along so the presenter can act on that row's widget
         * directly.
         */
        void onItemToggle(AppTraffic appTraffic, int type, CheckBox checkBox);

        void openPackageSetting();

        void setActivity(NavigateFragmentListener listener);
    }

    interface TrafficDetailView extends BaseContract.BaseView {
        void setSelectAllState(boolean mobileEnabled, boolean wifiEnabled);

        void showAppList(Collection<AppTraffic> appTraffic);

        void hideUsageAccessEntry();

        void postPackageSettingGuide();

        void resumeHeader();

        void showTrafficTotals(long wifiTotal, long mobileTotal);

        void showUsageAccessEntry();
    }
}
