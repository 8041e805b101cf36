/*
 * Hosts a tabbed pager whose pages, titles and starting tab all come from the ITabsList passed to
 * newInstance. onActivityCreated prepares that list, subscribes to its changes, builds the
 * PagerAdapter and binds the sliding tab strip to the pager. notifyDataChanged later rebuilds the
 * pages on the UI thread. The adapter remembers the live fragment for each position, so popup-menu
 * calls can be forwarded to the tab that onPageSelected last recorded as current.
 */
package com.ixdario.philipstvapp2.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.opensource.widgets.CustomSwipeViewPager;
import com.ixdario.philipstvapp2.opensource.widgets.SlidingTabLayout;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

public class TabsFrameworkFragment extends BaseMainFragment implements ViewPager.OnPageChangeListener,Handler.Callback,ITabsList.INotifyChange {

	private static final String LOG="TabsFrameworkFragment";
	
	private CustomSwipeViewPager mWatchTVPager = null;	    
    private SlidingTabLayout mSlidingTabLayout; 
    private PagerAdapter mPagerAdapter = null;
    private ITabsList mCurrentMenu = null;
    private final Handler mHandler = new Handler(this); 
    /**
     * Changed only by onPageSelected, so it stays 0 until a page-selection event arrives.
     */
    private int mCurrentTabIndex = 0;

    public static TabsFrameworkFragment newInstance(ITabsList menu){
    	TabsFrameworkFragment result = new TabsFrameworkFragment();
    	// The menu is kept in a field, not in the arguments Bundle, and every use below checks it
    	// for null.
    	result.mCurrentMenu = menu;
		return result;
    }
    
    public Fragment getCurentFragment() {    	
		// Returns null when the current page has not been instantiated yet or has already been
		// destroyed, because mPagerMap holds only live pages.
		return mPagerAdapter != null ? mPagerAdapter.getFragment(mCurrentTabIndex) : null;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    	View root = inflater.inflate(R.layout.channels_tab_main, container, false);
    	
    	mWatchTVPager = (CustomSwipeViewPager)root.findViewById(R.id.watch_tv_pager);                          
        
    	mSlidingTabLayout = (SlidingTabLayout)root.findViewById(R.id.sliding_tabs);  
    	return root;
    }
    
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			if (mCurrentMenu != null) {
				// The list is prepared and subscribed before the adapter exists, so the first
				// getCount already sees the prepared tabs.
				mCurrentMenu.prepareTabsList();
				mCurrentMenu.setChangeListener(this);
			}
			mPagerAdapter = new PagerAdapter(getChildFragmentManager());
			
