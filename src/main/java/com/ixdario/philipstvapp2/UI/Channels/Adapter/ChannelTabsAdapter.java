/*
 * Supplies a ViewPager2 with one ChannelListFragment per tab of the given TabLayout, keyed by tab
 * position. It remembers the latest fragment created for each position so the screen can reach it.
 * The page count is read from the tab count on each call, so tabs must exist in the layout before
 * the pager asks for pages.
 */
package com.ixdario.philipstvapp2.UI.Channels.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.UI.Channels.Fragment.ChannelListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * ChannelTabsAdapter is tabs adapter
 */
public class ChannelTabsAdapter extends FragmentStateAdapter {
    private static final String TAG = ChannelTabsAdapter.class.getName();
    private TabLayout tabLayout;
    /**
     * Index is the tab position; slots for pages not yet created hold null.
     */
    private List<ChannelListFragment> channelListFragments = new ArrayList<>();

    public ChannelTabsAdapter(@NonNull FragmentActivity fragmentActivity, TabLayout tabLayout) {
        super(fragmentActivity);
        this.tabLayout = tabLayout;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        ChannelListFragment channelListFragment = new ChannelListFragment(position);
        // The list index is the tab position; a recreated page replaces the earlier fragment.
        while (channelListFragments.size() <= position) {
            channelListFragments.add(null);
        }
        channelListFragments.set(position, channelListFragment);
        return channelListFragment;
    }

    @Override
    public int getItemCount() {
        return tabLayout.getTabCount();
    }

    /**
     * Returns null when no page was created at that position, whether the index is past the list
     * end or lands in a padded slot. Example: if only page 2 was created, positions 0, 1 and 3 all
     * give null.
     */
    public ChannelListFragment getChanelListFragment(int position) {
        if (channelListFragments.size() > position) {
            return channelListFragments.get(position);
        } else {
            return null;
        }
    }
}
