/*
 * Draws a list row that can show an expand or collapse arrow right after its title. computeLayout
 * narrows the title's width and places the arrow, and drawContent paints the icon for the
 * collapsed state. setCanShowDetail clears layoutComputed because the reserved width depends on
 * the flag, while setCollapsed only redraws since both icons share one position.
 */
package com.brilanor.appmaster.module.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

/**
 * App row of the scanned tree: draws an expand or collapse arrow right of the title when the row
 * has children to show.
 */
public class ChildLinearItemView extends LinearItemView {
    private float arrowX, arrowY;
    private Bitmap collapseIcon, expandIcon;
    private boolean canShowDetail;
    private boolean collapsed;

    public ChildLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both bitmaps are decoded once per view, and collapseIcon's size alone sizes and places
        // the arrow.
        collapseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.collapse_arrow_icon);
        expandIcon = BitmapFactory.decodeResource(getResources(), R.drawable.expand_arrow_icon);
    }

    @Override
    protected void computeLayout() {
        super.computeLayout();
        if (canShowDetail) {
            // the title gives way to the arrow
            contentWidth -= collapseIcon.getWidth() + ScreenUtil.dpToPx(10);
        }
        TextMeasureUtil.FontSize fontSize = TextMeasureUtil.measureTextSize(titlePaint, titleText);
        // The arrow follows the title's measured width capped at contentWidth, plus a 10dp gap: a
        // 120px title in 80px of content puts it at textStartX + 80 + gap.
        arrowX = textStartX + Math.min(fontSize.width, contentWidth) + ScreenUtil.dpToPx(10);
        // Text 40px high and an icon 20px high put the arrow's top 30px above the baseline.
        arrowY = titleBaseline - (fontSize.height + collapseIcon.getHeight()) / 2f;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        if (canShowDetail) {
            canvas.drawBitmap(collapsed ? expandIcon : collapseIcon, arrowX, arrowY, null);
        }
    }

    public void setCanShowDetail(boolean canShowDetail) {
        this.canShowDetail = canShowDetail;
        // The arrow changes the content width, so the layout must be computed again.
        layoutComputed = false;
        invalidate();
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        invalidate();
    }
}
