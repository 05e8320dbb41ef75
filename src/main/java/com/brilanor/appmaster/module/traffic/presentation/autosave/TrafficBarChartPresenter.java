/*
 * Drives one app's traffic detail screen: it resolves the app from the package name stored in
 * preferences, loads bar-chart data for the chosen period, sums the bars into a total, and flips
 * the app's Wi-Fi or mobile network access. chartMode is the shared state: selectPeriod sets it,
 * loadBarChartData sends it with the package name, valueFor reads its low four bits to choose
 * which part of each bar to add, and the view reads it for the spinner title. onFragmentEnter has
 * to run before loading or toggling, since both read chartItem.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.app.Activity;
import android.text.TextUtils;

import com.brilanor.appmaster.base.activity.DefaultObserver;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.root.IptablesController.IptablesState;
import com.brilanor.appmaster.module.common.view.chart.a.BarEntry;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;
import com.brilanor.appmaster.module.traffic.presentation.contract.TrafficContract;
import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;
import com.brilanor.appmaster.module.traffic.presentation.model.TrafficMonitorModel;
import com.brilanor.appmaster.module.traffic.domain.usecase.NetworkControllerUseCase;
import com.brilanor.appmaster.module.traffic.domain.usecase.ChartUseCases.AppTrafficChartUseCase;

import java.util.ArrayList;
import java.util.List;

/**
 * App流量趋势图代理，负责获取趋势图数据
 *
 */

public class TrafficBarChartPresenter extends BaseSettingPresenter implements TrafficContract.TrafficPresenter {

    private TrafficContract.TrafficView view;
    private AppTrafficChartUseCase barDataLoader;
    private NetworkControllerUseCase networkController;
    private int chartMode = -1;   // 趋势图显示流量类型
    private AppTraffic chartItem;     // 当前App的流量数据


    public TrafficBarChartPresenter(TrafficContract.TrafficView view) {
        super(view);
        this.view = view;
        barDataLoader = new AppTrafficChartUseCase();
        networkController = new NetworkControllerUseCase();
    }

    private void loadBarChartData() {


        // An app with an empty package name gets no query, so the chart keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(chartItem.getPkgName())) {
            barDataLoader.execute(new DefaultObserver<List<BarEntry>>() {
                @Override
                public void onResult(List<BarEntry> item) {
                    if (!view.isDetached()) {
                        view.setBarchartData(item);

                        //显示趋势图下总流量
                        float total = 0;
                        // A null or empty list gives a total of 0.
                        if (item != null && item.size() > 0) {
                            for (BarEntry bar : item) {
                                total += valueFor(bar);
                            }
                        }
                        view.setTotalTraffic(total);
                    }
                }
            }, new AppTrafficChartUseCase.AppTrafficParams(chartItem.getPkgName(), chartMode));
        }

    }

    private float valueFor(BarEntry bar) {
        // Only the low four bits choose the value: 1 takes the positive part, 2 the negative part,
        // anything else both. Both modes selectPeriod sets land in the last branch, since 4 & 0xf
        // = 4 and 20 & 0xf = 4.
        if ((chartMode & 0xf) == 1) {
            return bar.getPositive();
        } else if ((chartMode & 0xf) == 2) {
            return bar.getNegative();
        } else {
            return bar.getNegative() + bar.getPositive();
        }
    }

    @Override
    public void reset() {
        // -1 matches no mode that selectPeriod sets, so the next selection always counts as a
        // change and reloads.
        chartMode = -1;
        view.setBarchartData(null);

    }



    @Override
    public void toggleNetwork(final int type) {



        List<Integer> selectedUid = new ArrayList<>(1);
        selectedUid.add(chartItem.getUid());

        // 3 为WiFi，其他为移动网络
        final boolean enabled = type == 3 ?
                !chartItem.isWifiStatus() : !chartItem.isMobileStatus();

        // The target state is the opposite of the app's cached state; the cache and the checkbox
        // change only when the command returns a non-negative exit code, so a failed call leaves
        // both as they were.
        networkController.execute(new DefaultObserver<IptablesState>() {
            @Override
            public void onResult(IptablesState result) {
                Logger.logDebug("AppNetworkControllerUseCase", " thread=" + Thread.currentThread().getName());
                if (result != null && result.exitCode >= 0) {
                    if (type == 3) {
                        chartItem.setWifiStatus(enabled);
                    } else {
                        chartItem.setMobileStatus(enabled);
                    }
                    view.setItemChecked(type, enabled);
                }
            }
        }, new NetworkControllerUseCase.QueryParams(context, selectedUid, enabled, type));
    }

    @Override
    public void onFragmentEnter() {
        String tempPkgName = TrafficPreferences.getInstance().getTrafficDetailAppPkgName();
        chartItem = TrafficMonitorModel.getInstance().getAppTraffic(tempPkgName);
        // With no cached traffic entry for that package, the hosting activity is closed and
        // nothing is loaded.
        if (chartItem == null) {
            Activity activity = (Activity) view.getContext();
            activity.finish();
        } else {
            //初始化时间段数据
            int defaultPeriod = TrafficPreferences.getInstance().getAllAppsTrafficConsumeSummaryType();
            // The chart period comes from the same preference the all-apps list uses, and its load
            // starts before the app summary is shown.
            selectPeriod(defaultPeriod);
            view.showAppTraffic(chartItem);
        }
    }

    @Override
    public void selectPeriod(int period) {
        int previousMode = chartMode;
        // Any period other than 0 or 1 keeps the current mode, and so triggers no reload.
        if (period == 0) {
            chartMode = 4;
        } else if (period == 1) {
            chartMode = 20;
        }

        // Example: first entry with period 0 moves chartMode from -1 to 4 and loads; a later call
        // with 0 finds 4 unchanged and skips the reload.
        if (chartMode != previousMode) {
            loadBarChartData();

        }
        // The spinner title is set even when the mode did not change.
        view.setSpinnerTitle(chartMode);
    }

    @Override
    public void onDestroy() {
        barDataLoader.dispose();
        networkController.dispose();
    }

    @Override
    public int getChartMode() {
        return chartMode;
    }
}
