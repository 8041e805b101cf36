/*
 * Turns presenter requests about a TV's Ambilight into calls on the engine-wide AmbilightHelper,
 * the database manager and a device's TvDataManager. The requests cover reading settings,
 * switching system or custom modes, changing brightness, saturation, on/off state and per-bar
 * colours, and saving or deleting named custom modes. Several write paths end by asking the
 * TvDataManager to download Ambilight data from the TV again, some of them one second later on the
 * main looper, so the refreshed state is read after the change has been sent. Every ResultCallback
 * call made here passes a null message.
 */
package com.ixdario.philipstvapp2.Presenter.Utils.Helper;

import android.os.Handler;
import android.os.Looper;

import com.ixdario.philipstvapp2.Presenter.PTAPresenter;
import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.Presenter.Utils.PresenterUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.HsbColor;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.AuroraHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.CustomModes;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightData;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Handle the Ambilight Settings and Help the Presenter perform these Operation with TV
 */
public class PTAALHelper {

    /**
     * Log tag written by switchToCustomMode; log filters for this class's messages must match this
     * text.
     */
    private static final String TAG = "PTAChannelHelper";
    private PTAPresenter ptaPresenter;

    public PTAALHelper(PTAPresenter presenter) {
        ptaPresenter = presenter;
    }


