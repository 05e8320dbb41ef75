/*
 * Runs the all-apps traffic list: it loads per-app Wi-Fi and mobile usage for the chosen period,
 * pushes it into the shared TrafficMonitorModel, shows totals and the per-network select-all
 * state, and turns network access on or off for one app or every listed app. appItems is the list
 * all of these read; it is replaced only when a load returns data, and the toggle callbacks change
 * its items in place before the summary is recomputed. A granted READ_PHONE_STATE compares the
 * current subscriber id with the stored one and deletes the saved package if it changed; onPause
 * stores the new id. Opening an app's detail stores its package name in preferences for the detail
 * screen to read.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultObserver;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.root.IptablesController.IptablesState;
import com.brilanor.appmaster.module.common.permission.PermissionRequest;
import com.brilanor.appmaster.module.traffic.navigation.FragmentType;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;
import com.brilanor.appmaster.module.traffic.presentation.contract.TrafficDetailContract;
import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;
import com.brilanor.appmaster.module.traffic.presentation.model.TrafficMonitorModel;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.brilanor.appmaster.module.traffic.domain.usecase.NetworkControllerUseCase;
import com.brilanor.appmaster.module.traffic.domain.usecase.ChartUseCases.TrafficRangeUseCase;
import com.brilanor.appmaster.module.traffic.domain.usecase.TrafficPackageUseCases.DeleteTrafficPackageUseCase;

import java.util.ArrayList;
import java.util.List;

/**
 * App流量监控Tab页表现层
 */
public class TrafficMonitorPresenter extends BaseSettingPresenter implements EventBus.EventListener<String, Boolean>, TrafficDetailContract.TrafficDetailPresenter {

    private TrafficDetailContract.TrafficDetailView view;
    private TrafficRangeUseCase listQuery;
    private TrafficPreferences simConfig;
    /**
     * Starts empty so the summary and bulk toggles work before the first load returns.
     */
    private List<AppTraffic> appItems = new ArrayList<>();
    private DeleteTrafficPackageUseCase packageDeleter;
    /**
     * Set only after a phone-state grant; onPause writes it back only when non-null.
     */
    private String currentSimImsi;
    private NetworkControllerUseCase networkController;
    private boolean firstShow = true;
    private NavigateFragmentListener activityView;
    /**
     * Select-all state computed by updateSummary; the bulk toggle reads it to decide whether to
     * turn the network on or off.
     */
    private boolean wifiAllowed;
    private boolean mobileAllowed;

    public TrafficMonitorPresenter(TrafficDetailContract.TrafficDetailView view) {
        super(view);
        this.view = view;
        simConfig = TrafficPreferences.getInstance();
        packageDeleter = new DeleteTrafficPackageUseCase();
        listQuery = new TrafficRangeUseCase();
        networkController = new NetworkControllerUseCase();
        // 监听请求码为9的权限结果
        EventBus.getInstance().subscribe(TrafficMonitorActivity.EVENT_PERMISSION, this);
    }

    @Override
    public void changePeriod(int index) {
        // The period is saved first because loadAppList reads it back from preferences.
        simConfig.setAllAppsTrafficConsumeSummaryType(index);
        loadAppList();
        // The usage access entry is hidden unless the usage-data check is on, PACKAGE_USAGE_STATS is
        // missing and the API level is LOLLIPOP or later; in that case it is shown.
        // The list load starts either way.
        if (!CommonConfigureModel.getInstance().isCheckUsagedataAccessPermission() || PermissionRequest.hasPermission(context, Manifest.permission.PACKAGE_USAGE_STATS) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.hideUsageAccessEntry();
        } else {
            view.showUsageAccessEntry();
        }
    }

    @Override
    public void onEvent(int requestCode, String permission, Boolean result) {
        if (requestCode == TrafficMonitorActivity.EVENT_PERMISSION) {
            // The SIM check runs before currentSimImsi is updated, so it compares against the id
            // saved on the last pause.
            if (Manifest.permission.READ_PHONE_STATE.equals(permission) && result == true) {
                checkSimChange();
                currentSimImsi = SystemInfoUtils.getSimSubscriberId();
                view.resumeHeader();
                view.postPackageSettingGuide();

            }
        }
    }

