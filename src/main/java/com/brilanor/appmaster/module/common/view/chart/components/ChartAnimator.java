/*
 * Drives a phase value from 0 to 1 so a chart can grow its values in on the Y axis. animateY hands
 * this object to an ObjectAnimator, which calls setPhaseY by reflection on each frame, so that
 * setter must keep its name; the optional listener is told about each frame.
 */
package com.brilanor.appmaster.module.common.view.chart.components;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.os.Build;

public class ChartAnimator {

    /**
     * Starts at 1 so a chart that is never animated draws at full height.
     */
    protected float mPhaseY = 1f;

    private AnimatorUpdateListener mListener;

    public ChartAnimator() {
    }

    public ChartAnimator(AnimatorUpdateListener l) {
        mListener = l;
    }

    public void animateY(int duration) {

        // Below Honeycomb no animation runs and the phase keeps its current value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "phaseY", 0f, 1f);
            animatorY.setDuration(duration);
            if (mListener != null) {
                animatorY.addUpdateListener(mListener);
            }
            animatorY.start();
        }
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = phase;
    }
}
