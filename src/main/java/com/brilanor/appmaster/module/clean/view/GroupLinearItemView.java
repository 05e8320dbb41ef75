/*
 * Draws a group header row with an arrow bitmap placed just to the right of the title text,
 * choosing the icon from the collapsed flag. computeLayout places the arrow after the base layout
 * has measured the title, and drawContent paints it after the base content. onLayout honours a top
 * offset stored under the pinned-header tag for a single layout pass.
 */
package com.brilanor.appmaster.module.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

public class GroupLinearItemView extends LinearItemView {
    private float arrowX, arrowY;
    private Paint paint;
    private Bitmap collapseIcon, expandIcon;

    /**一个折叠和展开的标志*/
    private boolean collapsed;

    public GroupLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        collapseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.collapse_arrow_icon);
        expandIcon = BitmapFactory.decodeResource(getResources(), R.drawable.expand_arrow_icon);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
        setHeaderMode( true );
    }

    @Override
    protected void computeLayout() {
        super.computeLayout();
        TextMeasureUtil.FontSize fontSize = TextMeasureUtil.measureTextSize(titlePaint, titleText);
        // The arrow sits 10 dp past the end of the measured title. arrowY centres the icon on the
        // text height, shifted down 4 px; for example, a baseline of 100, a text height of 40 and
        // an icon height of 20 give 100 - 10 - 20 + 4 = 74.
        arrowX =  textStartX + fontSize.width + ScreenUtil.dpToPx(10);
        arrowY = titleBaseline - (fontSize.height - collapseIcon.getHeight()) / 2 - collapseIcon.getHeight() + 4;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        if(collapsed) {
            canvas.drawBitmap(expandIcon, arrowX, arrowY, paint);
        } else {
            canvas.drawBitmap(collapseIcon, arrowX, arrowY, paint);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A top saved under the pinned-header tag is used once and then cleared; if the new top
        // differs, the view is laid out again at the saved top and the base layout is skipped for
        // this call.
        if(changed && getTag(R.id.pinnedexplistview_pinned_header_tag) != null) {
            int topBack = (Integer)getTag(R.id.pinnedexplistview_pinned_header_tag);
            setTag(R.id.pinnedexplistview_pinned_header_tag, null);

            if(top != topBack) {
                layout(left, topBack, right, topBack + getHeight());
                return;
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**是否折叠*/
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

}