    @Override
    public void onItemToggle(final AppTraffic item, final int type, final CheckBox cb) {
        // 2 为移动网络，3 为WiFi
        boolean enabled;
        // Type 2 toggles mobile and any other type Wi-Fi; the new state is the opposite of the
        // cached one.
        if (type == 2) {
            enabled = !item.isMobileStatus();
        } else {
            enabled = !item.isWifiStatus();
        }

        List<Integer> selectedUid = new ArrayList<>(1);
        selectedUid.add(item.getUid());
        Logger.logDebug("TrafficMonitorView", item.toString());
        final boolean tempEnabled = enabled;
        networkController.execute(new DefaultObserver<IptablesState>() {
            @Override
            public void onResult(IptablesState result) {
                Logger.logDebug("AppNetworkControllerUseCase", " thread=" + Thread.currentThread().getName());
                // The item, the checkbox and the select-all state change only when the command
                // returns a non-negative exit code.
                if (result != null && result.exitCode >= 0) {
                    if (type == 3) {
                        item.setWifiStatus(tempEnabled);
                    } else {
                        item.setMobileStatus(tempEnabled);
                    }
                    cb.setChecked(tempEnabled);
                    updateSummary();

                }
            }
        }, new NetworkControllerUseCase.QueryParams(context, selectedUid, enabled, type));
    }

    @Override
    public void setActivity(NavigateFragmentListener activityView) {
        this.activityView = activityView;
    }

    private void updateList(List<AppTraffic> data) {
        Logger.logDebug("TrafficMonitorView", "");
        // For a null or empty result, the previous appItems are shown unchanged.
        if (data != null && data.size() > 0) {
            // The model is updated so the detail screen can later look the app up by package name.
            TrafficMonitorModel.getInstance().update(data);
            appItems = TrafficMonitorModel.getInstance().getSortedTraffic();
            showTotals();
            updateSummary();
        }

        view.showAppList(appItems);

    }

    @Override
    public void openAppDetail(String pkgName) {
        TrafficPreferences.getInstance().setTrafficDetailAppPkgName(pkgName);
        activityView.navigateTo(FragmentType.TRAFFIC_DETAIL_FRAGMENT);
    }

    @Override
    public void onResume() {
        FragmentType type = FragmentType.fromName(TrafficPreferences.getInstance().getTrafficBeforeFragmentTag());
        Logger.logDebug("TrafficMonitorView", "conmeFrom=" + type + "  mIsFirstShow=" + firstShow);
        // Only a return from the detail screen redraws, and it uses the cached list without a new
        // load.
        if (type == FragmentType.TRAFFIC_DETAIL_FRAGMENT) {
            refreshView();
        }

    }

    @Override
    public void onFragmentEnter() {
        // A return from the detail screen is a hide/show, which reaches only this hook.
        onResume();
    }

    @Override
    public void onPause() {
        // Persisting the id lets the next checkSimChange compare against this SIM.
        if (currentSimImsi != null) {
            Logger.logDebug("TrafficMonitorView", " mCurrentSimIMSI=" + currentSimImsi);
            TrafficPreferences.getInstance().setSimImsi(currentSimImsi);
        }

    }

    @Override
    public void onDestroy() {
        packageDeleter.dispose();
        listQuery.dispose();
        networkController.dispose();
        EventBus.getInstance().unsubscribe(TrafficMonitorActivity.EVENT_PERMISSION, this);
    }


    private void loadAppList() {

        listQuery.execute(new DefaultObserver<List<AppTraffic>>() {
            @Override
            public void onResult(List<AppTraffic> result) {
                Logger.logDebug("TrafficMonitorView", " finalList size=" + result.size());
                if (!view.isDetached()) {
                    updateList(result);

                }


            }
        }, simConfig.getAllAppsTrafficConsumeSummaryType());


    }

    private void refreshView() {
        updateSummary();
        view.showAppList(appItems);
    }

