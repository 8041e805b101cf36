/*
 * Manages the TV-side lock for Ambilight plus Hue, sends and fetches the lamp configuration,
 * fetches the TV's Hue identifiers and reads or sets the Hue power state on the selected TV. Every
 * TV call goes through AppEngine's selected device and the downloader from DeviceDiversityFactory,
 * and most pass this object as the callback, whose results are relayed to one
 * IHueConfigurationChangesListener. Lock state is shared between mCurrentLockState, mToken and the
 * LOCK_TOKEN and CAN_CLEAR_LOCK_TOKEN preferences. A successful lock schedules a renewal on
 * mHandler two minutes later, and screen on or off messages acquire or release the lock once
 * listenToMessages has registered the handler. A lock failure triggers an unlock, and a successful
 * unlock then requests the lock again.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.IAppService;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.AmbiHueCreateNewUser;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHueLock;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHuePowerState;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback for its own TV requests and for its own Handler, so lock, configuration
 * and message results all come back into this single object's state.
 */
public class AmbilightHueDataManager implements IAppService, Handler.Callback, DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners
{
    static final private String TAG = "AmbilightHueDataManager";
    /**
     * Set by onLockFailure so that a successful unlock immediately calls getLock again; cleared
     * when the unlock succeeds, when retries run out, or when unLock finds no clearable token.
     */
    private boolean isReUnlocking = false;

    /**
     * REQUESTED makes getLock return 2 without a new request, UNLOCKING makes getLock return 0 and
     * makes unLock skip, and INITIAL, SUCCESS and FAILURE all allow a new lock request.
     */
    public static enum LOCK_STATE
    {
        INITIAL, REQUESTED, SUCCESS, FAILURE, UNLOCKING
    }

    public LOCK_STATE mCurrentLockState = LOCK_STATE.INITIAL;

    /**
     * Set by releaseLock and cleared by unLock only after a clearable token is found; if it is
     * still set when a configuration send fails, onError releases the lock again.
     */
    private boolean mIsUnlockingRequested = false;

    /**
     * True from the moment setConfiguration dispatches until onSuccess or onError; while true,
     * getConfiguration sends no request to the TV.
     */
    private boolean mIsSetCallOngoing = false;

    private final static String DEVICE_TYPE = "ANDROID_DEVICE";

    /**
     * Token from the last onLockSuccess, cleared when an unlock succeeds; setConfiguration falls
     * back to the stored LOCK_TOKEN preference when this is null.
     */
    public String mToken = null;

    /**
     * May be set to null by setSelectedLampList; getSelectedLampList then replaces it with an
     * empty list.
     */
    private List<PHLight> mSelectedLampList;

    /**
     * Angle and distance given to selected bulbs that have no entry in mAmbilightHue, through
     * getSelectedBulbList.
     */
    private final HueBulbConst.BULB_ANGLE mDefaultBulbAngle = HueBulbConst.BULB_ANGLE.LEFT_SIDE_UP;
    private final HueBulbConst.BULB_DISTANCE mDefaultBulbDistance = HueBulbConst.BULB_DISTANCE.SAME_PLANE_AS_SCREEN;

    /**
     * Holds the configured lamps that isBulbConfigured and getSelectedBulbList search; this class
     * only reads it and hands it out through getAmbilightHueInstance.
     */
    private final AmbilightHue mAmbilightHue = new AmbilightHue();

    private AmbilightHue mAmbilightHueTvConfig = new AmbilightHue();

    private IHueConfigurationChangesListener mCurrentListener;

    private boolean mIsStarted = false;

    /**
     * Kept at or above 1000 so that handleMessage treats it as an internal timer and not as a
     * message-pump ID.
     */
    private final static int ACQUIRE_LOCK = 1001;

    private final Handler mHandler = new Handler(this);

    /**
     * Renewal delay in milliseconds: 2 × 60 × 1000 = 120000, so two minutes.
     */
    private final static int LOCK_UPDATE_TIMOUT = 2 * 60 * 1000;

