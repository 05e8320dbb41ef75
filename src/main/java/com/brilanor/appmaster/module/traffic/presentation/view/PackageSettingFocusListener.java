/*
 * Forwards focus changes from any view it is set on to the pager adapter's onFocusChanged. The
 * view and the new focus state pass through unchanged, and the adapter is fixed when create is
 * called.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;

final class PackageSettingFocusListener implements View.OnFocusChangeListener {
    private final TrafficPackageSettingView.PackagePagerAdapter target;

    private PackageSettingFocusListener(TrafficPackageSettingView.PackagePagerAdapter target) {
        this.target = target;
    }

    public static View.OnFocusChangeListener create(TrafficPackageSettingView.PackagePagerAdapter target) {
        return new PackageSettingFocusListener(target);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged(v, hasFocus);
    }
}
