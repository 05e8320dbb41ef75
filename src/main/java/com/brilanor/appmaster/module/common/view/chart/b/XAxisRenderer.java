/*
 * Lays out and draws an x axis whose entries are the data set's x values. prepareFormatter picks
 * the label pattern from the data set mode, clears the label cache and fills the axis with x
 * values, label size and positions; drawData then draws the edge lines with a dot per entry, a
 * ring on the highlighted entry, and the labels last. drawLabel turns alignment fractions into
 * pixel offsets from each label's measured bounds.
 */
package com.brilanor.appmaster.module.common.view.chart.b;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil.FontSize;
import com.brilanor.appmaster.module.common.view.chart.a.DataSetBase;
import com.brilanor.appmaster.module.common.view.chart.components.ViewPort;
import com.brilanor.appmaster.module.common.view.chart.components.XAxis;
import com.brilanor.appmaster.module.common.view.chart.components.XAxis.XAxisPosition;

import java.text.DecimalFormat;

public class XAxisRenderer extends AxisRenderer {
    /**
     * Formatted labels keyed by value; cleared whenever the pattern may change.
     */
    private ArrayMap<Float, String> formattedCache;
    private DecimalFormat valueFormat = new DecimalFormat();
    protected XAxis xAxis;

    private Rect textBounds;

    private FontMetrics fontMetrics;

    protected Paint axisLinePaint;

    public XAxisRenderer(ViewPort viewPortHandler, XAxis xAxis) {
        super(viewPortHandler, xAxis);
        formattedCache = new ArrayMap<Float, String>();
        fontMetrics = new FontMetrics();
        this.xAxis = xAxis;
        this.textBounds = new Rect();
        this.axisLinePaint = new Paint();
        this.axisLinePaint.setColor(Color.BLUE);
        this.axisLinePaint.setStyle(Paint.Style.STROKE);
        this.axisLinePaint.setAntiAlias(true);
        this.axisLinePaint.setStrokeWidth(3.0f);
    }


    public String getLongestLabel() {
        // Longest by character count; ties keep the earlier label, and no entries give "".
        String longest = "";
        float[] entries = xAxis.getEntries();
        if (entries == null || entries.length == 0 ) return longest;
        for(float f : entries) {
            String s = getFormattedLabel(f);
            longest = (s != null && longest.length() < s.length()) ? s : longest;
        }
        return longest;
    }

    public String getFormattedLabel(float value) {
        String s = formattedCache.get(value);
        // Cached per value, so a changed pattern needs the cache cleared first, as
        // prepareFormatter does.
        if (TextUtils.isEmpty(s)) {
            s = valueFormat.format(value);
            formattedCache.put(value, s);
        }
        return s;
    }

    public void renderAxisLabels(Canvas c) {
        if (!xAxis.isVisible() || (!xAxis.isEnabled()))
            return;

        float offset = xAxis.getYOffset();

        labelPaint.setTypeface(xAxis.getTypeface());
        labelPaint.setTextSize(xAxis.getTextSize());
        labelPaint.setColor(xAxis.getTextColor());

        // Each branch passes the row's y and how far the text is lifted: 0 puts the ascent line at
        // y, 1 lifts it a full line height, and 0.5 centers every label on its x.
        if (xAxis.getPosition() == XAxisPosition.TOP) {
            // Top row sits the offset above the top edge, lifted 0.9 of a line so it stays above.
            drawXLabels(c, mViewPortHandler.getTopEdge() - offset, 0.5f, 0.9f);

        } else if (xAxis.getPosition() == XAxisPosition.TOP_INSIDE) {
            // Inside positions shift by the measured label height to keep text
            // within the chart.
            drawXLabels(c, mViewPortHandler.getTopEdge() + offset + xAxis.labelHeight, 0.5f, 1.0f);

        } else if (xAxis.getPosition() == XAxisPosition.BOTTOM) {
            drawXLabels(c, mViewPortHandler.getBottomEdge() + offset, 0.5f, 0f);

        } else if (xAxis.getPosition() == XAxisPosition.BOTTOM_INSIDE) {
            // Starting one label height above the offset, the text ends about the offset above the
            // bottom edge.
            drawXLabels(c, mViewPortHandler.getBottomEdge() - offset - xAxis.labelHeight, 0.5f, 0f);
        } else { // BOTH SIDED
            // Any other position draws both rows, the top one lifted a full line.
            drawXLabels(c, mViewPortHandler.getTopEdge() - offset, 0.5f, 1f);
            drawXLabels(c, mViewPortHandler.getBottomEdge() + offset, 0.5f, 0f);
        }
    }

    protected void drawXLabels(Canvas c, float fixedPosition, float alignHorizontal, float alignVertical) {
        float leftEdge = mViewPortHandler.getLeftEdge();

        for (int i = 0; i < xAxis.getEntryCount(); i++) {
            String label = getFormattedLabel(xAxis.getEntry(i));
            // Positions from the axis are relative to the left edge.
            drawLabel(c, label, leftEdge + xAxis.getPositionAt(i), fixedPosition, labelPaint, alignHorizontal, alignVertical);
        }
    }