    /**
     * Registered and unregistered as one set, so screen on and screen off handling always start
     * and stop together.
     */
    private final MessagePumpEngine.MessageID[] mMessageIDs = new MessagePumpEngine.MessageID[] {
            MessagePumpEngine.MessageID.PM_SCREEN_OFF,
            MessagePumpEngine.MessageID.PM_SCREEN_ON };

    /**
     * When true, onLockSuccess fetches the configuration right after storing the new token;
     * getConfiguration resets it.
     */
    private boolean isRequireTVConfig = false;

    /**
     * Cached value only; setHuePowerState and getHuePowerState do not update it, callers must call
     * updateCurrentHuePowerState.
     */
    private boolean mIsHueCurrentOn = false;

    /**
     * Counts consecutive unlock failures; it is reset on unlock success and when retries are
     * abandoned.
     */
    private int unlockTimes = 0;

    public AmbilightHue getAmbilightHueInstance()
    {
        return mAmbilightHue;
    }

    /**
     * Asks the bridge at the access point's IP address to create a user for DEVICE_TYPE; success
     * only stores the username and client key in preferences and does not notify the listener.
     */
    public void createNewUserInBridge(final PHAccessPoint phAccessPoint, boolean isDefaultToken)
    {
        TLog.i(TAG, "createNewUserfrom bridge");
        AmbiHueCreateNewUser.AmbilightHueBridgeUserCreationListener ambiHueCreateNewUserCallBack = new AmbiHueCreateNewUser.AmbilightHueBridgeUserCreationListener()
        {
            @Override
            public void onSuccess(String username, String clientKey)
            {
                TLog.i(TAG, "success: bridge user created");
                // An empty username leaves the previously stored username and client key
                // untouched.
                if (TextUtils.isEmpty(username))
                {
                    return;
                }
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, username);
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, clientKey);
            }

