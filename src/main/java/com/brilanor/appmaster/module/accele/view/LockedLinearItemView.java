/*
 * Adds a lock icon in the left padding of a LinearItemView and switches the row between locked and
 * unlocked looks. Locked rows show the lock drawable, gray out their icon with a zero-saturation
 * filter and are disabled. Unlocked rows show the unlock drawable at full colour. The icon is a
 * mutated copy, so a filter set on it does not reach other holders of the same drawable state.
 */
package com.brilanor.appmaster.module.accele.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

/**
 * linearItem 带锁的样式
 */

public class LockedLinearItemView extends LinearItemView {
    private Drawable lockDrawable, unlockDrawable;
    private ColorFilter lockFilter, unlockFilter;
    private ImageView lockView;

    public LockedLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLockViews(context);
    }

    private void initLockViews(Context context) {
        lockView = new ImageView(context);
        lockDrawable = ContextCompat.getDrawable(context, R.drawable.accelerator_lock);
        unlockDrawable = ContextCompat.getDrawable(context, R.drawable.accelerator_unlock);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0f);
        lockFilter = new ColorMatrixColorFilter(colorMatrix);
        colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(1f);
        unlockFilter = new ColorMatrixColorFilter(colorMatrix);
        lockView.setImageDrawable(lockDrawable);
        lockView.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(lockView, layoutParams);
        // The lock sits in the left padding, which grows by the lock's width.
        leftPadding += lockDrawable.getIntrinsicWidth();

        // Any icon left by the base constructor is replaced by a mutated copy, so later colour
        // filters change only this row.
        iconDrawable = iconDrawable == null ? null : iconDrawable.getConstantState().newDrawable().mutate();
    }

    void dispatchLockClick(View.OnClickListener listener, View view) {
        // The tapped view is ignored; the listener receives this item view, not the lock icon.
        listener.onClick(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The lock fills the whole left padding at full height, starting from the top-left corner,
        // whatever bounds the base layout gave it.
        lockView.layout(0, 0, leftPadding, getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured at exactly contentHeight tall with the parent's width spec; onLayout then sets
        // its final bounds.
        measureChild(lockView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        this.iconDrawable = drawable == null ? null : drawable.getConstantState().newDrawable().mutate();
    }

    public void setLockClickListener(View.OnClickListener listener) {
        lockView.setOnClickListener(LockClickListener.create(this, listener));
    }

    public void setLockStatus(boolean lockStatus) {
        lockView.setImageDrawable(lockStatus ? lockDrawable : unlockDrawable);
        // Requires an icon to have been set first; with no icon, iconDrawable is null here.
        iconDrawable.setColorFilter(lockStatus ? lockFilter : unlockFilter);
        setEnabled(!lockStatus);
        // selectable is cleared on every status change, whether the row is locked or unlocked.
        selectable = false;
    }
}
