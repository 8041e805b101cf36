/*
 * Supplies the three home-page tab fragments to a ViewPager2: the device list at position 0,
 * support at 1 and settings at 2, and any other position also gets the device list. The page count
 * follows the tab count of the TabLayout passed in, so its tabs must exist before the pager asks
 * for the item count.
 */
package com.ixdario.philipstvapp2.UI.Home.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.UI.Home.Fragment.DeviceListFragment;
import com.ixdario.philipstvapp2.UI.Home.Fragment.SettingFragment;
import com.ixdario.philipstvapp2.UI.Home.Fragment.SupportFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to show 3 tabs of main page.
 */
public class DashboardAdapter extends FragmentStateAdapter {
    private static final String TAG = DashboardAdapter.class.getName();
    private TabLayout tabLayout;

    /**
     * Gets one entry for each createFragment call, in the order the pager creates pages, so an
     * index here need not match a tab position.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public DashboardAdapter(@NonNull FragmentActivity fragmentActivity, TabLayout tabLayout) {
        super(fragmentActivity);
        this.tabLayout = tabLayout;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new SupportFragment();
                fragments.add(fragment);
                return fragment;
            case 2:
                fragment = new SettingFragment();
                fragments.add(fragment);
                return fragment;
            case 0:
            default:
                fragment = new DeviceListFragment();
                fragments.add(fragment);
                return fragment;
        }
    }

    @Override
    public int getItemCount() {
        return tabLayout.getTabCount();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }
    
}
