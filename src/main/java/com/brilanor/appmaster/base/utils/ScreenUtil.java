/*
 * Converts between dp, sp and px, and derives scale factors against a 1280-high and a 720-wide
 * reference layout, using DisplayMetrics from the application context. The metrics and both scale
 * factors are kept in static fields once computed, and later calls reuse them. The public
 * converters route through toPixels, using either a standard TypedValue unit or a private code
 * offset from COMPLEX_UNIT_IN, and truncate the result to int. The status bar height is read by
 * reflection.
 */
package com.brilanor.appmaster.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.brilanor.appmaster.application.CcmtApplication;

import java.lang.reflect.Field;

public class ScreenUtil {

    private static DisplayMetrics cachedMetrics = null;

    public static int getScreenHeight() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.heightPixels;
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.widthPixels;
    }

    /**
     * Returns null when the context or resources are unavailable; a null result is not cached, so
     * the next call tries again.
     */
    private static DisplayMetrics getDisplayMetrics() {
        if (cachedMetrics != null)
            return cachedMetrics;
        Context context = CcmtApplication.getInstance().getApplicationContext();
        if (context == null)
            return null;
        Resources res = context.getResources();
        if (res == null)
            return null;
        cachedMetrics = res.getDisplayMetrics();
        if (cachedMetrics != null)
            return cachedMetrics;

        return null;
    }

    private static Float scale1280 = null;

    private static Float scale720 = null;

    private static float getDensity() {
        // Uses 1.5 as the density when no metrics are available.
        return getDisplayMetrics() != null ? getDisplayMetrics().density : 1.5f;
    }

    public static float getScale1280() {
        if (scale1280 != null)
            return scale1280;

        // For a 1920 px high screen at density 3, the scale is 1920*2/(3*1280) = 1.0. A height of
        // 0 gives 0, which is then cached.
        scale1280 = (float) getScreenHeight() * 2 / (getDensity() * 1280);
        return scale1280;
    }

    public static float getScale720() {
        if (scale720 != null)
            return scale720;

        // For a 1080 px wide screen at density 3, the scale is 1080*2/(3*720) = 1.0.
        scale720 = (float) getScreenWidth() * 2 / (getDensity() * 720);
        return scale720;
    }

    /**
     * Codes above COMPLEX_UNIT_IN are this class's own conversion modes; unknown codes and null
     * metrics return 0.
     */
    private static float toPixels(int unit, float value, DisplayMetrics metrics) {
        if (metrics == null)
            return 0;
        switch (unit) {
        case (TypedValue.COMPLEX_UNIT_DIP):
        case (TypedValue.COMPLEX_UNIT_SP): {
            return TypedValue.applyDimension(unit, value, metrics);
        }
        // transform 1280 to dp;
        case (TypedValue.COMPLEX_UNIT_IN + 4): {
            return TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * getScale1280(), metrics);
        }
        // transform 1280 to px;
        case (TypedValue.COMPLEX_UNIT_IN + 5): {
            return value * getScale1280();
        }
        // transform 720 to dp;
        case (TypedValue.COMPLEX_UNIT_IN + 6): {
            return TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * getScale720(), metrics);
        }
        // transform px to dp;
        case (TypedValue.COMPLEX_UNIT_IN + 2): {
            // For example, 300 px at density 3 is 100 dp.
            return value / metrics.density;
        }
        // transform px to sp;
        case (TypedValue.COMPLEX_UNIT_IN + 3): {
            return value / metrics.scaledDensity;
        }
        }
        return 0;
    }

    public static int dpToPx(float dp) {
        // The cast truncates, e.g. 1.5 dp at density 1.5 gives 2.25, which becomes 2.
        return (int) ScreenUtil.toPixels(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static int pxToSp(float px) {
        return (int) ScreenUtil.toPixels(TypedValue.COMPLEX_UNIT_IN + 3, px, getDisplayMetrics());
    }

    public static int spToPx(float sp) {
        return (int) ScreenUtil.toPixels(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics());
    }

    /**
     * Looks up the internal status_bar_height resource id by reflection and resolves it to pixels;
     * any failure leaves -1.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Field field = null;
        int x = 0, statusBarHeight = -1;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(null).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
