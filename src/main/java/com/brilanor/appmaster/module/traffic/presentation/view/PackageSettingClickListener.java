/*
 * Turns a plain view click into a call on the pager adapter's onStartTimeClick. It passes the
 * TextView captured at creation along with the clicked view, so one adapter method can serve
 * several time fields.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;
import android.widget.TextView;

final class PackageSettingClickListener implements View.OnClickListener {
    private final TrafficPackageSettingView.PackagePagerAdapter target;
    private final TextView textView;

    private PackageSettingClickListener(TrafficPackageSettingView.PackagePagerAdapter target, TextView textView) {
        this.target = target;
        this.textView = textView;
    }

    public static View.OnClickListener create(TrafficPackageSettingView.PackagePagerAdapter target, TextView textView) {
        return new PackageSettingClickListener(target, textView);
    }

    @Override
    public void onClick(View v) {
        target.onStartTimeClick(textView, v);
    }
}
