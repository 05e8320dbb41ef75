/*
 * Hosts the app manager screen as two swipeable tabs, user apps first and system apps second, each
 * an AppManagerFragment created with its page type. The titles array and the fragment list share
 * indices, and the pager adapter serves both from them. The activity registers itself with the
 * shared AppManagerModel in onCreate and unregisters in onDestroy, so its registration spans its
 * whole life.
 */
package com.brilanor.appmaster.module.appmrg.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.module.appmrg.b.AppManagerModel;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] titles;

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Index 0 is the user tab and index 1 the system tab; getPageTitle reads these by page
        // position, so this order must match the fragment list below.
        titles = new String[]{
                getResources().getString(R.string.appmrg_type_user),
                getResources().getString(R.string.appmrg_type_system),
        };
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        List<Fragment> fragments = new ArrayList<>();
        // 1 = user apps, 2 = system apps
        fragments.add(0, AppManagerFragment.newInstance(1));
        // Position 1 gets type 2, so the second tab shows system apps, matching titles[1].
        fragments.add(1, AppManagerFragment.newInstance(2));
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the tabs added
        // in the loop above are replaced by ones linked to the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.appmrg_activity_layout;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.appmrg_title);
    }

    @Override
    protected boolean shouldShowBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the fragments are created, and matched by unregister in onDestroy.
        AppManagerModel.getInstance().register(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initViews();
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        private TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the outer activity's titles, so positions beyond the two entries would fail;
            // getCount and the fragment list keep it at two.
            return titles[position];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManagerModel.getInstance().unregister(this);
    }
}
