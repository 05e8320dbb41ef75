/*
 * Bar data set whose mode drives its entries: setMode gives each entry the low four bits to pick
 * its y value, then recomputes the bounds from the new y values.
 */
package com.brilanor.appmaster.module.common.view.chart.a;

import android.graphics.Color;

import com.brilanor.appmaster.base.utils.Logger;

import java.util.List;

public class BarDataSet extends DataSetBase<BarEntry> {
    private int barColor = Color.rgb(215, 215, 215);
    private int mode = Color.WHITE;

    public BarDataSet(List<BarEntry> yVals) {
        super(yVals);
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        if (mValues == null) {
            Logger.logWarn("BarDataSet", "请在初始化mValues后调用");
        }
        this.mode = mode;
        // the low four bits select which value each entry reports as its y value
        int entryMode = mode & 0x0F;
        for (BarEntry m : mValues) {
            m.setMode(entryMode);
        }
        // Must follow the loop, since bounds and normalized values are computed from the y values
        // the entries now report.
        calcMinMax();
    }

}
