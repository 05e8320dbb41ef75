/*
 * A full-size frame with a 60 dp LoadingView centred in it, ticked in the gray text colour. The
 * activity adds it over its content while packages are being killed, and hides it when the kills
 * finish.
 */
package com.brilanor.appmaster.module.accele.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.module.common.view.common.LoadingView;

/**
 * 加载动画视图容器
 */

public class LoadingViewContainer extends FrameLayout {
    public LoadingViewContainer(Context context) {
        super(context);
        initLoadingView();
        // Setting a null listener still marks the view clickable, so touches on the overlay are
        // consumed and do not reach the list beneath it.
        setOnClickListener(null);
    }

    public LoadingViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingView();
        setOnClickListener(null);
    }

    private void initLoadingView() {
        LoadingView loadingView = new LoadingView(getContext());
        // The 60 dp size is converted to pixels for the current screen density.
        LayoutParams layoutParams = new LayoutParams(ScreenUtil.dpToPx(60.0F), ScreenUtil.dpToPx(60.0F));
        layoutParams.gravity = Gravity.CENTER;
        loadingView.setTickColor(ContextCompat.getColor(getContext(), R.color.text_gray));
        addView(loadingView, layoutParams);
    }
}