    public void drawLabel(Canvas c, String formattedLabel, float x, float y, Paint labelPaint, float alignH, float alignV) {
        // Returns the recommended line spacing and fills fontMetrics for the ascent used below.
        float height = labelPaint.getFontMetrics(fontMetrics);

        textBounds.set(0, 0, 0, 0);
        labelPaint.getTextBounds(formattedLabel, 0, formattedLabel.length(), textBounds);

        // Removes the bounds' left bearing so the ink starts at x before alignment.
        float hOffset = 0.f - textBounds.left;

        float vOffset = -fontMetrics.ascent + 0.f;

        Paint.Align origAlign = labelPaint.getTextAlign();
        // Offsets assume left-aligned drawing; the paint's own alignment is restored afterwards.
        labelPaint.setTextAlign(Paint.Align.LEFT);

        if (alignH != 0.f || alignV != 0.f) {
            // e.g. bounds width 40 with left 2, x 100 and alignH 0.5 draw from 78, so the ink
            // spans 80 to 120, centered on 100.
            hOffset -= textBounds.width() * alignH;
            vOffset -= height * alignV;
        }

        c.drawText(formattedLabel, hOffset + x, vOffset + y, labelPaint);

        labelPaint.setTextAlign(origAlign);
    }


    public void prepareFormatter(DataSetBase<?> data) {
        // A null data set keeps the current pattern, and computeAxisValues then clears the axis.
        if (data != null) {
            int mode = data.getMode();
            // the high four bits choose a plain two-digit label format
            int periodBits = mode & 0xF0;
            if (periodBits != 0) {
                valueFormat.applyPattern("00");
            } else {
                valueFormat.applyPattern("0':00'");
            }
        }
        formattedCache.clear();
        computeAxisValues(data);
    }

    @Override
    public void drawData(Canvas c) {
        drawAxisLine(c);
        // Labels are drawn last, over the lines and markers.
        drawExtras(c);
        renderAxisLabels(c);
    }

    protected void computeAxisValues(DataSetBase<?> data) {
        // With no data, entries become null and the highlight index -1, so no marker or highlighted point is
        // drawn.
        if (data == null || data.getValues().isEmpty()) {
            xAxis.setEntries((float[]) null);
            xAxis.setHighlightIndex(-1);
            return;
        }
        int count = data.getEntryCount();
        float[] xId = new float[count];
        for (int i = 0; i < count; i++) {
            // Each entry's x becomes an axis value; they must be set on the axis before
            // getLongestLabel, which reads them back from it.
            xId[i] = data.getEntryForIndex(i).getX();
        }
        xAxis.setEntries(xId);
        String longLabel = getLongestLabel();
        // Measured with the axis text style so the stored size matches the drawn labels.
        labelPaint.setTypeface(xAxis.getTypeface());
        labelPaint.setTextSize(xAxis.getTextSize());
        FontSize fontSize =  TextMeasureUtil.measureTextSize(labelPaint, longLabel);
        xAxis.labelWidth = Math.round(fontSize.width);
        xAxis.labelHeight = Math.round(fontSize.height);
        // Called last, after entries and label size are stored on the axis.
        xAxis.computePositions();

    }

    public void drawAxisLine(Canvas c) {
        // Nothing here draws unless grid lines are enabled and the axis is visible, markers
        // included.
        if (!xAxis.isDrawGridLines() || !xAxis.isVisible())
            return;

        borderPaint.setColor(xAxis.getLabelColor());
        borderPaint.setStrokeWidth(xAxis.getLabelTextSize());
        highlightPaint.setColor(xAxis.getLabelColor());

        // Top, top-inside and both-sided positions get a top line; bottom, bottom-inside and
        // both-sided get a bottom line.
        if (xAxis.getPosition() == XAxisPosition.TOP || xAxis.getPosition() == XAxisPosition.TOP_INSIDE ||
                xAxis.getPosition() == XAxisPosition.BOTH_SIDED) {

            c.drawLine(
                    mViewPortHandler.getLeftEdge(),
                    mViewPortHandler.getTopEdge(),
                    mViewPortHandler.getRightEdge(),
                    mViewPortHandler.getTopEdge(),
                    borderPaint
            );
        }

        if (xAxis.getPosition() == XAxisPosition.BOTTOM || xAxis.getPosition() == XAxisPosition.BOTTOM_INSIDE ||
                xAxis.getPosition() == XAxisPosition.BOTH_SIDED) {
            c.drawLine(
                    mViewPortHandler.getLeftEdge(),
                    mViewPortHandler.getBottomEdge(),
                    mViewPortHandler.getRightEdge(),
                    mViewPortHandler.getBottomEdge(),
                    borderPaint
            );
        }

        int count  = xAxis.getEntryCount();
        float radius = xAxis.getMarkerRadius();
        float bottom = mViewPortHandler.getBottomEdge();
        float leftEdge = mViewPortHandler.getLeftEdge();
        // One filled dot per entry sits on the bottom edge whatever the position.
        for (int i = 0; i < count; i++ ) {
            c.drawCircle(xAxis.getPositionAt(i) + leftEdge, bottom, radius, highlightPaint);
        }
        int highlightIndex = xAxis.getHighlightIndex();
        // -1 means no highlighted entry.
        if (highlightIndex >= 0) {
            axisLinePaint.setColor(xAxis.getHighlightColor());
            // The ring uses the 3 px stroke paint and is drawn after the dots, so it shows over
            // its entry's dot; the index must be below the entry count.
            c.drawCircle(xAxis.getPositionAt(highlightIndex) + leftEdge, bottom, radius, axisLinePaint);
        }



    }

    public void drawExtras(Canvas c) {


    }


}
