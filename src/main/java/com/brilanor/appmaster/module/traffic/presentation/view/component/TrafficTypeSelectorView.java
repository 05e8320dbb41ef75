/*
 * Lets the user pick one of three traffic types: Wi-Fi and mobile together, mobile only, or Wi-Fi
 * only. After inflation it finds its child views, routes their clicks to itself and shows the type
 * stored in TrafficPreferences. A click stores the chosen code as a view tag and restyles the
 * options through setSelectedTraffic, which also records the value getSelectedTrafficType returns.
 * The preference is only read here, never written.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;

public class TrafficTypeSelectorView extends LinearLayout implements View.OnClickListener{
    public TrafficTypeSelectorView(final Context context) {
        super(context);
    }

    public TrafficTypeSelectorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The child lookups need inflation finished, so they run here rather than in the
        // constructors; until then selectedTraffic stays 0.
        super.onFinishInflate();

        wifiMobileLayout = (LinearLayout) findViewById(R.id.wifi_mobile_layout);
        wifiLayout = (FrameLayout) findViewById(R.id.wifi_layout);
        mobileLayout = (FrameLayout) findViewById(R.id.mobile_layout);

        wifiMobileLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);

        wifiMobileMobileIcon = (ImageView) findViewById(R.id.wifi_mobile_child_mobile);
        wifiMobileWifiIcon = (ImageView) findViewById(R.id.wifi_mobile_child_wifi);

        wifiIcon = (ImageView) findViewById(R.id.wifi_img);
        mobileIcon = (ImageView) findViewById(R.id.mobile_img);

        setSelectedTraffic(TrafficPreferences.getInstance().getTrafficDefendType());
    }

    /**
     * Returns the code last passed to setSelectedTraffic, whether from the preference or a click.
     */
    public int getSelectedTrafficType() {
        return selectedTraffic;
    }

    // 流量类型: 1 = WLAN + 移动数据, 2 = 移动数据, 3 = WLAN
    @Override
    public void onClick(View v) {
        // The code is also kept as a tag under traffic_type_selector_view_tag so holders of this
        // view can read the choice; clicks on any other id change nothing.
        switch (v.getId()) {
            case R.id.wifi_mobile_layout:
                setTag(R.id.traffic_type_selector_view_tag, 1);
                setSelectedTraffic(1);
                break;
            case R.id.mobile_layout:
                setTag(R.id.traffic_type_selector_view_tag, 2);
                setSelectedTraffic(2);
                break;
            case R.id.wifi_layout:
                setTag(R.id.traffic_type_selector_view_tag, 3);
                setSelectedTraffic(3);
                break;
            default:
        }
    }

    /**
     * Highlights one option with COMMON icons and the open background and gives the rest GRAY and
     * the closed one; 2 highlights only mobile. A value outside 1 to 3 leaves everything closed
     * yet is still stored. Unsized cached icons are used, so one Drawable may sit in two
     * ImageViews at once.
     */
    public void setSelectedTraffic(int trafficType) {
        wifiMobileWifiIcon.setImageDrawable((trafficType == 1)
                ? TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_COMMON)
                : TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_GRAY));
        wifiMobileMobileIcon.setImageDrawable((trafficType == 1)
                ? TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_COMMON)
                : TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_GRAY));

        wifiIcon.setImageDrawable(trafficType == 3
                ? TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_COMMON)
                : TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_GRAY));
        mobileIcon.setImageDrawable(trafficType == 2
                ? TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_COMMON)
                : TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_GRAY));

        // The combined option's background is set on its layout, while the single options set
        // theirs on their icon views.
        wifiMobileLayout.setBackgroundResource(trafficType == 1
                ? R.drawable.btn_common_round_rect_open_bg : R.drawable.btn_common_round_rect_close_bg);
        wifiIcon.setBackgroundResource(trafficType == 3
                ? R.drawable.btn_common_round_rect_open_bg : R.drawable.btn_common_round_rect_close_bg);
        mobileIcon.setBackgroundResource(trafficType == 2
                ? R.drawable.btn_common_round_rect_open_bg : R.drawable.btn_common_round_rect_close_bg);

        selectedTraffic = trafficType;
    }

    private LinearLayout wifiMobileLayout;
    private FrameLayout wifiLayout;
    private FrameLayout mobileLayout;

    private ImageView wifiMobileWifiIcon;
    private ImageView wifiMobileMobileIcon;

    private ImageView wifiIcon;
    private ImageView mobileIcon;

    private int selectedTraffic;

}
