/*
 * Draws bar values as bars with byte-size captions. initBuffers copies the text style from
 * BarComponent, clears the caption cache and has BarComponent lay out the bars for a data set;
 * drawData then walks BarComponent.barInfos, drawing each bar scaled by the animator's y phase,
 * with captions from formatBytes.
 */
package com.brilanor.appmaster.module.common.view.chart.b;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.module.common.view.chart.a.DataSetBase;
import com.brilanor.appmaster.module.common.view.chart.chart.Chart;
import com.brilanor.appmaster.module.common.view.chart.components.BarComponent;
import com.brilanor.appmaster.module.common.view.chart.components.BarComponent.BarInfo;
import com.brilanor.appmaster.module.common.view.chart.components.ChartAnimator;
import com.brilanor.appmaster.module.common.view.chart.components.ViewPort;

import java.text.DecimalFormat;

/**
 * Draws bars from layout held in BarComponent, which initBuffers rebuilds
 * before drawing.
 */
public class BarChartRenderer extends DataRenderer {

    protected Chart chart;

    protected ChartAnimator animator;

    protected Paint fillPaint;

    /**
     * Caption strings keyed by raw byte value; emptied by initBuffers.
     */
    private ArrayMap<Float, String> formattedCache;
    private DecimalFormat valueFormat = new DecimalFormat("0.0");
    protected Paint textPaint;

    private BarComponent barComponent;

    public BarChartRenderer(Chart chart, ChartAnimator animator, ViewPort viewPortHandler, BarComponent barComponent) {
        super(viewPortHandler);

        this.animator = animator;

        this.formattedCache = new ArrayMap<Float, String>();
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(63, 63, 63));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ScreenUtil.dpToPx(9f));
        this.chart = chart;
        this.barComponent = barComponent;
    }

    public String formatBytes(float bytes) {
        // A miss or a cached empty string recomputes the caption.
        String str = formattedCache.get(bytes);
        if (TextUtils.isEmpty(str)) {
            str = "0.0B";
            // Thresholds are strict: 1024 shows as 1024.0B, 1536 as 1.5KB, 3145728 as 3.0MB, and 0
            // or a negative value stays 0.0B.
            if (bytes > (1024f*1024f*1024f)) {
                float gb = bytes / (1024f*1024f*1024f);
                str = valueFormat.format(gb) + "GB";
            } else if (bytes > (1024f*1024f)) {
                float mb = bytes / (1024f*1024f);
                str = valueFormat.format(mb) + "MB";
            } else if (bytes > 1024f) {
                float kb = bytes / 1024f;
                str = valueFormat.format(kb) + "KB";
            } else if (bytes > 0f){
                str = valueFormat.format(bytes) + "B";
            }
            formattedCache.put(bytes, str);
        }
        return str;
    }

    protected void drawBars(Canvas c) {
        for (BarInfo info : barComponent.barInfos) {
            c.save();
            // Moves the origin to the bar's bottom-left, so the rectangles below extend up from y
            // 0; save and restore keep the shifts from adding up over bars.
            c.translate(info.translateX, info.translateY);
            fillPaint.setColor(barComponent.getBarColor());
            // Height scales with the animation phase: a 200 px bar at phase 0.5 spans from -100 to
            // 0.
            c.drawRect(0, animator.getPhaseY() * (-info.barHeight), info.barWidth, 0, fillPaint);

            if (barComponent.isDoubleBars()) {
                // The extra bar is drawn from the same origin after the main one, so it covers it
                // where they overlap.
                fillPaint.setColor(barComponent.getExtraBarColor());
                c.drawRect(0, animator.getPhaseY() * (-info.extraBarHeight), info.extraBarWidth, 0, fillPaint);
            }
            // textPaint is center aligned, so textOffsetX is the caption's center.
            c.drawText(formatBytes(info.textValue), info.textOffsetX, info.textOffsetY, textPaint);
            c.restore();
        }
    }



    public <T extends DataSetBase> void initBuffers(T dataSet) {
        // Text style must be set before measuring the height of "8" that buildBarInfos receives.
        textPaint.setTypeface(barComponent.getTypeface());
        textPaint.setTextSize(barComponent.getTextSize());
        textPaint.setColor(barComponent.getTextColor());
        formattedCache.clear();

        barComponent.buildBarInfos(chart.getContext(), mViewPortHandler, chart.getXAxis().getMinWidth(), TextMeasureUtil.measureTextHeight(textPaint, "8"), dataSet);
    }


    @Override
    public void drawData(Canvas c) {
        drawBars(c);
        Logger.logDebug("BarChartRenderer", "draw");
    }



}
