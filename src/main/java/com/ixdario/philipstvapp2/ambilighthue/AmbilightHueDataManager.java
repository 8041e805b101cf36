/*
 * Manages the TV-side lock, the lamp configuration and the bridge credentials for the Hue setup.
 * Each TV request goes to the IAmbilightHueData that DeviceDiversityFactory returns for
 * AppEngine's selected device. A lock comes first: getLock sends the request, onLockSuccess stores
 * the token in mToken and preferences and schedules a renewal every 120 seconds through mHandler,
 * and configuration calls carry that token. A lock failure triggers an unlock and then a new lock
 * request. Results reach the UI through the single listener in mCurrentListener, and screen off
 * and on messages release or acquire the lock.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.device.DeviceFunctions.IAmbilightHueData;
import com.ixdario.philipstvapp2.device.DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners;
import com.ixdario.philipstvapp2.json.AmbiHueCreateNewUser;
import com.ixdario.philipstvapp2.json.TvHueLock;
import com.ixdario.philipstvapp2.json.TvHuePowerState.ITvHuePowerStateReceived;
import com.ixdario.philipstvapp2.notificationbar.INotifyMessage;
import com.ixdario.philipstvapp2.notificationbar.SimpleNotifyMessage;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.services.IAppService;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.JeevesPreferences.SHAREDPREFERENCE_KEY;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class AmbilightHueDataManager implements IAppService, Callback, IAmbilightHueData.IAmbilightDataListeners {

    private static final String TAG = "AmbilightHueDataManager";
    /**
     * Delay before the handler requests the lock again after each success, so a held lock is
     * refreshed every 120000 ms while messages are kept.
     */
    private static final int LOCK_UPDATE_TIMOUT = 120000;//milliseconds
    private static final String DEVICE_TYPE = "ANDROID_DEVICE";
    /**
     * The what value of the renewal message posted to mHandler; handleMessage treats any what of
     * 1000 or more as internal, so this must stay at or above that bound.
     */
    private static final int ACQUIRE_LOCK = 1001;
    /**
     * Set by onLockFailure so that a completed unlock is followed by a new getLock, or so that
     * exhausted unlock retries are reported to the listener; cleared when either happens or when
     * there is no clearable token.
     */
    private boolean isReUnlocking = false;
    private IHueConfigurationChangesListener mCurrentListener;
    /**
     * Becomes REQUESTED in getLock and SUCCESS or FAILURE from the lock callbacks; UNLOCKING is
     * set while an unlock is in flight and blocks both new lock requests and overlapping unlocks,
     * and unlock success returns it to INITIAL.
     */
    public LOCK_STATE mCurrentLockState = LOCK_STATE.INITIAL;
    private List<PHLight> mSelectedLampList;
    /**
     * Raised by releaseLock and lowered once unLock gets past its clearable-token check; onError
     * reads it to release the lock again after a failed write.
     */
    private boolean mIsUnlockingRequested = false;
    /**
     * True from the moment setConfiguration sends a write until onSuccess or onError; while it is
     * set, configuration reads are skipped and the listener is told the configuration was sent.
     */
    private boolean mIsSetCallOngoing = false;
    /**
     * Token from the latest successful lock, attached to TV requests; null until onLockSuccess and
     * reset to null after a successful unlock.
     */
    public String mToken = null;
    private final HueBulbPlacementOverlay.BULB_ANGLE mDefaultBulbAngle = HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP;
    private final HueBulbPlacementOverlay.BULB_DISTANCE mDefaultBulbDistance = HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN;
    private final AmbilightHue mAmbilightHue = new AmbilightHue();
    private AmbilightHue mAmbilightHueTvConfig = new AmbilightHue();
    private boolean mIsStarted = false;
    /**
     * Runs handleMessage on this object for both the internal renewal message and the registered
     * screen messages.
     */
    private final Handler mHandler = new Handler(this);
    private final MessageID[] mMessageIDs = new MessageID[] { MessageID.PM_SCREEN_OFF,
            MessageID.PM_SCREEN_ON };

    private boolean isRequireTVConfig = false;//set when the configuration is requested before a lock token exists; fetched on lock success

    public enum LOCK_STATE {
        INITIAL, REQUESTED, SUCCESS, FAILURE, UNLOCKING
    }

    private boolean mIsHueCurrentOn = false;

    /**
     * mAmbilightHue holds the lamps that isBulbConfigured and getSelectedBulbList compare against;
     * this class reads it but never fills it.
     */
    public AmbilightHue getAmbilightHueInstance() {
        return this.mAmbilightHue;
    }

    /**
     * Requests a new bridge user for the access point's IP and saves the returned user name and
     * client key in preferences. If the bridge answers code 6 with a hint containing
     * generateclientkey, preName is saved as the user name and the request is repeated with
     * generateClientKey true; other errors are only logged.
     */
    public void createNewUserInBridge(final PHAccessPoint accesspoint, final boolean generateClientKey, final String preName){
        TLog.i(TAG, "createNewUserfrom bridge");
        AmbiHueCreateNewUser newUser = new AmbiHueCreateNewUser(DEVICE_TYPE, accesspoint.getIpAddress(), generateClientKey, new AmbiHueCreateNewUser.AmbilightHueBridgeUserCreationListener() {
            @Override
            public void onSuccess(String userName, String clientkey) {
                TLog.i(TAG, "success: username and clientkey received");
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, userName);
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, clientkey);
            }

            @Override
            public void onError(int code, String message, String hint) {
                TLog.i(TAG, "on error of creating username from bridge");
                if(code == 6 && hint.contains("generateclientkey")){
                    TLog.i(TAG, "error type = 6 generateclientkey unsupport");
                    JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, preName);
                    createNewUserInBridge(accesspoint, true, preName);
                }
            }
        });
        // The request runs asynchronously, so this method returns before preferences are updated
        // by the listener above.
        newUser.getAsync();

    }

    /**
     * Replaces the listener for lock and configuration callbacks; null is accepted and only
     * logged, and the lock callbacks check for null before calling it.
     */
    public void setCurrentListener(IHueConfigurationChangesListener listener) {
        this.mCurrentListener = listener;
        if(listener==null){
            TLog.e(TAG, "setCurrentListener()==> mCurrentListener: "+mCurrentListener);
            return;
        }
    }

    /**
     * Sends the bridge's MAC address to the TV as a configuration of type 10 with no lamp list,
     * using the lock token saved in preferences rather than mToken; nothing happens without a
     * selected device or a downloader for it.
     */
    public void setUserNameToTV(PHAccessPoint accesspoint, IAmbilightDataListeners listeners) {
        AppEngine engine = AppEngine.getInstance();
        AppDevice appDevice = engine.getSelectedDevice();
        if (appDevice == null) {
            return;
        }

        IAmbilightHueData ambilightData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
        if (ambilightData != null) {
            ambilightData.setConfiguration(accesspoint.getMacAddress(), 10, null,
                    JeevesPreferences.getString(SHAREDPREFERENCE_KEY.LOCK_TOKEN), listeners);
        }
    }

    /**
     * Returns getLock's result: 2 when a request is already pending, 1 when a new request was
     * sent, 0 when nothing was sent.
     */
    public int acquireLock() {
        TLog.i(TAG, "acquiring lock with token: " + mToken);
        return getLock();
    }

    /**
     * Flags the unlock, sends it with the stored token and cancels any pending renewal, so the
     * timer cannot take the lock again; called on screen off and from stop.
     */
    public void releaseLock() {
        TLog.i(TAG, "releasing lock and stopping timer");
        mIsUnlockingRequested = true;
        unLock(JeevesPreferences.getString(SHAREDPREFERENCE_KEY.LOCK_TOKEN));
        mHandler.removeMessages(ACQUIRE_LOCK);
    }

    /**
     * Example: in state SUCCESS with a device selected, the request goes out with the current
     * mToken, the state becomes REQUESTED and 1 is returned; a second call before the reply
     * returns 2 without sending. Renewals arrive here from handleMessage.
     */
    private int getLock() {
        TLog.i(TAG, "getting lock status: " + mCurrentLockState + " token:" + mToken);

        if (mCurrentLockState == LOCK_STATE.REQUESTED) {
            TLog.i(TAG, "Lock is already requested");
            return 2;
        }

        if (AppEngine.getInstance() == null) {
            return 0;
        }

        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return 0;
        }

        IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
        if (ambilightHueData != null) {
            // A lock request during an unlock would race it, so 0 is returned; when isReUnlocking
            // is set, the unlock success path calls getLock itself.
            if (mCurrentLockState != LOCK_STATE.UNLOCKING) {
                ambilightHueData.getLock(this, mToken);
                mCurrentLockState = LOCK_STATE.REQUESTED;
            } else {
                return 0;
            }
        } else {
            TLog.i(TAG, "getLock() ambilightHueData == null ,so do nothing");
            return 0;
        }

        return 1;
    }

    /**
     * Proceeds only when CAN_CLEAR_LOCK_TOKEN holds a value; onLockSuccess writes it and unlock
     * success clears it, so calls after a completed unlock return early. Otherwise the state
     * becomes UNLOCKING and the TV is asked to release the given token.
     */
    private void unLock(String token) {
        String can_clear_lock = JeevesPreferences.getString(SHAREDPREFERENCE_KEY.CAN_CLEAR_LOCK_TOKEN);
        // There is no lock to clear, so a pending re-lock from onLockFailure is dropped here.
        if(TextUtils.isEmpty(can_clear_lock)) {
            Log.d("AmbilightHueDataManager", "token =" + can_clear_lock);
            isReUnlocking = false;
            return;
        }
        TLog.i(TAG, "requesting unlock,token=" + ((token == null) ? "null" : token));
        mIsUnlockingRequested = false;
        // A second call while the state is UNLOCKING only logs, so overlapping unlocks are not
        // sent.
        if (mCurrentLockState != LOCK_STATE.UNLOCKING) {
            AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
            if (appDevice == null) {
                return;
            }
            IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
            mCurrentLockState = LOCK_STATE.UNLOCKING;

            if (ambilightHueData != null) {
                ambilightHueData.unLock(token, new TvHueLock.IOnTvHueLockListener() {
                    @Override
                    public void onLockSuccess(String lockDetails) {
                        TLog.i(TAG, "unlocksuccess");
                        // Returns to INITIAL, forgets both token copies and resets the retry
                        // counter before an optional re-lock.
                        mCurrentLockState = LOCK_STATE.INITIAL;
                        mToken = null;
                        JeevesPreferences.setString(SHAREDPREFERENCE_KEY.CAN_CLEAR_LOCK_TOKEN, null);
                        unlockTimes = 0;
                        TLog.w(TAG, "unlocksuccess()==> mToken = null");
                        if(isReUnlocking){
                            isReUnlocking = false;
                            TLog.i(TAG, "ReUnlocking");
                            getLock();
                        }
                    }

                    @Override
                    public void onLockFailure(final int errorType) {
                        TLog.i(TAG, "unlock failure");
                        // Setting FAILURE lets the retry pass the UNLOCKING check. Each retry uses
                        // the token in preferences while unlockTimes is at most 3: failures one to
                        // three retry, and the fourth resets the counter, so one unlock makes at
                        // most four attempts.
                        mCurrentLockState = LOCK_STATE.FAILURE;
                        unlockTimes ++;
                        if(unlockTimes <= 3){
                            unLock(JeevesPreferences.getString(SHAREDPREFERENCE_KEY.LOCK_TOKEN));
                        }else {
                            unlockTimes = 0;
                            // After the last attempt the re-lock cycle ends, and the unlock error
                            // is handed to the listener as a lock failure.
                            if(isReUnlocking){
                                isReUnlocking = false;
                                TLog.i(TAG, "ReUnlocking");
                                if (mCurrentListener != null) {
                                    mCurrentListener.onLockFailure(errorType);
                                }
                            }
                        }

                    }
                });
            }
        } else {
            TLog.i(TAG, "already unlocked");
        }
    }

    /**
     * Asks the TV for the Hue identifiers with mToken; results go to the given listeners, which
     * may be this manager's onTvHueIdentifierReceived.
     */
    public void getTVIdentifier(IAmbilightDataListeners listeners) {
        TLog.d(TAG, "getTVIdentifier");
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return;
        }
        IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
        if (ambilightHueData != null) {
            ambilightHueData.getTVIdentifier(listeners, mToken);
        }
    }

    /**
     * Stores the listener for all later callbacks and fetches the TV configuration, which returns
     * through onTvAmbilightHueConfigReceived.
     */
    public void getConfiguration(IHueConfigurationChangesListener listener) {
        TLog.d(TAG, "getConfiguration(listen)==> mToken: "+mToken);
        mCurrentListener = listener;
        if(mCurrentListener==null){
            TLog.e(TAG, "getConfiguration(listen)==> mCurrentListener: "+mCurrentListener);
        }
        // isRequireTVConfig makes onLockSuccess call the private getConfiguration once a token
        // exists.
        if(mToken==null) {//no token yet: the configuration is fetched once the lock succeeds
            TLog.e(TAG, "getConfiguration(listen)==> wiit for token");
            isRequireTVConfig = true;
            return;
        }
        // While a write is in flight a read would return the old configuration, so the listener is
        // told it was sent instead.
        if (!mIsSetCallOngoing) {
            AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
            if (appDevice == null) {
                return;
            }
            IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
            if (ambilightHueData != null) {
                ambilightHueData.getConfiguration(this, mToken);
            }
        } else if (mCurrentListener != null) {
            mCurrentListener.onConfigurationSent();
        }
    }
    /**
     * Used by onLockSuccess for a deferred fetch; it clears the pending flag and reports to the
     * mCurrentListener set by the public overload.
     */
    private void getConfiguration() {
        TLog.d(TAG, "getConfiguration()==> mToken: "+mToken);
        isRequireTVConfig = false;
        if (!mIsSetCallOngoing) {
            AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
            if (appDevice == null) {
                return;
            }
            IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
            if (ambilightHueData != null) {
                ambilightHueData.getConfiguration(this, mToken);
            }
        } else {
            TLog.d(TAG, "getConfiguration()==> onConfigurationSent");
            mCurrentListener.onConfigurationSent();
        }
    }

    /**
     * Writes the lamp list to the TV for the connected bridge's MAC address; the result arrives in
     * onSuccess or onError.
     */
    public void setConfiguration(int type, List<Lamp> configuration) {
        TLog.d(TAG, "Setting configuration "+" lamps:"+((configuration==null)?("NULL"):(configuration.size()))+" token:"+ mToken);

        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return;
        }

        // Without a connected bridge access point there is no MAC to send, so the listener gets
        // error 300 and nothing is sent.
        if (AppEngine.getInstance() == null || AppEngine.getInstance().getAHBridgeManager() == null
                || AppEngine.getInstance().getAHBridgeManager().getConnectedAccessPoint() == null) {
            if(mCurrentListener != null){
                TLog.d(TAG, "setConfiguration()==> null error");
                mCurrentListener.onConfigurationError(300);
            }
            return;
        }

        String macaddress = AppEngine.getInstance().getAHBridgeManager().getConnectedAccessPoint().getMacAddress();
        TLog.d(TAG, "setConfiguration()==> MAC："+macaddress);

        IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
        if (ambilightHueData != null) {
            // Set before the call so that a getConfiguration issued meanwhile reports sent rather
            // than reading.
            mIsSetCallOngoing = true;
            // Falls back to the token saved in preferences when mToken is null, for example after
            // an unlock success has cleared it.
            ambilightHueData.setConfiguration(macaddress, type, configuration,
                    mToken == null ? JeevesPreferences.getString(SHAREDPREFERENCE_KEY.LOCK_TOKEN) : mToken, this);
        }
    }

    public void setSelectedLampList(List<PHLight> selectedLampList) {
        this.mSelectedLampList = selectedLampList;
    }

    /**
     * Creates and keeps an empty list on the first call, so callers never receive null and
     * additions go to the stored list.
     */
    public List<PHLight> getSelectedLampList() {
        if (mSelectedLampList == null) {
            mSelectedLampList = new ArrayList<PHLight>();
        }
        return mSelectedLampList;
    }

    /**
     * Compares the light's identifier, ignoring case, with the ids of the lamps in mAmbilightHue;
     * false for a null light or when no lamps are set.
     */
    public boolean isBulbConfigured(PHLight selectedLamp) {
        if (selectedLamp != null) {
            List<Lamp> tvLamps = mAmbilightHue.getLamps();
            if (tvLamps != null) {
                for (Lamp tvLamp : tvLamps) {
                    if (tvLamp.getId().equalsIgnoreCase(selectedLamp.getIdentifier())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public HueBulbPlacementOverlay.BULB_ANGLE getDefaultBulbAngle() {
        return mDefaultBulbAngle;
    }

    public HueBulbPlacementOverlay.BULB_DISTANCE getDefaultBulbDistance() {
        return mDefaultBulbDistance;
    }

    /**
     * For each selected light, every TV lamp whose id matches it (ignoring case) is added; if none
     * matches, a new Lamp with that id and the default angle and distance titles is added.
     * Example: lights A and B with TV lamps [a] give [TV lamp a, new Lamp B with the LEFT_SIDE_UP
     * and SAME_PLANE_AS_SCREEN titles].
     */
    public List<Lamp> getSelectedBulbList() {
        List<Lamp> selectedLampList = new ArrayList<Lamp>();
        if (mSelectedLampList != null) {
            for (PHLight selectedLamp : mSelectedLampList) {
                boolean isLightAvlbl = false;
                if (mAmbilightHue.getLamps() != null) {
                    for (Lamp tvLamp : mAmbilightHue.getLamps()) {
                        if (selectedLamp.getIdentifier().equalsIgnoreCase(tvLamp.getId())) {
                            isLightAvlbl = true;
                            selectedLampList.add(tvLamp);
                        }
                    }
                }
                if (!isLightAvlbl) {
                    Lamp lampData = new Lamp();
                    lampData.setId(selectedLamp.getIdentifier());
                    lampData.setAngle(getDefaultBulbAngle().getTitle());
                    lampData.setDistance(getDefaultBulbDistance().getTitle());
                    selectedLampList.add(lampData);
                }
            }
        }
        TLog.d(TAG, "getSelectedBulbList size:"+selectedLampList.size());
        return selectedLampList;
    }

    @Override
    public AppServiceType getServiceType() {
        return AppServiceType.AMBILIGHT_HUE_DATA_MANAGER;
    }

    @Override
    public boolean isRunning() {
        return mIsStarted;
    }

    /**
     * Only sets the running flag; locks are requested separately through acquireLock.
     */
    @Override
    public void start() {
        mIsStarted = true;
    }

    /**
     * Releases the lock, then drops every queued handler message, so no queued renewal can take
     * the lock after the service stops.
     */
    @Override
    public void stop() {
        Log.d(TAG, "stop():releaseLock()");
        releaseLock();
        mHandler.removeCallbacksAndMessages(null);
        mIsStarted = false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void forceRescan() {
    }

    @Override
    public boolean isWifiDependent() {
        return false;
    }

    /**
     * Registers mHandler for screen off and on, so the lock follows the screen;
     * stopListeningToMessages removes the same registration.
     */
    public void listenToMessages() {
        MessagePumpEngine.addAppMessageHandler(mHandler, mMessageIDs);
    }

    public void stopListeningToMessages() {
        MessagePumpEngine.removeAppMessageHandler(mHandler, mMessageIDs);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Internal messages use what values from 1000 upward and never reach MessageID.getID; only
        // ACQUIRE_LOCK triggers a renewal.
        if (msg.what >= 1000) {
            TLog.i(TAG, "re-requesting lock after 120 seconds");
            if (msg.what == ACQUIRE_LOCK) {
                getLock();
            }
            return false;
        }
        
        MessageID messageID = MessageID.getID(msg.what);

        switch (messageID) {
        case PM_SCREEN_OFF:
            Log.d(TAG, "PM_SCREEN_OFF:releaseLock()");
            releaseLock();
            break;
        case PM_SCREEN_ON:
            acquireLock();
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public void onTvHueIdentifierReceived(String userName, String pwsd, String clientkey) {
        TLog.d(TAG, "getTVHueIdentifiers received");
        // Decryption happens before the empty check, so the check applies to the decrypted value.
        userName = AppUtils.decryptJsonResponse(userName);
        if(!TextUtils.isEmpty(userName)){
            JeevesPreferences.setString(SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, userName);
        }

        if(!TextUtils.isEmpty(clientkey)){
            clientkey = AppUtils.decryptJsonResponse(clientkey);
            if(!TextUtils.isEmpty(clientkey)){
                JeevesPreferences.setString(SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, clientkey);
            }
        }else {
            JeevesPreferences.setString(SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, null);
        }

    }

    @Override
    public void onLockSuccess(final String newToken) {
        TLog.d(TAG, "Lock success==> "+newToken);
        if (newToken != null) {
            mToken = newToken;
            JeevesPreferences.setString(SHAREDPREFERENCE_KEY.LOCK_TOKEN, mToken);
            JeevesPreferences.setString(SHAREDPREFERENCE_KEY.CAN_CLEAR_LOCK_TOKEN, mToken);
        }
        if(mCurrentListener!=null){
            mCurrentListener.onLockSuccess(newToken);
        }
        TLog.d(TAG, "Lock success==> "+mToken);
        if(isRequireTVConfig){
            getConfiguration();
        }
        mCurrentLockState = LOCK_STATE.SUCCESS;
        // Removing any queued renewal first keeps at most one pending, so each success restarts
        // the 120-second countdown instead of adding timers.
        mHandler.removeMessages(ACQUIRE_LOCK);
        mHandler.sendEmptyMessageDelayed(ACQUIRE_LOCK, LOCK_UPDATE_TIMOUT);
    }

    private int unlockTimes = 0;
    @Override
    public void onLockFailure(final int error) {
        TLog.i(TAG, "Lock failure: "+error);
        mCurrentLockState = LOCK_STATE.FAILURE;
        if(mCurrentListener != null){
            mCurrentListener.onLockFailure(error);
        }
        isReUnlocking = true;
        unLock(JeevesPreferences.getString(SHAREDPREFERENCE_KEY.LOCK_TOKEN));
        if (error == 409) {
            onAquireLockFailed();
        } else {
            showErrorData(error);
        }
    }

    /**
     * Posts a notification with the hue_connection_lost text through MessagePumpEngine; skipped
     * when AppEngine has no instance.
     */
    private static void showErrorData(int error) {
        if (AppEngine.getInstance() != null) {
            TLog.e(TAG+"--Neek", "showErrorData()==> "+error);
            String message = AppEngine.getInstance().getResources().getString(R.string.hue_connection_lost);
            INotifyMessage notifyMessage = new SimpleNotifyMessage(message,
                    INotifyMessage.Type.AMBILIGHT_HUE_ERROR);
            MessagePumpEngine.sendAppMessage(
                    MessageID.APP_NOTIFICATION_DATA_ADD, notifyMessage);
        }
    }

    /**
     * Works like showErrorData but uses the hue_lock_fail_tile text; called for lock failure code
     * 409.
     */
    private static void onAquireLockFailed() {
        if (AppEngine.getInstance() != null) {
            TLog.d(TAG, "onAquireLockFailed");
            String message = AppEngine.getInstance().getResources().getString(R.string.hue_lock_fail_tile);
            INotifyMessage notifyMessage = new SimpleNotifyMessage(message,
                    INotifyMessage.Type.AMBILIGHT_HUE_ERROR);
            MessagePumpEngine.sendAppMessage(
                    MessageID.APP_NOTIFICATION_DATA_ADD, notifyMessage);
            TLog.d(TAG, "Lock failed");
        }
    }

    @Override
    public void onTvAmbilightHueConfigReceived(String macAddress, int type, List<Lamp> configuration) {
        TLog.i(TAG, "On Configuration set RECEIVER");
        if(mCurrentListener != null){
            mCurrentListener.onConfigurationReceived(macAddress, type, configuration);
        }
    }

    @Override
    public void onSuccess() {
        TLog.i(TAG, "On Configuration set SUCCESS");
        mIsSetCallOngoing = false;
        if (mIsUnlockingRequested) {
            Log.d(TAG, "On Configuration set SUCCESS:releaseLock()");
        }
        if (mCurrentListener != null) {
            mCurrentListener.onConfigurationSent();
        }else {
            TLog.e(TAG, "onSuccess()==> mCurrentListener is NULL");
        }
    }

    @Override
    public void onError(int error) {
        TLog.e(TAG, "On Configuration set FAILURE: "+error);
        mIsSetCallOngoing = false;
        if (mIsUnlockingRequested) {
            Log.d(TAG, "On Configuration set FAILURE:releaseLock()");
            releaseLock();
        }
        TLog.e(TAG, "Configuration onError errorCode: "+error);
        if(mCurrentListener!=null){
            mCurrentListener.onConfigurationError(error);
        }
    }

    /**
     * Callbacks this manager delivers to its one registered listener: lock results and
     * configuration read, write and error outcomes.
     */
    interface IHueConfigurationChangesListener {
        public void onLockSuccess(String newToken);

        public void onLockFailure(int error);

        public void onConfigurationReceived(String macAddress, int type, List<Lamp> configuration);

        public void onConfigurationSent();

        public void onConfigurationError(int errorCode);
    }

    /**
     * Forwards a power state change to the TV; the reply goes to listen, and mIsHueCurrentOn is
     * not updated here.
     */
    public void setHuePowerState(ITvHuePowerStateReceived listen, boolean mPowerState) {
        TLog.d(TAG, "setHuePowerState："+"state="+mPowerState);
        AppEngine engine = AppEngine.getInstance();
        AppDevice appDevice = engine.getSelectedDevice();
        if (appDevice == null) {
            return;
        }
        IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
        if (ambilightHueData != null) {
            ambilightHueData.setHuePowerState(listen, mPowerState);
        }
    }

    /**
     * Same lookup as setHuePowerState, but it also returns quietly when AppEngine has no instance.
     */
    public void getHuePowerState(ITvHuePowerStateReceived listen) {
        TLog.d(TAG, "getHuePowerState");
        AppEngine engine = AppEngine.getInstance();
        if (engine != null) {
            AppDevice appDevice = engine.getSelectedDevice();
            if (appDevice == null) {
                return;
            }
            IAmbilightHueData ambilightHueData = DeviceDiversityFactory.getAmbilightDataDownloader(appDevice);
            if (ambilightHueData != null) {
                ambilightHueData.getHuePowerState(listen);
            }
        }
    }

    /**
     * Only this setter changes the cached state; getCurrentHuePowerState returns it without asking
     * the TV.
     */
    public void updateCurrentHuePowerState(boolean currentState){
        mIsHueCurrentOn = currentState;
    }

    public boolean getCurrentHuePowerState(){
        return mIsHueCurrentOn;
    }

    /**
     * Returns the instance created with the manager; this class never replaces or fills it.
     */
    public AmbilightHue getAmbilightHueTvConfig() {
        return mAmbilightHueTvConfig;
    }

}
