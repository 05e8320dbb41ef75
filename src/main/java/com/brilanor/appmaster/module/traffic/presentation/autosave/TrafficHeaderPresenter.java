/*
 * Runs the header of the traffic monitor: used traffic against the data plan of the active slot, a
 * summary line with the plan size highlighted, and the auto-save switch. queryTraffic fetches plan
 * and usage bytes when READ_PHONE_STATE is granted, updateDisplay turns them into value, unit and
 * summary text, and the view receives those fields; without the permission a placeholder is shown
 * and the switch is disabled. The presenter subscribes to permission events in its constructor and
 * unsubscribes in onDestroy, so a later grant re-runs the query, and requested lets onResume retry
 * after a denial. Which loads run on entry depends on the screen shown before.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.Manifest;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultObserver;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.permission.PermissionRequest;
import com.brilanor.appmaster.module.traffic.navigation.FragmentType;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;
import com.brilanor.appmaster.module.traffic.presentation.contract.TrafficHeaderContract;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.brilanor.appmaster.module.traffic.domain.usecase.AutoSaveUseCases.CheckReadyUseCase;
import com.brilanor.appmaster.module.traffic.domain.usecase.AutoSaveUseCases.SetAutoSaveEnabledUseCase;
import com.brilanor.appmaster.module.traffic.domain.usecase.TrafficPackageUseCases.GetTrafficSummaryUseCase;

/**
 * 流量监控的头部
 */
