/*
 * Spinner row that, under its title, shows an icon and size label for mobile traffic and then for
 * Wi-Fi, drawn with the base class's descPaint and without any bar. The setters store amounts.
 * computeLayout derives labels, icon sizes and positions, and drawContent paints only from those
 * fields. The popup menu's day and month entries report position 0 or 1 to itemClickListener and
 * then close the popup.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.module.common.view.common.SpinnerLinearItemView;

public class TrafficSpinnerLinearItemView extends SpinnerLinearItemView {
    public TrafficSpinnerLinearItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Aspects come from the unsized cached icons so computeLayout can size each icon to the label
     * height while keeping its shape; descPaint's size is set here because every later measurement
     * uses it.
     */
    private void init() {
        setDescVisible(true);
        Drawable wifiDrawable = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_YELLOW);
        wifiIconAspect = wifiDrawable.getIntrinsicWidth() * 1.0f / wifiDrawable.getIntrinsicHeight();

        Drawable mobileDrawable = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_COMMON);
        mobileIconAspect = mobileDrawable.getIntrinsicWidth() * 1.0f / mobileDrawable.getIntrinsicHeight();

        wifiIconBounds = new Rect();
        mobileIconBounds = new Rect();

        wifiColor = getResources().getColor(R.color.app_traffic_wifi_summary_color);
        mobileColor = getResources().getColor(R.color.app_traffic_mobile_summary_color);

        descPaint.setTextSize(ScreenUtil.dpToPx(13));
        textGap = ScreenUtil.dpToPx(15);
    }

    @Override
    protected void computeLayout() {
        super.computeLayout();
        wifiText = separatorText + SystemInfoUtils.formatSize(wifiTraffic);
        mobileText = separatorText + SystemInfoUtils.formatSize(mobileTraffic);

        TextMeasureUtil.FontSize mobileTextSize = TextMeasureUtil.measureTextSize(descPaint, mobileText);

        // A 14 px label with aspect 1.5 gives a 21 x 14 icon, cached under its own size key.
        wifiIconBounds.set(0, 0, (int) (mobileTextSize.height * wifiIconAspect), mobileTextSize.height);
        mobileIconBounds.set(0, 0, (int) (mobileTextSize.height * mobileIconAspect), mobileTextSize.height);
        wifiIcon = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_YELLOW, wifiIconBounds);
        mobileIcon = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_COMMON, mobileIconBounds);

        // mobileBlockX is where the mobile text starts after its icon; wifiBlockX adds mobile text
        // width, Wi-Fi icon width and textGap.
        mobileBlockX = descStartX + mobileIconBounds.width();
        wifiBlockX = mobileBlockX + mobileTextSize.width + wifiIconBounds.width() + textGap;

        if (!TextUtils.isEmpty(wifiText)) {
            // Width left after the Wi-Fi text's offset from textStartX; a 300 px content width and
            // offset 120 cut the label to 180 px with an ellipsis.
            wifiText = TextUtils.ellipsize(wifiText, descPaint, contentWidth - (wifiBlockX - textStartX), TextUtils.TruncateAt.END).toString();
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        canvas.save();
        // Labels sit titleDescSpacing below the title baseline, and each text baseline is at its
        // icon's height, lining it up with the icon's bottom.
        canvas.translate(descStartX, titleBaseline + titleDescSpacing);
        if (mobileIcon != null) {
            mobileIcon.draw(canvas);
        }
        descPaint.setColor(mobileColor);
        canvas.drawText(mobileText, mobileIconBounds.width(), mobileIconBounds.height(), descPaint);

        // Shifts by the mobile text width plus Wi-Fi icon width plus textGap, so the Wi-Fi icon
        // and text draw from the new origin.
        canvas.translate(wifiBlockX - mobileBlockX, 0);
        if (wifiIcon != null) {
            wifiIcon.draw(canvas);
        }
        descPaint.setColor(wifiColor);
        canvas.drawText(wifiText, wifiIconBounds.width(), wifiIconBounds.height(), descPaint);

        canvas.restore();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // "8" serves as a sample glyph for each paint's text height; title 15, desc 13, spacing 6
        // and paddings of 10 each give 54, which is also kept in minimumHeight.
        float height = Math.max((float) TextMeasureUtil.measureTextHeight(titlePaint, "8") +
                TextMeasureUtil.measureTextHeight(descPaint, "8") + titleDescSpacing + topPadding + bottomPadding, 0);
        minimumHeight = (int) height;
        return (int) height;
    }

    /**
     * Only stores the value and clears layoutComputed; the labels and positions change only when
     * computeLayout runs.
     */
    public void setWifiTrafficSummary(float wifiTraffic) {
        this.wifiTraffic = wifiTraffic;
        layoutComputed = false;
    }

    public void setMobileTrafficSummary(float mobileTraffic) {
        this.mobileTraffic = mobileTraffic;
        layoutComputed = false;
    }

    @Override
    protected View getContentView(){

        // Each call inflates a new menu view and binds fresh listeners holding this row.
        View    view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_linearitemview_menu_layout, null);

        View    menuDaySelector = view.findViewById(R.id.traffic_summary_day);
        menuDaySelector.setOnClickListener(TrafficSpinnerDayClickListener.create(this));

        View    menuMonthSelector = view.findViewById(R.id.traffic_summary_month);
        menuMonthSelector.setOnClickListener(TrafficSpinnerMonthClickListener.create(this));

        return  view;
    }
    /**
     * Reports position 0; the popup closes even when no listener is set.
     */
    void onDaySelected(final View v){
        if (itemClickListener != null)
            itemClickListener.onItemClick(v, 0);
        popup.dismiss();
    }

    void onMonthSelected(final View v){
        if (itemClickListener != null)
            itemClickListener.onItemClick(v, 1);
        popup.dismiss();
    }


    private String separatorText = " : ";
    private float wifiTraffic;
    private float mobileTraffic;

    private Rect wifiIconBounds;
    private Rect mobileIconBounds;
    private float wifiIconAspect;
    private float mobileIconAspect;
    private Drawable wifiIcon;
    private Drawable mobileIcon;

    private String wifiText;
    private String mobileText;

    private int wifiColor;
    private int mobileColor;

    private float textGap;

    private float mobileBlockX;
    private float wifiBlockX;
}
