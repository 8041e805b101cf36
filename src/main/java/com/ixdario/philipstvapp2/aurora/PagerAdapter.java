/*
 * Supplies the aurora pages to a ViewPager in one of two modes. With the two-argument constructor,
 * fragments and titles are added through addFragment and served from that list. With numTabs, the
 * list stays null, and getItem creates a new child fragment for each position while getCount
 * returns numTabs + 1.
 */
package com.ixdario.philipstvapp2.aurora;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Aurora.Fragment.AuroraFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {

    private static final String LOG = PagerAdapter.class.getSimpleName();

    /**
     * Null marks the numTabs mode; getItem, getItemPosition, getCount and addFragment all branch
     * on this field.
     */
    private List<Fragment> mFragments = null;
    private List<String> mFragmentTitles = null;
    private int numTabs;
    /**
     * Makes the first getItemPosition call report a change, whichever mode is in use.
     */
    private boolean needRefresh = true;
    private AuroraFragment parent;

    public PagerAdapter(FragmentManager fm, AuroraFragment parent) {
        super(fm);
        TLog.i(LOG," PagerAdapter ");
        this.parent = parent;
        mFragments = new ArrayList<>();
        mFragmentTitles = new ArrayList<>();
    }

    public PagerAdapter(FragmentManager fm, AuroraFragment parent, int numTabs) {
        super(fm);
        TLog.i(LOG," PagerAdapter numTabs = " + numTabs);
        this.numTabs = numTabs;
        this.parent = parent;
    }

    public void addFragment(Fragment fragment, String title){
        // In the numTabs mode the fragment is not stored and only the log line runs.
        if (mFragments != null) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        TLog.i(LOG," ChAdapter addFragment  mFragment = " + mFragments + " title = " + title);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 2, 3 and 4 map to children Two, Three and Four; 0, 1 and any other position
        // get a new One. With numTabs = 4 there are five pages, 0 to 4.
        if(mFragments == null) {
            AuroraParentFragment fragment;
            switch (position) {
                case 2:
                    fragment = new AuroraChildFragmentTwo();
                    break;
                case 3:
                    fragment = new AuroraChildFragmentThree();
                    break;
                case 4:
                    fragment = new AuroraChildFragmentFour();
                    break;
                default:
                    fragment = new AuroraChildFragmentOne();
                    break;
            }
            TLog.i(LOG, " getItem  fragment = " + position + " image id = " + fragment.getImageResource() );
            return fragment;
        }
        // An index outside the list throws inside the try, so getItem returns null for it.
        try {
            TLog.d(LOG, " getItem " + position + " " + mFragments.get(position));
            return mFragments.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }


    @Override
    public int getItemPosition(Object object) {
        if (needRefresh){
            // Reset before returning, so only the first call reports POSITION_NONE, which tells
            // the ViewPager the page is gone.
            needRefresh = false;
            TLog.d(LOG, " getItemPosition needRefresh true ");
            return POSITION_NONE;
        }
        if (mFragments == null) {
            return POSITION_UNCHANGED;
        }
        // A fragment that is not in the list yields -1, which is the value of POSITION_UNCHANGED.
        int pos = mFragments.indexOf(object);
        TLog.d(LOG, " getItemPosition pos2 = " + pos + " " + object );
        return mFragments.indexOf(object);
    }

    @Override
    public int getCount() {
        int count;
        if(mFragments == null) {
            // With numTabs = 4, this returns 5.
            count = numTabs + 1;
            TLog.i(LOG, " getCount  count = " + count );
            return count;
        }
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has no title.
        return null;
    }

}
