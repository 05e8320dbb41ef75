/*
 * Hosts the permission manager as two tabs, by permission and by app, each a
 * PermissionListFragment in a ViewPager linked to a TabLayout. start is the way in: below API 18
 * it only shows a toast. If the app is not a system package, it passes the launch to RootUtil's
 * root dialog as a Runnable; otherwise it starts the activity at once. The activity stays
 * registered with PermissionModel from onCreate until onDestroy.
 */
package com.brilanor.appmaster.module.permission.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.base.utils.RootUtil;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.permission.model.PermissionModel;

import java.util.ArrayList;
import java.util.List;

public class PermissionManagerActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] tabTitles;

    public static void start(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.showShort(context, R.string.permission_no_per);
            return;
        }
        if (!SystemInfoUtils.isSystemPackage(context, context.getPackageName())) {
            RootUtil.showRootDialog(context, new Runnable() {
                @Override
                public void run() {
                    // Runs only if RootUtil calls the Runnable, so the launch depends on that
                    // dialog.
                    context.startActivity(new Intent(context, PermissionManagerActivity.class));
                }
            });
        } else {
            context.startActivity(new Intent(context, PermissionManagerActivity.class));
        }
    }

    private void setupTabs(){
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The order here must match the fragment order below, because getPageTitle reads this
        // array by page position.
        tabTitles = new String[]{
                getResources().getString(R.string.permission_by_permissions),
                getResources().getString(R.string.permission_by_app)
        };
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        List<Fragment> fragments = new ArrayList<>();
        // Index 0 is the list by permission and index 1 the list by app, matching the titles.
        fragments.add(0, PermissionListFragment.newInstance(PermissionListFragment.PERM_LIST));
        fragments.add(1, PermissionListFragment.newInstance(PermissionListFragment.APP_LIST));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // setupWithViewPager fills the tabs from the adapter's page titles, so the text comes from
        // tabTitles through getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.appmrg_activity_layout;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.permission_manager);
    }

    @Override
    protected boolean shouldShowBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        PermissionModel.getInstance().register(this);
        // viewPager must be set before setupTabs, which passes it the adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionModel.getInstance().unregister(this);
    }

    /**
     * Serves a fixed list of fragments made in setupTabs; FragmentPagerAdapter asks getItem only
     * for pages not already held by the fragment manager.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        private TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the activity's tabTitles, which has one entry for each of the two fragments.
            return tabTitles[position];
        }
    }
}
