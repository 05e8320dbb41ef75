/*
 * Draws the legend as a row of filled symbol rectangles with labels. prepare copies the legend's
 * text style into the label paint and has the legend compute its layout with that paint; drawData
 * then places each symbol and label from that layout, all shifted by one start offset.
 */
package com.brilanor.appmaster.module.common.view.chart.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.module.common.view.chart.a.DataSetBase;
import com.brilanor.appmaster.module.common.view.chart.components.Legend;
import com.brilanor.appmaster.module.common.view.chart.components.ViewPort;

public class LegendRenderer extends DataRenderer {

    private Paint labelPaint;

    private Paint fillPaint;

    private Legend legend;

    public LegendRenderer(ViewPort mViewPortHandler, Legend legend) {
        super(mViewPortHandler);
        this.legend = legend;
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(ScreenUtil.dpToPx(9f));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(3f);
    }

    public void prepare(DataSetBase<?> data) {
        final Typeface tf = legend.getTypeface();
        // A null typeface keeps whatever the paint had before.
        if (tf != null) {
            labelPaint.setTypeface(tf);
        }
        labelPaint.setTextSize(legend.getTextSize());
        labelPaint.setColor(legend.getTextColor());
        // Layout is measured with the same paint drawData uses, so prepare must run first and
        // again after style changes.
        legend.computeLayout(labelPaint, mViewPortHandler);
    }

    @Override
    public void drawData(Canvas c) {
        if (legend.isVisible()) {
            // Start x mixes the chart scroll x with the legend width minus its offsets.
            float startXOffset = mViewPortHandler.getScrollX() + legend.getLegendWidth() - legend.getXOffset() - legend.getEntriesWidth();
            // e.g. scroll 0, legend width 300, x offset 10 and entries width 120 give a start of
            // 170, so the entries end at 290, the offset short of the legend width.
            for (int i = 0, count = legend.getLabelCount(); i < count; i++) {
                fillPaint.setColor(legend.getColor(i));
                c.drawRect(startXOffset + legend.getSymbolX(i), legend.getSymbolTop(), legend.getSymbolX(i) + startXOffset +legend.getSymbolSize(),
                        legend.getSymbolBottom(), fillPaint);
                // Labels are left aligned with their baseline on the legend bottom.
                c.drawText(legend.getLabel(i), legend.getLabelX(i) + startXOffset, legend.getLegendBottom(), labelPaint);
            }
        }
    }

}
