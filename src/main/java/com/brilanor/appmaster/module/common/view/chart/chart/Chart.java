/*
 * Base view for the charts. init() builds the view port, x axis, legend, legend renderer and an
 * animator whose every frame posts a redraw. setData(), notifyDataChanged() and onSizeChanged()
 * each call the subclass's prepare() and then redraw. Horizontal scrolling has two sources: a
 * finger drag scrolls by how far the touch moved, and startScroll() animates through the Scroller,
 * which computeScroll() steps on each draw. Every scroll position passes through scrollTo(), which
 * keeps it within the width of the content.
 */
package com.brilanor.appmaster.module.common.view.chart.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.module.common.view.chart.a.DataSetBase;
import com.brilanor.appmaster.module.common.view.chart.b.DataRenderer;
import com.brilanor.appmaster.module.common.view.chart.b.LegendRenderer;
import com.brilanor.appmaster.module.common.view.chart.components.ChartAnimator;
import com.brilanor.appmaster.module.common.view.chart.components.Legend;
import com.brilanor.appmaster.module.common.view.chart.components.ViewPort;
import com.brilanor.appmaster.module.common.view.chart.components.XAxis;

/**
 * Base of the charts: holds the view port, x axis, legend, animator and data, and scrolls
 * horizontally over content wider than the view.
 */
public abstract class Chart<T extends DataSetBase> extends View {
    protected ViewPort viewPortHandler;
    protected XAxis xAxis;
    protected ChartAnimator animator;
    protected DataRenderer dataRenderer;
    protected T data;
    protected Legend legend;
    protected LegendRenderer legendRenderer;
    /**
     * Stored in pixels. Subclasses read them through the getters, and scrollTo() adds the left and
     * right values to the scrollable width.
     */
    private float extraLeftOffset, extraTopOffset, extraRightOffset, extraBottomOffset;
    private Scroller scroller;
    /**
     * The x of the previous touch event. A move scrolls by the difference from it.
     */
    private float lastTouchX;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this. An override in a subclass therefore runs before that subclass's
     * own field initializers have run.
     */
    protected void init() {
        scroller = new Scroller(getContext());
        viewPortHandler = new ViewPort();
        xAxis = new XAxis();
        // postInvalidate() can be called from any thread, so each animation step redraws no matter
        // which thread drives the animator.
        animator = new ChartAnimator(animation -> postInvalidate());
        legend = new Legend();
        // The renderer gets the same view port and legend instances that the chart holds.
        legendRenderer = new LegendRenderer(viewPortHandler, legend);
    }

    protected abstract void prepareBuffer();

    public abstract void prepare();

    public abstract void calculateOffsets();

    public abstract int getVisiableWidth();

    public abstract void setVisiableWidth(int visiableWidth);

    /** Padding around the content, in dp. */
    public void setChartPadding(int left, int top, int right, int bottom) {
        // A later call replaces all four values. Nothing is redrawn until the next prepare() or
        // invalidate().
        extraLeftOffset = ScreenUtil.dpToPx(left);
        extraTopOffset = ScreenUtil.dpToPx(top);
        extraRightOffset = ScreenUtil.dpToPx(right);
        extraBottomOffset = ScreenUtil.dpToPx(bottom);
    }

    protected float getExtraLeftOffset() {
        return extraLeftOffset;
    }

    protected float getExtraTopOffset() {
        return extraTopOffset;
    }

    protected float getExtraRightOffset() {
        return extraRightOffset;
    }

    protected float getExtraBottomOffset() {
        return extraBottomOffset;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        prepare();
        invalidate();
    }

    public void notifyDataChanged() {
        // Data may be null. Only the subclass's prepare() and a redraw then take place.
        if (data != null) {
            data.notifyDataChanged();
        }
        prepare();
        invalidate();
    }

    /** Grows the bars from the axis to their height. */
    public void animateBars(int durationMillis) {
        animator.animateY(durationMillis);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view port takes the new size before prepare(), so the offsets are recalculated
        // against it.
        viewPortHandler.setDimensions(w, h);
        // The legend is laid out against the visible width.
        legend.setLegendWidth(w);
        // The Y phase is saved before prepare() and restored after it, so a resize leaves the bars
        // at the height the animation had reached.
        float phase = animator.getPhaseY();
        prepare();
        animator.setPhaseY(phase);
    }

    protected void startScroll(int dx, int dy, int durationMillis) {
        // Starts from the current scroll position. computeScroll() then applies each step.
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, durationMillis);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. Each step goes through the clamping scrollTo()
        // and asks for another frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /** Keeps the scroll within the columns of the x axis. */
    @Override
    public void scrollTo(int x, int y) {
        // Example: 10 entries of min width 50 px with 16 px of padding on each side give 532 px.
        // In a 400 px view, x is clamped to the range 0 to 132. When the content is narrower than
        // the view, the upper bound turns negative and the outer max() pins the scroll at 0.
        float contentWidth = xAxis.getEntryCount() * xAxis.getMinWidth() + extraLeftOffset + extraRightOffset;
        super.scrollTo(Math.max(0, Math.min(x, (int) contentWidth - getWidth())), y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch stops any fling that is still running. The parent is asked not to intercept,
            // so a scrolling parent cannot take the horizontal drag.
            scroller.forceFinished(true);
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A finger moving from x 100 to x 80 calls scrollBy(20), which reveals content further
            // right. scrollBy() goes through the clamping scrollTo().
            scrollBy((int) (lastTouchX - event.getX()), 0);
        }
        // Updated on every action, including up. Returning true keeps the whole gesture in this
        // view.
        lastTouchX = event.getX();
        return true;
    }
}
