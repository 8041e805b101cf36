/*
 * Shows a splash layout for a fixed delay and then hands off to JeevesLauncherActivity. onCreate
 * reads an optional notification identifier from the intent extras and, when the launching intent
 * carries a data string, decrypts part of it and parses connection fields from the resulting JSON.
 * onStart registers the UI handler with MessagePumpEngine and posts a delayed hide message;
 * handleMessage calls finish() on it, and the following onPause starts the launcher with the
 * gathered extras. onDestroy unregisters the handler and drops any pending messages.
 */
package com.ixdario.philipstvapp2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.ixdario.philipstvapp2.base.BaseFragmentActivity;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this class as the Splash Screen and perform the Splash Screen initialization
 */

public class SplashScreenActivity extends BaseFragmentActivity
{

    private static final String TAG = "SplashScreenActivity";
    /**
     * Delay in milliseconds between onStart and the hide message.
     */
    private static final long HIDE_SPLASH_SCREEN_TIME_OUT = 1000;
    /**
     * The msg.what code of the hide message; it has no link to the timeout value.
     */
    private static final int HIDE_SPLASH_SCREEN = 1000;
    /**
     * Registered in onStart and removed in onDestroy; handleMessage returns false for both, since
     * it acts only on HIDE_SPLASH_SCREEN.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = {
            MessagePumpEngine.MessageID.AE_ALL_SERVICE_STARTED,
            MessagePumpEngine.MessageID.NM_WIFI_ENABLED
    };
    /**
     * The activity is passed as the Handler callback, so the delayed message reaches handleMessage
     * on the thread that created the activity.
     */
    private final Handler mUIHandler = new Handler(this);
    /**
     * Stays null when the intent has no extras, and then neither notification branch in
     * launchJeevesActvity matches.
     */
    private String mCheckString = null;
    private Intent mIntent = null;
    private String mSchemeUrl;
    private String mPinCode;
    private String mSSID;
    private String mTVName;
    private String mSerialNumber;
    /**
     * Set to true only after every JSON field has been read.
     */
    private boolean mFromScheme = false;

