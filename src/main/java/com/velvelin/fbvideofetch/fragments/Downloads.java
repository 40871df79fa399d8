/*
 * Hosts two download pages, in progress and downloaded, in a `ViewPager` kept in step with two
 * action-bar tabs. Swiping selects the matching tab, and choosing a tab moves the pager. The tabs
 * and tab navigation mode are added when the view is built and removed when it is destroyed, so
 * other screens get a standard action bar back.
 */
package com.velvelin.fbvideofetch.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvelin.fbvideofetch.R;

public class Downloads extends BaseFragment implements ActionBar.TabListener {

    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.downloader_main, container, false);

        // Pages are child fragments, so they use the child fragment manager and are tied to this
        // fragment's lifecycle.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        // Specify that tabs should be displayed in the action bar.
        final ActionBar actionBar = getActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tab order must match the pager indexes: tab 0 is page 0 (`DownloaderList`), tab 1 is
        // page 1 (`DownloadedList`).
        actionBar.addTab(actionBar.newTab().setText("IN PROGRESS")
                .setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("DOWNLOADED")
                .setTabListener(this));

        return v;
    }

    @Override
    public void onDestroyView() {
        // Removes index 1 before index 0, because removing 0 first would shift the second tab down
        // to index 0.
        getActionBar().removeTabAt(1);
        getActionBar().removeTabAt(0);
        // Restores standard navigation so that the next fragment does not inherit tab mode.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onDestroyView();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public String getTitle() {
        return "Downloads";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Both page fragments are created once per adapter, and `getItem` returns those same
         * instances.
         */
        Fragment inProgressFragment = new DownloaderList(), downloadedFragment = new DownloadedList();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Any index other than 0 gives the downloaded page. `getCount` limits valid indexes to
            // 0 and 1.
            return (i == 0) ? inProgressFragment : downloadedFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "IN PROGRESS" : "DOWNLOADED";
        }
    }
}
