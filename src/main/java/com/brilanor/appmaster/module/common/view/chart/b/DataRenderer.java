/*
 * Common base for the chart renderers: keeps the viewport that supplies edges and scroll position,
 * and requires a drawData pass.
 */
package com.brilanor.appmaster.module.common.view.chart.b;

import android.graphics.Canvas;

import com.brilanor.appmaster.module.common.view.chart.components.ViewPort;

public abstract class DataRenderer {

    protected ViewPort mViewPortHandler;

    public DataRenderer(ViewPort viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    public abstract void drawData(Canvas c);
}