    /**
     * This runs from onPause only while the splash is finishing, as after the finish() at the
     * splash timeout. Other pauses, such as Home or the portrait lock's recreation, do not run it.
     */
    private void launchJeevesActvity()
    {
        Intent launchJeeves = new Intent(this, JeevesLauncherActivity.class);
        // This branch runs only if mCheckString came from the extras, so getExtras() is non-null
        // here.
        if ("epg_program_reminder_notification".equals(mCheckString))
        {
            int programID;
            String epgSCID;
            programID = mIntent.getExtras().getInt("NOTIFICATION_REMINDER_PROGRAMID");
            epgSCID = mIntent.getExtras().getString("NOTIFICATION_REMINDER_SCID");
            launchJeeves.putExtra("intent_indentifier", "epg_program_reminder_notification");
            launchJeeves.putExtra("NOTIFICATION_REMINDER_PROGRAMID", programID);
            launchJeeves.putExtra("NOTIFICATION_REMINDER_SCID", epgSCID);
            // setFlags replaces any earlier flags and does not add to them.
            launchJeeves.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else if ("remote_control_notification".equals(mCheckString))
        {
            launchJeeves.putExtra("intent_indentifier", "remote_control_notification");
            launchJeeves.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (mFromScheme)
        {
            launchJeeves.putExtra("QR_SCANED", true);
            launchJeeves.putExtra("url", mSchemeUrl);
            launchJeeves.putExtra("pin", mPinCode);
            launchJeeves.putExtra("SSID", mSSID);
            launchJeeves.putExtra("tv_name", mTVName);
            launchJeeves.putExtra("serial_number", mSerialNumber);
        }
        else
        {
            launchJeeves.putExtra("QR_SCANED", false);
        }

        // Runs before startActivity, and the log line after it records the engine that getEngine()
        // returns.
        StartAPPEngine();

        TLog.d(TAG,"launchJeevesActvity getEngine="+getEngine());
        startActivity(launchJeeves);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TLog.d(TAG, "onCreate ");
        mIntent = getIntent();
        if (mIntent.getExtras() != null)
            mCheckString = mIntent.getExtras().getString("intent_indentifier");

        setStatusBarColor(this, R.color.colorPrimary1);
        setContentView(R.layout.jeeves_splash_screen);
        if (SingletonProxy.isPhone())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Null when the launching intent has no data URI, as in a normal launcher start or a
        // notification tap.
        String scheme = getIntent().getDataString();
        TLog.d(TAG,"scheme data0 is :" + scheme);
        if (scheme != null)
        {
            // For example, "a==b" splits to ["a","b"], but "a==" splits to just ["a"] because
            // trailing empty strings are dropped, so the payload is skipped. If there are several
            // separators, only the second piece is used.
            String splitData[] = scheme.split("==");
            // The encrypted payload follows the "==" separator
            if (splitData.length > 1)
            {
                TLog.d(TAG, "scheme data1" + "scheme data1 is :" + splitData[1]);
                // Turns spaces or "%20" back into "+". Only one replacement runs, so spaces take
                // priority when both forms appear.
                if (splitData[1].contains(" "))
                    splitData[1] = splitData[1].replace(" ", "+");
                else if (splitData[1].contains("%20"))
                    splitData[1] = splitData[1].replace("%20", "+");
                String jsonData = AppUtils.decryptJsonResponse(splitData[1]);
                // A null result leaves mFromScheme false, so the launcher gets QR_SCANED=false.
                if (jsonData != null)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // get throws JSONException for a missing key. Fields read before that keep
                        // their values, but since mFromScheme is still false they are never sent.
                        mSchemeUrl = (String) jsonObject.get("ip");
                        TLog.d(TAG, "Url :" + jsonObject.get("ip"));
                        mPinCode = (String) jsonObject.get("pin");
                        TLog.d(TAG, "pin received");
                        mSSID = (String) jsonObject.get("ssid");
                        TLog.d(TAG, "ssid :" + jsonObject.get("ssid"));
                        mTVName = (String) jsonObject.get("tv_network_name");
                        TLog.d(TAG, "tv name :" + jsonObject.get("tv_network_name"));
                        mSerialNumber = (String) jsonObject.get("serial_number");
                        TLog.d(TAG, "serial number :" + jsonObject.get("serial_number"));
                        mFromScheme = true;
                    }
                    catch (JSONException e)
                    {
                        mFromScheme = false;
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Static so other activities can use it too. Below Lollipop it does nothing. Below M the color
     * is read through Resources and from M on through ContextCompat.
     */
    public static void setStatusBarColor(Activity activity, int statusBarColor)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                window.setStatusBarColor(activity.getResources().getColor(statusBarColor));
            }
            else
            {
                window.setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
            }
        }
    }

    /* (non-Javadoc)
    * @see android.app.Activity#onPause()
    */
    @Override
    protected void onPause()
    {
        TLog.d(TAG, "onPause ");
        super.onPause();
        // Separates the pause that comes after finish() from ordinary pauses, so the launcher
        // starts only once the splash is closing.
        if (isFinishing())
        {
            launchJeevesActvity();
        }
    }

    /* (non-Javadoc)
    * @see android.app.Activity#onResume()
    */
    @Override
    protected void onResume()
    {
        TLog.d(TAG, "onResume ");
        super.onResume();
    }

    /* (non-Javadoc)
    * @see android.app.Activity#onDestroy()
    */
    @Override
    protected void onDestroy()
    {
        TLog.i(TAG, "onDestroy ");
        // Mirrors the registration in onStart, using the same handler and message list.
        MessagePumpEngine.removeAppMessageHandler(mUIHandler, MESSAGES);
        // The null token removes every pending message, including a hide message still waiting, so
        // finish() cannot be called after destruction.
        mUIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        TLog.d(TAG, "onStart mIsAppBoardingStarted=");
        super.onStart();
        MessagePumpEngine.addAppMessageHandler(mUIHandler, MESSAGES);
        // A new hide message is posted every time the activity starts, including after a stop and
        // restart.
        mUIHandler.sendEmptyMessageDelayed(HIDE_SPLASH_SCREEN, HIDE_SPLASH_SCREEN_TIME_OUT);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        TLog.d(TAG, "onStop ");
        super.onStop();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        boolean handled = false;
        switch (msg.what)
        {
            case HIDE_SPLASH_SCREEN:
            {
                handled = true;
                // Calling finish() triggers onPause with isFinishing() true, which is the step
                // that launches JeevesLauncherActivity.
                finish();
                break;
            }
        }

        // Returning false for other codes leaves them unhandled by this callback.
        return handled;
    }


    /**
     * The device callbacks below only log; device changes do not affect the splash flow.
     */
    @Override
    public void onDeviceLost()
    {
        TLog.d(TAG, "onDeviceLost()");
    }

    @Override
    public void onDeviceAdded()
    {
        TLog.d(TAG, "onDeviceAdded()");
    }

    @Override
    public void onDeviceSelectionChange()
    {
        TLog.d(TAG, "onDeviceSelectionChange()");
    }

}
