/*
 * Relays engine events about TVs to presenter callbacks. Request methods such as search, find by
 * IP, wake and pairing store a ResultCallback in a field and start work in the engine. A later
 * engine event, arriving through one of the on... methods, answers whichever callback is stored at
 * that moment. connectToTV is the exception: it answers its callback from its own thread. Each
 * kind of request has a single callback slot, so a second request of the same kind replaces the
 * first one's callback. State, channel, Ambilight, Aurora and keyboard events go to every
 * registered TVStateCallback.
 */
package com.ixdario.philipstvapp2.Presenter.Utils.Helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.ixdario.philipstvapp2.Presenter.PTAPresenter;
import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.TVStateCallback;
import com.ixdario.philipstvapp2.Presenter.Utils.PresenterUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.NsdConst;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.SystemInfoService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.TVDiscoveryHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.ManualPairingManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.ManualTVDiscoveryService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

public class PTADeviceHelper {
    private static final String TAG = PTADeviceHelper.class.getSimpleName();
    /**
     * CopyOnWriteArrayList lets listeners register or unregister while a notification loop runs,
     * because each loop walks a snapshot of the list.
     */
    private final CopyOnWriteArrayList<TVStateCallback> tvStateCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds one pending pairing request; onPairRequireCallback answers it and then clears it.
     */
    private ResultCallback pairRequireCallback;
    private ResultCallback searchResultCallback;
    // Set while a search by IP address runs: only the TV at that address answers it.
    private String searchIpAddress;
    /**
     * Set by wakeupTV and answered by onDeviceWaked; it is never cleared, so every later wake
     * result goes to the same callback.
     */
    private ResultCallback wOLanResult;
    private PTAPresenter ptaPresenter;

    public PTADeviceHelper(PTAPresenter paPresenter) {
        this.ptaPresenter = paPresenter;
    }

    public void onDeviceFound(final AppDevice appDevice) {
        TLog.d(TAG, "device found:" + appDevice.getFriendlyName());
        // With no IP filter, any found device answers the search. With a filter, only a device
        // whose stored IP address matches (ignoring case) answers. The callback is not cleared
        // here, so each further matching device calls onSuccess again.
        if (searchResultCallback != null && (searchIpAddress == null
                || searchIpAddress.equalsIgnoreCase(appDevice.getDbDevice().getIPAddress()))) {
            searchResultCallback.onSuccess(appDevice.getSerialNumber());
        }

        // Every state listener is told with a null argument, whether or not the search filter
        // matched.
        for (TVStateCallback cb : tvStateCallbacks) {
            cb.onTVStateChange(null);
        }
    }

    public void onPairRequireCallback(int pairStatus) {
        if (pairRequireCallback != null) {
            // Status 4 is handled with the success constants and status 6 with the failure
            // constants. Any other status calls nothing, but the callback is still cleared below.
            switch (pairStatus) {
                case APIConst.REQUIRE_PIN_SUCCESS:
                case APIConst.PAIR_SUCCESS:
                case 4:
                    pairRequireCallback.onSuccess(null);
                    // After a success, state listeners are also notified, so pairing shows up as a
                    // device change.
                    onDeviceStatusChange();
                    break;
                case APIConst.REQUIRE_FAIL:
                case APIConst.PAIR_FAIL:
                case 6: {
                    pairRequireCallback.onError(null);
                    break;
                }
                case APIConst.REQUIRE_CONCURRENT_PAIRING: {
                    pairRequireCallback.onError("CONCURRENT_PAIRING");
                    break;
                }
                default:
                    break;
            }
        }
        // Cleared whatever the status, so each pairing callback is answered at most once.
        pairRequireCallback = null;
    }

    public void onDeviceStatusChange() {
        for (TVStateCallback cb : tvStateCallbacks) {
            cb.onTVStateChange(null);
        }
    }

    public void onDeviceWaked(int result) {
        if (wOLanResult != null) {
            // Only 0 counts as success; any other result is reported through onError.
            if (result == 0) {
                wOLanResult.onSuccess(null);
            } else {
                wOLanResult.onError(null);
            }
        }
    }