public class TrafficHeaderPresenter extends BaseSettingPresenter implements EventBus.EventListener<String, Boolean>, TrafficHeaderContract.HeaderPresenter {
    private GetTrafficSummaryUseCase trafficQuery;
    private CheckReadyUseCase autoSaveQuery;
    private SetAutoSaveEnabledUseCase autoSaveSetter;
    private TrafficPreferences simConfig;
    private String hintText;
    private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.CYAN);
    private SpannableStringBuilder summary;

    private TrafficHeaderContract.HeaderView headerView;
    private NavigateFragmentListener activityView;

    /**
     * Read once in the constructor and not updated afterwards.
     */
    private boolean hasSim;

    private long packageBytes;

    private long usedBytes;

    /**
     * True once a query was started with the permission, false after the permission was missing;
     * onResume uses it to retry.
     */
    private boolean requested;

    private String sizeText;

    private String valueText;

    private String unitText;
    /**
     * Cleared only while loadAutoSaveSwitch pushes the stored state to the view.
     */
    private boolean autoSaveToastEnabled = true;

    public TrafficHeaderPresenter(TrafficHeaderContract.HeaderView view) {
        super(view);
        headerView = view;
        hasSim = SystemInfoUtils.isSimReady();
        Logger.logDebug("TrafficMonitorHeaderPresenter", " hasSIM=" + hasSim);
        simConfig = TrafficPreferences.getInstance();
        trafficQuery = new GetTrafficSummaryUseCase();
        autoSaveQuery = new CheckReadyUseCase();
        autoSaveSetter = new SetAutoSaveEnabledUseCase();
        // 监听请求码为9的权限结果
        EventBus.getInstance().subscribe(TrafficMonitorActivity.EVENT_PERMISSION, this);
    }

    private void queryTraffic() {
        if (PermissionRequest.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            // Defend type 3 selects slot 2, any other value slot 1.
            final int simSlot = simConfig.getTrafficDefendType() == 3 ? 2 : 1;
            trafficQuery.execute(new DefaultObserver<Long[]>() {
                @Override
                public void onResult(Long[] result) {
                    Logger.logDebug("TrafficMonitorHeaderPresenter", "result=[" + result[0] + ", " + result[1] + "]");
                    // result[0] is the plan size and result[1] the used amount, both in bytes.
                    packageBytes = result[0];
                    usedBytes = result[1];


                    updateDisplay();

                    headerView.showPlanInfo(valueText, unitText, summary);
                    // The switch is enabled only once data has arrived.
                    headerView.setSwitchEnabled(true);

                }
            }, simSlot);
            requested = true;
        } else {

            headerView.showPlanInfo("0.00", "B", headerView.getContext().getString(R.string.updater_permission_lack));
            headerView.setSwitchEnabled(false);
            requested = false;
        }


    }

    private void updateDisplay() {
        //没有sim的时候不显示
        boolean hasPackage = true;
        // Zero plan and zero usage means there is nothing to show, and the hint says whether the
        // SIM or the plan is missing; with data but no SIM while defend type is 2, both counts are
        // reset to zero so the header shows 0.
        if (usedBytes == 0 && packageBytes == 0) {
            if (!hasSim) {
                hintText = context.getResources().getString(R.string.traffic_no_sim);
                hasPackage = false;
            } else {
                hintText = context.getResources().getString(R.string.traffic_no_package);
                hasPackage = false;
            }
        } else {
            if (!hasSim && simConfig.getTrafficDefendType() == 2) {
                hintText = context.getResources().getString(R.string.traffic_no_sim);
                hasPackage = false;
                usedBytes = packageBytes = 0;
            }
        }
        // The used amount is split at spaces into a value and a unit so the view can show them
        // apart; the plan size uses the platform formatter instead.
        String result = DataUtils.formatFileSize(context, usedBytes);
        String[] temp = result.split(" ");
        valueText = temp[0];
        unitText = temp[1];
        sizeText = Formatter.formatFileSize(context, packageBytes);
        if (hasPackage) {
            hintText = context.getResources().getString(R.string.traffic_setting_sim_operator, sizeText);
            summary = new SpannableStringBuilder(hintText);
            // The highlight covers the sizeText.length() characters that end one before the last
            // character of hintText, so it lines up with the plan size only when the string ends
            // with the size plus one character; e.g. a 20-character hint with a 7-character size
            // gets span 12 to 19.
            summary.setSpan(highlightSpan, hintText.length() - sizeText.length() - 1, hintText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            summary = new SpannableStringBuilder(hintText);
        }

    }

    @Override
    public void onEvent(int requestCode, String permission, Boolean result) {

        // The grant result itself is not checked; queryTraffic checks the permission again and
        // shows the placeholder if it is still missing.
        if (requestCode == TrafficMonitorActivity.EVENT_PERMISSION) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                queryTraffic();
            }
        }
    }

    @Override
    public void setActivity(NavigateFragmentListener activityView) {
        this.activityView = activityView;
    }

    @Override
    public void setAutoSave(boolean switchBtnIsClick) {
        autoSaveSetter.execute(DefaultObserver.create(), switchBtnIsClick);
        // The toast shows only when turning auto-save on, and not while loadAutoSaveSwitch sets
        // the initial state.
        if (switchBtnIsClick && autoSaveToastEnabled) {
            ToastUtils.showShort(headerView.getContext(), R.string.traffic_auto_save_enable_toast);
        }
    }

    @Override
    public void onFragmentEnter() {
        // Returning from package settings refreshes only the traffic numbers, from auto-save
        // settings only the switch, from app detail neither; any other origin, such as first
        // entry, loads both.
        FragmentType type = FragmentType.fromName(TrafficPreferences.getInstance().getTrafficBeforeFragmentTag());
        switch (type) {
            case PKG_SETTING_FRAGMENT:
                queryTraffic();
                break;
            case AUTOSAVE_SETTING_FRAGMENT:
                loadAutoSaveSwitch();
                break;
            case TRAFFIC_DETAIL_FRAGMENT:
                break;
            default:
                queryTraffic();
                loadAutoSaveSwitch();
                break;

        }
    }

    @Override
    public void onResume() {
        // Retries after an earlier attempt found the permission missing, e.g. when the user
        // granted it in system settings.
        if (!requested) {
            queryTraffic();
        }
    }

    @Override
    public void onDestroy() {
        trafficQuery.dispose();
        autoSaveSetter.dispose();
        autoSaveQuery.dispose();
        EventBus.getInstance().unsubscribe(TrafficMonitorActivity.EVENT_PERMISSION, this);
    }


    @Override
    public void openAutoSaveSettings() {
        activityView.navigateTo(FragmentType.AUTOSAVE_SETTING_FRAGMENT);
    }

    @Override
    public void openPackageSetting() {
        // Without a ready SIM the package screen is not opened and a hint is shown instead.
        if (!hasSim) {
            ToastUtils.showLong(headerView.getContext(), R.string.traffic_package_setting_unused_hint);
        } else {
            activityView.navigateTo(FragmentType.PKG_SETTING_FRAGMENT);
        }
    }

    public void loadAutoSaveSwitch() {
        autoSaveQuery.execute(new DefaultObserver<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                // 由于自动设置开关后会出发一次Toast告知用户自动设置已开启，但是这个时候可能是初始化，所以不显示该Toast
                autoSaveToastEnabled = false;
                headerView.setAutoSaveSwitcherStatus(aBoolean);
                autoSaveToastEnabled = true;
            }
        }, null);
    }

}
