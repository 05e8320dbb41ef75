/*
 * Shows one app's network traffic: its icon, name, version and total, mobile and Wi-Fi switches, a
 * period selector, and a bar chart. User actions go to a TrafficBarChartPresenter built with this
 * view. The presenter answers through setBarchartData, setSpinnerTitle, showAppTraffic,
 * setItemChecked and setTotalTraffic, which update the widgets. Widgets and the chart are looked
 * up and configured in initContent during inflation, and onStart reaches the presenter only after
 * that has run. The bits 0x00f0 of the chart mode decide both whether the highlighted bar follows
 * the hour or the day and which spinner title is shown.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.ViewUtils;
import com.brilanor.appmaster.module.common.view.chart.a.BarDataSet;
import com.brilanor.appmaster.module.common.view.chart.a.BarEntry;
import com.brilanor.appmaster.module.common.view.chart.chart.BarChart;
import com.brilanor.appmaster.module.common.view.chart.components.BarComponent;
import com.brilanor.appmaster.module.common.view.chart.components.Legend;
import com.brilanor.appmaster.module.common.view.chart.components.XAxis;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.common.view.common.SpinnerLinearItemView;
import com.brilanor.appmaster.module.traffic.navigation.FragmentType;
import com.brilanor.appmaster.module.traffic.presentation.autosave.TrafficBarChartPresenter;
import com.brilanor.appmaster.module.traffic.presentation.contract.BaseContract;
import com.brilanor.appmaster.module.traffic.presentation.contract.TrafficContract;
import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;
import com.brilanor.appmaster.module.traffic.presentation.view.component.TrafficDetailSpinnerLinearItemView;

import java.util.Date;
import java.util.List;

public class TrafficDetailView extends BaseTrafficView implements LinearItemView.LinearItemClickCallback,
        SpinnerLinearItemView.OnItemClickListener, TrafficContract.TrafficView {

    private BarChart barChart;
    /**
     * Set at the end of initContent, so onStart does not start the presenter before the widgets
     * and chart exist.
     */
    private boolean initialized;

    private SpinnerLinearItemView spinner;
    private LinearItemView mobileTrafficSwitch;
    private LinearItemView wifiTrafficSwitch;
    private TextView appTotalTraffic;
    private TextView appName;
    private TextView appVersion;
    private ImageView appIcon;
    /**
     * This field initialiser runs after BaseTrafficView's constructor but before onFinishInflate,
     * so the presenter is non-null by the time initContent and the lifecycle calls use it.
     */
    TrafficContract.TrafficPresenter presenter = new TrafficBarChartPresenter(this);

    public TrafficDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initChart() {
        barChart = (BarChart) findViewById(R.id.traffic_detail_chart);
        initXAxis();
        initLegend();
        initBarComponent();
        barChart.setChartPadding(20, 10, 20, 10);
        // The visible width is the full screen width, so the chart's visible range assumes the
        // view spans the screen.
        barChart.setVisiableWidth(ScreenUtil.getScreenWidth());
    }


    private void initXAxis() {
        XAxis xAxis = barChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelColor(getResources().getColor(R.color.barchart_xaxis_line_color));
        xAxis.setLabelTextSize(1);
        xAxis.setMinWidth(ScreenUtil.dpToPx(60.0F));
        xAxis.setMarkerRadius(ScreenUtil.dpToPx(2.0F));
        xAxis.setTextSize(10);

        xAxis.setXOffset(10);
        xAxis.setYOffset(10);
        xAxis.setTextColor(getResources().getColor(R.color.text_black));

        xAxis.setHighlightColor(getResources().getColor(R.color.barchart_xaxis_hight_color));
    }

    private void initLegend() {
        Legend legend = barChart.getLegend();
        legend.setSymbolSize(5);
        legend.setTextSize(10);
        legend.setXOffset(20);
        legend.setYOffset(15);
        legend.setLabelGap(5);

        // Labels and colours are parallel arrays: index 0 is Wi-Fi and index 1 is mobile. Keep the
        // order matched when editing either one.
        String[] labels = new String[]{getContext().getString(R.string.common_wifi), getContext().getString(R.string.common_mobile)};
        legend.setLabels(labels);

        int[] colors = new int[]{getResources().getColor(R.color.barchart_wifi_bar_color),
                getResources().getColor(R.color.barchart_mobile_bar_color)};
        legend.setColors(colors);
    }

    private void initBarComponent() {
        BarComponent barComponent = barChart.getBarComponent();
        barComponent.setTextSize(14);
        barComponent.setTextColor(getResources().getColor(R.color.text_black));
        barComponent.setGroupSpace(0.1f);
    }

    @Override
    protected boolean handleBackPress() {
        // Always consumes the back action, so the toolbar button never reaches
        // Activity.onBackPressed. navigateListener must be set through setNavigateFragmentListener
        // before any back press, or this throws NullPointerException.
        navigateListener.navigateTo(FragmentType.ROOT_FRAGMENT);
        return true;
    }

    @Override
    public void onCreate() {
        presenter.onCreate();
        barChart.scrollTo(0,0);
    }

    @Override
    public void onStart() {
        if (initialized) {
            presenter.onStart();
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.traffic_consume_detail_title;
    }

    @Override
    public BaseContract.BasePresenter getTrafficPresenter() {
        return presenter;
    }

    @Override
    public boolean isDetached() {
        return detached;
    }

    @Override
    protected void initContent() {
        // Calls this class's private initViews, not the base class's private one of the same name.
        // The widgets must be found before initChart runs and before initialized is set.
        initViews();
        initChart();
        initialized = true;
    }

    private void initViews(){
        // The cast requires the selector in the layout to be a TrafficDetailSpinnerLinearItemView,
        // even though the field only uses the SpinnerLinearItemView type.
        spinner = (TrafficDetailSpinnerLinearItemView) findViewById(R.id.traffic_type_selector);
        spinner.setOnItemClickListener(this);

        mobileTrafficSwitch = (LinearItemView)findViewById(R.id.mobile_traffic_switch);
        wifiTrafficSwitch = (LinearItemView)findViewById(R.id.wifi_traffic_switch);
        mobileTrafficSwitch.setOnLiearItemClickListener(this);
        wifiTrafficSwitch.setOnLiearItemClickListener(this);

        appTotalTraffic = (TextView)findViewById(R.id.app_total_traffic);
        appName = (TextView)findViewById(R.id.app_name);
        appVersion = (TextView)findViewById(R.id.app_version);
        appIcon = (ImageView)findViewById(R.id.app_icon);

    }

    @Override
    public void setTotalTraffic(float value){
        appTotalTraffic.setText(SystemInfoUtils.formatSize(value));
    }

    @Override
    public void onItemClick(View view, int groupPosition) {
        // The group position is passed unchanged as the period choice. The presenter then responds
        // through setSpinnerTitle and setBarchartData.
        presenter.selectPeriod(groupPosition);
    }

    @Override
    public void setBarchartData(List<BarEntry> appIndentificationTrafficInfos) {
        Logger.logDebug("AppTrafficDetailView", " updateBarChartData result=" + appIndentificationTrafficInfos);
        // An existing data set with entries is updated in place with new values and mode, then
        // redrawn. On the first call, or when the previous set is empty, a new BarDataSet is
        // created and attached instead.
        BarDataSet dataSet = (BarDataSet) barChart.getData();
        int mode = presenter.getChartMode();
        if (dataSet != null && dataSet.getEntryCount() > 0) {
            dataSet.setValues(appIndentificationTrafficInfos);
            dataSet.setMode(mode);
            barChart.notifyDataChanged();
            barChart.requestLayout();
        } else {
            dataSet = new BarDataSet(appIndentificationTrafficInfos);
            dataSet.setMode(mode);
            barChart.setData(dataSet);
        }

        XAxis xAxis = barChart.getXAxis();
        // A null or empty list clears the highlight with -1 and skips the scroll and the
        // animation.
        if(appIndentificationTrafficInfos != null && appIndentificationTrafficInfos.size() >0) {
            Date date = new Date();
            int highlightIndex;
            // Daily periods highlight the current hour, monthly periods the current day
            if ((mode & 0x00f0) == 0) {
                highlightIndex = date.getHours();
            } else {
                // Date.getDate is 1-based, so 1 is subtracted to get a 0-based bar index: on the
                // 15th the index is 14. getHours already runs from 0 to 23, so at 14:30 the index
                // is 14.
                highlightIndex = date.getDate() - 1;
            }
            Logger.logDebug("AppTrafficDetailView", " updateBarChartData highlightIndex=" + highlightIndex);
            // The highlight index is passed through setHighlightIndex, and -1 below means no bar is
            // highlighted.
            xAxis.setHighlightIndex(highlightIndex);
            // Scrolls so the last bars are visible, then starts the bar animation.
            barChart.scrollToEnd();
            barChart.animateBars(1500);
        }else{
            xAxis.setHighlightIndex(-1);
        }
    }

    @Override
    public void setSpinnerTitle(int periodType){
        // Uses the same test as setBarchartData. Zero in bits 0x00f0 picks the day title and
        // anything else picks the month title; for example, 0x0021 & 0x00f0 = 0x0020 gives the
        // month title.
        String sortTitle = getResources().getString((periodType & 0x00f0) == 0 ?
                R.string.traffic_summary_header_day_title :
                R.string.traffic_summary_header_month_title);
        spinner.setTitle(sortTitle);
        ViewUtils.refresh(spinner);
    }

    @Override
    public void showAppTraffic(AppTraffic appInfo) {
        appIcon.setImageDrawable(appInfo.getIcon());
        appName.setText(appInfo.getAppName());
        appVersion.setText(appInfo.getVersion());
        mobileTrafficSwitch.setCustomViewValue(appInfo.isMobileStatus());
        wifiTrafficSwitch.setCustomViewValue(appInfo.isWifiStatus());
    }

    @Override
    public void onItemClick(LinearItemView itemView) {
        // Network codes are 2 for mobile and 3 for Wi-Fi, the same codes setItemChecked reads.
        // Other items are ignored. The switch is not flipped here; the presenter reports the new
        // state through setItemChecked.
        switch(itemView.getId()){
            case R.id.mobile_traffic_switch:
                presenter.toggleNetwork(2);
                break;
            case R.id.wifi_traffic_switch:
                presenter.toggleNetwork(3);
                break;
        }
    }
    @Override
    public void setItemChecked(int trafficType, boolean isChecked){
        // Any code other than 2 updates the Wi-Fi switch.
        if(trafficType == 2){
            mobileTrafficSwitch.setCustomViewValue(isChecked);
        }else{
            wifiTrafficSwitch.setCustomViewValue(isChecked);
        }
    }
}
