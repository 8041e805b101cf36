package com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVPair;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.DatabaseManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * This class initiates pairing with a TV, digest authentication steps and gives
 * call backs with corresponding TV pairing status.
 */
public class TvPairHelper implements DeviceFunctions.ITvPairRequest.ITvPairRequestCallback,
        DeviceFunctions.ITvPairGrant.ITvPairGrantCallback, DeviceFunctions.ITvPairGrantNew.ITvPairGrantNewCallback {

    private static final String LOG = TvPairHelper.class.getSimpleName();

    private final AppDevice mAppDevice;
    private TvPairStatus mTvPairStatus;

    private String mSessionId = null;
    private String mAuthKey = null;
    private long mTimeStamp = 0L;

    /**
     * Creates a TV pairing helper.
     *
     * @param appDevice
     *            The app device that pairing should be done with.
     */
    public TvPairHelper(final AppDevice appDevice) {
        mAppDevice = appDevice;
        // Starts at COMPLETED for an already paired device, so initiatePairing() returns without
        // asking the TV again.
        mTvPairStatus = appDevice.isPaired() ? TvPairStatus.COMPLETED : TvPairStatus.NOT_STARTED;
    }

    public TvPairStatus getTvPairStatus() {
        return mTvPairStatus;
    }

    public void setTvPairStatus(TvPairStatus status) {
        mTvPairStatus = status;
    }

    /**
     * Initiate pair request.
     * Updates state to GETTING_CREDENTIALS and waits async for session id, auth key, timestamp
     */
    public void initiatePairing() {
        // Only an outstanding request or a finished pairing blocks a new request. Error,
        // PIN_REQUIRED, PAIR_RESTART and UNSUPPORTED states all start a fresh request.
        if(mTvPairStatus == TvPairStatus.COMPLETED || mTvPairStatus == TvPairStatus.GETTING_CREDENTIALS) {
            return;
        }
        final DeviceFunctions.ITvPairRequest tvPairRequest = DeviceDiversityFactory.getDeviceFunctionTvPairRequest(mAppDevice, this);
        if(tvPairRequest != null) {
            // The state leaves NOT_STARTED before the request starts, because the callbacks ignore
            // responses while the state is NOT_STARTED.
            mTvPairStatus = TvPairStatus.GETTING_CREDENTIALS;
            tvPairRequest.setAsync();
            TLog.d(LOG, "initiatePairing: TvPairStatus.GETTING_CREDENTIALS");
        } else {
            // A null from the factory means the device offers no pair request function.
            mTvPairStatus = TvPairStatus.UNSUPPORTED;
            TLog.d(LOG, "initiatePairing: TvPairStatus.UNSUPPORTED");
        }
    }

    /**
     * Returns back to ::NOT_STARTED state so that pairing can be initiated again.
     */
    public void stopPairing() {
        // A completed pairing is kept as it is. Otherwise the session data is cleared and
        // NOT_STARTED makes any late callback be ignored.
        if (mTvPairStatus != TvPairStatus.COMPLETED) {
            mSessionId = null;
            mAuthKey = null;
            mTimeStamp = 0;

            mTvPairStatus = TvPairStatus.NOT_STARTED;
            TLog.d(LOG, "stopPairing: TvPairStatus.NOT_STARTED");
        }
    }

    /**
     * Same effect as reset(). The stored session id, auth key and timestamp are kept.
     */
    public void RsetPair() {
        mTvPairStatus = TvPairStatus.PAIR_RESTART;
    }

    /**
     * Set PIN displayed on the TV for complete the pairing.
     */
    public void setPin(final String pin) {
        // Only valid after onTvPairRequestSuccess has stored the session id, auth key and
        // timestamp.
        if(mTvPairStatus != TvPairStatus.PIN_REQUIRED) {
            TLog.w(LOG, "setPin:invalid state " + mTvPairStatus);
            return;
        }
        final DeviceFunctions.ITvPairGrant tvPairGrantRequest = DeviceDiversityFactory.getDeviceFunctionTvPairGrant(mAppDevice, mSessionId, mAuthKey, pin, mTimeStamp, this);
        if(tvPairGrantRequest != null) {
            mTvPairStatus = TvPairStatus.SENDING_CREDENTIALS;
            tvPairGrantRequest.setAsync();
            TLog.d(LOG, "setPin: TvPairStatus.SENDING_CREDENTIALS");
        } else {
            mTvPairStatus = TvPairStatus.UNSUPPORTED;
            TLog.d(LOG, "setPin: TvPairStatus.UNSUPPORTED");
        }
    }

    /**
     * Set PIN displayed on the TV for complete the pairing.
     */
    public void setPinNew(final String pin) {
        // No state check and no session id here. The stored auth key and timestamp are still null
        // and 0 if no request has succeeded.
        final DeviceFunctions.ITvPairGrantNew tvPairGrantRequest = DeviceDiversityFactory.getDeviceFunctionTvPairGrantNew(mAppDevice, mAuthKey, pin, mTimeStamp, this);
        if(tvPairGrantRequest != null) {
            mTvPairStatus = TvPairStatus.SENDING_CREDENTIALS;
            tvPairGrantRequest.setAsync();
            TLog.d(LOG, "setPin: TvPairStatus.SENDING_CREDENTIALS");
        } else {
            mTvPairStatus = TvPairStatus.UNSUPPORTED;
            TLog.d(LOG, "setPin: TvPairStatus.UNSUPPORTED");
        }
    }

    @Override
    public void onTvPairRequestSuccess(final String sessionId, final String authKey, final long utcTimeStamp, final long timeOut) {
        // Responses arriving after stopPairing() are dropped.
        if(mTvPairStatus != TvPairStatus.NOT_STARTED) {
            mSessionId = sessionId;
            mAuthKey = authKey;
            mTimeStamp = utcTimeStamp;

            mTvPairStatus = TvPairStatus.PIN_REQUIRED;
            TLog.d(LOG, "onTvPairRequestSuccess: TvPairStatus.PIN_REQUIRED");
            // Both longs are cast to int, so only their low 32 bits reach the message.
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_PIN_REQUIRED, mAppDevice, (int)utcTimeStamp, (int)timeOut);
        } else {
            TLog.w(LOG, "ignoring onTvPairRequestSuccess");
        }
    }

    @Override
    public void onTvPairRequestFailure(final String error, final String description) {
        TLog.e(LOG, "onTvPairRequestFailure:" + error + ":" + description);
        if(mTvPairStatus != TvPairStatus.NOT_STARTED) {
            // The error code is compared case-insensitively. Any other code counts as
            // PAIRING_ERROR.
            if("CONCURRENT_PAIRING".equalsIgnoreCase(error)) {
                mTvPairStatus = TvPairStatus.CONCURRENT_PAIRING;
                TLog.d(LOG, "onTvPairRequestFailure: TvPairStatus.CONCURRENT_PAIRING");
            } else {
                mTvPairStatus = TvPairStatus.PAIRING_ERROR;
                TLog.d(LOG, "onTvPairRequestFailure: TvPairStatus.PAIRING_ERROR");
            }

            // The credentials are cleared so a later PIN cannot be sent with a rejected session.
            mSessionId = null;
            mAuthKey = null;
            mTimeStamp = 0;
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_REQUEST_FAILED, mAppDevice);
        }
    }

    @Override
    public void onTvPairGrantSuccess(final String userName, final String password) {
        if(mTvPairStatus != TvPairStatus.NOT_STARTED) {
            // Credentials are stored before TV_PAIR_SUCCESSFUL is sent, and the state becomes
            // COMPLETED last.
            mAppDevice.getDbDevice().setAuthParams(DatabaseManager.AuthenticationType.DIGEST_ACCESS_AUTH, userName, password);
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_SUCCESSFUL, mAppDevice);
            mTvPairStatus = TvPairStatus.COMPLETED;
            TLog.d(LOG, "onTvPairGrantSuccess: TvPairStatus.COMPLETED");
        } else {
            TLog.w(LOG, "ignoring onTvPairGrantSuccess");
        }
    }

    @Override
    public void onTvPairGrantTimeout(final String sessionId, final String utcTimeStamp) {
        if(mTvPairStatus == TvPairStatus.NOT_STARTED) {
            TLog.w(LOG, "ignoring onTvPairGrantTimeout");
            return;
        }
        final TvPairHelper tvPairHelper = this;
        // restart the pairing process by triggering the pair request
        tvPairHelper.initiatePairing();
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_INVALID_PIN, mAppDevice);
    }

    @Override
    public void onTvPairGrantFailure(final String error, final String description) {
        if(mTvPairStatus != TvPairStatus.NOT_STARTED) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_INVALID_PIN, mAppDevice);
            // The session data is kept, so the user can retry setPin() within the same session.
            mTvPairStatus = TvPairStatus.PIN_REQUIRED;
            TLog.d(LOG, "onTvPairGrantFailure: PIN_REQUIRED");
        } else {
            TLog.w(LOG, "ignoring onTvPairGrantFailure");
        }
    }

    @Override
    public void onTvPairGrantNewSuccess(String username, String password) {
        // The QR callbacks do not check the state, so this marks the pairing COMPLETED even after
        // stopPairing().
        mAppDevice.getDbDevice().setAuthParams(DatabaseManager.AuthenticationType.DIGEST_ACCESS_AUTH, username, password);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_BY_QR_SUCCESSFUL, mAppDevice);
        mTvPairStatus = TvPairStatus.COMPLETED;
        TLog.w(LOG, "onTvPairGrantNewSuccess");
    }

    @Override
    public void onTvPairGrantNewTimeout(String error, String description) {
        // The state stays at SENDING_CREDENTIALS. Only the message tells the UI the PIN failed.
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_BY_QR_INVALID_PIN, mAppDevice);
        TLog.w(LOG, "onTvPairGrantNewTimeout");
    }

    @Override
    public void onTvPairGrantNewFailure(String error, String description) {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIR_BY_QR_INVALID_PIN, mAppDevice);
        TLog.w(LOG, "onTvPairGrantNewFailure");
    }

    /**
     * Moves to the ::PAIR_RESTART state.
     */
    public void reset() {
        // Leaves the session id, auth key and timestamp in place.
        mTvPairStatus = TvPairStatus.PAIR_RESTART;
    }

    /**
     * The TV Pair States
     */
    public enum TvPairStatus {
        /**
         * Pairing hasn't started yet.
         */
        NOT_STARTED,

        /**
         * Pairing is to be restarted.
         */
        PAIR_RESTART,

        /**
         * Pairing can't be started because TV is busy with another client.
         */
        CONCURRENT_PAIRING,

        /**
         * There was an error during pairing.
         */
        PAIRING_ERROR,

        /**
         * Credentials requested from TV and waiting for response.
         */
        GETTING_CREDENTIALS,

        /**
         * The PIN is required to complete pairing
         * MessageID.TV_PAIR_PIN_REQUIRED is sent to give the PIN info to the user.
         */
        PIN_REQUIRED,

        /**
         * The PIN has been sent and waiting to confirm it by TV.
         */
        SENDING_CREDENTIALS,

        /**
         * The Pairing was successful completed,
         * User can send commands to the tv
         */
        COMPLETED,

        /**
         * The Pairing is unsupported by the device.
         */
        UNSUPPORTED;
    }
}
