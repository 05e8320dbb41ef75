/*
 * Guide overlay for the traffic package setting screen, filling in the hooks of the base overlay.
 * It shows a fixed title inside the highlight frame and a description text with a down arrow below
 * it. It places the acknowledge button at a set fraction of the screen height.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.navigation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;

class PackageSettingNavigationView extends BaseNavigationView {

    public PackageSettingNavigationView(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {
        descView.setText(R.string.traffic_navigation_traffic_pkg_setting_desc);
        final int margin = screenWidth * 0;
        LayoutParams params = (LayoutParams) descView.getLayoutParams();
        params.setMargins(margin,0,margin,0);
        descView.setLayoutParams(params);
        arrowView.setBackgroundResource(R.drawable.navigation_arrow_down);
        highlightLayout.setBackgroundResource(R.drawable.traffic_pkg_setting_nav_highlight_bg);
    }

    @Override
    protected View createDescView() {
        TextView itemView = new TextView(getContext());
        float textSize = getResources().getDimension(R.dimen.linearitem_bigger_title_size);
        // getDimension returns pixels while setTextSize(float) takes sp, so the size is converted
        // first.
        itemView.setTextSize(ScreenUtil.pxToSp(textSize));
        itemView.setTextColor(getResources().getColor(R.color.text_white));
        itemView.setText(R.string.traffic_package_setting_title);
        return itemView;
    }

    @Override
    protected void layoutKnownButton() {
        int knownWidth = knownButton.getMeasuredWidth();
        int knownHeight = knownButton.getMeasuredHeight();
        // The button's bottom sits at a fixed fraction of the screen height and the button is
        // centered horizontally. With a 1280x720 screen and a 200 px wide button, bottom is 990,
        // left 260 and right 460.
        final int bottom = (int) (screenHeight * 0.7734375f);
        final int l = (screenWidth - knownWidth) / 2;
        final int r = (screenWidth + knownWidth) / 2;
        final int t = bottom - knownHeight;
        knownButton.layout(l, t, r, bottom);
    }

    @Override
    protected void layoutDescView() {
        int w = descView.getMeasuredWidth();
        int h = descView.getMeasuredHeight();
        int l = (screenWidth - w) / 2 + arrowView.getMeasuredWidth();
        // This top equals the arrow's bottom edge from layoutArrow (rect bottom + w/2 + h), so the
        // text starts right under the arrow.
        int t = highlightRect.bottom + arrowView.getMeasuredHeight() + (arrowView.getMeasuredWidth() / 2);
        descView.layout(l,t,l+w,t+h);
    }

    @Override
    protected void layoutArrow() {
        int w = arrowView.getMeasuredWidth();
        int h = arrowView.getMeasuredHeight();
        // The integer division happens first: an arrow 30 wide gives 15*3=45. With rect left 100
        // and a 400 wide frame, left is 100-45+400=455.
        int l = highlightRect.left - w/2*3 + highlightLayout.getMeasuredWidth();
        int t = highlightRect.bottom + w/2;
        arrowView.layout(l,t,l + w,t + h);
    }
}
