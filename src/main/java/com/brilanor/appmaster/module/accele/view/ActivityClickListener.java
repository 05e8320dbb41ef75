/*
 * Wraps the activity so that a click calls its onAccelerateClick with the clicked view. The
 * activity is held for as long as the listener lives.
 */
package com.brilanor.appmaster.module.accele.view;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
    private final AcceleActivity activity;

    private ActivityClickListener(AcceleActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(AcceleActivity activity) {
        return new ActivityClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onAccelerateClick(v);
    }
}
