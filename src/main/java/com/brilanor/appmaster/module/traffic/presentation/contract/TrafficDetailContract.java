package com.brilanor.appmaster.module.traffic.presentation.contract;

import android.widget.CheckBox;

import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;

import java.util.Collection;

public interface TrafficDetailContract {
    /**
     * Presenter for the per-app traffic list, with filtering, per-item checking and select-all.
     */
    interface TrafficDetailPresenter extends BaseContract.BasePresenter {
        void loadTraffic();

        void refreshTraffic();

        void changePeriod(int position);

        void filterApps(String query);

        void onItemToggle(AppTraffic appTraffic, int index, CheckBox checkBox);

        void selectAll();

        void setActivity(NavigateFragmentListener listener);
    }

    /**
     * View for the per-app list, including loading, empty and network-error states.
     */
    interface TrafficDetailView extends BaseContract.BaseView {
        void setSelectAllState(boolean isEnabled, boolean isSelectAll);

        void showAppList(Collection<AppTraffic> appTraffic);

        void showLoading();

        void hideLoading();

        void showEmptyView();

        void showTimeRange(long start, long end);

        void showNetworkError();
    }
}
