/*
 * Sends Ambilight-Hue requests to the TV and passes the replies back through callbacks. Each
 * public method first gets the currently selected device from the app engine, then builds a
 * one-shot request object and fires it asynchronously. Lock, identifier and configuration calls
 * wrap the caller's listener in an adapter that forwards only some events and skips a null
 * listener. Unlock and power-state calls hand the caller's listener straight to the request. When
 * no device is selected, every method returns at once without calling any listener, so the caller
 * gets no error callback in that case.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.json.TvHueIdentifier;
import com.ixdario.philipstvapp2.json.TvHueLampConfig;
import com.ixdario.philipstvapp2.json.TvHueLock;
import com.ixdario.philipstvapp2.json.TvHuePowerState;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.List;

public class AmbilightHueJsonDataV6 implements DeviceFunctions.IAmbilightHueData {

    /**
     * Log tag only; the class keeps no other state, so every call is independent.
     */
    private static final String LOG = AmbilightHueJsonDataV6.class.getSimpleName();


    @Override
    public void getLock(final IAmbilightDataListeners listeners, final String clientName) {
        AppDevice device = AppEngine.getInstance().getSelectedDevice();
        if (device == null) {
            return;
        }
        // Forwards both lock outcomes unchanged, a string on success and an int code on failure,
        // and drops them when the caller passed no listener.
        TvHueLock tvHueLock = new TvHueLock(device, new TvHueLock.IOnTvHueLockListener() {
            @Override
            public void onLockSuccess(String error) {
                if (listeners != null) {
                    listeners.onLockSuccess(error);
                }
            }

            @Override
            public void onLockFailure(int error) {
                if (listeners != null) {
                    listeners.onLockFailure(error);
                }
            }
        });
        // true asks for the lock under clientName; unLock sends the same request type with false,
        // so acquiring and releasing differ only in this flag.
        tvHueLock.setAsync(true, clientName);
    }

    @Override
    public void unLock(String clientName, TvHueLock.IOnTvHueLockListener onTvHueLockListener) {
        AppDevice device = AppEngine.getInstance().getSelectedDevice();
        if (device == null) {
            return;
        }
        // Unlike getLock, the caller's listener goes to the request unwrapped, with no null
        // filtering here.
        TvHueLock tvHueLock = new TvHueLock(device, onTvHueLockListener);
        tvHueLock.setAsync(false, clientName);
    }

    @Override
    public void getTVIdentifier(final IAmbilightDataListeners listener, final String clientName) {
        AppDevice device = AppEngine.getInstance().getSelectedDevice();
        if (device == null) {
            return;
        }
        // The reply reaches the caller only through the adapter built by setHueIdentifier;
        // getAsync reads rather than writes.
        final TvHueIdentifier tvHueIdentifier = new TvHueIdentifier(device, setHueIdentifier(listener, clientName));
        tvHueIdentifier.getAsync();
    }

    /**
     * Adapts identifier callbacks: onSuccess is swallowed, while the device id, product name,
     * serial number and error status are forwarded when a listener exists.
     */
    private static TvHueIdentifier.IOnTVHueIdentifierReceived setHueIdentifier(final IAmbilightDataListeners listener, final String clientName) {
        return new TvHueIdentifier.IOnTVHueIdentifierReceived() {
            public void onSuccess() {
            }

            public void onTvHueIdentifierReceived(String deviceId,
                                                  String productName, String serialNumber) {
                if (listener != null) {
                    listener.onTvHueIdentifierReceived(deviceId,
                            productName, serialNumber);
                }
            }

            public void onError(int status) {
                if (listener != null) {
                    listener.onError(status);
                }
            }
        };
    }


    @Override
    public void getConfiguration(final IAmbilightDataListeners listener, String bridgeId) {
        TLog.d(LOG, "getConfiguration==> " + bridgeId);
        AppDevice device = AppEngine.getInstance().getSelectedDevice();
        if (device == null) {
            return;
        }
        // Reads the lamp configuration for bridgeId; the result arrives through
        // setHueLampConfigReceivedListener.
        TvHueLampConfig tvHueLampConfig = new TvHueLampConfig(device, bridgeId,
                setHueLampConfigReceivedListener(listener, bridgeId));
        tvHueLampConfig.getAsync();
    }

    /**
     * Listener for configuration reads: the received bridge id, immersion and lamp list, and any
     * error status, reach the caller, while onSuccess is ignored; the bridge id forwarded is the
     * one in the reply, not the captured parameter.
     */
    private static TvHueLampConfig.ITvAmbilightHueConfigReceived setHueLampConfigReceivedListener(
            final IAmbilightDataListeners listener, final String bridgeId) {
        return new TvHueLampConfig.ITvAmbilightHueConfigReceived() {
            public void onSuccess() {

            }

            public void onError(int status) {
                if (listener != null) {
                    listener.onError(status);
                }
            }

            public void onTvAmbilightHueConfigReceived(String bridgeId,
                                                       int immersion, List<Lamp> lamps) {
                if (listener != null) {
                    listener.onTvAmbilightHueConfigReceived(bridgeId, immersion, lamps);
                }
            }
        };
    }

    @Override
    public void setHuePowerState(TvHuePowerState.ITvHuePowerStateReceived listener, boolean state) {
        AppDevice device = AppEngine.getInstance().getSelectedDevice();
        if (device == null) {
            return;
        }
        // Setting and reading the power state use the same request class and differ only in
        // setAsync(state) versus getAsync().
        TvHuePowerState tvHuePowerState = new TvHuePowerState(device, listener);
        tvHuePowerState.setAsync(state);
    }

    @Override
    public void getHuePowerState(TvHuePowerState.ITvHuePowerStateReceived listener) {
        AppDevice device = AppEngine.getInstance().getSelectedDevice();
        if (device == null) {
            return;
        }
        TvHuePowerState tvHuePowerState = new TvHuePowerState(device, listener);
        tvHuePowerState.getAsync();
    }


    @Override
    public void setConfiguration(String bridgeId, int immersion,
                                 List<Lamp> lamps, String clientName, final IAmbilightDataListeners listener) {
        TLog.d(LOG, "setConfiguration==> ---bridgeId: " + bridgeId);
        TLog.d(LOG, "setConfiguration==> --immersion: " + immersion);
        TLog.d(LOG, "setConfiguration==> ------lamps: " + lamps);
        TLog.d(LOG, "setConfiguration==> ------token: " + clientName);
        AppDevice device = AppEngine.getInstance().getSelectedDevice();

        if (device == null) {
            return;
        }

        // Picks the request form: if either bridgeId or lamps is null, only bridge id and
        // immersion are sent, so bridgeId may go out as null; for example, bridgeId "b1" with
        // lamps null calls setAsync("b1", immersion) and sends no lamps.
        if ((bridgeId == null) || (lamps == null)) {
            TLog.d(LOG, "setConfiguration==> 2");
            TvHueLampConfig tvHueLampConfig = new TvHueLampConfig(device, clientName,
                    onTvAmbilightHueConfigReceived(listener, clientName));
            tvHueLampConfig.setAsync(bridgeId, immersion);
        } else {
            // lamps is non-null in this branch, so its size can be logged.
            TLog.d(LOG, "bridgeId:" + bridgeId + " lamps:" + lamps.size() + " token" + clientName);
            TvHueLampConfig tvHueLampConfig = new TvHueLampConfig(device, clientName,
                    onTvAmbilightHueConfigReceived(listener, clientName));
            tvHueLampConfig.setAsync(bridgeId, immersion, lamps);
        }

    }

    /**
     * Listener for configuration writes, the mirror of setHueLampConfigReceivedListener: onSuccess
     * and onError are forwarded, and any configuration data in the reply is dropped.
     */
    private static TvHueLampConfig.ITvAmbilightHueConfigReceived onTvAmbilightHueConfigReceived(final IAmbilightDataListeners listener, final String clientName) {
        return new TvHueLampConfig.ITvAmbilightHueConfigReceived() {
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            public void onError(int status) {
                if (listener != null) {
                    listener.onError(status);
                }
            }

            public void onTvAmbilightHueConfigReceived(String bridgeId,
                                                       int immersion, List<Lamp> lamps) {
            }
        };
    }
}