            @Override
            public void onError(int errorCode, String arg1, String arg2)
            {
                TLog.i(TAG, "on error of creating username from bridge " + errorCode);
                // An error re-issues the request with the default-token flag set one second later,
                // while a screen listens, until the user presses the bridge's link button.
                if (mCurrentListener != null)
                {
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            createNewUserInBridge(phAccessPoint,true);
                        }
                    }, 1000);
                }
            }
        };
        // The request runs asynchronously, so this method returns before either callback fires.
        new AmbiHueCreateNewUser(DEVICE_TYPE, phAccessPoint.getIpAddress(),isDefaultToken, ambiHueCreateNewUserCallBack).getAsync();
    }

    /**
     * Only one listener is held, so setting a new one silently drops the previous one; null also
     * stops createNewUserInBridge retries and every relayed callback.
     */
    public void setCurrentListener(IHueConfigurationChangesListener listener)
    {
        mCurrentListener = listener;
        if(mCurrentListener == null)
        {
            TLog.e(TAG, "setCurrentListener()==> mCurrentListener: " + mCurrentListener);
        }
    }
    /**
     * Sends the bridge MAC with priority 10 and no lamp list, using the stored LOCK_TOKEN rather
     * than mToken; results go to the caller's listener, not to this object, so mIsSetCallOngoing
     * is left untouched.
     */
    public void setUserNameToTV(PHAccessPoint result, DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners listener)
    {
        final AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null)
        {
            return;
        }
        final DeviceFunctions.IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
        if (ambilightHueData != null)
        {
            ambilightHueData.setConfiguration(result.getMacAddress(), 10, null, JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCK_TOKEN), listener);
        }
    }

    /**
     * Returns getLock's code unchanged, so callers see 0, 1 or 2.
     */
    public int acquireLock()
    {
        TLog.i(TAG, "acquiring lock with token: "+mToken);
        return getLock();
    }

    /**
     * Removing ACQUIRE_LOCK cancels a pending two-minute renewal, which would otherwise lock again
     * after this release.
     */
    public void releaseLock()
    {
        TLog.i(TAG, "releasing lock and stopping timer");
        mIsUnlockingRequested = true;
        unLock(JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCK_TOKEN));
        mHandler.removeMessages(ACQUIRE_LOCK);
    }

    // Returns 0 on failure, 1 when the lock was requested, 2 when a request is already pending
    private int getLock()
    {
        TLog.i(TAG, "getting lock status: " + mCurrentLockState +" token:"+mToken);
        if(mCurrentLockState != LOCK_STATE.REQUESTED)
        {
            if(AppEngine.getInstance() == null)
            {
                return 0;
            }
            final AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
            if (appDevice == null)
            {
                return 0;
            }
            final DeviceFunctions.IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
            if (ambilightHueData != null)
            {
                // During an unlock no request is sent; the relock after a failure comes from the
                // unlock success callback through isReUnlocking instead.
                if(mCurrentLockState != LOCK_STATE.UNLOCKING)
                {
                    ambilightHueData.getLock(this, mToken);
                    // Stays REQUESTED until onLockSuccess or onLockFailure, so repeated screen-on
                    // messages or renewals in between send nothing.
                    mCurrentLockState = LOCK_STATE.REQUESTED;
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
            else
            {
                TLog.i(TAG,"getLock() ambilightHueData == null ,so do nothing");
            }
        }
        else
        {
            TLog.i(TAG, "Lock is already requested");
            return 2;
        }
        return 0;
    }

    /**
     * Only a lock recorded by onLockSuccess leaves a CAN_CLEAR_LOCK_TOKEN; with none stored the
     * method just returns, also cancelling any pending relock.
     */
    private void unLock(String token)
    {
        String canClearToken = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.CAN_CLEAR_LOCK_TOKEN);
        if(TextUtils.isEmpty(canClearToken)){
            Log.d(TAG, "token =" + canClearToken);
            isReUnlocking = false;
            return;
        }
        TLog.i(TAG, "requesting unlock,token=" + (token == null ? "null" : token));
        // Cleared here, after the clearable token check, so onError still sees the request when
        // unLock returned early.
        mIsUnlockingRequested=false;
        if (mCurrentLockState != LOCK_STATE.UNLOCKING)
        {
            final AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
            if (appDevice == null)
            {
                return;
            }
            final DeviceFunctions.IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);

            // Set before the request goes out, so getLock and nested unLock calls are blocked
            // until the unlock callback arrives.
            mCurrentLockState = LOCK_STATE.UNLOCKING;
            if (ambilightHueData != null)
            {
                ambilightHueData.unLock(token, new TvHueLock.IOnTvHueLockListener()
                {
                    @Override
                    public void onLockSuccess(String token)
                    {
                        TLog.i(TAG, "unlocksuccess");
                        // Resets the state and forgets mToken and the clearable token, but the
                        // LOCK_TOKEN preference is kept for later fallbacks.
                        mCurrentLockState = LOCK_STATE.INITIAL;
                        mToken = null;
                        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.CAN_CLEAR_LOCK_TOKEN,null);
                        unlockTimes = 0;
                        TLog.w(TAG, "unlocksuccess()==> mToken = null");
                        // Completes the failure path of onLockFailure: unlock, then request the
                        // lock again.
                        if(isReUnlocking)
                        {
                            isReUnlocking = false;
                            TLog.i(TAG,"ReUnlocking");
                            getLock();
                        }
                    }

                    @Override
                    public void onLockFailure(int failureReason)
                    {
                        TLog.i(TAG, "unlock failure");
                        mCurrentLockState = LOCK_STATE.FAILURE;
                        // Example: failures bring unlockTimes to 1, 2 and 3 and each retries, and
                        // the fourth failure makes it 4 and stops, so one cycle sends at most four
                        // unlock requests.
                        unlockTimes++;
                        if(unlockTimes <= 3)
                        {
                            // The state is now FAILURE, so the UNLOCKING guard lets the retry
                            // through, and the clearable token is checked again.
                            unLock(JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCK_TOKEN));
                        }
                        else
                        {
                            unlockTimes = 0;
                            // When retries run out during a relock cycle, the listener gets
                            // onLockFailure a second time, after the one from the original lock
                            // failure.
                            if(isReUnlocking)
                            {
                                isReUnlocking = false;
                                TLog.i(TAG,"ReUnlocking");
                                if (mCurrentListener != null)
                                {
                                    mCurrentListener.onLockFailure(failureReason);
                                }
                            }
                        }

                    }
                });
            }
        }
        else
        {
            TLog.i(TAG, "already unlocked");
        }
    }

    /**
     * The result arrives in onTvHueIdentifierReceived or onIdentifiError.
     */
    public void getTVIdentifier()
    {
    	TLog.d(TAG, "getTVIdentifier");
        final AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null)
        {
            return;
        }
        final DeviceFunctions.IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
        if (ambilightHueData != null)
        {
            ambilightHueData.getTVIdentifier(this, mToken);
        }
    }

    /**
     * A request sent from here is answered through onTvAmbilightHueConfigReceived.
     */
    public void getConfiguration()
    {
        TLog.d(TAG, "getConfiguration()==> mToken: " +mToken);
    	isRequireTVConfig = false;
        if(!mIsSetCallOngoing)
        {
            final AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
            if (appDevice == null)
            {
                return;
            }
            final DeviceFunctions.IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
            if (ambilightHueData != null)
            {
                ambilightHueData.getConfiguration(this, mToken);
            }
        }
        else
        {
            TLog.d(TAG, "getConfiguration()==> onConfigurationSent");
            //Can not trigger getConfig when any sync ongoing. So returned 'ConigurationSent'.
            mCurrentListener.onConfigurationSent();
        }
    }

    /**
     * Needs a connected bridge access point because its MAC address is sent with the lamps; with
     * no selected device it returns without telling the listener.
     */
    public void setConfiguration(int priority, List<Lamp> lamps)
    {
    	TLog.d(TAG, "Setting configuration  lamps:" + (lamps == null ? "NULL" : lamps.size())+" token:"+mToken);
        final AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null)
        {
            return;
        }

        // Each link in the chain is checked so that a missing engine, bridge manager or access
        // point ends in onConfigurationError(300) instead of an exception.
        if (AppEngine.getInstance()!=null&&AppEngine.getInstance().getAHBridgeManager()!=null && AppEngine.getInstance().getAHBridgeManager().getConnectedAccessPoint() != null)
        {
        	String macAddress = AppEngine.getInstance().getAHBridgeManager().getConnectedAccessPoint().getMacAddress();
        	TLog.d(TAG, "setConfiguration()==> MAC："+ macAddress);
            final DeviceFunctions.IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
            if (ambilightHueData != null)
            {
                // Set before dispatch so that a getConfiguration call made while the send is
                // pending answers with onConfigurationSent.
                mIsSetCallOngoing = true;
                //通过有效的这个mToken给电视端发送配置信息
                ambilightHueData.setConfiguration(macAddress, priority, lamps, mToken==null?JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCK_TOKEN):mToken, this);
            }
        }
        else
        {
            if(mCurrentListener != null)
            {
                TLog.d(TAG, "setConfiguration()==> null error");
                mCurrentListener.onConfigurationError(300);
            }
        }
    }

    public void setSelectedLampList(List<PHLight> selectedLights)
    {
        mSelectedLampList = selectedLights;
    }

    /**
     * Never returns null; the list returned is the stored one, so changes a caller makes to it
     * change the selection.
     */
    public List<PHLight> getSelectedLampList()
    {
        if (mSelectedLampList == null)
        {
            mSelectedLampList = new ArrayList<PHLight>();
        }
        return mSelectedLampList;
    }

    public boolean isBulbConfigured(final PHLight light)
    {
        if (light != null)
        {
            if (mAmbilightHue.getLamps() != null)
            {
                for (Lamp lamp : mAmbilightHue.getLamps())
                {
                    // Ids are compared ignoring case, so a light identifier of "A1" matches a lamp
                    // id of "a1".
                    if (lamp.getId().equalsIgnoreCase(light.getIdentifier()))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public HueBulbConst.BULB_ANGLE getDefaultBulbAngle()
    {
        return mDefaultBulbAngle;
    }

    public HueBulbConst.BULB_DISTANCE getDefaultBulbDistance()
    {
        return mDefaultBulbDistance;
    }

    /**
     * Keeps the order of the selected lights. Example: selected lights "1" and "2", with only lamp
     * "1" configured, give the configured lamp 1 followed by a new lamp 2 with the default angle
     * and distance titles.
     */
    public List<Lamp> getSelectedBulbList()
    {
        List<Lamp> data = new ArrayList<Lamp>();
        if (mSelectedLampList != null)
        {
            for (PHLight light : mSelectedLampList)
            {
                boolean isExisted = false;
                if (mAmbilightHue.getLamps() != null)
                {

                    for (Lamp lamp : mAmbilightHue.getLamps())
                    {
                        // The loop does not stop at the first match, so two configured lamps with
                        // the same id both end up in the result.
                        if (light.getIdentifier().equalsIgnoreCase(lamp.getId()))
                        {
                            isExisted = true;
                            data.add(lamp);
                        }
                    }
                }
                if (!isExisted)
                {
                    Lamp lamp = new Lamp();
                    lamp.setId(light.getIdentifier());
                    lamp.setAngle(getDefaultBulbAngle().getTitle());
                    lamp.setDistance(getDefaultBulbDistance().getTitle());
                    data.add(lamp);
                }
            }
        }
        TLog.d(TAG, "getSelectedBulbList size:" + data.size());
        return data;
    }

    // /////////////////////IAPPService

    @Override
    public IAppService.AppServiceType getServiceType()
    {
        return IAppService.AppServiceType.AMBILIGHT_HUE_DATA_MANAGER;
    }

    @Override
    public boolean isRunning()
    {
        return mIsStarted;
    }

    @Override
    public boolean isWifiDependent()
    {
        return false;
    }

    /**
     * Only marks the service running; locking is started by acquireLock or by a screen-on message.
     */
    @Override
    public void start()
    {
        mIsStarted = true;
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    /**
     * removeCallbacksAndMessages(null) also drops the lock renewal and any pending
     * createNewUserInBridge retry, both of which are posted on mHandler.
     */
    @Override
    public void stop()
    {
        Log.d(TAG,"stop():releaseLock()");
        releaseLock();
        mHandler.removeCallbacksAndMessages(null);
        mIsStarted = false;
    }

    @Override
    public void forceRescan()
    {

    }

    // //////////////////callback from handler//////////////////
    public void listenToMessages()
    {
        MessagePumpEngine.addAppMessageHandler(mHandler, mMessageIDs);
    }

    public void stopListeningToMessages()
    {
        MessagePumpEngine.removeAppMessageHandler(mHandler, mMessageIDs);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Any code of 1000 or more logs the lock re-request, but only ACQUIRE_LOCK actually calls
        // getLock.
        if (msg.what >= 1000)
        {
            TLog.i(TAG, "re-requesting lock after 120 seconds");
            if (msg.what == ACQUIRE_LOCK)
            {
                getLock();
            }
        }
        else
        {
            MessagePumpEngine.MessageID msgId = MessagePumpEngine.MessageID.getID(msg.what);
            switch (msgId)
            {

                case PM_SCREEN_ON:
                    acquireLock();
                    break;
                case PM_SCREEN_OFF:
                    Log.d(TAG,"PM_SCREEN_OFF:releaseLock()");
                    releaseLock();
                    break;

                default:
                    break;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
        // defines.
        return false;
    }

    // /////////////callback from TV Server/////////////

    @Override
    public void onTvHueIdentifierReceived(String resultOfUserName, String resultOfPwd, String resultOfClientKey)
    {
        if(TextUtils.isEmpty(resultOfUserName))
        {
            return;
        }
        TLog.d(TAG, "getTVHueIdentifiers received");
        try
        {
            // Both values are decrypted before anything is stored. An exception in either decrypt
            // writes no keys and reports an identifier error. An empty username returns without
            // notifying anyone.
            String userName = AppUtils.decryptJsonResponse(resultOfUserName);
            String clientKey = AppUtils.decryptJsonResponse(resultOfClientKey);
            // This key receives the username still encrypted, as it came from the TV, while the
            // next two receive the decrypted values.
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STORE_STRING_HUE_LAST_CONNECTED_USERNAME, resultOfUserName);
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, userName);
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, clientKey);
        }
        catch (Exception e)
        {
            TLog.e(TAG, "decrypting TV hue identifiers failed");
            if (mCurrentListener != null)
            {
                mCurrentListener.onTvIdentifierError();
            }
            return;
        }
        if (mCurrentListener != null)
        {
            mCurrentListener.onTvHueIdentifierReceived();
        }
    }

    /**
     * A null token keeps the previous mToken and preferences, yet still counts as a success,
     * notifies the listener and schedules a renewal.
     */
    @Override
    public void onLockSuccess(String token)
    {
        TLog.d(TAG, "Lock success==> "+ token);
        if(token != null)
        {
            mToken = token;
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCK_TOKEN, mToken);
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.CAN_CLEAR_LOCK_TOKEN, mToken);
        }
        if (mCurrentListener != null)
        {
            mCurrentListener.onLockSuccess(token);
        }
        TLog.d(TAG, "Lock success==> "+ mToken);
        // Runs before the state becomes SUCCESS, and the configuration request uses the token
        // stored just above.
        if(isRequireTVConfig)
        {
        	getConfiguration();
        }
        mCurrentLockState = LOCK_STATE.SUCCESS;
        // Removing first keeps at most one renewal pending. Example: two minutes later
        // handleMessage calls getLock, the state is SUCCESS rather than REQUESTED, so a new lock
        // request goes out.
        mHandler.removeMessages(ACQUIRE_LOCK);
        mHandler.sendEmptyMessageDelayed(ACQUIRE_LOCK, LOCK_UPDATE_TIMOUT);
    }

    /**
     * The listener is told before the unlock starts, and setting isReUnlocking makes a successful
     * unlock request the lock again.
     */
    @Override
    public void onLockFailure(int failureReason)
    {
        TLog.i(TAG, "Lock failure: " + failureReason);
        mCurrentLockState = LOCK_STATE.FAILURE;
        if (mCurrentListener != null)
        {
            mCurrentListener.onLockFailure(failureReason);
        }
        //if Lock Failure,try to unlock,then try Lock again.
        isReUnlocking = true;
        unLock(JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCK_TOKEN));
        // Failure reason 409 goes to onAquireLockFailed and every other reason to showErrorData;
        // both only write to the log.
        if (failureReason == 409)
        {
           onAquireLockFailed();
        }
        else
        {
            showErrorData(failureReason);
        }
    }

    /**
     * Writes a log entry only, and only while an AppEngine instance exists.
     */
    private static void showErrorData(int failureReason)
    {
        if (AppEngine.getInstance() != null)
        {
            TLog.e(TAG + "--Kade", "showErrorData()==> " + failureReason);
        }
    }

    private static void onAquireLockFailed()
    {
        if (AppEngine.getInstance() != null)
        {
            TLog.d(TAG, "onAquireLockFailed");
            TLog.d(TAG, "Lock failed");
        }
    }

    /**
     * Only relays the response; neither mAmbilightHue nor mAmbilightHueTvConfig is updated from
     * these lamps.
     */
    @Override
    public void onTvAmbilightHueConfigReceived(String response, int status, List<Lamp> lamps)
    {
        TLog.i(TAG, "On Configuration set RECEIVER");
        if (mCurrentListener != null)
        {
        	mCurrentListener.onConfigurationReceived(response, status, lamps);
        }
    }

    /**
     * A pending unlock request is only logged here, whereas onError calls releaseLock.
     */
    @Override
    public void onSuccess()
    {
        TLog.i(TAG, "On Configuration set SUCCESS");
        mIsSetCallOngoing = false;
        if(mIsUnlockingRequested)
        {
           Log.d(TAG,"On Configuration set SUCCESS:releaseLock()");
        }
        if (mCurrentListener != null)
        {
        	mCurrentListener.onConfigurationSent();
        } else {
        	TLog.e(TAG, "onSuccess()==> mCurrentListener is NULL");
        }
    }

    @Override
    public void onError(int erroCode)
    {
    	TLog.e(TAG,"On Configuration set FAILURE: " + erroCode);
        mIsSetCallOngoing = false;
        if(mIsUnlockingRequested)
        {
            Log.d(TAG,"On Configuration set FAILURE:releaseLock()");
            releaseLock();
        }
    	TLog.e(TAG, "Configuration onError errorCode: " + erroCode);
        if (mCurrentListener != null)
        {
        	mCurrentListener.onConfigurationError(erroCode);
        }
    }

    /**
     * The error code is dropped, so the listener gets the same callback as for a decrypt failure
     * in onTvHueIdentifierReceived.
     */
    @Override
    public void onIdentifiError(int errorcode)
    {
        if (mCurrentListener != null)
        {
            mCurrentListener.onTvIdentifierError();
        }
    }

    //////////////////////////////////TV Hue power state//////////////////////////////////
    public void setHuePowerState(TvHuePowerState.ITvHuePowerStateReceived iTvHuePowerStateReceived, boolean state)
    {
        TLog.d(TAG, "setHuePowerState：state="+state);
        final AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null)
        {
            return;
        }
        final DeviceFunctions.IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
        if (ambilightHueData != null)
        {
            ambilightHueData.setHuePowerState(iTvHuePowerStateReceived, state);
        }
    }

    /**
     * Unlike setHuePowerState, this checks for a missing AppEngine instance before using it.
     */
    public void getHuePowerState(TvHuePowerState.ITvHuePowerStateReceived iTvHuePowerStateReceived){
        TLog.d(TAG, "getHuePowerState");
        AppEngine appEngine = AppEngine.getInstance();
        if(appEngine != null)
        {
            final AppDevice appDevice = appEngine.getSelectedDevice();
            if (appDevice == null)
            {
                return;
            }
            final DeviceFunctions.IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
            if (ambilightHueData != null)
            {
                ambilightHueData.getHuePowerState(iTvHuePowerStateReceived);
            }
        }
    }

    public void updateCurrentHuePowerState(boolean state)
    {
        mIsHueCurrentOn = state;
    }

    public boolean getCurrentHuePowerState()
    {
        return mIsHueCurrentOn;
    }


    /******************interface for TV config*********************/
    public static interface IHueConfigurationChangesListener
    {
    	public void onConfigurationReceived(String response, int status, List<Lamp> lamps);
    	public void onConfigurationSent();
    	public void onConfigurationError(int errorCode);
        public void onLockSuccess(String lockToken);
        public void onLockFailure(int errorCode);
        public void onTvIdentifierError();
        public void onTvHueIdentifierReceived();
    }
    
    /**
     * Returns the same instance each time; this class never writes to it.
     */
    public AmbilightHue getAmbilightHueTvConfig()
    {
        return mAmbilightHueTvConfig;
    }
}
