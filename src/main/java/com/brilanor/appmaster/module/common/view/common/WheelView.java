/*
 * Shows a vertical picker of five rows centred on the selected option, with the selected row
 * larger and darker and a unit label beside it. The option list and label are read once, in the
 * constructor, from DatePickerValues for the wheelStyle attribute. A vertical drag moves the
 * selection one option per 40 dp, and setSelectedItem keeps it inside the list.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;

import java.util.List;

/**
 * A scrolling picker of the DatePickerValues options named by its wheelStyle attribute (1 hour,
 * 2 minute, 3 year, 4 month, 5 day), with the unit label beside the selected item.
 */
public class WheelView extends View {
    private final List<String> items;
    private final String unitLabel;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight = ScreenUtil.dpToPx(40);
    private int selected;
    private float downY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        // Without the attribute the style is 1; the TypedArray is recycled right after this single
        // read.
        int style = a.getInt(R.styleable.WheelView_wheelStyle, 1);
        a.recycle();
        items = DatePickerValues.getOptions(style);
        unitLabel = DatePickerValues.getDateUnitLabel(context, style);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSelectedItem(int index) {
        // Clamps to 0..size-1; with an empty list both bounds meet at 0, e.g. size 0 gives min(-1,
        // index), then max(0, ...) = 0.
        selected = Math.max(0, Math.min(items.size() - 1, index));
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(ScreenUtil.dpToPx(100), widthMeasureSpec),
                resolveSize(itemHeight * 5, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example with itemHeight 120 px: dragging up 250 px gives 2 steps, and downY moves by
            // 240 so the 10 px left over carries into the next move. Drags shorter than one item
            // truncate to 0 and change nothing.
            int steps = (int) ((downY - event.getY()) / itemHeight);
            if (steps != 0) {
                downY -= steps * itemHeight;
                setSelectedItem(selected + steps);
            }
        }
        // Returning true for every action keeps the move events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = -2; i <= 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            paint.setTextSize(ScreenUtil.spToPx(i == 0 ? 22 : 16));
            paint.setColor(getResources().getColor(i == 0 ? R.color.text_black : R.color.text_gray));
            canvas.drawText(items.get(index), x, centerY + i * itemHeight + paint.getTextSize() / 3, paint);
        }
        paint.setTextSize(ScreenUtil.spToPx(14));
        // The label and the two frame lines reuse the colour of the last row the loop drew.
        canvas.drawText(unitLabel, x + ScreenUtil.dpToPx(36), centerY + paint.getTextSize() / 3, paint);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }
}
