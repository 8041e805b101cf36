/*
 * Reads the installed app's package metadata when constructed and compares its version code with
 * the one stored in JeevesPreferences. Based on that comparison, each launch counts as fresh, an
 * upgrade, a downgrade or the same build. A downgrade, or the same code with a different version
 * name, wipes the app's data directory (all but "lib") and its internal and external caches. The
 * current code and name are then stored, so the next construction compares against this build. The
 * getters expose the values read once here; the build date comes from the APK's classes.dex entry
 * time.
 */
package com.ixdario.philipstvapp2.infra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*Class to read Version information of the APP
 */
public class UpgradeManager {
    private static final String LOG = UpgradeManager.class.getSimpleName();
    private String mAppName;
    private String mAppPackName;
    private String mAppVersionName;
    private int mAppVersionCode;
    /**
     * The time of the classes.dex entry inside the APK, or epoch 0 when it cannot be read.
     */
    private Date mAppBuildDate;
    private String mAppSummary;

    public UpgradeManager() {
        handleBuildUpgrade();
    }

    private void handleBuildUpgrade() {
        // SingletonProxy must already hold the app context before this class is constructed.
        Context context = SingletonProxy.getAppContext();
        try {
            PackageManager pm = context.getPackageManager();
            mAppPackName = context.getPackageName();
            PackageInfo pi = pm.getPackageInfo(mAppPackName, 0);
            ApplicationInfo ai = pm.getApplicationInfo(mAppPackName, 0);
            // ApplicationInfo.name is the manifest's Application class name, and it is null when
            // none is declared.
            mAppName = pi.applicationInfo.name;
            mAppVersionName = pi.versionName;
            mAppVersionCode = pi.versionCode;
            mAppBuildDate = getApplicationBuildDate(ai);
            // For example, name "2.1" with code 21 gives "Ver:2.1:21 Build:" followed by
            // Date.toString() of the build date.
            mAppSummary = "Ver:" + mAppVersionName+":"+mAppVersionCode+ " Build:" + mAppBuildDate;
        } catch (PackageManager.NameNotFoundException Except) {
            TLog.w(LOG, "MRApplication onCreate PackageInfo Error:"+Except.getMessage());
        }
        int storedVersionCode = JeevesPreferences.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_APP_VERSION_CODE);
        
        // A stored code of 0 is taken to mean that no earlier launch was recorded.
        if(storedVersionCode == 0) {
            //There is no version Code set fresh launch
            TLog.i(LOG, "Fresh build");
            handleFreshLaunch();
        } else {
            // A stored 20 with current 21 counts as an upgrade. A stored 22 with current 21 is a
            // downgrade and clears the data.
            if(mAppVersionCode > storedVersionCode) {
                TLog.i(LOG, "Build has been upgraded from " + storedVersionCode + " to " + mAppVersionCode);
                onBuildUpgrade();
            } else if (mAppVersionCode < storedVersionCode) {
                TLog.i(LOG, "Build has been downgraded from " + storedVersionCode + " to " + mAppVersionCode);
                clearApplicationData();
            } else {
                TLog.i(LOG, "Build not upgraded");
                String VersionName = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_APP_VERSION_NAME);
                // With the same code, a different name such as "2.1" against "2.1b" still clears
                // the data.
                if(!mAppVersionName.equals(VersionName)) {
                    TLog.d(LOG, "Stored version name does not match clearing the app data");
                    clearApplicationData();
                }
            }
        }
        
        //Store the new build version code and version name
        JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_APP_VERSION_CODE, mAppVersionCode);
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_APP_VERSION_NAME, mAppVersionName);
    }
    
    /**
     * Wraps the API 19 call; it is reached only under the SDK check in clearApplicationData.
     */
    @SuppressWarnings("NewApi")
    private static File[] getExternalCacheDirs(Context context) {
        return context.getExternalCacheDirs();
    }
    
    
    private void onBuildUpgrade() {
        //TODO: Place holder for doing any actions on Build upgrade
    }
    
    /**
     * Deletes every entry in the app data directory except "lib", then the internal cache, then
     * the external caches.
     */
    private static void clearApplicationData() {
        Context context = SingletonProxy.getAppContext();
        File cacheDirectory = new File(context.getApplicationInfo().dataDir);
        if(cacheDirectory.exists()) {
            for(File applicationDirectory : cacheDirectory.listFiles()) {
                if (!applicationDirectory.getName().equals("lib")) {
                    if (AppUtils.deleteSubDirsRecursive(applicationDirectory)) {
                        TLog.i("TAG", "******* File:" + applicationDirectory.getAbsolutePath() + " DELETED ******");
                    } else {
                        TLog.w("TAG", "******* File:" + applicationDirectory.getAbsolutePath() + " Failed to DELETE ******");
                    }
                }
            }
        }
    
        AppUtils.deleteSubDirsRecursive(context.getCacheDir()); //Clean internal cache
        
        // From API 19 every external cache directory is cleaned; older levels clean only the
        // primary one.
        if(Build.VERSION.SDK_INT >= 19)
        {
            for(File externalCacheDir : getExternalCacheDirs(context)){ //Clean external cache currently on SD card
                AppUtils.deleteSubDirsRecursive(externalCacheDir);
            }
        }
        else
        {
            AppUtils.deleteSubDirsRecursive(context.getExternalCacheDir());//Clean only primary SD card cache
        }
    }
    
    private void handleFreshLaunch() {
        //TODO: Place holder for doing any actions on fresh launch
    }
    
    /**
     * Opens the APK at sourceDir as a zip and uses the modification time of classes.dex. An
     * IOException leaves Date(0), and the zip is closed in finally either way.
     */
    private static Date getApplicationBuildDate(ApplicationInfo ai) {
        long ts = 0;
        Date date = new Date(ts);
        ZipFile zf = null;
        try {
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            ts = ze.getTime();
            date = new Date(ts);
        } catch (IOException ex) {
            TLog.w(LOG, "IOException:" + ex.getMessage());
        } finally {
            if(zf != null) {
                try {
                    zf.close();
                } catch (IOException ex) {
                    TLog.w(LOG, "IOException while closing" + ex.getMessage());
                }
            }
        }
        return date;
    }
    
    public String getAppName() {
        return mAppName;
    }
    
    public String getAppPackName() {
        return mAppPackName;
    }
    
    public String getApplicationVersionName() {
        return mAppVersionName;
    }
    
    public int getApplicationVersionCode() {
        return mAppVersionCode;
    }
    
    /**
     * Returns a clone, so callers cannot change the stored date.
     */
    public Date getApplicationBuildDate() {
        return (Date) mAppBuildDate.clone();
    }
    
    public String getAppSummary() { return mAppSummary; }
}
