/*
 * Confirm-button handler for a wheel picker dialog. On click it hands the wheel, the target
 * TextView, the dialog and the button index to the package setting view's static
 * applyWheelSelection, which does all the work.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.DialogInterface;
import android.widget.TextView;

import com.brilanor.appmaster.module.common.view.common.WheelView;

final class PackageWheelConfirmListener implements DialogInterface.OnClickListener {
    private final WheelView wheel;
    private final TextView textView;

    private PackageWheelConfirmListener(WheelView wheel, TextView textView) {
        this.wheel = wheel;
        this.textView = textView;
    }

    public static DialogInterface.OnClickListener create(WheelView wheel, TextView textView) {
        return new PackageWheelConfirmListener(wheel, textView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TrafficPackageSettingView.applyWheelSelection(wheel, textView, dialog, which);
    }
}
