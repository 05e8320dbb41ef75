/*
 * Draws a list item whose content ends in a thin rounded bar: a gray track across the text width
 * with a portion filled in the background color. The width of that portion is the fraction given
 * by setWeight. computeLayout centers the title, the text and the bar as one block and sizes both
 * bar rectangles. drawContent then draws the bar after the parent's content. Because setWeight
 * clears layoutComputed, a new weight only shows once layout runs again.
 */
package com.brilanor.appmaster.module.battery.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

public class BatteryLinearItemView extends LinearItemView implements View.OnClickListener {
    private RectF totalLineRect = new RectF();
    private RectF filledLineRect = new RectF();
    private Paint paint;
    private float lineHeight;
    private float lineTop;
    private float radius;
    private float weight;
    private int grayColor;
    private int backgroundColor;

    public BatteryLinearItemView(Context context) {
        this(context, null);
    }

    public BatteryLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        setDescVisible(true);
        grayColor = getResources().getColor(R.color.text_gray);
        backgroundColor = getResources().getColor(R.color.all_background);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        lineHeight = ScreenUtil.dpToPx(3.0F);
    }

    @Override
    protected void computeLayout() {
        super.computeLayout();
        int titleHeight = TextMeasureUtil.measureTextHeight(titlePaint, titleText);
        // Centers title, text and bar as one vertical block; e.g. height 60, titleHeight 20,
        // textHeight 14, lineHeight 6 gives a top of (60 - 40) / 2 = 10, a baseline of 30 and
        // lineTop 44.
        titleBaseline = (getHeight() - (titleHeight + textHeight + lineHeight)) / 2;
        titleBaseline += titleHeight;
        lineTop = titleBaseline + textHeight;

        float itemWidth = contentRight - textStartX;
        totalLineRect.set(0, 0, itemWidth, lineHeight);
        // weight is used as a fraction of the track and is not clamped; e.g. itemWidth 200 and
        // weight 0.25 give a filled width of 50.
        filledLineRect.set(0, 0, itemWidth * weight, lineHeight);
        Logger.logDebug("BatteryLinearItemView"," totalLineRect=" + totalLineRect.toString() + " filledLineRect=" + filledLineRect.toString());
        // Half the bar height makes both ends fully round.
        radius = totalLineRect.height() / 2;
    }



    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        canvas.save();
        // Both rectangles start at the origin, so translating places them at the text start and
        // below the text; save/restore keeps the shift from reaching later drawing.
        canvas.translate(textStartX, lineTop);
        paint.setColor(grayColor);
        canvas.drawRoundRect(totalLineRect, radius, radius, paint);
        // Drawn second so the filled part covers the gray track.
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(filledLineRect, radius, radius, paint);
        canvas.restore();
    }

    /**
     * Clearing layoutComputed makes the next layout pass rebuild the filled rect with the new weight.
     */
    public void setWeight(float weight) {
        this.weight = weight;
        layoutComputed = false;
    }


}