    /**
     * Fails at once with "1001" if the engine, its device manager or its NSD manager is missing.
     * Otherwise it restarts discovery and leaves cb registered, so onDeviceFound reports each
     * device it finds.
     */
    public void SearchDeviceWithTimeout(final int timeout, final ResultCallback cb) {
        if (AppEngine.getInstance() == null || AppEngine.getInstance().getDeviceManager() == null
                || AppEngine.getInstance().getDeviceManager().getNsdManager() == null) {

            if (cb != null) {
                cb.onError("1001");
            }

            TLog.d(TAG, "start search error.");
            return;
        }

        AppEngine.getInstance().getDeviceManager().forceRescan();
        TVDiscoveryHelper.getInstance().findAllTvWithSystem(AppEngine.getInstance());

        searchResultCallback = cb;
        // Clearing the filter lets a device at any address answer this search.
        searchIpAddress = null;
        // The task holds cb directly, so onError("1001") fires on the main thread after timeout
        // milliseconds even if devices were found or unRegisterFoundDeviceCallBack ran.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onError("1001");
                }
            }
        }, timeout);
        TLog.d(TAG, "start search done.");
    }

    public void findTVbyIPAddress(final String ipAddress, final ResultCallback cb) {

        // onSystemInfoReceived does nothing here, so a match is reported through onDeviceFound.
        // Only an error answers cb directly, with its description, and it also drops the search
        // callback.
        ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback callback = new ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback() {

            @Override
            public void onSystemInfoReceived(TVDevice arg0) {
            }

            @Override
            public void onSystemInfoError(int arg0, String arg1, String description) {
                cb.onError(description);
                searchResultCallback = null;
            }
        };

        String port = String.valueOf(NsdConst.DEFAULT_JSON_PORT);
        ManualPairingManager.getSystemInfo(null, ipAddress, port, true, SystemInfoService.REQUEST_TYPE.HTTP_JSON, callback);
        searchResultCallback = cb;
        // Narrows onDeviceFound so only a device at this address answers cb.
        searchIpAddress = ipAddress;
    }

    public void unRegisterFoundDeviceCallBack() {
        searchResultCallback = null;
    }

    /**
     * If no device has this ID, nothing is started and cb is never called.
     */
    public void wakeupTV(final String tvDeviceID, final ResultCallback cb) {
        AppDevice selectedDevice = PresenterUtils.getAppDeviceByID(tvDeviceID);
        if (selectedDevice != null) {
            wOLanResult = cb;
            AppEngine.getInstance().wakeOverLan(selectedDevice);
        }
    }

    public void connectToTV(final String deviceId, final ResultCallback cb) {
        final AppDevice appDevice = PresenterUtils.getAppDeviceByID(deviceId);

        if (appDevice == null) {
            if (cb != null) {
                cb.onError(null);
            }
            return;
        }

        // The reachability check blocks for up to 5000 ms, and Android forbids network calls on
        // the main thread. cb is then called on this worker thread, not the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                // The initial value never survives: the connect path and the exception path both
                // overwrite it.
                boolean isconnected = true;
                try {
                    s.connect(new InetSocketAddress(appDevice.getDbDevice().getIPAddress(), NsdConst.DEFAULT_JSON_PORT), 5000);
                    isconnected = s.isConnected();
                } catch (IOException e) {
                    isconnected = false;
                    TLog.e(TAG, e.getMessage());
                } finally {
                    try {
                        s.close();
                    } catch (IOException ioe) {
                        TLog.e(TAG, ioe.getMessage());
                    }
                }
                // Only a reachable TV becomes the selected device and gets the Ambilight helper
                // started.
                if (isconnected) {
                    AppEngine.getInstance().setSelectedDevice(appDevice);
                    AppEngine.getInstance().startAmbiHelper(appDevice);
                    if (cb != null) {
                        cb.onSuccess(null);
                    }
                } else {
                    if (cb != null) {
                        cb.onError(null);
                    }
                }
            }
        }).start();
    }

    public void registerTVStateChangeCallback(TVStateCallback tvStateCallback) {
        // Null is ignored, and duplicates are skipped so each listener receives each event once.
        if (tvStateCallback == null) {
            return;
        }
        if (!tvStateCallbacks.contains(tvStateCallback)) {
            tvStateCallbacks.add(tvStateCallback);
        }
    }

    public void unRegisterTVStateChangeCallback(TVStateCallback cb) {
        tvStateCallbacks.remove(cb);
    }

    public void requirePairTV(final com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel model, final ResultCallback cb) {
        // The device is found by the model's serial number. If none matches, pairing is not
        // started and cb is never stored or called.
        AppDevice selectedDevice = PresenterUtils.getAppDeviceByID(model.getTvCommonAttribute().getSerialNumber());
        if (selectedDevice != null) {
            selectedDevice.initiatePairing();
            pairRequireCallback = cb;
        }
    }

    public void pairTV(final String deviceID, final String pin, final ResultCallback cb) {
        AppDevice selectedDevice = PresenterUtils.getAppDeviceByID(deviceID);
        if (selectedDevice != null) {
            // The outcome of the pin check reaches cb later through onPairRequireCallback.
            selectedDevice.validateTvPairPin(pin);
            pairRequireCallback = cb;
        }
    }

    /**
     * Returns null when the engine is missing or no device has this ID; otherwise a model filled
     * from that device.
     */
    public com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel ptaCurrentDeviceInformation(final String deviceID) {
        if (AppEngine.getInstance() == null) {
            return null;
        }
        AppDevice selectedDevice = PresenterUtils.getAppDeviceByID(deviceID);
        if (selectedDevice != null) {
            return PresenterUtils.fillDataWithAPPDevice(selectedDevice);
        }
        return null;
    }

    /**
     * Stored before the request so later pair statuses can reach it.
     */
    public void pairWithPin(final String ipAddress, final String pin, final ResultCallback cb) {
        pairRequireCallback = cb;

        ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback callback = new ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback() {

            @Override
            public void onSystemInfoReceived(TVDevice device) {
                TLog.d(TAG, "onSystemInfoReceived");
                // The pin goes on as text, so leading zeros are kept.
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.QR_SYSTEM_SUCCESS, Pair.create(device, pin));
                // Listeners are told of the change right after the device and pin are posted.
                onDeviceStatusChange();
            }

            @Override
            public void onSystemInfoError(int errorCode, String arg1, String deviceId) {
                if (cb != null) {
                    cb.onError(null);
                }
                TLog.d(TAG, "onSystemInfoError:" + errorCode);
            }
        };

        String port = String.valueOf(NsdConst.DEFAULT_JSON_PORT);
        ManualPairingManager.getSystemInfo("QR code pair", ipAddress, port, false, SystemInfoService.REQUEST_TYPE.HTTP_JSON, callback);
    }

    /**
     * An unknown ID is ignored; otherwise the engine deletes the stored device record.
     */
    public void deleteDevice(final String deviceID) {
        AppDevice selectedDevice = PresenterUtils.getAppDeviceByID(deviceID);
        if (selectedDevice != null) {
            AppEngine.getInstance().deleteDevice(selectedDevice.getDbDevice());
        }
    }

    public void onChannelUpdated(String channel) {
        // Each listener gets the new channel, with null as the device argument; the other relays
        // below follow the same pattern.
        for (TVStateCallback cb : tvStateCallbacks) {
            cb.onChannelChange(null, channel);
        }
    }

    public void onAmbiLightUpdated(boolean isAmbiLightON) {
        for (TVStateCallback cb : tvStateCallbacks) {
            cb.onAmbilightChange(null, isAmbiLightON);
        }
    }

    public void onAuroraUpdated(boolean isAuroraON) {
        for (TVStateCallback cb : tvStateCallbacks) {
            cb.onAuroraChange(null, isAuroraON);
        }
    }

    public void onKeyboardStatusUpdated(Boolean status) {
        for (TVStateCallback cb : tvStateCallbacks) {
            cb.onTvKeyboardStatus(status);
        }
    }


}