    /**
     * Registers a listener with empty handlers on the shared AmbilightHelper, then loads Ambilight
     * data for the device. The data comes from the local database when the helper reports a saved
     * copy for this device, and otherwise from a download from the TV.
     */
    public void getAmbilight(String deviceId, final ResultCallback callback) {
        AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager data = (TvDataManager) device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        AppEngine.getInstance().getAmbilightHelper().start(new AmbilightHelper.IAmbilightHelperCallbacks() {
            @Override
            public void onFollowAppEnabled() {

            }

            @Override
            public void onColorsReceived(TvAmbilightData.TvColor tvColor, TvAmbilightData.TvColor tvColor1, TvAmbilightData.TvColor tvColor2, TvAmbilightData.TvColor tvColor3) {

            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onSettingsFetched(int i) {

            }

            @Override
            public void onFetchingStatusStarted() {

            }

            @Override
            public void onLoungeModeOff(String s) {

            }
        });

        // The TV is contacted only when no local copy exists for this device.
        if (AppEngine.getInstance().getAmbilightHelper().isLocalAmbilightSaved(device)) {
            data.fetchAmbilightDatasFromDb();
        } else {
            data.downloadAmbilightDataFromTv();
        }
    }

    /**
     * switch to Ambilight Node, Preset, Speed and Style followed by Sync with TV
     *
     * @param deviceId       TV Device ID
     * @param alMode         Ambilight Mode
     * @param position       Position like Normal, Relaxing Immersive, Speed, Vibrant
     * @param customModeName Name of the custom mode
     * @param isCustomMode   is current mode is Custom or System
     * @param callback       Callback
     */
    public void switchAmbilight(String deviceId, int alMode, int position, String customModeName, boolean isCustomMode, final ResultCallback callback) {

        // A system mode waits for the TV's reply to the preset post. A custom mode is applied as
        // separate bar colours with no reply to wait for, so success is reported after a fixed
        // one-second delay on the main looper whatever happened, including when no custom mode
        // with that name is stored.
        if (!isCustomMode) {
            switchToSystemAmbilightMode(deviceId, alMode, position, callback);
        } else {
            switchToCustomMode(deviceId, position, customModeName);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            }, 1000);
        }
    }

    /**
     * Posts the mode only when the helper's settings are not yet updated or its active node
     * differs from alMode, and then always posts the preset. Example: with settings updated, an
     * active node of 2 and an alMode of 2, postMode is skipped and only postFollowColorPreset is
     * sent. When the engine has no helper, nothing is sent and the callback is never called.
     */
    private void switchToSystemAmbilightMode(String deviceId, int alMode, final int position, final ResultCallback callback) {

        AmbilightHelper ambilightHelper = AppEngine.getInstance().getAmbilightHelper();

        if (ambilightHelper != null) {
            if (!(ambilightHelper.isSettingUpdated()) || (ambilightHelper.getCurrentActiveNode() != alMode)) {
                ambilightHelper.postMode(alMode);
            }
            // The system path stores -1 here, whereas switchToCustomMode stores the chosen
            // position.
            ambilightHelper.setCurrentCustomPresetIndex(-1);
            // to postFollowColorPreset with System Mode
            ambilightHelper.postFollowColorPreset(position, new DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings() {
                @Override
                public void onSuccess() {
                    callback.onSuccess(null);
                }

                @Override
                public void onError(int errorCode) {
                    callback.onError(null);
                }

                @Override
                public void onRequestSent() {

                }
            });
        }
    }

    /**
     * Looks up the stored custom mode by name and sends its left, right and top colours to those
     * bars. If no mode with that name is stored, nothing is sent and nothing is refreshed.
     */
    private void switchToCustomMode(String deviceId, int index, String customModeName) {
        TLog.i(TAG, "setCustomModeData():");

        CustomModes customModes = AppEngine.getInstance().getDataBaseManager().getCustomMode(customModeName);
        AmbilightHelper ambilightHelper = AppEngine.getInstance().getAmbilightHelper();

        if (customModes != null) {
            int leftColor = customModes.get_left_color();
            int rightColor = customModes.get_right_color();
            int topColor = customModes.get_top_color();

            // The order left, right, top, then bottom is the order in which the single-colour
            // updates reach the helper.
            ambilightHelper.onSingleColorSelected(leftColor, AmbilightHelper.AMBILIGHT_BARS.LEFT);
            ambilightHelper.onSingleColorSelected(rightColor, AmbilightHelper.AMBILIGHT_BARS.RIGHT);
            ambilightHelper.onSingleColorSelected(topColor, AmbilightHelper.AMBILIGHT_BARS.TOP);

            // The bottom colour is sent only when the helper has a topology and its bottom value
            // is above zero, so a topology with a zero bottom gets no bottom colour.
            if (ambilightHelper.getTopology() != null) {
                if (ambilightHelper.getTopology().getBottom() > 0) {
                    int bottomColor = customModes.get_bottom_color();
                    ambilightHelper.onSingleColorSelected(bottomColor, AmbilightHelper.AMBILIGHT_BARS.BOTTOM);
                }
            }
            ambilightHelper.setCurrentCustomPresetIndex(index);
            // The refresh goes to the engine's selected device rather than to the deviceId passed
            // to switchAmbilight.
            AppDevice mSelectedDevice = AppEngine.getInstance().getSelectedDevice();
            TvDataManager dataManager = (TvDataManager) mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
            dataManager.downloadAmbilightDataFromTv();
        }
    }

    /**
     * Sends the brightness through the shared helper and forwards its success or error to
     * callback. Separately, one second later on the main looper, it re-downloads Ambilight data
     * for deviceID. That read-back is scheduled independently of the TV's answer, so it can run
     * before or after the callback.
     */
    public void changeAmbilightBrightness(final String deviceID, int brightness, final ResultCallback callback) {
        AppEngine.getInstance().getAmbilightHelper().onBrightnessChanged(brightness,
                new DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(int errorCode) {
                        callback.onError(null);
                    }

                    @Override
                    public void onRequestSent() {

                    }
                });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AppDevice mSelectedDevice = PresenterUtils.getAppDeviceByID(deviceID);
                TvDataManager dataManager = (TvDataManager) mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
                dataManager.downloadAmbilightDataFromTv();
            }
        }, 1000);
    }

    /**
     * Follows the same pattern as changeAmbilightBrightness. The saturation update is sent at once
     * with its result forwarded to updateCallBack, and the device's Ambilight data is downloaded
     * again one second later regardless of the reply.
     */
    public void changeAmbilightSaturation(final String deviceID, int saturation, final ResultCallback updateCallBack) {
        AppEngine.getInstance().getAmbilightHelper().onSaturationChanged(saturation,
                new DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings() {
                    @Override
                    public void onSuccess() {
                        updateCallBack.onSuccess(null);
                    }

                    @Override
                    public void onError(int errorCode) {
                        updateCallBack.onError(null);

                    }

                    @Override
                    public void onRequestSent() {

                    }
                });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AppDevice mSelectedDevice = PresenterUtils.getAppDeviceByID(deviceID);
                TvDataManager dataManager = (TvDataManager) mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
                dataManager.downloadAmbilightDataFromTv();
            }
        }, 1000);
    }

    /**
     * Switches Ambilight through the helper, then downloads the device's Ambilight data
     * immediately. One second later it asks the helper to fetch its settings again. No callback is
     * taken, so callers see the outcome only through the refreshed data.
     */
    public void setAmbilightOnOff(String deviceId, boolean isOn) {
        AmbilightHelper ambilightHelper = AppEngine.getInstance().getAmbilightHelper();
        ambilightHelper.setAmbilightOn(isOn);
        AppDevice mSelectedDevice = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager dataManager = (TvDataManager) mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        dataManager.downloadAmbilightDataFromTv();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ambilightHelper.fetchAmbilightSettings();
            }
        }, 1000);
    }

    /**
     * Builds the colour to send from the picked colour int: hue and saturation come from
     * AmbilightUtils.colorToHsb, and the int itself is kept as the original colour. A second
     * HsbColor with hue, saturation and brightness all zero is passed alongside it to
     * onColorSettingsChanged.
     */
    public void sendAmbilightCustomColor(String deviceId, int color, APIConst.AmbiLightPosition position) {
        HsbColor hsbColor = new HsbColor();
        HsbColor blackColor = new HsbColor();

        AmbilightHelper ambilightHelper = AppEngine.getInstance().getAmbilightHelper();

        HsbColor convertedHsbColor = AmbilightUtils.colorToHsb(color);

        hsbColor.setHue(convertedHsbColor.getHue());
        hsbColor.setSaturation(convertedHsbColor.getSaturation());
        // Brightness is replaced by the mapped default rather than taken from the conversion, so
        // every custom colour is sent at the same brightness whatever the picked colour's own
        // brightness is.
        hsbColor.setBrightness(AppUtils.mapBrightnessRange(APIConst.DEFAULT_BRIGHTNESS));
        hsbColor.setOriginalColor(color);

        blackColor.setHue(0);
        blackColor.setSaturation(0);
        blackColor.setBrightness(0);

        // The target bar is chosen from position and color by PresenterUtils and set before
        // sendValues, so onColorSettingsChanged applies to that bar. Without a helper, nothing is
        // selected or sent.
        if (ambilightHelper != null) {
            ambilightHelper.setCurrentSelectedBar(PresenterUtils.getAmbilightBars(position, color));
            sendValues(ambilightHelper, hsbColor, blackColor);
        }
    }

    /**
     * Posts FOLLOW_COLOR mode first when Ambilight is off or the active node is any other mode,
     * then sets the custom preset index and sends the colours. Example: with Ambilight on and the
     * node already at FOLLOW_COLOR's ordinal, only the preset index and the colours are posted.
     */
    private void sendValues(AmbilightHelper ambilightHelper, HsbColor hsbColor, HsbColor blackColor) {
        if (!(ambilightHelper.isAmbilightOn()) || (ambilightHelper.getCurrentActiveNode() != AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal())) {
            ambilightHelper.postMode(AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal());
        }
        ambilightHelper.setCustomPresetIndex();
        ambilightHelper.onColorSettingsChanged(hsbColor, blackColor);
    }

    public void saveAmbilightCustomColor(String deviceID, String name) {
        AmbilightHelper ambilightHelper = AppEngine.getInstance().getAmbilightHelper();
        boolean isAlreadyExists = AppEngine.getInstance().getDataBaseManager().isCustomModeExists(name);

        // Taken together, the two tests save only when the name is not yet stored and is not the
        // literal "Custom". An existing name passes the outer test but fails the inner one, so a
        // stored mode is never overwritten. The name "Custom" fails the outer test when it is not
        // yet stored.
        if ((isAlreadyExists || !"Custom".equals(name))) {
            if (!isAlreadyExists) {
                if (ambilightHelper != null) {
                    ambilightHelper.setSelectedCustomMode(name);
                }
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_CUSTOM, name);
                // The saved colours are the current left, right, top and bottom values read from
                // AmbilightUtils at the moment of saving.
                CustomModes customMode = new CustomModes(name, AmbilightUtils.getLeftColor().toColor(), AmbilightUtils.getRightColor().toColor(),
                        AmbilightUtils.getTopColor().toColor(), AmbilightUtils.getBottomColor().toColor());
                AppEngine.getInstance().getDataBaseManager().addCustomMode(customMode);
                AppDevice mSelectedDevice = AppEngine.getInstance().getSelectedDevice();
                TvDataManager dataManager = (TvDataManager) mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
                dataManager.downloadAmbilightDataFromTv();
            }
        }
    }

    /**
     * Only changes the database. Nothing is sent to the TV and nothing is refreshed from here.
     */
    public void deleteAmbilightCustomColor(String deviceID, String name) {
        AppEngine.getInstance().getDataBaseManager().deleteCustomMode(name, null);
    }

    /**
     * Returns nothing itself and does nothing when the engine has no Aurora helper.
     */
    public void isOpen() {
        AuroraHelper auroraHelper = AppEngine.getInstance().getmAuroraHelper();
        if (auroraHelper != null) {
            auroraHelper.isOpen();
        }
    }

    /**
     * Requests a fresh Ambilight download for the given device; several write methods here trigger
     * the same refresh after a change.
     */
    public void downloadConfiguration(String deviceId){
        AppDevice mSelectedDevice = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager dataManager = (TvDataManager)mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        dataManager.downloadAmbilightDataFromTv();
    }
}
