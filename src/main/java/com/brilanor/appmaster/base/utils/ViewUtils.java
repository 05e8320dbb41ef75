package com.brilanor.appmaster.base.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {

    /**
     * Lays the view out again and redraws it after its content changed.
     */
    public static void refresh(View view) {
        // Both are needed: requestLayout alone need not redraw, and invalidate alone keeps the old
        // size.
        view.requestLayout();
        view.invalidate();
    }

    public static void removeOnGlobalLayoutListener(View view,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        // This ViewTreeObserver method needs API level 16.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
