/*
 * Bridges the app's Ambilight + hue calls to TV API request objects for the device AppEngine has
 * selected. Each public method looks up the selected device and returns silently when none is
 * selected. Otherwise it builds one request object (lock, identifier, lamp config or power state)
 * and starts an asynchronous get or set on it. Replies come back through anonymous listeners made
 * by the private static factory methods, which forward to the caller's IAmbilightDataListeners and
 * skip the call when that listener is null. No state is kept between calls, so each request object
 * serves only its own round trip.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHueIdentifier;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHueLampConfig;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHueLock;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHuePowerState;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

/**
 *  AmbilightHueJsonDataV6
 *  Reads and writes Ambilight + hue data through the TV API and notifies the given listeners.
 */

public class AmbilightHueJsonDataV6 implements DeviceFunctions.IAmbilightHueData {
    /**
     * Tag passed to TLog for this class's debug output.
     */
    private static final String LOG = "AmbilightHueJsonDataV6";

    /**
     * Requests the lock with setAsync(true, lockId); the wrapper listener relays the scope on
     * success or the error code on failure to cb, so with a null cb the request still goes out but
     * nobody hears the reply.
     */
    @Override
    public void getLock(final IAmbilightDataListeners cb, String lockId) {
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return;
        }
        TvHueLock tvHueLock = new TvHueLock(appDevice, new TvHueLock.IOnTvHueLockListener() {
            @Override
            public void onLockSuccess(String scope) {
                if (cb != null) {
                    cb.onLockSuccess(scope);
                }
            }

            @Override
            public void onLockFailure(int errorCode) {
                TLog.i("devlog","======>lock fail");
                if (cb != null) {
                    cb.onLockFailure(errorCode);
                }
            }
        });
        tvHueLock.setAsync(true, lockId);
    }

    /**
     * Releases the lock through setAsync(false, lockId), the same call getLock makes with true;
     * here the caller's TvHueLock listener is passed straight through, without the null guard or
     * wrapping getLock adds.
     */
    @Override
    public void unLock(String lockId, TvHueLock.IOnTvHueLockListener cb) {
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return;
        }
        TvHueLock tvHueLock = new TvHueLock(appDevice, cb);
        tvHueLock.setAsync(false, lockId);
    }

    /**
     * Reads the TV's hue identifier; the reply goes through setHueIdentifier, which hands version,
     * device name and MAC address to cb.
     */
    @Override
    public void getTVIdentifier(IAmbilightDataListeners cb, String lockId) {
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return;
        }
        TvHueIdentifier identifier = new TvHueIdentifier(appDevice, setHueIdentifier(cb, lockId));
        identifier.getAsync();
    }

    /**
     * onSuccess is left empty because the data arrives through onTvHueIdentifierReceived, and
     * errors go to onIdentifiError rather than the general onError; lockId is captured but never
     * read.
     */
    private static TvHueIdentifier.IOnTVHueIdentifierReceived setHueIdentifier(final IAmbilightDataListeners listener, final String lockId) {
        return new TvHueIdentifier.IOnTVHueIdentifierReceived() {
            @Override
            public void onTvHueIdentifierReceived(String version, String deviceName, String macAddress) {
                if (listener != null) {
                    listener.onTvHueIdentifierReceived(version, deviceName, macAddress);
                }
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onIdentifiError(errorCode);
                }
            }
        };
    }


    /**
     * Reads the bridge id, brightness limit and lamps. The lockId value is logged only as a mask,
     * never its contents.
     */
    @Override
    public void getConfiguration(final IAmbilightDataListeners cb, final String lockId) {
        TLog.d(LOG, "getConfiguration==> " + (lockId != null ? "***" : null));
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return;
        }
        // The request carries lockId, and its reply is routed through
        // setHueLampConfigReceivedListener so the read values reach
        // cb.onTvAmbilightHueConfigReceived.
        TvHueLampConfig tvHueLampConfig = new TvHueLampConfig(appDevice, lockId, setHueLampConfigReceivedListener(cb, lockId));
        tvHueLampConfig.getAsync();
    }

    /**
     * Listener for reads: passes bridge id, brightness limit and lamp list to the caller;
     * onSuccess stays empty because a read reports through the data callback.
     */
    private static TvHueLampConfig.ITvAmbilightHueConfigReceived setHueLampConfigReceivedListener(final IAmbilightDataListeners listener, final String lockId) {
        return new TvHueLampConfig.ITvAmbilightHueConfigReceived() {
            @Override
            public void onTvAmbilightHueConfigReceived(final String bridgeId, final int brightnessLimit, final List<Lamp> lamps) {
                if (listener != null) {
                    listener.onTvAmbilightHueConfigReceived(bridgeId, brightnessLimit, lamps);
                }
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        };
    }


    /**
     * Switches hue power on or off with setAsync(power); the caller's listener gets the TV's
     * answer directly, with no wrapper.
     */
    @Override
    public void setHuePowerState(TvHuePowerState.ITvHuePowerStateReceived listener, boolean power) {
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return;
        }
        TvHuePowerState powerState = new TvHuePowerState(appDevice, listener);
        powerState.setAsync(power);
    }

    /**
     * Builds the same request object as setHuePowerState, but getAsync reads the current state
     * instead of writing it.
     */
    @Override
    public void getHuePowerState(TvHuePowerState.ITvHuePowerStateReceived listener) {
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return;
        }
        TvHuePowerState powerState = new TvHuePowerState(appDevice, listener);
        powerState.getAsync();
    }

    /**
     * Writes the configuration; unlike the read path, completion reaches the caller as
     * cb.onSuccess through the onTvAmbilightHueConfigReceived listener.
     */
    @Override
    public void setConfiguration(final String bridgeId, final int brightnessLimit, final List<Lamp> lamps, final String lockId, final IAmbilightDataListeners cb) {
        TLog.d(LOG,"setConfiguration==> " + "---bridgeId: "+bridgeId);
        TLog.d(LOG,"setConfiguration==> " + "--immersion: "+brightnessLimit);
        TLog.d(LOG,"setConfiguration==> " + "------lamps: "+lamps);
        TLog.d(LOG,"setConfiguration==> " + "------token: "+(lockId != null ? "***" : null));
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice == null) {
            return;
        }
        // Lamps are written only when both bridgeId and lamps are non-null; e.g. a null lamps list
        // falls to the else branch, which sends only bridgeId and brightnessLimit, and does so
        // even when bridgeId is null.
        if (bridgeId != null && lamps != null) {
            TLog.d(LOG,"bridgeId:" + bridgeId + " lamps:" + lamps.size() + " token" + (lockId != null ? "***" : null));
            TvHueLampConfig tvHueLampConfig = new TvHueLampConfig(appDevice, lockId, onTvAmbilightHueConfigReceived(cb, lockId));
            tvHueLampConfig.setAsync(bridgeId, brightnessLimit, lamps);
        } else {
            TvHueLampConfig tvHueLampConfig = new TvHueLampConfig(appDevice, lockId, onTvAmbilightHueConfigReceived(cb, lockId));
            TLog.d(LOG,"setConfiguration==> " + "2");
            tvHueLampConfig.setAsync(bridgeId, brightnessLimit);
        }
    }

    /**
     * Listener for writes: the data callback is ignored because a set returns no config to
     * forward, so only success or the error code reaches the caller.
     */
    private static TvHueLampConfig.ITvAmbilightHueConfigReceived onTvAmbilightHueConfigReceived(final IAmbilightDataListeners listener, final String lockId) {
        return new TvHueLampConfig.ITvAmbilightHueConfigReceived() {
            @Override
            public void onTvAmbilightHueConfigReceived(final String bridgeId, final int brightnessLimit, final List<Lamp> lamps) {

            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        };
    }

}
