/*
 * Drives TV pairing for one AppDevice as a state machine held in mTvPairStatus. initiatePairing
 * sends an asynchronous pair request, and its success callback stores the session id, auth key and
 * timestamp. setPin then passes these with the PIN in a grant request. A successful grant saves
 * digest credentials on the device's database record and posts a message through
 * MessagePumpEngine. Setting NOT_STARTED through stopPairing makes the guarded callbacks ignore
 * replies that arrive later; setPinNew is a separate grant path that needs neither a session id
 * nor a PIN_REQUIRED state.
 */
package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.services.DatabaseManager;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

/**
 * State and helper functions for TV pairing.<br />
 * The app initiates TV pairing. When TV pairing has been successfully started, a PIN is
 * required and this class notifies the app via the message pump. The app then sends the PIN
 * with setPin(String).<br />
 * In case of an (error) situation, the initiate function may be called again to start the pairing
 * process again.
 */
public class TvPairHelper implements DeviceFunctions.ITvPairRequest.ITvPairRequestCallback, DeviceFunctions.ITvPairGrant.ITvPairGrantCallback
                ,DeviceFunctions.ITvPairGrantNew.ITvPairGrantNewCallback{
    /** Tag for logging */
    private static final String LOG = "TvPairHelper";

    /** Device being paired */
    private final AppDevice mAppDevice;

    /** Session id */
    private String mSessionId = null;

    /** Auth key */
    private String mAuthKey = null;

    /** Timestamp */
    private long mTimeStamp = 0;

    /**
     * Starts as COMPLETED when the device is already paired, so initiatePairing then does nothing.
     */
    private TvPairStatus mTvPairStatus;

    /** States for the TV pairing process */
    public enum TvPairStatus {
        NOT_STARTED,
        PAIR_RESTART,
        CONCURRENT_PAIRING,
        PAIRING_ERROR,
        GETTING_CREDENTIALS,
        PIN_REQUIRED,
        SENDING_CREDENTIALS,
        COMPLETED,
        UNSUPPORTED
    }

    TvPairHelper(final AppDevice device) {
        mAppDevice = device;
        mTvPairStatus = mAppDevice.isPaired() ?
                TvPairHelper.TvPairStatus.COMPLETED : TvPairHelper.TvPairStatus.NOT_STARTED;
    }


    /**
     * Get the status of the TV pairing process.
     * @return Status from the TV pairing process
     */
    public TvPairStatus getTvPairStatus() {
        return mTvPairStatus;
    }
    /**
     * Sets the state directly, skipping the checks the other methods make on the current state.
     */
    public void setTvPairStatus(TvPairStatus s){
        mTvPairStatus=s;
    }

    /**
     * Can be called to initiate TV pairing
     */
    public void initiatePairing() {
        // Skips the call while a request is already in flight or pairing is done. Every other
        // state, including errors, PIN_REQUIRED and PAIR_RESTART, starts a new request.
        if(mTvPairStatus !=  TvPairStatus.COMPLETED && mTvPairStatus !=  TvPairStatus.GETTING_CREDENTIALS) {
            // A null result means the device offers no pair request, and this is recorded as
            // UNSUPPORTED.
            DeviceFunctions.ITvPairRequest tvPairRequest = DeviceDiversityFactory.getDeviceFunctionTvPairRequest(
                            mAppDevice, this);
            if(tvPairRequest != null) {
                // The state changes before the request is sent, so the reply callbacks find a
                // state other than NOT_STARTED and do not drop it.
                mTvPairStatus = TvPairStatus.GETTING_CREDENTIALS;
                tvPairRequest.setAsync();
                TLog.d(LOG, "initiatePairing: TvPairStatus.GETTING_CREDENTIALS");
            } else {
                mTvPairStatus = TvPairStatus.UNSUPPORTED;
                TLog.d(LOG, "initiatePairing: TvPairStatus.UNSUPPORTED");
            }
        }
    }

    public void stopPairing(){
        // Drops the session data and returns to NOT_STARTED, so the guarded callbacks ignore
        // replies still in flight. A completed pairing is kept.
        if(mTvPairStatus != TvPairStatus.COMPLETED){
            mSessionId=null;
            mAuthKey=null;
            mTimeStamp=0;
            mTvPairStatus=TvPairStatus.NOT_STARTED;
            TLog.d(LOG, "stopPairing: TvPairStatus.NOT_STARTED");
        }
    }

    /**
     * Has the same effect as reset(): PAIR_RESTART is a state that initiatePairing accepts for
     * starting again.
     */
    public void RsetPair(){
        mTvPairStatus=TvPairStatus.PAIR_RESTART;
    }
    /**
     * Can be called to send the PIN code entered by the user.
     * @param pin PIN string
     */
    public void setPin(final String pin) {
        // A PIN is sent only after a request has succeeded. In any other state it is only logged.
        if(mTvPairStatus == TvPairStatus.PIN_REQUIRED) {
            DeviceFunctions.ITvPairGrant tvPairGrant = DeviceDiversityFactory.getDeviceFunctionTvPairGrant(mAppDevice,
                            mSessionId, mAuthKey, pin, mTimeStamp, this);
            if(tvPairGrant != null) {
                mTvPairStatus = TvPairStatus.SENDING_CREDENTIALS;
                tvPairGrant.setAsync();
                TLog.d(LOG, "setPin: TvPairStatus.SENDING_CREDENTIALS");
            } else {
                mTvPairStatus = TvPairStatus.UNSUPPORTED;
                TLog.d(LOG, "setPin: TvPairStatus.UNSUPPORTED");
            }
        } else {
            TLog.w(LOG, "setPin:invalid state " + mTvPairStatus);
        }
    }

    /**
     * Has no state check and uses no session id. Its replies arrive through the ITvPairGrantNew
     * callbacks, which post the BY_QR messages.
     */
    public void setPinNew(final String pin) {

            DeviceFunctions.ITvPairGrantNew tvPairGrantNew = DeviceDiversityFactory.getDeviceFunctionTvPairGrantNew(mAppDevice,
                             mAuthKey, pin, mTimeStamp,this);
            if(tvPairGrantNew != null) {
                mTvPairStatus = TvPairStatus.SENDING_CREDENTIALS;
                tvPairGrantNew.setAsync();
                TLog.d(LOG, "setPin: TvPairStatus.SENDING_CREDENTIALS");
            } else {
                mTvPairStatus = TvPairStatus.UNSUPPORTED;
                TLog.d(LOG, "setPin: TvPairStatus.UNSUPPORTED");
            }

    }
    //ITvPairRequestCallback

    @Override
    public void onTvPairRequestSuccess(final String sessionId, final String authKey,
                    final long timeStamp, final long pinTimeoutSeconds) {
        // Replies arriving after stopPairing are dropped. The stored session data is what setPin
        // later sends.
        if(mTvPairStatus != TvPairStatus.NOT_STARTED) {
            mSessionId = sessionId;
            mAuthKey = authKey;
            mTimeStamp = timeStamp;
            mTvPairStatus = TvPairStatus.PIN_REQUIRED;
            TLog.d(LOG, "onTvPairRequestSuccess: TvPairStatus.PIN_REQUIRED");
            // Both longs are cast to int for the message; values outside the int range are
            // truncated.
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_PIN_REQUIRED,
                            mAppDevice, (int)timeStamp, (int)pinTimeoutSeconds);
        } else {
            TLog.w(LOG, "ignoring onTvPairRequestSuccess");
        }
    }

    @Override
    public void onTvPairRequestFailure(final String errorId, final String errorText) {
        TLog.e(LOG, "onTvPairRequestFailure:" + errorId + ":" + errorText);
        if(mTvPairStatus != TvPairStatus.NOT_STARTED) {
            // The comparison ignores case, and a null errorId falls through to PAIRING_ERROR.
            if("CONCURRENT_PAIRING".equalsIgnoreCase(errorId)) {
                mTvPairStatus = TvPairStatus.CONCURRENT_PAIRING;
                TLog.d(LOG, "onTvPairRequestFailure: TvPairStatus.CONCURRENT_PAIRING");
            } else {
                mTvPairStatus = TvPairStatus.PAIRING_ERROR;
                TLog.d(LOG, "onTvPairRequestFailure: TvPairStatus.PAIRING_ERROR");
            }

            // Clears the session data so that a later setPin cannot reuse a failed session.
            mSessionId = null;
            mAuthKey = null;
            mTimeStamp = 0;
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_REQUEST_FAILED,
                            mAppDevice);
        }
    }

    //ITvPairGrantCallback

    @Override
    public void onTvPairGrantSuccess(final String digestUser, final String digestPass) {
        if(mTvPairStatus != TvPairStatus.NOT_STARTED) {
            mAppDevice.getDbDevice().setAuthParams(DatabaseManager.AuthenticationType.DIGEST_ACCESS_AUTH, digestUser, digestPass);
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_SUCCESSFUL,
                            mAppDevice);
            mTvPairStatus = TvPairStatus.COMPLETED;
            TLog.d(LOG, "onTvPairGrantSuccess: TvPairStatus.COMPLETED");
        } else {
            TLog.w(LOG, "ignoring onTvPairGrantSuccess");
        }
    }

    /**
     * Has no NOT_STARTED check. The state is normally SENDING_CREDENTIALS here, so initiatePairing
     * starts a new request and the user is told the PIN was invalid.
     */
    @Override
    public void onTvPairGrantTimeout(final String errorId, final String errorText) {
        // restart pairing
        initiatePairing();
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_INVALID_PIN,
                        mAppDevice);
    }

    @Override
    public void onTvPairGrantFailure(final String errorId, final String errorText) {
        if(mTvPairStatus != TvPairStatus.NOT_STARTED) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_INVALID_PIN,
                            mAppDevice);
            // Returns to PIN_REQUIRED and keeps the session data, so the user can retry setPin in
            // the same session.
            mTvPairStatus = TvPairStatus.PIN_REQUIRED;
            TLog.d(LOG, "onTvPairGrantFailure: PIN_REQUIRED");
        } else {
            TLog.w(LOG, "ignoring onTvPairGrantFailure");
        }
    }

    //ITvPairGrantNewCallback

    @Override
    public void onTvPairGrantNewSuccess(String digestUser, String digestPass) {
        // Unlike onTvPairGrantSuccess, this saves the credentials and completes pairing whatever
        // the current state is.
        mAppDevice.getDbDevice().setAuthParams(
                        DatabaseManager.AuthenticationType.DIGEST_ACCESS_AUTH,
                        digestUser, digestPass);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_BY_QR_SUCCESSFUL,
                        mAppDevice);
        mTvPairStatus = TvPairStatus.COMPLETED;
        TLog.w(LOG, "onTvPairGrantNewSuccess");

    }

    @Override
    public void onTvPairGrantNewTimeout(final String errorId, final String errorText) {
        // Leaves the state unchanged, so it stays SENDING_CREDENTIALS until setPinNew is called
        // again.
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_BY_QR_INVALID_PIN, mAppDevice);
        TLog.w(LOG, "onTvPairGrantNewTimeout");
    }

    @Override
    public void onTvPairGrantNewFailure(final String errorId, final String errorText) {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_BY_QR_INVALID_PIN, mAppDevice);
        TLog.w(LOG, "onTvPairGrantNewFailure");
    }

    public void reset() {
        mTvPairStatus = TvPairHelper.TvPairStatus.PAIR_RESTART;
    }

}
