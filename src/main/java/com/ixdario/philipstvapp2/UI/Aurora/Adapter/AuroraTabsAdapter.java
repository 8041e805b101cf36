/*
 * Supplies one AuroraFragment per tab to a ViewPager2, with the page count taken from the
 * TabLayout's tab count. It records each fragment it creates so that callers can find the fragment
 * for a tab position. For any position, only the fragment created last is kept in that record.
 */
package com.ixdario.philipstvapp2.UI.Aurora.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.UI.Aurora.Fragment.AuroraFragment;

import java.util.ArrayList;
import java.util.List;

public class AuroraTabsAdapter extends FragmentStateAdapter {
    private static final String TAG = AuroraTabsAdapter.class.getName();
    private TabLayout tabLayout;
    private FragmentActivity fragmentActivity;

    /**
     * Fragments created by this adapter, with at most one entry per tab position.
     */
    private List<AuroraFragment> auroraFragmentArrayList = new ArrayList<>();

    public AuroraTabsAdapter(@NonNull FragmentActivity fragmentActivity, TabLayout tabLayout) {
        super(fragmentActivity);
        this.fragmentActivity = fragmentActivity;
        this.tabLayout = tabLayout;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        AuroraFragment auroraFragment = AuroraFragment.newInstance(position);

        // Removes an older entry for the same position, for example when the pager rebuilds page 2
        // after destroying it, so lookups return the newest fragment.
        for(int i = 0;i < auroraFragmentArrayList.size(); i++) {
            if (auroraFragmentArrayList.get(i).getTabPosition() == position) {
                auroraFragmentArrayList.remove(i);
                break;
            }
        }

        auroraFragmentArrayList.add(auroraFragment);
        return auroraFragment;
    }

    @Override
    public int getItemCount() {
        // The count is read from the tabs on each call, so with no tabs the pager shows no pages.
        return tabLayout.getTabCount();
    }

    /**
     * Returns null when no fragment has been created yet for that position. A fragment the system
     * restored itself, e.g. after a rotation, was not made by createFragment, so it is looked up
     * among the activity's fragments.
     */
    public AuroraFragment getAuroraPresetFragment(int tabPosition) {
        for(int i = 0;i < auroraFragmentArrayList.size();i++) {
            if (auroraFragmentArrayList.get(i).getTabPosition() == tabPosition) {
                return auroraFragmentArrayList.get(i);
            }
        }

        for (Fragment fragment : fragmentActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AuroraFragment && ((AuroraFragment) fragment).getTabPosition() == tabPosition) {
                return (AuroraFragment) fragment;
            }
        }

        return null;
    }
}
