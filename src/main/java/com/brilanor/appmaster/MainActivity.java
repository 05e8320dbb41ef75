/*
 * Home screen that opens each feature screen of the app. On creation it makes itself the click
 * listener of every child row in the home list. Each click is then matched by the row's view id to
 * the screen it starts. Adding a screen means adding a row to the layout and a matching case here.
 */
package com.brilanor.appmaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.module.accele.view.AcceleActivity;
import com.brilanor.appmaster.module.appmrg.view.AppManagerActivity;
import com.brilanor.appmaster.module.autostart.view.AutoStartActivity;
import com.brilanor.appmaster.module.battery.view.QuickOptimizeActivity;
import com.brilanor.appmaster.module.clean.view.CacheCleanActivity;
import com.brilanor.appmaster.module.permission.view.activity.PermissionManagerActivity;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.TrafficMonitorActivity;

/**
 * The launcher's home screen: one row per module screen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate has already set the layout, so the list exists here. Every direct
        // child gets this listener, including rows whose id has no case below.
        ViewGroup rows = (ViewGroup) findViewById(R.id.home_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The row's view id picks the target. Each case starts one screen and returns, so this
        // activity stays on the back stack beneath it.
        switch (v.getId()) {
            case R.id.home_accele:
                startActivity(new Intent(this, AcceleActivity.class));
                break;
            case R.id.home_clean:
                startActivity(new Intent(this, CacheCleanActivity.class));
                break;
            case R.id.home_appmrg:
                startActivity(new Intent(this, AppManagerActivity.class));
                break;
            case R.id.home_permission:
                // The permission screen is opened through its own static start method rather than
                // a plain Intent.
                PermissionManagerActivity.start(this);
                break;
            case R.id.home_autostart:
                startActivity(new Intent(this, AutoStartActivity.class));
                break;
            case R.id.home_traffic:
                startActivity(new Intent(this, TrafficMonitorActivity.class));
                break;
            case R.id.home_battery:
                startActivity(new Intent(this, QuickOptimizeActivity.class));
                break;
            // Clicks on rows with an unmatched id do nothing.
            default:
                break;
        }
    }
}
