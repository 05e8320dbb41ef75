/*
 * Shows two autostart list pages, one for user apps and one for system apps, in a ViewPager linked
 * to a TabLayout. onCreate registers the activity with the shared AutostartModel before building
 * the tabs, and onDestroy unregisters it, so the registration lasts as long as the activity. Each
 * page is an AutoStartFragment created with its type argument. The pager adapter takes its page
 * titles from the same array that labels the tabs.
 */
package com.brilanor.appmaster.module.autostart.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.module.autostart.model.AutostartModel;

import java.util.ArrayList;
import java.util.List;

public class AutoStartActivity extends BaseActivity {
    private TabLayout tabLayout;
    private String[] tabTitles;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.appmrg_activity_layout;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.autostart_title);
    }

    @Override
    protected boolean shouldShowBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so each created activity registers exactly
        // once.
        AutostartModel.getInstance().register(this);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initTabs();
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Order matters here. Index 0 is the user title and index 1 the system title, which
        // matches the fragment list below and is read back by getPageTitle.
        tabTitles = new String[]{getResources().getString(R.string.appmrg_type_user), getResources().getString(R.string.appmrg_type_system)};
        for (String tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }

        List<Fragment> fragments = new ArrayList<>();
        // The explicit indices keep page 0 as TYPE_USERS and page 1 as TYPE_SYSTEM, in step with
        // tabTitles.
        fragments.add(0, AutoStartFragment.newInstance(AutoStartFragment.TYPE_USERS));
        fragments.add(1, AutoStartFragment.newInstance(AutoStartFragment.TYPE_SYSTEM));

        AutoStartPagerAdapter mPagerAdapter = new AutoStartPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mPagerAdapter);
        // Linking after setAdapter lets the tabs follow page swipes and lets a tap on a tab select
        // its page.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutostartModel.getInstance().unregister(this);
    }

    /**
     * Serves the prebuilt fragment list. That list and tabTitles must have the same length and
     * order, because getPageTitle indexes tabTitles with the adapter position.
     */
    private class AutoStartPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private AutoStartPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
            return tabTitles[position];
        }

    }


}
