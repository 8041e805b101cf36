package com.ixdario.philipstvapp2.UI.AmbiLight.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.AmbiLight.Fragment.ALPresetFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages one ALPresetFragment per tab. The page count always follows the TabLayout's tab count.
 */
public class ALTabsAdapter extends FragmentStateAdapter {
    private final static String TAG = ALTabsAdapter.class.getName();
    private TabLayout tabLayout;
    private FragmentActivity fragmentActivity;
    private List<ALPresetFragment> alPresetFragments = new ArrayList<>();


    public ALTabsAdapter(@NonNull FragmentActivity fragmentActivity, TabLayout tabLayout) {
        super(fragmentActivity);
        this.fragmentActivity = fragmentActivity;
        this.tabLayout = tabLayout;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        TLog.d(TAG, "createFragment: "+position);
        // Replaces any fragment already made for this position, so the pager and getALPresetFragment
        // share one instance.
        for(int i=0;i<alPresetFragments.size();i++){
            if (alPresetFragments.get(i).getPosition()==position){
                alPresetFragments.remove(i);
                break;
            }
        }
        ALPresetFragment presetFragment = new ALPresetFragment(position);
        alPresetFragments.add(presetFragment);
        return presetFragment;
    }

    @Override
    public int getItemCount() {
        return tabLayout.getTabCount();
    }

    /**
     * Returns null until the pager has asked for this position. A fragment the system restored
     * itself, e.g. after a rotation, was not made by createFragment, so it is looked up among the
     * activity's fragments.
     */
    public ALPresetFragment getALPresetFragment(int position){
        for (int i=0;i<alPresetFragments.size();i++){
            if (alPresetFragments.get(i).getPosition()==position){
                return alPresetFragments.get(i);
            }
        }
        for (Fragment fragment : fragmentActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ALPresetFragment && ((ALPresetFragment) fragment).getPosition() == position) {
                return (ALPresetFragment) fragment;
            }
        }
        return null;
    }
}
