package com.ixdario.philipstvapp2.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;

/**
 * Abstraction class for Fragment 
 * to assure basic structure of all Fragment
 * has a common base.
 */
public abstract class BaseFragment extends Fragment
{
	private static final String LOG = "BaseFragment";
	
	//  =  IMPLEMENTATIONS  ====================================================
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs after super.onResume, so overrides see a resumed fragment. The base version does
		// nothing.
		handleTopBarChanges();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	//  =  PUBLICS   ===========================================================
	/**
	 * Handle top bar changes in different fragments
	 */
	public void handleTopBarChanges()
	{		
	}

	//  =  PROTECTED =========================================================== 

	/**
	 * Shortcut to parent FragentActivity method
	 * Allows to not cast each time access required to engine
	 * @return application engine object
	 * @see BaseFragmentActivity#getEngine()
	 */
	protected AppEngine getEngine() 
	{
		// Unlike BaseDialogFragment, this returns null rather than throwing when detached or
		// hosted elsewhere. Callers must check for null.
		FragmentActivity fragmentActivity = getActivity();
		if(fragmentActivity instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity)fragmentActivity).getEngine();
		
		return null;
	}

	/**
	 * Shortcut to parent FragentActivity method
	 * Allows to not cast each time access required to selectedDevice
	 * @return AppDevice object
	 * @see BaseFragmentActivity#getSelectedDevice()
	 */
	public AppDevice getSelectedDevice() 
	{
		// Same null rule as getEngine.
		FragmentActivity fragmentActivity = getActivity();
		if(fragmentActivity instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity)fragmentActivity).getSelectedDevice();
		
		return null;
	}

	/**
	 * Shortcut to parent FragentActivity method
	 * Allows to not cast each time access required to data manager
	 * @return TvDataManager object
	 * @see BaseFragmentActivity#getTvDataManager()
	 */
	protected TvDataManager getDataManager() 
	{
		// Same null rule as getEngine.
		FragmentActivity fragmentActivity = getActivity();
		if(fragmentActivity instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity)fragmentActivity).getTvDataManager();
		
		return null;
	}
}
