/*
 * Declares the traffic monitor screen's presenter and view. The presenter reacts to period
 * selection and network toggles. The view receives bar-chart entries, the total traffic, per-item
 * check states, per-app traffic and the spinner title.
 */
package com.brilanor.appmaster.module.traffic.presentation.contract;

import com.brilanor.appmaster.module.common.view.chart.a.BarEntry;
import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;

import java.util.List;

/**
 *流量监控页契约接口
 */
public interface TrafficContract {
    interface TrafficView extends BaseContract.BaseView {
        /**
         * Receives entries in the form built by TrafficInfoMapper.toChartEntries.
         */
        void setBarchartData(List<BarEntry> entries);

        void setTotalTraffic(float traffic);

        void setItemChecked(int index, boolean checked);

        void showAppTraffic(AppTraffic monitorTraffic);

        void setSpinnerTitle(int resId);
    }

    interface TrafficPresenter extends BaseContract.BasePresenter {
        void selectPeriod(int period);

        void toggleNetwork(int type);

        int getChartMode();
    }
}
