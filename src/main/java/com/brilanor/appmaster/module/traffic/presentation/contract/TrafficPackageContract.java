/*
 * Declares the data plan screen's presenter and view. The presenter loads plan info per period,
 * reports unsaved edits and saves an entity. The view shows a period's details and builds an
 * entity from its inputs.
 */
package com.brilanor.appmaster.module.traffic.presentation.contract;

import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

public interface TrafficPackageContract {
    interface TrafficPackagePresenter extends BaseContract.BasePresenter {

        TrafficPackageInfoEntity loadPackageInfo(int period);

        boolean hasUnsavedChanges();

        void savePackageInfo(TrafficPackageInfoEntity entity);
    }

    interface TrafficPackageView extends BaseContract.BaseView {
        void showPackageDetail(int period);

        TrafficPackageInfoEntity getTrafficPkgInfoFromView();

        void exitToRoot();
    }
}
