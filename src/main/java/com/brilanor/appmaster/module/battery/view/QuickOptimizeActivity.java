/*
 * Battery screen that lists apps by power use and stops the ones the user checks. A receiver for
 * the battery-changed broadcast keeps the status line current. The presenter loads the app list
 * into onDataLoaded, which sorts the apps and builds one row per app. Each row's AppBatteryInfo is
 * stored as its tag, so the selection flag lives on the info itself. The stop button sends the
 * checked infos to the presenter, and onAppsStopped reports the count and closes the screen.
 */
package com.brilanor.appmaster.module.battery.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.battery.callback.BatteryStatusCallback;
import com.brilanor.appmaster.module.battery.model.BatteryModel;
import com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo;
import com.brilanor.appmaster.module.battery.presenter.QuickOptimizePresenter;
import com.brilanor.appmaster.module.battery.view.component.BatteryLinearItemView;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Apps ranked by their power use since the last charge; the button stops the checked ones.
 */
public class QuickOptimizeActivity extends BaseActivity implements BatteryStatusCallback.ViewCallback,
        LinearItemView.LinearItemClickCallback, View.OnClickListener {
    private TextView statusView;
    private ViewGroup listView;
    private List<AppBatteryInfo> apps = new ArrayList<>();
    private QuickOptimizePresenter presenter;
    /**
     * Level and scale come from the broadcast. With scale 50 and level 45, the percent is 45 * 100
     * / 50 = 90. Any non-zero EXTRA_PLUGGED value counts as charging.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            onStatusChanged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0,
                    intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.battery_quick_optimize_layout;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.battery_quick_optimize_title);
    }

    @Override
    protected boolean shouldShowBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = (TextView) findViewById(R.id.battery_status);
        listView = (ViewGroup) findViewById(R.id.battery_list);
        findViewById(R.id.stop_btn).setOnClickListener(this);
        // The battery-changed broadcast is sticky, so registering delivers the current state at
        // once, and the status line is filled before any later change.
        registerReceiver(statusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        BatteryModel.getInstance().register(this);
        presenter = new QuickOptimizePresenter(this);
        // Registrations and the presenter are set up before the load starts, so results can reach
        // this view.
        presenter.optimize();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the presenter and model released in onDestroy, matching
        // the registrations in onCreate.
        super.onDestroy();
        unregisterReceiver(statusReceiver);
        presenter.destroy();
        BatteryModel.getInstance().unregister(this);
    }

    @Override
    public void onStatusChanged(boolean charging, int batteryPercent) {
        statusView.setText(getString(charging ? R.string.battery_status_charging
                : R.string.battery_status_discharging, batteryPercent));
    }

    @Override
    public void onDataLoaded(List<AppBatteryInfo> infos) {
        apps = infos;
        // Sorting is descending by power, so apps.get(0) is the heaviest user, which the row
        // weight relies on.
        Collections.sort(apps, (a, b) -> Double.compare(b.getPower(), a.getPower()));
        // Powers 30, 15 and 5 give a total of 50, shown as shares of 60, 30 and 10 percent.
        double total = 0;
        for (AppBatteryInfo info : apps) {
            total += info.getPower();
        }
        listView.removeAllViews();
        for (AppBatteryInfo info : apps) {
            BatteryLinearItemView row = new BatteryLinearItemView(this);
            row.setTitle(info.getLabel());
            row.setDrawable(info.getIcon());
            // A zero total shows every share as 0, which avoids dividing by zero.
            row.setDesc(getString(R.string.battery_power_share, total > 0 ? info.getPower() * 100 / total : 0d));
            // The bar is weighed against the app that used the most.
            row.setWeight(total > 0 ? (float) (info.getPower() / apps.get(0).getPower()) : 0f);
            row.setCustomViewType(getResources().getInteger(R.integer.CheckBox));
            // The checkbox starts from the info's own flag, so a reload keeps earlier choices.
            row.setCustomViewValue(info.selected);
            // The tag links the row back to its info for onItemClick.
            row.setTag(info);
            row.setOnLiearItemClickListener(this);
            listView.addView(row);
        }
    }

    @Override
    public void onItemClick(LinearItemView view) {
        AppBatteryInfo info = (AppBatteryInfo) view.getTag();
        // The flag on the info is flipped first, then the checkbox is made to match it.
        info.selected = !info.selected;
        view.setCustomViewValue(info.selected);
    }

    @Override
    public void onClick(View v) {
        // Only checked apps are sent; with none checked, the presenter gets an empty list.
        List<AppBatteryInfo> chosen = new ArrayList<>();
        for (AppBatteryInfo info : apps) {
            if (info.selected) {
                chosen.add(info);
            }
        }
        presenter.forceStopApps(chosen);
    }

    @Override
    public void onAppsStopped(List<AppBatteryInfo> infos) {
        // The count shown is the size of the list the presenter reports as stopped, not the number
        // checked.
        ToastUtils.showShortMessage(this, getString(R.string.battery_stopped_result, infos.size()));
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
