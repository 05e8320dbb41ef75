/*
 * Shows the traffic monitor screen: a header, a list of apps with their mobile and Wi-Fi usage,
 * and an entry that opens the usage-access settings. All data and actions go through a
 * TrafficMonitorPresenter built in the constructor. The view passes clicks, period switches and
 * lifecycle events to the presenter. The presenter calls back into showAppList, showTrafficTotals,
 * setSelectAllState and the usage-entry methods. While the usage entry is shown, an AppOps watcher
 * hides it once usage-stats access is granted. A one-time guide overlay for the package setting
 * blocks touches on this view until back is pressed or its highlight is clicked.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.permission.PermissionRequest;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.receiver.NetServiceReceiver;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;
import com.brilanor.appmaster.module.traffic.presentation.autosave.TrafficMonitorPresenter;
import com.brilanor.appmaster.module.traffic.presentation.contract.BaseContract;
import com.brilanor.appmaster.module.traffic.presentation.contract.TrafficDetailContract;
import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;
import com.brilanor.appmaster.module.traffic.presentation.model.TrafficMonitorModel;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.brilanor.appmaster.module.traffic.presentation.view.navigation.NavigationManager;
import com.brilanor.appmaster.module.traffic.presentation.view.component.AppTrafficSummaryView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TrafficMonitorView extends BaseTrafficView implements TrafficDetailContract.TrafficDetailView {
    private TrafficMonitorHeaderView mHeaderView;
    private RecyclerView mListView;
    private LinearItemView mEmptyView;
    private TrafficSummaryListViewHeader mListViewHeader;
    private TrafficDetailContract.TrafficDetailPresenter mPresenter;
    private TrafficAdapter mAdapter;
    /**
     * Starts true, so the first onResume asks for READ_PHONE_STATE and skips resumeHeader. Every
     * later resume calls resumeHeader instead.
     */
    private boolean mPermissionRequesting;
    /**
     * Listener that showUsageAccessEntry registers with AppOpsManager. It is stopped before a new
     * one is registered and again in onDestroy, so at most one registration is kept.
     */
    private AppOpsManager.OnOpChangedListener usageWatcher;

    public TrafficMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.logDebug("TrafficMonitorView", "");
        mPermissionRequesting = true;
        // The presenter gets this view so it can call the TrafficDetailView methods below.
        mPresenter = new TrafficMonitorPresenter(this);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.traffic_monitor;
    }

    @Override
    public BaseContract.BasePresenter getTrafficPresenter() {
        return mPresenter;
    }

    @Override
    protected void initContent() {
        initViews();
    }

    @Override
    protected boolean handleBackPress() {
        // dismiss the package setting guide if it is showing
        if (NavigationManager.getInstance().isShowing(NavigationManager.NavigationType.NAV_TRAFFIC_PACKAGE_SETTING)) {
            // Returning true consumes the back press, so the first back only dismisses the guide.
            NavigationManager.getInstance().removeNavigation(NavigationManager.NavigationType.NAV_TRAFFIC_PACKAGE_SETTING);
            return true;
        }
        return false;
    }

    private void initViews() {
        // These fields are set only here. onShown, onPause, onStop, onDestroy and the presenter
        // callbacks dereference them without null checks.
        mHeaderView = (TrafficMonitorHeaderView) findViewById(R.id.traffic_monitor_header_layout);
        mListView = (RecyclerView) findViewById(R.id.allapps_traffic_listview);
        mEmptyView = (LinearItemView) findViewById(R.id.navto_usage_data_access_setting);
        mEmptyView.setAlpha(0.9f);
        mEmptyView.setCustomViewType(getResources().getInteger(R.integer.Button));
        mEmptyView.setCustomViewBackgroundResource(R.drawable.white_round_rect_bg);
        mEmptyView.setCustomViewValueColor(ContextCompat.getColor(getContext(), R.color.text_white));
        mEmptyView.setCustomViewValue(getContext().getString(R.string.common_setting));

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(manager);
        mAdapter = new TrafficAdapter();
        mListView.setAdapter(mAdapter);

        mListViewHeader = (TrafficSummaryListViewHeader) findViewById(R.id.traffic_apps_list_header);
        // The spinner reports the selected index, which onPeriodSwitched maps to a title.
        mListViewHeader.setSpinnerOnItemClickListener(this::onPeriodSwitched);

        mListViewHeader.setOnAllTrafficSwitcherListener(new TrafficSummaryListViewHeader.SwitcherListener() {
            @Override
            public void onWifiClick() {
                mPresenter.toggleAllWifi();
            }

            @Override
            public void onMobileClick() {
                mPresenter.toggleAllMobile();
            }
        });
    }

    /**
     * Index 1 selects the month title and every other index the day title, so 0 shows the day
     * title. The presenter receives the raw index either way. The header is null-checked because
     * it is assigned only in initViews.
     */
    void onPeriodSwitched(View view, int index) {
        int titleId = R.string.traffic_summary_header_day_title;
        if (index == 1) {
            titleId = R.string.traffic_summary_header_month_title;
        }
        if (mListViewHeader != null) {
            mListViewHeader.setTitle(getResources().getString(titleId));
        }
        mPresenter.changePeriod(index);
    }

    /**
     * The parameters only match the LinearItemView click callback and are not used.
     */
    void onUsageAccessClick(LinearItemView view, Object object) {
        enableUsageAccessSettings();
    }

    @Override
    public void onShown() {
        super.onShown();
        mHeaderView.onShown();
    }

    @Override
    public void showTrafficTotals(long wifiTotal, long mobileTotal) {
        mListViewHeader.updateTrafficSummary(wifiTotal, mobileTotal);
    }

    @Override
    public void showAppList(Collection<AppTraffic> list) {
        mAdapter.setItems(list);
    }

    void onAppItemClick(LinearItemView view) {
        // bindRow sets this tag to the AppTraffic from the model, so the package name comes from
        // the model entry. A missing tag is ignored.
        AppTraffic appTraffic = (AppTraffic) view.getTag();
        if (appTraffic != null) {
            mPresenter.openAppDetail(appTraffic.getPkgName());
        }
    }

    void onCheckClick(View view) {
        // The view is the FrameLayout that wraps a checkbox, and bindRow tags it with an
        // AppTraffic. The checkbox must stay the layout's first child.
        if (view != null && view instanceof FrameLayout && view.getTag() != null) {
            AppTraffic appTraffic = (AppTraffic) view.getTag();
            FrameLayout frameLayout = (FrameLayout) view;
            View child = frameLayout.getChildAt(0);
            if (child != null && child instanceof CheckBox) {
                // 2: mobile, 3: wifi
                int trafficScene;
                // Only the mobile layout id maps to scene 2. Any other id, including the Wi-Fi
                // layout, is sent as scene 3.
                if (view.getId() == R.id.app_mobile_traffic_ctl_layout) {
                    trafficScene = 2;
                } else {
                    trafficScene = 3;
                }
                mPresenter.onItemToggle(appTraffic, trafficScene, (CheckBox) child);
            }
        }
    }

    @Override
    public void setSelectAllState(boolean mobileStatus, boolean wifiStatus) {
        mListViewHeader.setMobileSwitcherEnable(mobileStatus);
        mListViewHeader.setWifiSwitcherEnable(wifiStatus);
    }

    @Override
    public void onResume() {
        mPresenter.onResume();
        if (mPermissionRequesting) {
            mPermissionRequesting = false;
            // The view must be hosted directly by TrafficMonitorActivity, because its context is
            // cast to that class.
            TrafficMonitorActivity activity = (TrafficMonitorActivity) getContext();
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE});
        } else {
            resumeHeader();
        }
    }

    @Override
    public void onPause() {
        mHeaderView.onPause();
        mPresenter.onPause();
    }

    @Override
    public void onStop() {
        mHeaderView.onStop();
        mPresenter.onStop();
    }

    @Override
    public void onDestroy() {
        mHeaderView.onDestroy();
        mPresenter.onDestroy();
        // Unregisters the watcher from the system service so it does not outlive the view.
        if (usageWatcher != null) {
            ((AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageWatcher);
        }
    }

    /**
     * The guide shows only once, because the preference flag is cleared just before showing it. If
     * the settings button's rect is still null, nothing happens and the flag stays set, so a later
     * call can try again.
     */
    void showPackageSettingGuide() {
        Rect rect = mHeaderView.getTrafficPkgSettingBtnRect();
        if (TrafficPreferences.getInstance().isShowTrafficPkgSettingNavigationView() && rect != null) {
            TrafficPreferences.getInstance().setShowTrafficPkgSettingNavigationView(false);
            // The overlay is attached to this view's parent and highlights the header button's
            // rect. Clicking the highlight opens the package setting through the presenter.
            NavigationManager.getInstance().showNavigation(NavigationManager.NavigationType.NAV_TRAFFIC_PACKAGE_SETTING, (ViewGroup) getParent(),
                    rect, new NavigationManager.DefaultNavigationListener() {
                        @Override
                        public void onHighlightClicked() {
                            mPresenter.openPackageSetting();
                        }
                    });
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void enableUsageAccessSettings() {
        Logger.logDebug("TrafficMonitorView", " ");
        // ACTION_USAGE_ACCESS_SETTINGS exists from API 21, which the TargetApi annotation marks.
        Intent usageIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        getContext().startActivity(usageIntent);
    }

    @Override
    public void setNavigateFragmentListener(NavigateFragmentListener listener) {
        super.setNavigateFragmentListener(listener);
        // The same listener goes to the base class, the presenter and the header, so each of them
        // can navigate.
        mPresenter.setActivity(listener);
        mHeaderView.setNavigateFragmentListener(listener);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showUsageAccessEntry() {
        mEmptyView.setVisibility(VISIBLE);

        // watch the usage stats permission and hide the setting entry once it is granted
        AppOpsManager appOpsManager = (AppOpsManager)getContext().getSystemService(Context.APP_OPS_SERVICE);
        // The watcher of an earlier call is stopped, so repeated errors keep one listener.
        if (usageWatcher != null) {
            appOpsManager.stopWatchingMode(usageWatcher);
        }
        // Watches the usage-stats op for this app's own package. The field is assigned inside the
        // call, so onDestroy can stop the same listener.
        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getContext().getPackageName(), usageWatcher = new AppOpsManager.OnOpChangedListener() {
            // Last permission state seen by this listener. It starts false, so the first callback
            // that finds access granted triggers the hide.
            boolean hasUsagePermission = false;// 用来标记是否有权限查看wifi和数据流量

            void hideItem() {
                hideUsageAccessEntry();
            }

            @Override
            public void onOpChanged(String op, String packageName) {
                // This local shadows the field and holds the state checked right now.
                boolean hasUsagePermission = PermissionRequest.hasPermission(getContext(), Manifest.permission.PACKAGE_USAGE_STATS);
                // Only a change from denied to granted hides the entry. Callbacks reporting
                // granted, granted hide it once, and denied, granted hides it on the second
                // callback.
                if (hasUsagePermission && hasUsagePermission != this.hasUsagePermission) {
                    Logger.logDebug("TrafficMonitorView", " enabled=" + hasUsagePermission);
                    // The hide is not run inline. It is handed to TaskScheduler with a delay of 0.
                    TaskScheduler.schedule(0, this::hideItem);
                }
                this.hasUsagePermission = hasUsagePermission;
            }
        });
        // Tapping the entry's button opens the system usage-access settings.
        mEmptyView.setOnCustomViewClickListener(this::onUsageAccessClick);
    }

    @Override
    public void resumeHeader() {
        mHeaderView.onResume();
    }

    @Override
    public void hideUsageAccessEntry() {
        // The network-service broadcast goes out only while the entry is visible. Repeated hides
        // therefore send it at most once per showing.
        if (mEmptyView.getVisibility() == VISIBLE) {
            Intent intent = new Intent(NetServiceReceiver.networkServiceAction);
            getContext().sendBroadcast(intent);
        }
        mEmptyView.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the guide is showing, this view rejects every touch, so its list and header get no
        // input.
        if (NavigationManager.getInstance().isShowing(NavigationManager.NavigationType.NAV_TRAFFIC_PACKAGE_SETTING))
            return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void postPackageSettingGuide() {
        post(this::showPackageSettingGuide);
    }

    /**
     * Keeps each row's view and its two checkbox/layout pairs, so bindRow needs no view lookups.
     */
    private class AppRowHolder extends RecyclerView.ViewHolder {
        AppTrafficSummaryView view;
        CheckBox mobileBox;
        CheckBox wifiBox;
        FrameLayout wifiLayout;
        FrameLayout mobileLayout;

        public AppRowHolder(AppTrafficSummaryView itemView, FrameLayout mlayout, CheckBox mCheckbox, FrameLayout wlayout, CheckBox wboBox) {
            super(itemView);

            view = itemView;
            mobileBox = mCheckbox;
            wifiBox = wboBox;
            wifiLayout = wlayout;
            mobileLayout = mlayout;

        }
    }

    class TrafficAdapter extends RecyclerView.Adapter<AppRowHolder> {
        /**
         * Starts empty, so the list has no rows before the first setItems.
         */
        private List<AppTraffic> items = Collections.emptyList();
        /**
         * Both method references are created once per adapter and shared by every row.
         */
        private LinearItemView.LinearItemClickCallback itemClickListener = TrafficMonitorView.this::onAppItemClick;
        private View.OnClickListener checkClickListener = TrafficMonitorView.this::onCheckClick;
        /**
         * Total traffic of the first item, used as full length for every row's bar weight.
         */
        private float maxTraffic;

        private TrafficAdapter() {}

        private AppRowHolder createRow() {
            // The row is inflated without a parent. Its size then comes from the LayoutParams
            // passed to setCustomView below, not from the layout root.
            View parent = LayoutInflater.from(getContext()).inflate(R.layout.wifi_mobile_checkbox_layout, null);

            CheckBox mCheckbox = (CheckBox) parent.findViewById(R.id.app_mobile_traffic_ctl);
            FrameLayout mlayout = (FrameLayout) parent.findViewById(R.id.app_mobile_traffic_ctl_layout);
            // The click listener sits on the wrapping layout, not on the checkbox. onCheckClick
            // then finds the checkbox as the layout's child.
            mlayout.setOnClickListener(checkClickListener);
            CheckBox wboBox = (CheckBox) parent.findViewById(R.id.app_wifi_traffic_ctl);
            FrameLayout wlayout = (FrameLayout) parent.findViewById(R.id.app_wifi_traffic_ctl_layout);
            wlayout.setOnClickListener(checkClickListener);

            AppTrafficSummaryView view = new AppTrafficSummaryView(getContext());
            view.setPaddingRight(0);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Places the checkbox group at the end of the row, centered vertically.
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            view.setCustomView(parent, lp);
            view.setCustomViewVisible(true);
            view.setOnLiearItemClickListener(itemClickListener);
            AppRowHolder holder = new AppRowHolder(view, mlayout, mCheckbox, wlayout, wboBox);
            // The row's tag starts as its holder. bindRow replaces it with the AppTraffic, which
            // is what onAppItemClick reads.
            view.setTag(holder);
            return holder;
        }

        private void setItems(Collection<AppTraffic> collection) {
            if (collection != null) {
                // The collection is cast to a List without copying, so the caller must pass a
                // List. Later changes to that list show up in the adapter.
                items = (List) collection;
            } else {
                items = Collections.emptyList();
            }
            // The first item's total is taken as the maximum. With an empty list, maxTraffic keeps
            // its old value, but no rows are bound.
            if (items.size() > 0) {
                AppTraffic item = items.get(0);
                maxTraffic = item.getTrafficMobile() + item.getTrafficWifi();
            }
            // Rebinds every row, since the whole list may have changed.
            notifyDataSetChanged();
        }

        @Override
        public AppRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow();
        }

        public void bindRow(AppRowHolder holder, int row) {
            AppTraffic item = items.get(row);
            AppTrafficSummaryView view = holder.view;
            view.setMobileTrafficSummary(item.getTrafficMobile());
            view.setWifiTrafficSummary(item.getTrafficWifi());
            // Weight is the row total divided by maxTraffic. For example, 200 against a first-row
            // total of 800 gives 0.25. A zero maximum gives 0 instead of dividing by zero.
            view.setWeight(maxTraffic != 0 ? (item.getTrafficMobile() + item.getTrafficWifi()) / maxTraffic : 0);
            // Icon, name and checkbox states come from the model entry for the package, not from
            // the list item. The tags point to that entry, so clicks act on the model object.
            AppTraffic result = TrafficMonitorModel.getInstance().getAppTraffic(item.getPkgName());
            view.setDrawable(result.getIcon());
            view.setTitle(result.getAppName());
            view.setTag(result);

            holder.mobileBox.setChecked(result.isMobileStatus());
            holder.wifiBox.setChecked(result.isWifiStatus());
            holder.mobileLayout.setTag(result);
            holder.wifiLayout.setTag(result);
        }

        @Override
        public int getItemCount() {
            // Row count is the size of the current items list.
            return items.size();
        }

        @Override
        public void onBindViewHolder(AppRowHolder holder, int position) {
            bindRow(holder, position);
        }

    }
}
