/*
 * Keeps one in-memory copy of the mobile package and one of the Wi-Fi package for the package
 * settings screen. On entry it queries the stored package for the active slot, copies the result
 * into the matching copy and asks the view to show it. Saving validates the edited entity, copies
 * it into the matching copy, persists it in the background and shows a toast. The cached copies
 * are also the baseline hasUnsavedChanges compares the view's input against, so they are updated
 * on each successful load and save.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultObserver;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;
import com.brilanor.appmaster.module.traffic.presentation.contract.TrafficPackageContract;
import com.brilanor.appmaster.module.traffic.domain.usecase.TrafficPackageUseCases.GetTrafficPackageUseCase;
import com.brilanor.appmaster.module.traffic.domain.usecase.TrafficPackageUseCases.SaveTrafficPackageUseCase;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

public class PackageSettingPresenter extends BaseSettingPresenter implements TrafficPackageContract.TrafficPackagePresenter {
    private TrafficPackageContract.TrafficPackageView view;
    private SaveTrafficPackageUseCase packageSaver;
    //请求流量数据的executor
    private GetTrafficPackageUseCase packageQuery;
    // Wifi信息
    private TrafficPackageInfoEntity wifiPackage;
    //手机流量信息
    private TrafficPackageInfoEntity mobilePackage;

    public PackageSettingPresenter(TrafficPackageContract.TrafficPackageView view) {
        super(view);
        this.view = view;
        // Both entries start as empty objects and the fields are not reassigned, so
        // loadPackageInfo and hasUnsavedChanges get a non-null entry even before the first query
        // returns.
        mobilePackage = new TrafficPackageInfoEntity();
        wifiPackage = new TrafficPackageInfoEntity();
        packageQuery = new GetTrafficPackageUseCase();
        packageSaver = new SaveTrafficPackageUseCase();
    }

    // 流量类型 1 为手机流量，2 为Wifi
    @Override
    public TrafficPackageInfoEntity loadPackageInfo(int trafficType) {
        // Any type other than 1 falls through to the Wi-Fi entry.
        return trafficType == 1 ? mobilePackage : wifiPackage;
    }


    @Override
    public void savePackageInfo(TrafficPackageInfoEntity item) {
        boolean result = savePackage(item);
        // The screen closes only when validation passed; after a failed check the user stays to
        // correct the input, and the toast still reports the failure.
        if (result) {
            view.exitToRoot();
        }
    }

    @Override
    public void onFragmentEnter() {
        // Defend type 3 maps to slot 2 and any other value to slot 1; the same number goes to the
        // query and picks the cached entry in the callback.
        final int simSlot = TrafficPreferences.getInstance().getTrafficDefendType() == 3 ? 2 : 1;
        packageQuery.execute(new DefaultObserver<TrafficPackageInfoEntity>() {
            @Override
            public void onResult(TrafficPackageInfoEntity result) {

                TrafficPackageInfoEntity item = simSlot == 2 ? wifiPackage : mobilePackage;
                // A null result leaves the cached entry as it was (empty on first entry), but the
                // detail is still shown.
                if (result != null) {
                    item.copyFrom(result);
                }
                // The result arrives asynchronously, so the view may already be detached.
                if (!view.isDetached()) {
                    view.showPackageDetail(simSlot);
                }

            }
        }, simSlot);

    }


    @Override
    public void onDestroy() {
        packageQuery.dispose();
        packageSaver.dispose();
    }

    private boolean savePackage(TrafficPackageInfoEntity info) {
        int result = info.checkValidity();
        boolean savePackage = false;
        // 0 is the only valid result; the cache is updated before the save starts, so
        // hasUnsavedChanges reports no changes at once, and the save's own outcome is ignored.
        if (result == 0) {
            savePackage = true;
            TrafficPackageInfoEntity item = info.getTrafficType() == 2
                    ? wifiPackage : mobilePackage;
            item.copyFrom(info);
            packageSaver.execute(DefaultObserver.create(), info);
        }
        showSaveResult(result, info.getTrafficType());
        return savePackage;

    }

    private void showSaveResult(int result, int type) {
        String toastText = null;
        int resId = 0;
        switch (result) {
            //成功
            case 0:
                resId = type == 1 ?
                        R.string.traffic_toast_package_setting_success_mobile
                        : R.string.traffic_toast_package_setting_success_wifi;
                break;
            // Results 1 and 2 both give the failure toast; type 1 picks the mobile wording and any
            // other type the Wi-Fi wording.
            case 1:
            case 2:
                resId = type == 1 ?
                        R.string.traffic_toast_package_setting_fail_mobile
                        : R.string.traffic_toast_package_setting_fail_wifi;
                break;
        }
        toastText = context.getResources().getString(resId);
        ToastUtils.showLongMessage(context, toastText);
    }

    @Override
    public boolean hasUnsavedChanges() {
        TrafficPackageInfoEntity item = view.getTrafficPkgInfoFromView();
        // The input is compared with equals against the cache for its own traffic type, so edits
        // are never measured against the other type's saved values.
        TrafficPackageInfoEntity savedItem = item.getTrafficType() == 2
                ? wifiPackage : mobilePackage;
        return !savedItem.equals(item);
    }

}
