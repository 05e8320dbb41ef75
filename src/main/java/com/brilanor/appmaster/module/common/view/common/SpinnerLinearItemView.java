/*
 * Turns a LinearItemView's title into a drop-down. A tap on an invisible anchor over the title
 * opens a PopupWindow holding the subclass's getContentView. An arrow bitmap after the title shows
 * the active image while the popup is showing. The constructor builds the popup through
 * setupPopup, so getContentView runs before the subclass constructor's own body and field
 * initializers. computeLayout places the anchor and arrow and sets the popup width. showPopup
 * picks above or below and applies the open title color, and restoreTitleColor reverts it. The
 * popup is dismissed when the view is detached or stops being visible.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.base.utils.ViewUtils;

public abstract class SpinnerLinearItemView extends LinearItemView {

    protected PopupWindow popup;
    protected OnItemClickListener itemClickListener;

    /**
     * The size is measured once in setupPopup, including the added padding; popupHeight decides
     * whether the popup opens above.
     */
    private int popupWidth = 0;
    private int popupHeight = 0;
    /**
     * Screen height is read once, at construction.
     */
    private int screenHeight = ScreenUtil.getScreenHeight();
    private View anchorView;

    private Bitmap activeArrow;
    private Bitmap normalArrow;

    private float arrowX;
    private float arrowY;

    private Paint arrowPaint;

    private int openTitleColor;
    private int closeTitleColor;

    /**
     * This is 10dp, added on every side of the popup content and used as a negative offset in
     * showPopup.
     */
    private int padding;

    public SpinnerLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.anchorView = new View(getContext());
        addView(anchorView);
        anchorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        activeArrow = BitmapFactory.decodeResource(getResources(), R.drawable.ic_dropdown_actived);
        normalArrow = BitmapFactory.decodeResource(getResources(), R.drawable.ic_dropdown_normal);
        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setDither(true);

        openTitleColor = getResources().getColor(R.color.title_bg);
        // This captures the title color as it is at construction; restoreTitleColor sets it back.
        closeTitleColor = titleColor;

        padding = ScreenUtil.dpToPx(10);
        // setupPopup has to come after padding is assigned, because it pads the content with it.
        setupPopup();
    }

    abstract protected View getContentView();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != popup && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.anchorView.layout((int) this.textStartX, 0, (int) contentRight, (int) (titleBaseline + titleDescSpacing));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            if (null != popup && popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void showPopup(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(v.getContext());

        // The anchor's screen y minus the status bar is compared with the room a popup needs below
        // it. For example, with a screen 1920px high, a popup 600px high, an anchor at y 1500 and
        // a 60px status bar, 1440 > 1320, so the offset is -(anchor height + 600) and the popup
        // opens above. At y 400 the offset is 0 and the popup opens below.
        int yOffset = location[1] - statusBarHeight > screenHeight - popupHeight ? -(v.getHeight() + popupHeight)
                : 0;
        // Shifting by -padding offsets the padding added around the content, so the content lines
        // up with the anchor's corner.
        popup.showAsDropDown(v, -padding, yOffset - padding);
        setTitleColor(openTitleColor);
        ViewUtils.refresh(this);
    }

    private void setupPopup() {
        final View contentView = getContentView();
        popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // Together with the background set below, this lets a touch outside the popup dismiss it.
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(getDrawable());
        popup.setOnDismissListener(SpinnerDismissListener.create(this));
        contentView.setPadding(contentView.getPaddingLeft() + padding, contentView.getPaddingTop() + padding,
        		contentView.getPaddingRight() + padding, contentView.getPaddingBottom() + padding);
        if (0 == popupWidth || 0 == popupHeight) {
            // measure(0, 0) means UNSPECIFIED in both directions, giving the content's natural
            // size with the added padding.
            contentView.measure(0, 0);
            popupWidth = contentView.getMeasuredWidth();
            popupHeight = contentView.getMeasuredHeight();
        }
    }

    private Drawable getDrawable() {
        // A transparent background draws nothing but is still required for outside touches to
        // dismiss the popup.
        final ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        return drawable;
    }

    @Override
    protected void computeLayout() {
        super.computeLayout();
        anchorView.layout((int) textStartX, 0, (int) contentRight, (int) (titleBaseline + titleDescSpacing));
        final TextMeasureUtil.FontSize fs = TextMeasureUtil.measureTextSize(titlePaint, titleText);
        final int arrowPadding = ScreenUtil.dpToPx(8);
        arrowX = textStartX + fs.width + arrowPadding;
        // The arrow is centered on the text height and then moved down 4px. With baseline 50, text
        // height 20 and arrow height 12, arrowY = 50 - 4 - 12 + 4 = 38; the halving is integer
        // division.
        arrowY = titleBaseline - (fs.height - activeArrow.getHeight()) / 2 - activeArrow.getHeight() + 4;
        // The popup width runs from the item's left edge to the arrow's right edge and replaces
        // WRAP_CONTENT.
        int width = fs.width + arrowPadding + activeArrow.getWidth() + (int) textStartX;
        // 设置popup的宽度
        popup.setWidth(width);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        // The arrow is chosen from the popup state at draw time; showPopup and restoreTitleColor
        // both refresh to redraw.
        if (null != popup && popup.isShowing()) {
            canvas.drawBitmap(activeArrow, arrowX, arrowY, arrowPaint);
        } else {
            canvas.drawBitmap(normalArrow, arrowX, arrowY, arrowPaint);
        }
    }

    void restoreTitleColor() {
        setTitleColor(closeTitleColor);
        ViewUtils.refresh(SpinnerLinearItemView.this);
    }

    public interface OnItemClickListener {
        void onItemClick(View parent, int position);
    }
}
