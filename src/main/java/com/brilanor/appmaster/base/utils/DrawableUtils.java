/*
 * Loads a drawable resource, tints it to a colour resource, and optionally sets its bounds, all
 * through the application Context.
 */
package com.brilanor.appmaster.base.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.brilanor.appmaster.application.CcmtApplication;

public class DrawableUtils {

    /**
     * A copy of the drawable painted in the colour, with the given bounds if any.
     */
    public static Drawable getTintedDrawable(int drawableRes, int colorRes, Rect bounds) {
        Context context = CcmtApplication.getContext();
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // uses of the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        // SRC_IN keeps the drawable's shape and alpha and replaces its colours with the given one.
        drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
        if (bounds != null) {
            drawable.setBounds(bounds);
        }
        return drawable;
    }
}
