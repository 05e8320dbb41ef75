/*
 * Base for axis renderers: keeps the axis and sets up paints for labels, grid, border, outline and
 * highlight. XAxisRenderer restyles the label, border and highlight paints from its axis before
 * drawing.
 */
package com.brilanor.appmaster.module.common.view.chart.b;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;

import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.module.common.view.chart.components.AxisBase;
import com.brilanor.appmaster.module.common.view.chart.components.ViewPort;

public abstract class AxisRenderer extends DataRenderer {
    protected Paint highlightPaint;

    protected AxisBase axis;

    protected Paint labelPaint;

    protected Paint gridPaint;

    protected Paint borderPaint;

    protected Paint outlinePaint;

    public AxisRenderer(ViewPort viewPortHandler, AxisBase xAxis) {
        super(viewPortHandler);

        this.axis = xAxis;
        // Paints are created only when a viewport is given; without one all five stay null.
        if (mViewPortHandler != null) {
            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextAlign(Align.CENTER);
            // Defaults only; label size, typeface and color are replaced from the axis before each
            // label pass.
            labelPaint.setTextSize(ScreenUtil.dpToPx(10f));
            gridPaint = new Paint();
            gridPaint.setColor(Color.GRAY);
            gridPaint.setStrokeWidth(1f);
            gridPaint.setStyle(Style.STROKE);
            // Alpha 90 of 255 makes grid lines faint.
            gridPaint.setAlpha(90);
            borderPaint = new Paint();
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStrokeWidth(1f);
            borderPaint.setStyle(Style.STROKE);
            outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outlinePaint.setStyle(Style.STROKE);
            highlightPaint = new Paint();
            highlightPaint.setColor(Color.BLUE);
            highlightPaint.setStyle(Style.FILL);
        }
    }
}