			mWatchTVPager.setAdapter(mPagerAdapter);			
			// The pager does not save or restore its own state, so the starting tab always comes
			// from GetSavedIndex.
			mWatchTVPager.setSaveEnabled(false);
			mSlidingTabLayout.setDividerColors(0);
            mSlidingTabLayout.setSelectedIndicatorColors(0);
			// Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
	        // it's PagerAdapter set.
			mSlidingTabLayout.setCustomTabView(R.layout.custom_tabview_layout, R.id.tabText);
	        mSlidingTabLayout.setViewPager(mWatchTVPager);
	        mSlidingTabLayout.setOnPageChangeListener(this);
	        setSwipePagineEnabled();
	        // set current tab
			if (mCurrentMenu != null) {
				mWatchTVPager.setCurrentItem(mCurrentMenu.GetSavedIndex());
			}
			mPagerAdapter.notifyDataSetChanged();
		}		
	}
		
	public int getCurrentTabIndex(){
		return mCurrentTabIndex;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Recorded here so fillPopupItems and handleOptionMenuSelect can find the visible tab's
		// fragment.
		mCurrentTabIndex = position;
	}

	@Override
	public void fillPopupItems(List<PopupWindowHelper.PopupItem> items)
	{		
		// Returns null if that page is not instantiated, and null fails the instanceof test, so
		// nothing is filled.
		final Fragment f = mPagerAdapter.getFragment(mCurrentTabIndex);
		
		if (f instanceof BaseMainFragment){
			((BaseMainFragment)f).fillPopupItems(items);
		}		
	}
	
	@Override
	public void handleTopBarChanges(TopBar topBar) {
		// do nothing
	}
	
	@Override
	public void handleOptionMenuSelect(PopupWindowHelper.CC_POPUP_ITEM item)
	{
		final Fragment f = mPagerAdapter.getFragment(mCurrentTabIndex);		
		if (f instanceof BaseMainFragment){
			((BaseMainFragment)f).handleOptionMenuSelect(item);
		}
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		MessagePumpEngine.MessageID msgId = MessagePumpEngine.MessageID.getID(msg.what);
		switch (msgId) {
        default:        	
			break;
		}		
		// No message ID has a case, so every message is reported as not handled.
		return false;
	}	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (mCurrentMenu != null) {
	        // Detached so the menu no longer calls back into a destroyed fragment.
	        mCurrentMenu.setChangeListener(null);
		}
	}
	
    @Override
    public void handleTopBar() {
        super.handleTopBar();
        if (getActivity() != null) {
            // Requires the hosting activity to be a JeevesLauncherActivity; any other host would
            // fail this cast.
            TopBar topBar = ((JeevesLauncherActivity)getActivity()).getTopBar();
            if (mCurrentMenu != null) {
                topBar.setTitle(mCurrentMenu.getTitle());
            }
            topBar.setupLeftButton(false);
        }
    }
    
    public class PagerAdapter extends FragmentStatePagerAdapter {	 
    	
    	/**
    	 * Maps each position to the fragment currently instantiated there, filled in
    	 * instantiateItem and cleared in destroyItem.
    	 */
    	private SparseArray<Fragment> mPagerMap = new SparseArray<Fragment>();
   	 
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override 
        public Object instantiateItem(ViewGroup container, int position) { 
        	Object result = super.instantiateItem(container, position);       
        	if (result instanceof Fragment){
        		mPagerMap.put(position, (Fragment)result);                
        	}        	
            return result; 
        } 
        
        @Override 
        public void destroyItem(ViewGroup container, int position, Object object) { 
        	try{
        		super.destroyItem(container, position, object);   
        	}catch (IllegalStateException e){
        		TLog.e(LOG, "destroyItem : " + e.getMessage());  
        	}                             
            // Removed even when the superclass throws, so getFragment never hands out a fragment
            // for a destroyed page.
            mPagerMap.remove(position);
        }
        
        public Fragment getFragment(int pos) {
        	return mPagerMap.get(pos);        	        	
        }
 
        @Override
        public Fragment getItem(int position) {      
        	if (mCurrentMenu != null){
        		// When the menu is null this branch is never reached in practice, because getCount
        		// is then 0.
        		return mCurrentMenu.getFragment(position);
        	}else{
        		return null;
        	}
        }
 
        @Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages through
			// getItem; for example, if the menu grows from 3 to 4 tabs, all four pages are rebuilt
			// rather than only the new one being appended.
			return POSITION_NONE;
		}

        @Override
        public int getCount() {
        	if (mCurrentMenu != null){
        		return mCurrentMenu.getTabsCount();
        	}else{
        		return 0;
        	}
        }
 
        @Override
        public CharSequence getPageTitle(int position) {
            if (mCurrentMenu != null) {
                return mCurrentMenu.getTitle(position);
            } else {
                return null;
            }
        }
        
        @Override
        public void finishUpdate(ViewGroup container) {
        	// failures while committing page fragments are ignored
        	try{
        		super.finishUpdate(container);
        	}catch(IllegalStateException e){
        	}catch(NullPointerException e){
        	}
        }
    }
    
    private void setSwipePagineEnabled() {
        if (mCurrentMenu != null) {
            // Swiping between pages is turned off only for the TV_GUIDE tab type; all other types
            // keep it on.
            mWatchTVPager.setSwipePagingEnabled(mCurrentMenu.getTabsType() != ITabsList.TAB_TYPE.TV_GUIDE);
        }
    }

    @Override
    public void notifyDataChanged() {
        if (getActivity() != null) {
            // Callers may report changes from any thread, and adapter updates must run on the main
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                	
                	TLog.d(LOG, "page count:" + mPagerAdapter.getCount());
                	TLog.d(LOG, "tabs count:" + mCurrentMenu.getTabsCount());
                	
                    if (mPagerAdapter != null) {
                        mPagerAdapter.notifyDataSetChanged();
                    }
                    
                    if (mSlidingTabLayout != null) {
                        // The tab strip is refreshed too, so its tab count and titles match the
                        // rebuilt pages.
                        mSlidingTabLayout.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    	    
}
