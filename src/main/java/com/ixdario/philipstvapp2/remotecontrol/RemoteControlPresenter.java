/*
 * Turns taps on remote-control buttons into remote-control key intents sent through AppUtils. It
 * also runs the power-button flow: a reachable TV gets STANDBY, and an unreachable one on the same
 * network is sent WOW packets. The fragment supplies the selected device and shows the progress
 * and failure dialogs, while the activity supplies the context, permission requests, engine and
 * WOW retries. One Handler carries the delayed steps: a delayed reachability recheck
 * (MSG_WAIT_RESULT) and a 60-second wake timeout (CHECK_WAKE_TV). onDiscoveryDivice cancels that
 * timeout when the selected TV is rediscovered, and removeAllMessage also clears it. The
 * reachability callbacks share the hasCheckedAgain and hasSendWoWPacket flags to count retries
 * across asynchronous rounds.
 */
package com.ixdario.philipstvapp2.remotecontrol;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.PermissionHelperFragmentActivity;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvPostAlexaState;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvReachability;
import com.ixdario.philipstvapp2.utils.TvStateManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlPresenter {

    /**
     * Makes the handler run one more 500 ms reachability check through mStandbyCheck, so the
     * result continues the same retry round; it is posted 2 s after WOW packets are sent.
     */
    private static final int MSG_WAIT_RESULT = 1;

    private JeevesLauncherActivity mActivity;
    private RemoteControlFragment mFragment;
    public final String TAG = "RemoteControlPresenter";

    /**
     * Timeout posted 60 s after WOW packets are sent from handlePowerKeyPress; unless
     * onDiscoveryDivice or removeAllMessage removes it first, it hides the progress and shows
     * failure dialog 2.
     */
    private static final int CHECK_WAKE_TV = 11001;
    /**
     * Indexed by digit value: element n is DIGITn for n in 0..9 and index 10 is DOT, which lets
     * sendChannelNumber use a parsed digit directly as the index.
     */
    private DeviceFunctions.TvInputKey.RcKeys[] mKeys;
    /**
     * Set after the first failed check of a round, so the next failure moves to the next stage
     * instead of rechecking; reset when a round escalates or ends in failure.
     */
    private boolean hasCheckedAgain = false;
    /**
     * Limits mStandbyCheck to one WOW send per round before it gives up; cleared again when the
     * failure dialog is shown.
     */
    private boolean hasSendWoWPacket = false;
    /**
     * Cleared by the reachability callbacks whenever a round finishes, whether the TV answered or
     * the failure dialog was shown.
     */
    private boolean isWaitForResult = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter, so
     * both message cases run there and touch the fragment's UI directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WAIT_RESULT:
                    // At this point hasCheckedAgain is false and hasSendWoWPacket is true, so an
                    // unreachable answer gets one quick recheck and then the failure dialog.
                    AppUtils.checkIsTVRechableInTime(mFragment.getSelectedDevice(), 500, mStandbyCheck);
                    break;
                case CHECK_WAKE_TV:
                    // Reached only if the selected TV was not rediscovered within 60 s of the wake
                    // attempt.
                    mFragment.showConnectionFailedDialog(2);
                    mFragment.showConnectionProgress(false);
                    break;
            }

        }
    };

    /**
     * Both collaborators must be non-null before clicks arrive, because most branches below
     * dereference mActivity and mFragment directly.
     */
    public RemoteControlPresenter(RemoteControlFragment fragment, JeevesLauncherActivity activity) {
        mFragment = fragment;
        mActivity = activity;
        mKeys = new DeviceFunctions.TvInputKey.RcKeys[]{
                DeviceFunctions.TvInputKey.RcKeys.DIGIT0, DeviceFunctions.TvInputKey.RcKeys.DIGIT1,
                DeviceFunctions.TvInputKey.RcKeys.DIGIT2, DeviceFunctions.TvInputKey.RcKeys.DIGIT3,
                DeviceFunctions.TvInputKey.RcKeys.DIGIT4, DeviceFunctions.TvInputKey.RcKeys.DIGIT5,
                DeviceFunctions.TvInputKey.RcKeys.DIGIT6, DeviceFunctions.TvInputKey.RcKeys.DIGIT7,
                DeviceFunctions.TvInputKey.RcKeys.DIGIT8, DeviceFunctions.TvInputKey.RcKeys.DIGIT9,
                DeviceFunctions.TvInputKey.RcKeys.DOT
        };
    }


    /**
     * Dispatches on the view id, logging an analytics event before acting. isLongClick matters
     * only for the two volume keys, where it starts repeated sends; ids not listed here do
     * nothing.
     */
    public void clickBtn(View view, boolean isLongClick) {
        int i = view.getId();
        if (i == R.id.rc_vol_down) {
            AnalyticsUtils.traceToGA("remote_control", "volume_down", null, null);
            if (isLongClick) {
                // The RcKeys overload repeats VOLUME_DOWN every 100 ms until the button is
                // released.
                sendContinuousKeys(view, DeviceFunctions.TvInputKey.RcKeys.VOLUME_DOWN);
            } else
                AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.VOLUME_DOWN);
        } else if (i == R.id.rc_vol_up) {
            AnalyticsUtils.traceToGA("remote_control", "volume_up", null, null);
            if (isLongClick) {
                sendContinuousKeys(view, DeviceFunctions.TvInputKey.RcKeys.VOLUME_UP);
            } else
                AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.VOLUME_UP);
        } else if (i == R.id.rc_power) {
            AnalyticsUtils.traceToGA("remote_control", "power", null, null);
            if (mActivity != null) {
                // The power flow needs the activity for the Wi-Fi service and for WOW retries.
                handlePowerKeyPress();
            }

        } else if (i == R.id.rc_back) {
            AnalyticsUtils.traceToGA("remote_control", "back", null, null);
            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.BACK);
        } else if (i == R.id.rc_dpad_ok) {
            AnalyticsUtils.traceToGA("remote_control", "ok", null, null);
            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.CONFIRM);
        } else if (i == R.id.rc_home) {
            AnalyticsUtils.traceToGA("remote_control", "home", null, null);
            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.HOME);
        } else if (i == R.id.rc_channel_down) {
            AnalyticsUtils.traceToGA("remote_control", "channel_down", null, null);
            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.CHANNEL_STEP_DOWN);
        } else if (i == R.id.rc_channel_up) {
            AnalyticsUtils.traceToGA("remote_control", "channel_up", null, null);
            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.CHANNEL_STEP_UP);
        } else if (i == R.id.remote_keypad) {
            AnalyticsUtils.traceToGA("remote_control", "text_entry", null, null);
            // Text entry opens only if the TV answers a reachability check and the stored feature
            // map has an array under the selected serial number.
            if (mActivity != null && mActivity.getEngine() != null) {
                final AppDevice appDevice = mActivity.getEngine().getSelectedDevice();
                if (appDevice != null) {
                    AppUtils.checkIsTVRechable(appDevice, new TvReachability.TVReachabilityCallBack() {
                        @Override
                        public void isTvReachable(boolean isTvReachable) {

                                if (isTvReachable && mActivity != null) {
                                    boolean bIsTextEntryssupported = false;


                                    String textEntryFetures = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.TEXT_ENTRY_FETURES_JSON_MAP);
                                    String selectedSerialNumber = AppUtils.getSelectedSerialNo();
                                    TLog.i(TAG, "selectedSerialNo=" + selectedSerialNumber);
                                    try {
                                        // A missing or malformed stored string, or a serial with
                                        // no array entry, throws here and is caught below, so the
                                        // flag stays false and no keyboard opens. For example, a
                                        // stored object {"S1":[...]} opens the keyboard for serial
                                        // S1 but not for serial S2.
                                        JSONArray selectedTextEntryJs = new JSONObject(textEntryFetures).getJSONArray(selectedSerialNumber);
                                        TLog.i(TAG, "selectedTextEntryJs=" + selectedTextEntryJs.toString());
                                        if (selectedTextEntryJs != null)
                                        {
                                            bIsTextEntryssupported=true;
                                            mActivity.launchTextEntryKeyboard(bIsTextEntryssupported);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Logs the result only when text entry was not found to be
                                        // supported.
                                        if(!bIsTextEntryssupported)
                                            TLog.i(TAG, "selectedTextEntryJs result=" + bIsTextEntryssupported);
                                    }
                                }

                        }
                    });
                }
            }
        } else if (i == R.id.speak_keypad) {
            AnalyticsUtils.traceToGA("remote_control", "alexa", null, null);
            final AppDevice selecteddevice = mActivity.getSelectedDevice();
            if (selecteddevice != null) {
                // Only devices with JSON_NOTIFICATION capability get the state post; other devices
                // only get a toast.
                if (selecteddevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                    JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.CURRENT_ALEXA_STATE, "");

                    // The post runs asynchronously, and the speak flow starts only on success. It
                    // passes two permission gates in turn: media browser permission here, then
                    // audio permission in openSpeak. A denial at either gate ends the flow without
                    // feedback.
                    new TvPostAlexaState(selecteddevice, new DeviceFunctions.SetAlexaState.SetAlexaStateSettings() {
                        @Override
                        public void onSuccess() {
                            if (!PermissionHelperFragmentActivity.isMediaBrowserPermissionsGranted(mActivity)) {
                                  mActivity.requestImageGalleryPermissions(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                                @Override
                                public void onAppPermissionResult(PermissionHelperFragmentActivity.AppPermissionVerifyState type, String[] permissions, int[] grantResults) {
                                    // Any result other than GRANTED leaves the speak flow
                                    // unstarted.
                                    if (type == PermissionHelperFragmentActivity.AppPermissionVerifyState.GRANTED) {
                                        Log.i(TAG, "devx" + " MediaBrowser Permission granted");

                                        openSpeak();

                                    }
                                }
                            });
                            } else {
                                TLog.d(TAG, "devx" + " MediaBrowser Permission already granted");
                                openSpeak();
                            }

                        }

                        @Override
                        public void onError(int code) {
                            TLog.d(TAG, "devx" + " onError " + code);
                            // Only error 503 gives the user feedback. runOnUiThread lets the toast
                            // be shown whichever thread delivers the error.
                            if (code == 503) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.hue_update_title), Toast.LENGTH_LONG).show();

                                    }
                                });
                            }
                        }
                    }).setPostAsync();
                } else {
                    // The device lacks JSON_NOTIFICATION capability, so no state is posted.
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.connection_proceed), Toast.LENGTH_LONG).show();

                }

            }
        } else if (i == R.id.remote_mute)
            {
            AnalyticsUtils.traceToGA("remote_control", "volume_mute", null, null);
            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.MUTE);
        } else if (i == R.id.cd_close) {
                // The close button behaves like the system back press.
                if(mActivity!=null)
                    mActivity.onBackPressed();
        }
    }

    /**
     * onSpeakClick runs at once if audio permission is already granted, or from the request
     * callback once it is granted. A denial does nothing.
     */
    private void openSpeak() {
        if (!PermissionHelperFragmentActivity.isVoiceSearchPermissionsGranted(mActivity)) {
            TLog.d(TAG, "devx" + " AUDIO_RECORD NO");
            mActivity.requestVoiceSearchPermissions(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                @Override
                public void onAppPermissionResult(PermissionHelperFragmentActivity.AppPermissionVerifyState type, String[] permissions, int[] grantResults) {
                    if (type == PermissionHelperFragmentActivity.AppPermissionVerifyState.GRANTED) {
                        Log.i(TAG, "devx" + " AUDIO_RECORD Permission granted");
                        if (mActivity != null)
                            mActivity.onSpeakClick();
                    }
                }
            });
        } else {
            TLog.d(TAG, "devx" + " AUDIO_RECORD Permission already granted");
            if (mActivity != null)
                mActivity.onSpeakClick();
        }
    }

    /**
     * If the WifiManager is null, nothing happens. With Wi-Fi off, failure dialog 1 is shown at
     * once. Otherwise a 1000 ms reachability check decides the path. A reachable TV gets STANDBY.
     * An unreachable TV on a different access point gets dialog 1. An unreachable TV on the same
     * or an unknown access point gets a progress indicator and WOW packets, sent now and again at
     * 15 s, with a 60 s timeout.
     */
    private void handlePowerKeyPress() {
        WifiManager wm = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wm) {
            if (wm.isWifiEnabled()) {
                TvStateManager.GenericTvState currentTvState = TvStateManager.getInstance().getTvState();
                // The state is only logged and does not affect which branch runs below.
                TLog.d(TAG, "handlePowerKeyPress:currentTvState is " + currentTvState.toString());
                AppUtils.checkIsTVRechableInTime(mFragment.getSelectedDevice(), 1000, new TvReachability.TVReachabilityCallBack() {
                    @Override
                    public void isTvReachable(boolean isReachable) {
                        TLog.i(TAG, "isReachable=" + isReachable);
                        if (isReachable) {
                            TLog.i(TAG, "send rc key standby");
                            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.STANDBY);
                        } else {
                            AppDevice appDevice = mActivity.getSelectedDevice();
                            // With no selected device, the unreachable case does nothing.
                            if (appDevice != null) {
                                // A different access point means the TV is on another network and cannot be woken
                                if (AppUtils.getBSSID(AppEngine.getInstance()) != null
                                        && !AppUtils.getBSSID(AppEngine.getInstance()).equalsIgnoreCase(appDevice.getDbDevice().getBssId())
                                        && appDevice.getDbDevice().getBssId() != null) {
                                    // Reached only when both BSSIDs are known and differ, ignoring
                                    // letter case. A null stored BSSID makes the condition false
                                    // and falls through to the wake path.
                                    TLog.i(TAG, "BSSID not same");
                                    mFragment.showConnectionFailedDialog(1);
                                } else {
                                    TLog.i(TAG, "BSSID same");
                                    // The progress indicator stays up until onDiscoveryDivice
                                    // hides it or the CHECK_WAKE_TV timeout fires.
                                    mFragment.showConnectionProgress(true);
                                    TLog.i(TAG, "Sending WOW");
                                    mActivity.retrySendingWOWPackets(mFragment.getSelectedDevice());
                                    // This resend is a posted Runnable rather than a CHECK_WAKE_TV
                                    // message, so removeMessages(CHECK_WAKE_TV) does not cancel
                                    // it; it still runs at 15 s after the TV is rediscovered.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            TLog.i(TAG, "Sending WOW delay 15 second");
                                            mActivity.retrySendingWOWPackets(mFragment.getSelectedDevice());
                                        }
                                    }, 15000);
                                    // Cancelled in onDiscoveryDivice when the selected TV's serial
                                    // number is discovered again.
                                    mHandler.sendEmptyMessageDelayed(CHECK_WAKE_TV, 60000);
                                }
                            }
                        }
                    }
                });

            } else {

                // Wi-Fi off shows the same dialog type as a TV on another access point.
                mFragment.showConnectionProgress(false);
                mFragment.showConnectionFailedDialog(1);
            }
        }
    }

    /**
     * Works like mStandbyCheck with 1000 ms checks and no WOW stage. Reachable sends STANDBY; the
     * first failure rechecks once; the second failure shows dialog 2 and resets hasCheckedAgain.
     */
    private TvReachability.TVReachabilityCallBack mLowPowerStandbyCheck = new TvReachability.TVReachabilityCallBack() {
        @Override
        public void isTvReachable(final boolean isReachable) {
            if (mActivity != null) {
                // Every branch updates fragment views, so the work is posted to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isReachable) {
                            mFragment.showConnectionProgress(false);
                            isWaitForResult = false;
                            TLog.d(TAG, "handlePowerKeyPress:mLowPowerStandbyCheck:isReachable->sendRCKeyIntent");
                            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.STANDBY);
                        } else {
                            if (!hasCheckedAgain) {
                                hasCheckedAgain = true;
                                TLog.d(TAG, "handlePowerKeyPress:mLowPowerStandbyCheck:checRechable again");
                                // Passes itself as the callback, so the recheck result comes back
                                // into this same two-step round.
                                AppUtils.checkIsTVRechableInTime(mFragment.getSelectedDevice(), 1000, mLowPowerStandbyCheck);
                            } else {
                                hasCheckedAgain = false;
                                isWaitForResult = false;
                                TLog.d(TAG, "handlePowerKeyPress:mLowPowerStandbyCheck:show connect fail");
                                mFragment.showConnectionProgress(false);
                                mFragment.showConnectionFailedDialog(2);
                            }
                        }
                    }
                });

            }
        }
    };


    /**
     * Checks whether the TV is reachable, retrying once and then sending Wake-on-WLAN packets.
     */
    private TvReachability.TVReachabilityCallBack mStandbyCheck = new TvReachability.TVReachabilityCallBack() {
        @Override
        public void isTvReachable(final boolean isReachable) {
            // Without an activity the result is dropped and the flags keep their values.
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A success clears only isWaitForResult; hasCheckedAgain and
                        // hasSendWoWPacket keep their values into the next round.
                        if (isReachable) {
                            mFragment.showConnectionProgress(false);
                            isWaitForResult = false;
                            TLog.d(TAG, "handlePowerKeyPress:mStandbyCheck:isReachable->sendRCKeyIntent");
                            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.STANDBY);
                        } else {
                            // A fully unreachable round runs as follows. Failure 1 sets
                            // hasCheckedAgain and rechecks in 500 ms. Failure 2 resets it, sends
                            // WOW and schedules a check 2 s later. Failure 3 sets it again and
                            // rechecks. Failure 4 shows dialog 2 and clears both flags. That makes
                            // up to four checks and one WOW send.
                            if (!hasCheckedAgain) {
                                hasCheckedAgain = true;
                                TLog.d(TAG, "handlePowerKeyPress:mStandbyCheck:checRechable again");
                                AppUtils.checkIsTVRechableInTime(mFragment.getSelectedDevice(), 500, mStandbyCheck);

                            } else {
                                hasCheckedAgain = false;
                                if (!hasSendWoWPacket) {
                                    hasSendWoWPacket = true;
                                    AppDevice appDevice = mFragment.getSelectedDevice();
                                    TLog.d(TAG, "handlePowerKeyPress:mStandbyCheck:SendingWOWPackets and checRechable again");

                                    mActivity.retrySendingWOWPackets(appDevice);
                                    mFragment.showConnectionProgress(true);

                                    // The post-WOW check goes through the handler's
                                    // MSG_WAIT_RESULT case instead of being called directly, so it
                                    // runs 2 s later.
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAIT_RESULT), 2000);

                                } else {
                                    isWaitForResult = false;
                                    hasSendWoWPacket = false;
                                    TLog.d(TAG, "handlePowerKeyPress:mStandbyCheck:show connect fail");
                                    mFragment.showConnectionProgress(false);
                                    mFragment.showConnectionFailedDialog(2);
                                }
                            }
                        }
                    }
                });

            }

        }

    };


    /**
     * Expects a TVDevice; any other type fails the cast, and the catch-all below swallows it. A
     * null argument also does nothing. Only a serial-number match with the engine's selected
     * device has an effect.
     */
    public void onDiscoveryDivice(Object mObject) {
        try {
            TVDevice dev = (TVDevice) mObject;
            AppEngine engine = AppEngine.getInstance();
            if (engine != null) {
                AppDevice appDevice = engine.getSelectedDevice();
                if (appDevice != null && dev != null && appDevice.getSerialNumber() != null && dev.getSerialNumber() != null) {
                    TLog.i(TAG, "discoveryDevice=" + dev.getSerialNumber() + ",appDevice=" + appDevice.getSerialNumber());
                    if (appDevice.getSerialNumber().equals(dev.getSerialNumber())) {

                        // Stops the 60-second wake timeout because the TV has reappeared, so the
                        // failure dialog is not shown.
                        mHandler.removeMessages(CHECK_WAKE_TV);

                        // isAdded keeps a detached fragment's views from being touched when
                        // discovery arrives late.
                        if (mFragment != null && mFragment.isAdded()) {
                            mFragment.showConnectionProgress(false);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one key per character. For example, "12.3" sends DIGIT1, DIGIT2, DOT (index 2 matches
     * iDotPos) and then DIGIT3. Only the first dot maps to DOT; later dots and other non-digits
     * fail parseInt, are logged and skipped, and the remaining characters are still sent. The
     * string must be non-null, since indexOf runs outside the try.
     */
    private void sendChannelNumber(String ChannelNumber) {
        String temp;

        int iDotPos = ChannelNumber.indexOf(".");

        for (int idx = 0; idx < ChannelNumber.length(); idx++) {
            try {
                if (idx == iDotPos) {
                    AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.DOT);
                } else {
                    temp = String.valueOf(ChannelNumber.charAt(idx));
                    int keyNum = Integer.parseInt(temp);
                    AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), mKeys[keyNum]);
                }

            } catch (Exception e) {
                TLog.e(TAG, "ERROR : " + e.getMessage());
            }
        }
    }


    /**
     * The Timer fires at once and then every 75 ms on its own thread until the view is no longer
     * pressed. Each tick goes through getRCKeyMap, so each repeat also logs an analytics event.
     * Every call starts a new Timer.
     */
    protected void sendContinuousKeys(final View iv, final int region) {
        final Timer t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (iv.isPressed()) {
                    sendRCKeyEvents(region);
                } else {
                    t.cancel();
                }
            }
        }, 0, 75);
    }

    /**
     * Same pattern at 100 ms, sending the given key unchanged. The first send happens immediately,
     * so even a brief long press sends at least one key.
     */
    protected void sendContinuousKeys(final View iv, final DeviceFunctions.TvInputKey.RcKeys key) {
        final Timer t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (iv.isPressed()) {
                    sendRCKeyEvents(key);
                } else {
                    t.cancel();
                }
            }
        }, 0, 100);
    }

    /**
     * Region values with no mapping yield null, and then nothing is sent.
     */
    protected void sendRCKeyEvents(int region) {
        DeviceFunctions.TvInputKey.RcKeys key = getRCKeyMap(region);
        if (key != null) {
            TLog.i(TAG, "sendRCKeyEvents : " + key);
            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), key);
        }
    }

    protected void sendRCKeyEvents(DeviceFunctions.TvInputKey.RcKeys key) {
        if (key != null) {
            TLog.i(TAG, "sendRCKeyEvents : " + key);
            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), key);
        }
    }

    /**
     * Maps 0 to left, 1 to up, 2 to right, 3 to down and 4 to confirm, logging an analytics event
     * for each; any other value returns null.
     */
    private DeviceFunctions.TvInputKey.RcKeys getRCKeyMap(int region) {
        DeviceFunctions.TvInputKey.RcKeys key = null;
        switch (region) {
            case 0:
                TLog.i(TAG, "Left");
                key = DeviceFunctions.TvInputKey.RcKeys.CURSOR_LEFT;
                AnalyticsUtils.traceToGA("remote_control", "left", null, null);
                break;
            case 1:
                TLog.i(TAG, "UP");
                AnalyticsUtils.traceToGA("remote_control", "top", null, null);
                key = DeviceFunctions.TvInputKey.RcKeys.CURSOR_UP;
                break;
            case 2:
                TLog.i(TAG, "RIGHT");
                AnalyticsUtils.traceToGA("remote_control", "right", null, null);
                key = DeviceFunctions.TvInputKey.RcKeys.CURSOR_RIGHT;
                break;
            case 3:
                TLog.i(TAG, "DOWN");
                AnalyticsUtils.traceToGA("remote_control", "bottom", null, null);
                key = DeviceFunctions.TvInputKey.RcKeys.CURSOR_DOWN;
                break;
            case 4:
                AnalyticsUtils.traceToGA("remote_control", "ok", null, null);
                TLog.i(TAG, "CENTER");
                key = DeviceFunctions.TvInputKey.RcKeys.CONFIRM;
                break;
        }
        return key;
    }

    /**
     * Starts an asynchronous power-state request, but every callback is empty, so the result and
     * any error are not used.
     */
    protected void getPowerState() {
        AppDevice mAppDevice = mActivity.getSelectedDevice();
        if (mAppDevice != null) {
            DeviceDiversityFactory.getDeviceFunctionPower(mAppDevice, new DeviceFunctions.TvPowerControl.TvPowerStateCallback() {
                @Override
                public void onTVPowerStateReceived(DeviceFunctions.TvPowerControl.PowerState powerState) {

                }

                @Override
                public void onTVPowerStateReceived(boolean status) {

                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int errorCode) {
                }
            }).getAsync();
        }
    }

    /**
     * Removes only the CHECK_WAKE_TV timeout. A pending MSG_WAIT_RESULT and the 15-second WOW
     * Runnable stay queued.
     */
    public void removeAllMessage() {

        if (mHandler != null)
            mHandler.removeMessages(CHECK_WAKE_TV);
    }
}
