/*
 * Draws a spinner of twelve round-capped ticks around the view's centre, one at full opacity and
 * the rest fading behind it. A one-second linear animator, repeating without end, runs from 0 to
 * TICKS while the view is attached. updateFrame stores its value in frame and redraws, and onDraw
 * turns frame into each tick's alpha.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring of ticks whose highlight turns round while the view is attached.
 */
public class LoadingView extends View {
    private static final int TICKS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The value reaches TICKS itself at the end of a pass; onDraw's modulo treats 12 like 0, so
     * the wrap shows no jump.
     */
    private final ValueAnimator animator = ValueAnimator.ofInt(0, TICKS);
    private int tickColor = Color.WHITE;
    private int frame;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(LoadingAnimatorListener.create(this));
    }

    public void setTickColor(int color) {
        tickColor = color;
        invalidate();
    }

    void updateFrame(ValueAnimator animation) {
        frame = (Integer) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the endlessly repeating animator and its redraws once the view
        // leaves the window.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStrokeWidth(radius / 6);
        paint.setColor(tickColor);
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        for (int i = 0; i < TICKS; i++) {
            // The tick at the current frame is full strength, the ones behind it fade.
            paint.setAlpha(255 - ((frame - i + TICKS) % TICKS) * 200 / TICKS);
            // Each tick runs from half the radius out to the edge, stopping half a stroke short so
            // the round cap stays inside the view.
            canvas.drawLine(0, -radius / 2, 0, -radius + paint.getStrokeWidth() / 2, paint);
            canvas.rotate(360f / TICKS);
        }
        canvas.restore();
    }
}
