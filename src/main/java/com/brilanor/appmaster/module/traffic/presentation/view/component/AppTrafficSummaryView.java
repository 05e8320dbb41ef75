/*
 * Draws a list row whose base class paints the title, then a rounded bar split into a mobile
 * segment and a Wi-Fi segment by their share of total traffic, then an icon and size label for
 * each network. The setters only store numbers. computeLayout turns them into labels, icon sizes,
 * x positions, ratios and bar rectangles. drawContent paints only from those fields, so it relies
 * on computeLayout having run since the last change. Both icons come from the shared
 * TrafficDrawableCache, scaled to the mobile label's height.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

public class AppTrafficSummaryView extends LinearItemView implements View.OnClickListener{

    public AppTrafficSummaryView(Context context) {
        this(context, null);
    }

    public AppTrafficSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDescVisible(true);
        summaryColor = getResources().getColor(R.color.app_traffic_summary_color);
        wifiColor = getResources().getColor(R.color.app_traffic_wifi_summary_color);
        mobileColor = getResources().getColor(R.color.app_traffic_mobile_summary_color);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(ScreenUtil.spToPx(13));

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setTextAlign(Paint.Align.LEFT);

        textGap = ScreenUtil.dpToPx(15);
        verticalGap = ScreenUtil.dpToPx(8);
        barHeight = ScreenUtil.dpToPx(3);

        Drawable wifiDrawable = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_YELLOW);
        // Width over height of the unsized icon; the 1.0f forces float division, so a 24 x 16 icon
        // gives 1.5 rather than 1.
        wifiIconAspect = wifiDrawable.getIntrinsicWidth() * 1.0f / wifiDrawable.getIntrinsicHeight();

        Drawable mobileDrawable = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_COMMON);
        mobileIconAspect = mobileDrawable.getIntrinsicWidth() * 1.0f / mobileDrawable.getIntrinsicHeight();

        wifiIconBounds = new Rect();
        mobileIconBounds = new Rect();
    }

    @Override
    protected void computeLayout() {
        super.computeLayout();
        totalSummary = wifiTraffic + mobileTraffic;
        wifiText = separator + SystemInfoUtils.formatSize(wifiTraffic);
        mobileText = separator + SystemInfoUtils.formatSize(mobileTraffic);

        TextMeasureUtil.FontSize mobileTextSize = TextMeasureUtil.measureTextSize(textPaint, mobileText);
        // With a 100 px view, title 15, label 13, titleDescSpacing 10, verticalGap 8 and barHeight
        // 3, the block is 49 tall, so the title baseline lands at 15 + (100 - 49) / 2 = 40.5.
        int summaryTextHeight = TextMeasureUtil.measureTextHeight(titlePaint, titleText);

        // 标题、进度条和流量文字整体在控件内垂直居中
        titleBaseline = summaryTextHeight + (getHeight() - (mobileTextSize.height + summaryTextHeight +
                titleDescSpacing + verticalGap + barHeight)) / 2;
        contentY = titleBaseline + titleDescSpacing;
        startX = textStartX;

        // Each icon is as tall as the mobile label and that height times its aspect wide,
        // truncated to int; a 14 px label and aspect 1.5 give 21 x 14, fetched under a
        // size-specific cache key.
        wifiIconBounds.set(0, 0, (int) (mobileTextSize.height * wifiIconAspect), mobileTextSize.height);
        mobileIconBounds.set(0, 0, (int) (mobileTextSize.height * mobileIconAspect), mobileTextSize.height);
        wifiIcon = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_YELLOW, wifiIconBounds);
        mobileIcon = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_COMMON, mobileIconBounds);

        // mobileBlockX is where the mobile text starts, right after its icon; wifiBlockX adds the
        // mobile text width, the Wi-Fi icon width and textGap.
        mobileBlockX = startX + mobileIconBounds.width();
        wifiBlockX = mobileBlockX + mobileTextSize.width + wifiIconBounds.width() + textGap;

        // Ratios are only recomputed for a positive total, which keeps the division off zero; 100
        // mobile and 300 Wi-Fi give 0.25 and 0.75.
        if (Float.compare(totalSummary, 0) > 0) {
            mobileRatio = mobileTraffic / totalSummary;
            wifiRatio = wifiTraffic / totalSummary;
        }

        if (!TextUtils.isEmpty(wifiText)) {
            // Only the width left after the Wi-Fi text's offset is allowed; with contentWidth 300
            // and an offset of 120 the label is cut to 180 px with a trailing ellipsis.
            wifiText = TextUtils.ellipsize(wifiText, textPaint, contentWidth - (wifiBlockX - textStartX), TextUtils.TruncateAt.END).toString();
        }

        // weight scales only the segments while the background spans contentWidth; with 300,
        // weight 0.5 and the ratios above, mobile covers 0..37.5 and Wi-Fi 37.5..150.
        float barWidth = contentWidth * weight;

        backgroundRect.set(0, 0, contentWidth, barHeight);
        mobileRect.set(0, 0, mobileRatio * barWidth, barHeight);
        // The Wi-Fi share starts where the mobile share ends, so the two segments touch and, with
        // any traffic, fill barWidth.
        wifiRect.set(mobileRatio * barWidth, 0, (mobileRatio + wifiRatio) * barWidth, barHeight);

        // Half the bar height as corner radius gives each rectangle fully rounded ends.
        barRadius = backgroundRect.height() / 2;
    }


    @Override
    protected void drawContent(Canvas canvas) {
        // save and restore keep the translations below from reaching any later drawing on this
        // canvas.
        super.drawContent(canvas);
        canvas.save();
        canvas.translate(startX, contentY);
        // Background first, then mobile, then Wi-Fi, each painted over the last with one paint
        // whose colour changes between calls.
        barPaint.setColor(summaryColor);
        canvas.drawRoundRect(backgroundRect, barRadius, barRadius, barPaint);
        barPaint.setColor(mobileColor);
        canvas.drawRoundRect(mobileRect, barRadius, barRadius, barPaint);
        barPaint.setColor(wifiColor);
        canvas.drawRoundRect(wifiRect, barRadius, barRadius, barPaint);

        canvas.translate(0, verticalGap + barHeight);
        if (mobileIcon != null) {
            mobileIcon.draw(canvas);
        }
        textPaint.setColor(mobileColor);
        // Placing the baseline at the icon height lines the text up with the icon's bottom edge.
        canvas.drawText(mobileText, mobileIconBounds.width(), mobileIconBounds.height(), textPaint);

        // Moves the origin by the mobile text width plus the Wi-Fi icon width plus textGap.
        canvas.translate(wifiBlockX - mobileBlockX, 0);
        if (wifiIcon != null) {
            wifiIcon.draw(canvas);
        }
        textPaint.setColor(wifiColor);
        canvas.drawText(wifiText, wifiIconBounds.width(), wifiIconBounds.height(), textPaint);

        canvas.restore();


    }

    /**
     * Only stores the value and clears layoutComputed; derived labels and rectangles change only
     * when computeLayout runs.
     */
    public void setWifiTrafficSummary(float wifiTraffic) {
        this.wifiTraffic = wifiTraffic;
        layoutComputed = false;
    }

    public void setMobileTrafficSummary(float mobileTraffic) {
        this.mobileTraffic = mobileTraffic;
        layoutComputed = false;
    }

    /**
     * weight starts at 0, so the segments have no width until this is called.
     */
    public void setWeight(float weight) {
        this.weight = weight;
        layoutComputed = false;
    }

    private String separator = " : ";
    private TextPaint textPaint;
    private Paint barPaint;
    private float totalSummary;
    private float wifiTraffic;
    private float mobileTraffic;

    private Rect wifiIconBounds;
    private Rect mobileIconBounds;
    private float wifiIconAspect;
    private float mobileIconAspect;
    private Drawable wifiIcon;
    private Drawable mobileIcon;

    private float mobileRatio;
    private float wifiRatio;

    private String wifiText;
    private String mobileText;

    private float weight;

    private int summaryColor;
    private int wifiColor;
    private int mobileColor;

    private float textGap;
    private float verticalGap;
    private float barHeight;
    private float contentY;
    private float barRadius;

    private RectF backgroundRect = new RectF();
    private RectF mobileRect = new RectF();
    private RectF wifiRect = new RectF();

    private float startX;
    private float mobileBlockX;
    private float wifiBlockX;
}
