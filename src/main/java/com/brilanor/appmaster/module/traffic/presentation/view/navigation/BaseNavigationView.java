/*
 * Base overlay for a guide screen: it inflates a shared layout onto a translucent dark background,
 * places a highlight frame over a target rectangle, and leaves the description, arrow and button
 * positions to subclasses. Construction runs initViews, which calls the subclass hooks
 * createDescView and setupViews. Nothing is positioned until setHighlightRect supplies a
 * rectangle; then onMeasure sizes the frame to it and onLayout places each part. Clicks on the
 * button or the frame go to the NavigationListener, if one is set.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;

abstract class BaseNavigationView extends FrameLayout implements View.OnClickListener{

    protected TextView knownButton;
    protected TextView descView;
    protected ImageView arrowView;
    protected FrameLayout highlightLayout;
    protected View rootView;

    protected Rect highlightRect;
    protected NavigationListener navListener;

    /**
     * Screen size is read once per instance; base field initializers run before initViews, so
     * subclasses can use these values in setupViews.
     */
    protected int screenWidth = ScreenUtil.getScreenWidth();
    protected int screenHeight = ScreenUtil.getScreenHeight();

    public BaseNavigationView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout and returns this view, so rootView
        // is the overlay itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.traffic_navigation_view, this);
        descView = (TextView) rootView.findViewById(R.id.desc_tx);
        highlightLayout = (FrameLayout) rootView.findViewById(R.id.highlight_rect);
        knownButton = (TextView) rootView.findViewById(R.id.known_btn);
        arrowView = (ImageView) rootView.findViewById(R.id.desc_arrow);

        setBackgroundColor(0x99000000);
        highlightLayout.addView(createDescView(),new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,Gravity.CENTER));
        knownButton.setOnClickListener(this);
        highlightLayout.setOnClickListener(this);

        // Runs inside the base constructor, so subclass fields with initializers are not yet set
        // when setupViews and createDescView run.
        setupViews();
    }

    protected abstract void setupViews();
    protected abstract View createDescView();

    public void setHighlightRect(Rect highlightRect) {
        this.highlightRect = highlightRect;
    }

    public void setNavListener(NavigationListener navListener) {
        this.navListener = navListener;
    }

    protected void layoutHighlight(){
        highlightLayout.layout(highlightRect.left,highlightRect.top,highlightRect.right,highlightRect.bottom);
    }

    protected abstract void layoutKnownButton();
    protected abstract void layoutDescView();
    protected abstract void layoutArrow();

    @Override
    public void onClick(View v) {
        // Views without an id report a non-positive value and are ignored.
        if(v != null && v.getId() > 0){
            switch (v.getId()) {
                case R.id.known_btn:
                    if (navListener != null) {
                        navListener.onKnownClick();
                    }
                    break;
                case R.id.highlight_rect:
                    if (navListener != null) {
                        navListener.onHighlightClick();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    interface NavigationListener {
        public void onKnownClick();
        public void onHighlightClick();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Without a rectangle nothing is positioned, and the default FrameLayout layout is not run
        // either.
        if(highlightRect != null){
            layoutHighlight();
            layoutArrow();
            layoutDescView();
            layoutKnownButton();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(highlightRect != null){
            // Measures the highlight frame again at exactly the rectangle's size, replacing the
            // size FrameLayout gave it; layoutArrow reads this measured width.
            measureChild(highlightLayout, MeasureSpec.makeMeasureSpec(highlightRect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(highlightRect.height(), MeasureSpec.EXACTLY));
        }
    }
}
