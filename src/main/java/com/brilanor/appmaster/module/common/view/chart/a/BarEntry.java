/*
 * Bar entry holding a positive and a negative part, each part's share of their total, and a y
 * value chosen from them by mode; it starts in mode 1, so y is the positive part.
 */
package com.brilanor.appmaster.module.common.view.chart.a;

public class BarEntry extends Entry {
    private float positive = 0;
    private float negative = 0;
    private float positiveRatio = 0;
    private float negativeRatio = 0;

    public BarEntry(float x, float positive, float negative) {
        super(x, positive + negative);
        this.positive = positive;
        this.negative = negative;
        // A zero part gets ratio 0 without dividing; e.g. positive 3 and negative 1 give ratios
        // 0.75 and 0.25.
        positiveRatio = this.positive == 0f ? 0 : this.positive / (positive + negative);
        negativeRatio = this.negative == 0f ? 0 : this.negative / (positive + negative);
        setMode(1);
    }

    public float getPositive() {
        return positive;
    }

    // mode 1: positive only, 4: positive plus negative, 2: negative only
    public void setMode(int mode) {
        // Any other mode leaves y as it was.
        if (mode == 1) {
            super.setY(positive);
        } else if (mode == 4) {
            super.setY(negative+positive);
        } else if (mode == 2) {
            super.setY(negative);
        }
    }

    public float getNegative() {
        return negative;
    }

    public float getPositiveRatio() {
        return positiveRatio;
    }
}
