package com.ixdario.philipstvapp2.base;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;

import org.junit.Assert;

/**
 * Abstraction class for DialogFragment 
 * to assure basic structure of all DialogFragment
 * has a common base.
 */
public abstract class BaseDialogFragment extends DialogFragment
{
	private static final String LOG = "BaseDialogFragment";

	//  =  PRIVATES ============================================================
	private BaseFragmentActivity mActivity = null;

	//  =  IMPLEMENTATIONS  ====================================================
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Only a BaseFragmentActivity host is accepted. JUnit's Assert throws AssertionError at
		// runtime, not only in tests.
		Assert.assertTrue(LOG, activity instanceof BaseFragmentActivity);
		mActivity = (BaseFragmentActivity) activity;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDetach()
	{
		// Cleared on detach so the fragment no longer holds the activity. The getters below then
		// fail until it is attached again.
		mActivity = null;
		super.onDetach();
	}
	
	//  =  PROTECTED  ====================================================

	/**
	 * Get associated parent fragment-activity class.
	 * @return associated fragment parent activity. null if none.
	 */
	protected BaseFragmentActivity getBaseFragmentActivity()
	{
		// Null before onAttach and after onDetach.
		return mActivity;
	}
	
	/**
	 * Shortcut to parent FragentActivity method
	 * Allows to not cast each time access required to engine
	 * @return application engine object
	 * @see BaseFragmentActivity#getEngine()
	 */
	protected AppEngine getEngine() 
	{
		// Valid only between onAttach and onDetach; assertNotNull throws AssertionError outside
		// that window.
		Assert.assertNotNull(LOG, mActivity);
		return mActivity.getEngine();
	}

	/**
	 * Shortcut to parent FragentActivity method
	 * Allows to not cast each time access required to selectedDevice
	 * @return AppDevice object
	 * @see BaseFragmentActivity#getSelectedDevice()
	 */
	protected AppDevice getSelectedDevice() 
	{
		// Same attach-window rule as getEngine.
		Assert.assertNotNull(LOG, mActivity);
		return mActivity.getSelectedDevice();
	}
	
	/**
	 * Shortcut to parent FragentActivity method
	 * Allows to not cast each time access required to data manager
	 * @return TvDataManager object
	 * @see BaseFragmentActivity#getTvDataManager()
	 */
	protected TvDataManager getDataManager() 
	{
		// Same attach-window rule as getEngine.
		Assert.assertNotNull(LOG, mActivity);
		return mActivity.getTvDataManager();
	}	
}
