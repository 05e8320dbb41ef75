/*
 * Draws a row of five star icons after an item's description text, rating a value that setMark
 * scales from a 0 to 1 range to 0 to 5. Each star is first drawn empty, then covered with a full
 * star or a partly cropped one depending on the mark. The star area is computed lazily on the
 * first draw from the description's offset and text size.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.base.utils.ViewUtils;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

public class TrafficSettingHeaderView extends LinearItemView {
    /**
     * Rating in star units, 0 to 5 after setMark scales it.
     */
    private float mark;
    /**
     * Gap after each star; it is also counted after the last star in the area width.
     */
    private int starSpacing = ScreenUtil.dpToPx(5f);
    private int starSize;
    private Rect starBounds = new Rect();
    private int descGap = ScreenUtil.dpToPx(10f);
    private Bitmap fillStarBitmap;
    private Bitmap emptyStarBitmap;
    private Paint paint = new Paint();
    /**
     * Set on the first computeStarBounds call so the bounds are not recomputed.
     */
    private boolean offsetComputed;

    public TrafficSettingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fill_star);
        emptyStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_star);
        paint.setAntiAlias(true);
    }

    /**
     * Bounds are computed only once, on the first draw, so later changes to text or size are not
     * reflected. When no size is available the star height defaults to 20dp and the stars start
     * right after the description's offset.
     */
    private void computeStarBounds() {
        if (offsetComputed) {
            Logger.logDebug("TrafficSettingHeaderView", "calcOffsetXY no compute");
            return;
        }
        Logger.logDebug("TrafficSettingHeaderView", "calcOffsetXY computing");
        offsetComputed = true;
        TextMeasureUtil.FontSize size = getDescSize();
        //计算流量总额文本高度
        starSize = size != null ? size.height : ScreenUtil.dpToPx(20f);
        // Example: a description at x 100, 200px wide, with a 30px gap, puts the stars at left
        // 330. With 40px stars and 15px spacing, the right edge is 330 + 5 × 55 = 605.
        int totalStarLeft = (int) (getDescOffsetX() + (size != null ? size.width : 0) + descGap);
        int totalStarRight = (int) (totalStarLeft + 5 * (starSize + starSpacing));
        // The stars' bottom edge sits on the description's y offset, and they are one text height
        // tall.
        int totalStarTop = (int) getDescOffsetY() - starSize;
        int totalStarBottom = (int) (getDescOffsetY());
        starBounds.set(totalStarLeft, totalStarTop, totalStarRight, totalStarBottom);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        if (fillStarBitmap == null || emptyStarBitmap == null) {
            return;
        }
        //在描述文本后画上五个星星的图标
        computeStarBounds();
        canvas.save();
        // Clipping to the star area keeps any bitmap overflow inside the star row.
        canvas.clipRect(starBounds);
        RectF dstRectF = new RectF();
        canvas.translate(starBounds.left, starBounds.top);
        for (int i = 0; i < 5; i++) {
            float currentStarLeft = i * (starSize + starSpacing);
            dstRectF.set(currentStarLeft, 0, currentStarLeft + starSize, starSize);
            canvas.drawBitmap(emptyStarBitmap, null, dstRectF, paint);
            // Example for mark 3.4: stars 0 to 2 are drawn fully filled. Star 3 is filled for 0.4
            // of its width, both in the source crop of the bitmap and in the destination
            // rectangle. Star 4 stays empty.
            if (mark - i >= 1) {
                //画上实心的星星
                canvas.drawBitmap(fillStarBitmap, null, dstRectF, paint);
            } else if (mark - i > 0) {
                //画上部分
                dstRectF.right = currentStarLeft + (mark - i) * starSize;
                Rect src = new Rect(0, 0, (int) ((mark - i) * fillStarBitmap.getWidth()),
                        fillStarBitmap.getHeight());
                canvas.drawBitmap(fillStarBitmap, src, dstRectF, paint);
            }
        }
        canvas.restore();
    }

    public void setMark(float mark) {
        // Scales a 0 to 1 input to star units, so 0.68 becomes 3.4 stars, and then redraws.
        this.mark = mark * 5;
        ViewUtils.refresh(this);
    }

}