    @Override
    public void onFirstShow() {
        Logger.logDebug("TrafficMonitorView", "");
        // First display goes through changePeriod with the stored period, so both the list load
        // and the usage access check run.
        changePeriod(simConfig.getAllAppsTrafficConsumeSummaryType());
    }

    @Override
    public void toggleAllWifi() {
        changeNetworkSwitch(3);
    }

    @Override
    public void toggleAllMobile() {
        changeNetworkSwitch(2);
    }

    private void showTotals() {
        long mobileTotal = 0, wifiTotal = 0;
        if (appItems != null) {
            for (AppTraffic item : appItems) {
                // The loop stops at the first app with no Wi-Fi and no mobile traffic above zero,
                // so apps after it are not added even if they have traffic; a null list shows zero
                // totals.
                if (item.getTrafficWifi() <= 0 && item.getTrafficMobile() <= 0) {
                    break;
                }
                wifiTotal += item.getTrafficWifi();
                mobileTotal += item.getTrafficMobile();
            }
        }
        view.showTrafficTotals(wifiTotal, mobileTotal);

    }

    private void checkSimChange() {
        String nowSIM = SystemInfoUtils.getSimSubscriberId();
        String preSIM = TrafficPreferences.getInstance().getSimImsi();

        // Different ids count as a change unless the stored id is "unknown" and the current one is
        // empty; on a change the saved package of the active slot is deleted.
        if (!preSIM.equals(nowSIM)) {
            if (!preSIM.equals("unknown") || !TextUtils.isEmpty(nowSIM)) {
                Logger.logDebug("TrafficMonitorView", " preSim=" + preSIM + " nowSim=" + nowSIM);
                int slot = simConfig.getTrafficDefendType() == 3 ? 2 : 1;
                // SIM卡已变更，请求结果不关心
                packageDeleter.execute(DefaultObserver.create(), slot);
            }
        }


    }

    /**
     * A network's select-all state is on if any app has it enabled.
     */
    private void updateSummary() {
        mobileAllowed = false;
        wifiAllowed = false;
        // Example: if one of three apps still has Wi-Fi access, wifiAllowed ends true; an empty
        // list leaves both flags false.
        for (AppTraffic item : appItems) {
            mobileAllowed |= item.isMobileStatus();
            wifiAllowed |= item.isWifiStatus();
        }

        view.setSelectAllState(mobileAllowed, wifiAllowed);
    }

    @Override
    public void openPackageSetting() {
        // Without a ready SIM the package screen is not opened and a hint is shown instead.
        if (!SystemInfoUtils.isSimReady()) {
            ToastUtils.showLong(context, R.string.traffic_package_setting_unused_hint);
        } else {
            activityView.navigateTo(FragmentType.PKG_SETTING_FRAGMENT);
        }

    }

    private void changeNetworkSwitch(final int type) {
        // The bulk toggle covers every listed app.
        List<Integer> selectedUid = new ArrayList<>(appItems.size());
        for (AppTraffic item : appItems) {
            selectedUid.add(item.getUid());
        }

        boolean enabled;
        // Example: with wifiAllowed true, enabled becomes false and Wi-Fi is blocked for every
        // listed app; only when no app has Wi-Fi does the bulk toggle turn it on for all.
        if (type == 3) {
            enabled = !wifiAllowed;

        } else {
            enabled = !mobileAllowed;
        }
        final boolean tempEnabled = enabled;
        networkController.execute(new DefaultObserver<IptablesState>() {
            @Override
            public void onResult(IptablesState result) {
                Logger.logDebug("AppNetworkControllerUseCase", " thread=" + Thread.currentThread().getName());
                if (result != null && result.exitCode >= 0) {
                    // On success every item gets the new state; refreshView runs on failure too
                    // and redraws the unchanged list.
                    for (AppTraffic item : appItems) {
                        if (type == 3) {
                            item.setWifiStatus(tempEnabled);
                        } else {
                            item.setMobileStatus(tempEnabled);
                        }
                    }
                }
                refreshView();
            }
        }, new NetworkControllerUseCase.QueryParams(context, selectedUid, enabled, type));
    }
}
