/*
 * Plain point with an x and a y; only y can change after construction, which BarEntry uses to
 * switch the value it reports.
 */
package com.brilanor.appmaster.module.common.view.chart.a;

public class Entry {
    private float x = 0f;
    private float y = 0f;
    private Object data = null;

    public Entry() {
    }

    public Entry(float ex, float ey) {
        this.y = ey;
        this.x = ex;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

}
