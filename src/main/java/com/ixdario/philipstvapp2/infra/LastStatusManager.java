package com.ixdario.philipstvapp2.infra;

import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;

/**
 * Handles to store the last status related to the application
 * like App launch Count
 * in preference file
 *
 */

public class LastStatusManager
{
    /**
     * The -1 default is always replaced by the stored value in the constructor.
     */
    private int mAppLaunchCount = -1;
    /*
     * Constructor
     */
    public LastStatusManager()
    {
         mAppLaunchCount = JeevesPreferences.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_APP_LAUNCH_COUNT);
    }

    /*
     * Increments the app launch count and stores it.
     */
    public void incrementAppLaunchCount()
    {
        // Pre-increment stores the new count. Other instances keep their own cached count and do
        // not see this change.
        JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_APP_LAUNCH_COUNT,++mAppLaunchCount);
    }

    /*
     * Returns the number of times the user launched the app
     */
    public int getAppLaunchCount() {
        return mAppLaunchCount;
    }

}
