/*
 * Header row for a traffic summary list: a spinner-style title row that shows Wi-Fi and mobile
 * traffic totals and has two switcher labels embedded on its right. The inner views are built in
 * onFinishInflate, so the class must be inflated from a layout that contains the
 * app_traffic_summary_title row. Every setter that touches the labels or the spinner depends on
 * that. Clicks on the two labels are forwarded to a SwitcherListener. The enable setters switch
 * each label's text color and top icon between colored and gray.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.view.common.SpinnerLinearItemView;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;
import com.brilanor.appmaster.module.traffic.presentation.view.component.TrafficDrawableCache;
import com.brilanor.appmaster.module.traffic.presentation.view.component.TrafficSpinnerLinearItemView;

public class TrafficSummaryListViewHeader extends LinearLayout {
    /**
     * The four icons are fetched from the shared cache once, in the constructor, and reused for
     * every enable toggle.
     */
    private Drawable wifiOffIcon;
    /**
     * Stays null until setOnAllTrafficSwitcherListener is called, so clicks before then are
     * ignored.
     */
    private SwitcherListener listener = null;
    private Drawable wifiOnIcon;
    private Drawable mobileOffIcon;
    private Drawable mobileOnIcon;
    private LayoutInflater inflater;
    private FrameLayout.LayoutParams layoutParams;
    private TextView wifiSwitcher;
    private TextView mobileSwitcher;
    /**
     * Both colors are read in onFinishInflate after initViews, so the enable setters must not run
     * earlier or they would use 0.
     */
    private int grayTextColor;
    private int commonTextColor;

    public TrafficSummaryListViewHeader(Context context) {
        this(context, null);
    }

    public TrafficSummaryListViewHeader(Context context, AttributeSet attr) {
        super(context, attr);
        wifiOffIcon = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_GRAY);
        wifiOnIcon = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.WIFI_COMMON);
        mobileOffIcon = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_GRAY);
        mobileOnIcon = TrafficDrawableCache.getInstance().getDrawable(TrafficDrawableCache.MOBILE_COMMON);
    }

    private TrafficSpinnerLinearItemView spinnerView;

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        // The switcher labels come from a separately inflated layout and are placed into the
        // spinner row as its custom view.
        View view = inflater.inflate(R.layout.traffic_allapps_net_switcher_layout, null);
        mobileSwitcher = (TextView) view.findViewById(R.id.allapps_traffic_mobile_switcher_tx);
        wifiSwitcher = (TextView) view.findViewById(R.id.allapps_traffic_wifi_switcher_tx);
        wifiSwitcher.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWifiClick();
                }
            }
        });
        mobileSwitcher.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMobileClick();
                }
            }
        });
        // Unlike the labels, the spinner row is looked up among this view's own children, which
        // exist only once inflation has finished.
        spinnerView = (TrafficSpinnerLinearItemView) findViewById(R.id.app_traffic_summary_title);
        spinnerView.setPaddingRight(0);
        // The labels wrap their width, fill the row's height, and are pinned to the right and
        // centered vertically.
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        spinnerView.setCustomView(view, layoutParams);
        // A stored summary type of 0 selects the day title. Any other value selects the month
        // title.
        if (TrafficPreferences.getInstance().getAllAppsTrafficConsumeSummaryType() == 0) {
            spinnerView.setTitle(getResources().getString(R.string.traffic_summary_header_day_title));
        } else {
            spinnerView.setTitle(getResources().getString(R.string.traffic_summary_header_month_title));
        }
        // Both totals start at zero until a caller supplies real values.
        updateTrafficSummary(0, 0);
    }

    /**
     * Passes both totals straight to the spinner row, which shows them.
     */
    public void updateTrafficSummary(long wifiSummary, long mobileSummary) {
        spinnerView.setWifiTrafficSummary(wifiSummary);
        spinnerView.setMobileTrafficSummary(mobileSummary);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        grayTextColor = getResources().getColor(R.color.text_gray);
        commonTextColor = getResources().getColor(R.color.text_common);
    }

    public void setMobileSwitcherEnable(boolean enable) {
        mobileSwitcher.setTextColor(enable ? commonTextColor : grayTextColor);
        // The icon goes in the top slot, above the label text.
        mobileSwitcher.setCompoundDrawablesWithIntrinsicBounds(null,
                enable ? mobileOnIcon : mobileOffIcon, null, null);
    }

    public void setOnAllTrafficSwitcherListener(SwitcherListener listener) {
        this.listener = listener;
    }

    public void setSpinnerOnItemClickListener(SpinnerLinearItemView.OnItemClickListener onItemClickListener) {
        // Item clicks on the spinner row go to this listener.
        spinnerView.setOnItemClickListener(onItemClickListener);
    }

    public void setTitle(String title) {
        spinnerView.setTitle(title);
    }

    public void setWifiSwitcherEnable(boolean enable) {
        wifiSwitcher.setTextColor(enable ? commonTextColor : grayTextColor);
        wifiSwitcher.setCompoundDrawablesWithIntrinsicBounds(null,
                enable ? wifiOnIcon : wifiOffIcon, null, null);
    }

    /**
     * Receives clicks on the Wi-Fi and mobile labels. The header changes no state on a click, so a
     * caller must use the enable setters to show a new state.
     */
    public interface SwitcherListener {
        void onWifiClick();

        void onMobileClick();
    }
}
