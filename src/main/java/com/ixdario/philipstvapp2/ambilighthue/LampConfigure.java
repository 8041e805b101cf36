/*
 * Provides the screen where the user places each bridge light around the TV, sets its brightness
 * and height, and sends the layout to the TV. Start-up runs from onActivityCreated through
 * ambilightOffDisplay and checkTvReachable to acquiring a lock. Lock success fetches the TV
 * configuration, which OnconfigReceived turns into two lamp lists: the TV copy from
 * getAmbilightHueTvConfig and the editable mAmbilightHue. compareConfigs compares the two to
 * decide whether the save bar shows, commitConfigs overwrites the TV copy and sends it, and
 * revertChanges restores the editable list from the TV copy in onDestroy. Bulb views are keyed by
 * light identifier, and the overlay, slider and height switch change the Lamp that getLampById
 * returns.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHuePowerState;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.opensource.widgets.Switch;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvReachability;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHue;
import com.ixdario.philipstvapp2.UI.hue.widget.HueBulb;
import com.ixdario.philipstvapp2.UI.hue.widget.HueBulbPlacementOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Configure lamp fragment
 */
public class LampConfigure extends BaseMainFragment implements Handler.Callback {
    /**
     * Host activity, assigned in onAttach and onActivityCreated and set back to null in onDetach
     * when Hue is supported. Most network callbacks check it and do nothing once it is null, so
     * replies that arrive after detaching leave the UI alone.
     */
    private JeevesLauncherActivity mActivity = null;

    /**
     * Bridge manager taken from the engine in ambilightOffDisplay. It supplies the bridge light
     * list, the discovered access points, bulb blinking and reconnection. While it is null,
     * resetSelectedLamps leaves the light maps empty.
     */
    private AHBridgeManager mAHBridgeManager = null;

    /**
     * Overlay that holds one HueBulb per light and reports taps and placement changes through
     * mBulbOverlayCallback.
     */
    private HueBulbPlacementOverlay mBulbOverlay = null;

    /**
     * Data manager that owns the lock, the TV copy of the configuration, the editable instance and
     * the default angle and distance. It is assigned only in ambilightOffDisplay.
     */
    private AmbilightHueDataManager mHueDataManager = null;

    /**
     * Uses this fragment as its Callback, so pump messages registered in onResume reach
     * handleMessage. It also runs UI work posted from network callbacks and the 60-second delayed
     * task, all on the looper of the thread that creates the fragment.
     */
    private final Handler mMessageHandler = new Handler(this);

    /**
     * Editable configuration. The slider, the height switch and the overlay change its Lamp
     * objects in place, and compareConfigs checks it against the TV copy to decide whether there
     * is anything to save.
     */
    private AmbilightHue mAmbilightHue = null;

    /**
     * Bridge lights keyed by identifier, rebuilt by resetSelectedLamps. The lights supply
     * reachability for greying and the data for creating bulb views.
     */
    private HashMap<String, PHLight> mSelectedLampList = new HashMap<String, PHLight>();

    /**
     * Bulb views keyed by light identifier. displayBulbs creates a fresh view for every id on each
     * call and replaces any earlier entry.
     */
    private HashMap<String, HueBulb> mSelectedLampViewList = new HashMap<String, HueBulb>();

    /**
     * Light identifiers in the order of the last bridge refresh, which is also the order in which
     * bulbs are added to the overlay. When this list is empty, compareConfigs reports no change
     * and no bulbs are drawn.
     */
    private List<String> mSelectedLampIdList = new ArrayList<String>();

    /**
     * Identifier of the bulb being edited. It starts from the fragment argument read in onCreate
     * and changes when the user taps a bulb. displayBulbs and addLampsViewToOverlay call isEmpty
     * on it, so it must not be null there; an empty string means no bulb is selected.
     */
    private String mSelectedLampId = null;

    private HueBulb mSelectedLampView = null;

    /**
     * Bundle key under which getInstance stores the initial lamp id and from which onCreate reads
     * it back.
     */
    private static final String INITIAL_BUNDLE_ARG = "selectedLampId";

    private static final String TAG = "LampConfigure";

    /**
     * Message ids registered with the pump from onResume to onPause. handleMessage acts only on
     * HUE_CONFIG_CACHE_UPDATE.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[] {
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,
            MessagePumpEngine.MessageID.HUE_CONFIG_CACHE_UPDATE
    };

    /**
     * Delay in milliseconds (60000 ms = 60 s) after onCreateView before isNoFirstSaveChangeVisible
     * is forced to true. After that, the save bar can appear even if no lock or TV reply has come.
     */
    private static final int LAST_DISPLAY_APPLY_TIME = 60000;

    private ImageView mBackgroundImage;

    private RelativeLayout mBrightnessContainer;

    private SeekBar mBrightnessSeekBar;

    /**
     * Brightness given to lamps created with defaults, and the value getBrightness returns when no
     * Lamp matches the id.
     */
    private static final int MAX_BRIGHTNESS = 10;

    /**
     * Progress panel, shown while a commit or a lock retry is running and hidden by the result
     * callbacks.
     */
    private LinearLayout mFetchingTips;

    /**
     * Main configuration area. While it is GONE (feature not supported, ambilight prompt, or lock
     * refused), checkConfigChange keeps the save bar hidden.
     */
    private RelativeLayout mConfigContent;

    /**
     * Save bar. Clicking it commits the editable configuration, and onConfigurationSent hides it
     * again.
     */
    private RelativeLayout mSaveChange;

    private Button btn_back;

    /**
     * One of the conditions checkConfigChange needs before it shows the save bar. It is set by
     * lock, identifier and configuration callbacks, by a save click and by the 60-second timer,
     * and cleared in onDetach.
     */
    private boolean isNoFirstSaveChangeVisible = false;

    private RelativeLayout mHeightContainer;

    private TextView mHeightStatus;

    private Switch mHeightToggleButton;

    /**
     * True until the first configuration pass finishes. That first pass skips displayBulbs and
     * leaves drawing to the global layout listener; later passes redraw directly.
     */
    private boolean isJustEnter = true;

    // TV get hue power state call back
    private TvHuePowerState.ITvHuePowerStateReceived mHuePowerStateCallBack = new TvHuePowerState.ITvHuePowerStateReceived() {

        @Override
        public void onSuccess() {
        }

        // Stores the power state reported by the TV in the data manager. The success and error
        // callbacks do nothing.
        @Override
        public void onTvHuePowerStateReceived(boolean State) {
            TLog.d(TAG, "onTvHuePowerStateReceived:state = " + State);
            mHueDataManager.updateCurrentHuePowerState(State);
        }

        @Override
        public void onError(int errorcode) {
        }
    };

    /**
     * Slider listener. Every progress change, including one caused by setProgress in code
     * (fromUser is ignored), writes the value into the selected Lamp and re-evaluates the save
     * bar.
     */
    private SeekBar.OnSeekBarChangeListener mBrightnessSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.e(TAG, progress + "");
            setBrightness(progress);
            checkConfigChange();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Height states produced by getLampHeightState and consumed by refreshLampHeightStateUI.
     * HIDE_HEIGHT_TOGGLE covers lamps on the screen plane and a missing lamp.
     */
    private static final int HEIGHT_IS_HIGH = 1;

    private static final int HEIGHT_IS_LOW = 0;

    private static final int HIDE_HEIGHT_TOGGLE = -1;

    /**
     * Height switch listener. It keeps the side angle in step with isHigh the same way setHeight
     * derives it. For a lamp not on the screen plane, switching to high turns LEFT_SIDE_DOWN into
     * LEFT_SIDE_UP and RIGHT_SIDE_DOWN into RIGHT_SIDE_UP, and switching to low does the reverse;
     * any other angle is kept.
     */
    private Switch.OnCheckedChangeListener mHeightSwitchListener = new Switch.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(Switch toggle, boolean isHigh) {

            if (mActivity == null)
                return;
            // Both the editable Lamp and the bridge light must exist for the selected id,
            // otherwise the switch changes nothing in the model.
            Lamp lamp = getLampById(mSelectedLampId);
            PHLight phLamp = mSelectedLampList.get(mSelectedLampId);
            if (lamp != null && phLamp != null) {
                lamp.setIsHigh(isHigh);
                if (isHigh) {
                    mHeightStatus.setText(getResources().getString(R.string.hue_height_high));
                    // Screen-plane lamps only get the new label and isHigh value; their angle and
                    // bulb background stay as they are.
                    if (!"SAME_PLANE_AS_SCREEN".equals(lamp.getDistance())) {
                        if ("LEFT_SIDE_DOWN".equals(lamp.getAngle())) {
                            lamp.setAngle("LEFT_SIDE_UP");
                        } else if ("RIGHT_SIDE_DOWN".equals(lamp.getAngle())) {
                            lamp.setAngle("RIGHT_SIDE_UP");
                        }
                        if (mSelectedLampView != null) {
                            mSelectedLampView.setBackground(getResources().getDrawable(
                                    R.drawable.hue_bulb_configured_selector_high));
                        }
                    }
                } else {
                    mHeightStatus.setText(getResources().getString(R.string.hue_height_low));
                    if (!"SAME_PLANE_AS_SCREEN".equals(lamp.getDistance())) {
                        if ("LEFT_SIDE_UP".equals(lamp.getAngle())) {
                            lamp.setAngle("LEFT_SIDE_DOWN");
                        } else if ("RIGHT_SIDE_UP".equals(lamp.getAngle())) {
                            lamp.setAngle("RIGHT_SIDE_DOWN");
                        }
                        if (mSelectedLampView != null) {
                            mSelectedLampView.setBackground(getResources().getDrawable(
                                    R.drawable.hue_bulb_configured_selector_low));
                        }
                    }
                }
                // setBackground above installs a new drawable, so the reachability alpha is
                // applied again before the save bar is re-checked.
                checkAndSetBulbGrayout(phLamp, mSelectedLampView);
                checkConfigChange();
            }
        }
    };

    /**
     * Bulb positions need view sizes, which exist only after layout. The listener therefore stays
     * registered, and runs on each layout pass, until both light collections are non-empty; then
     * it draws the bulbs once and removes itself. removeGlobalOnLayoutListener is the pre-Jelly
     * Bean name of the same removal call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mBgImageOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Get Screen H and W only after a layout has been
            // done, which in turn gets view
            // size calculated and known.
            TLog.i(TAG, "onGlobalLayout");
            if (mActivity == null)
                return;
            if (!mSelectedLampIdList.isEmpty() && !mSelectedLampList.isEmpty()) {
                displayBulbs();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mBackgroundImage.getViewTreeObserver().removeGlobalOnLayoutListener(
                            mBgImageOnGlobalLayoutListener);
                } else {
                    mBackgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(
                            mBgImageOnGlobalLayoutListener);
                }
            }
        }
    };

    private HueBulbPlacementOverlay.IBulbOverlayCallback mBulbOverlayCallback = new HueBulbPlacementOverlay.IBulbOverlayCallback() {
        @Override
        public void onBulbSelectionChanged(View view) {
            // Only HueBulb views are handled. Their tag holds the light identifier set in
            // createLampView.
            if (view instanceof HueBulb) {
                String lampId = (String) view.getTag();

                // Clears the previous bulb's selection and text colour first, so at most one bulb
                // appears selected at a time.
                if (mSelectedLampView != null) {
                    mSelectedLampView.setSelected(false);
                    mSelectedLampView.setTextColor(getResources().getColor(
                            R.color.ambilight_list_default_text_color));
                }
                mSelectedLampView = (HueBulb) view;
                mSelectedLampView.setSelected(true);
                mSelectedLampView.setTextColor(getResources().getColor(R.color.white));
                mSelectedLampId = lampId;
                // blink selected bulb
                blinkBulb(mSelectedLampId);
                // setProgress triggers mBrightnessSeekBarListener when the value changes, which
                // writes the same brightness back to the Lamp and re-checks the save bar.
                mBrightnessContainer.setVisibility(View.VISIBLE);
                mBrightnessSeekBar.setProgress(getBrightness(mSelectedLampId));
                handleTopBar();

                // The height panel follows the tapped lamp. A lamp on the screen plane, or one not
                // yet in the editable list, hides the panel.
                Lamp lamp = getLampById(mSelectedLampId);
                if (lamp != null) {
                    refreshLampHeightStateUI(lamp.getId(), getLampHeightState(lamp));
                }
            }
        }

        // Lets the overlay read a lamp's stored placement from the editable configuration,
        // matching the id case-insensitively.
        @Override
        public Lamp getLamp(String id) {
            return getLampById(id);
        }

        // Called when a bulb is dropped in a new zone. An existing Lamp is updated in place and
        // keeps its isHigh value. An unknown id gets a new Lamp whose isHigh setHeight derives
        // from the new placement, and that Lamp is appended to the editable list.
        @Override
        public void onBulbConfigChange(String selectedLampId, String selectedDistance,
                String selectedAngle) {
            // A drop that reports no distance or no angle is ignored, and the save bar is not
            // re-checked.
            if (TextUtils.isEmpty(selectedDistance) || TextUtils.isEmpty(selectedAngle))
                return;

            if (mAmbilightHue != null) {
                boolean isExist = false;
                List<Lamp> lamps = mAmbilightHue.getLamps();
                if (lamps != null) {
                    for (Lamp lamp : lamps) {
                        // setRealAngle resolves an area angle using the lamp's current isHigh. For
                        // example, a lamp that is high and dropped on AREA_B_LEFT_SIDE is stored
                        // as LEFT_SIDE_UP.
                        if (lamp.getId().equalsIgnoreCase(selectedLampId)) {
                            isExist = true;
                            setRealAngle(lamp, selectedAngle);
                            lamp.setDistance(selectedDistance);
                            refreshLampHeightStateUI(lamp.getId(), getLampHeightState(lamp));
                            break;
                        }
                    }

                    // setRealAngle runs before setHeight here, so the area angle is resolved from
                    // the new Lamp's initial isHigh and then setHeight recomputes isHigh from the
                    // result.
                    if (!isExist) {
                        Lamp lamp = new Lamp();
                        lamp.setId(selectedLampId);
                        setRealAngle(lamp, selectedAngle);
                        lamp.setDistance(selectedDistance);
                        setHeight(lamp);
                        refreshLampHeightStateUI(lamp.getId(), getLampHeightState(lamp));
                        mAmbilightHue.getLamps().add(lamp);
                    }
                }
            }
            // Runs even when mAmbilightHue is null, so the save bar state is still refreshed.
            checkConfigChange();
        }
    };

    private TextView title;

    private TextView desc;

    private LinearLayout mFailAndRetry;

    private Button mBtnRetry;

    private TextView fetchingTitle;

    private TextView fetchingDesc;

    /**
     * Counts reachability retries in checkTvReachable. It goes from 0 up to 2 and is reset to 0
     * after success or after the last failure.
     */
    private int mTryReachTvCount = 0;

    private LinearLayout mFeatureNotSupport;

    private TextView tvNotFeatureSupport;

    /**
     * True from commitConfigs sending the configuration until its sent or error callback.
     * onConfigurationError uses it to choose between showing a message (send failed) and silently
     * fetching again (fetch failed).
     */
    private boolean isCommiting = false;

    /**
     * Counts failed configuration fetches. onConfigurationReceived and the third consecutive
     * failure reset it to 0.
     */
    private int mTryCount = 0;

    /**
     * Listener registered with the data manager for lock, configuration and identifier results.
     * Each registration in this class goes through setCurrentListener before the matching request.
     */
    private final AmbilightHueDataManager.IHueConfigurationChangesListener mTvAmbilightHueConfigListener = new AmbilightHueDataManager.IHueConfigurationChangesListener() {
        @Override
        public void onConfigurationError(int totalErrorCount) {
            Log.d(TAG, "onConfigurationError");

            // Trace for fetch failures when no commit is running: the first error makes mTryCount
            // 1 and fetches again, the second makes it 2 and fetches again, and the third reaches
            // 3, resets it to 0 and stops. That gives two silent refetches before giving up.
            isNoFirstSaveChangeVisible = true;
            if (isCommiting) {
                isCommiting = false;
                final AppDevice mTvDevice = getEngine().getSelectedDevice();
                if (mActivity != null && mTvDevice != null) {
                    mMessageHandler.post(new Runnable() {
                        public void run() {
                            // stop update fetching message
                            mFetchingTips.setVisibility(View.INVISIBLE);
                            // If the phone's current BSSID is non-empty and differs from the one
                            // stored for the TV, a Wi-Fi mismatch message is shown. Otherwise the
                            // error code decides: 409 leads to the lock failure panel, 300 shows
                            // the activity's SDK message and logs an analytics event, and any
                            // other code shows the generic TV connection failure.
                            if (!TextUtils.isEmpty(AppUtils.getBSSID(AppEngine.getInstance()))
                                    && !AppUtils.getBSSID(AppEngine.getInstance()).equalsIgnoreCase(
                                            mTvDevice.getDbDevice().getBssId())) {
                                TLog.i(TAG, "BSSID not same");
                                mActivity.displayConnFailWifiMsg(mTvDevice.getDbDevice()
                                        .getBssId());
                            } else {
                                TLog.i(TAG, "BSSID same");
                                if (totalErrorCount == 409) {
                                    TLog.d(TAG, "onLockFailure2=" + totalErrorCount);
                                    lockHueFailure(totalErrorCount);
                                } else if (totalErrorCount == 300) {
                                    mActivity.lampHueGetSdkNullMsg();
                                    AnalyticsUtils
                                            .traceToGA("ambilight_hue_retry_for_configuration_fail",
                                                    null, null, "ambilight_hue_config_error_2");
                                } else {
                                    mActivity.displayTvConnFailMsg();
                                }

                            }
                        }
                    });
                }
            } else {
                if (mActivity != null) {
                    mTryCount++;
                    if (mTryCount < 3) {
                        mHueDataManager.setCurrentListener(mTvAmbilightHueConfigListener);
                        mHueDataManager.getConfiguration();
                    } else {
                        mTryCount = 0;
                    }
                }
            }
        }

        // Shows the configuration area on the handler, then fetches the TV configuration. The
        // reply arrives in onConfigurationReceived or onConfigurationError.
        @Override
        public void onLockSuccess(String totalFailureCount) {
            // get immersion value and calculate position etc
            Log.d(TAG, "onLockSuccess");
            isNoFirstSaveChangeVisible = true;

            if (mActivity != null) {
                mMessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFetchingTips.setVisibility(View.GONE);
                        mFailAndRetry.setVisibility(View.GONE);
                        mConfigContent.setVisibility(View.VISIBLE);
                    }
                });
                mHueDataManager.setCurrentListener(mTvAmbilightHueConfigListener);
                mHueDataManager.getConfiguration();
            }
        }

        // Both this callback and onConfigurationError with code 409 end in lockHueFailure, so they
        // show the same UI.
        @Override
        public void onLockFailure(int totalFailureCount) {
            TLog.d(TAG, "onLockFailure1=" + totalFailureCount);
            isNoFirstSaveChangeVisible = true;
            lockHueFailure(totalFailureCount);
        }

        @Override
        public void onTvIdentifierError() {
            TLog.e(TAG, "getTVHueIdentifiers onTvIdentifierError");
        }

        @Override
        public void onTvHueIdentifierReceived() {
            TLog.d(TAG, "getTVHueIdentifiers received");
        }

        // The TV accepted the commit. The editable lamps are saved to preferences, the commit flag
        // is cleared, and the save bar and progress panel are hidden on the handler.
        @Override
        public void onConfigurationSent() {
            Log.d(TAG, "onConfigurationSent");
            AppUtils.setLampsToPreference(mAmbilightHue.getLamps());
            isCommiting = false;
            if (mActivity != null) {
                mMessageHandler.post(new Runnable() {
                    public void run() {
                        // hide save change button
                        mSaveChange.setVisibility(View.GONE);
                        // stop update fetching message
                        mFetchingTips.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        // Forwards the received configuration to the UI thread because OnconfigReceived changes
        // views and fragment state.
        @Override
        public void onConfigurationReceived(final String bridgeId, final int immersion,
                final List<Lamp> lamps) {
            TLog.d(TAG, "onConfigurationReceived:immersion=" + immersion);
            if (bridgeId != null) {
                TLog.d(TAG, "bridgeId=" + bridgeId);
            }
            if (lamps != null) {
                TLog.d(TAG, "lamps=" + lamps.size());
            }
            // A successful fetch resets the retry counter, so a later run of errors gets its two
            // refetches again.
            mTryCount = 0;
            if (mActivity != null) {
                // Run the operation on UI thread
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TLog.w(TAG, "getTVConfigurations SUCCESS--Run");
                        OnconfigReceived(bridgeId, immersion, lamps);
                    }
                });
            }
        }

    };

    /**
     * Called from the lock and configuration error paths. Only code 409 changes the UI.
     */
    private void lockHueFailure(final int failureError) {
        if (mActivity != null) {
            mMessageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Replaces the configuration area and the save bar with the refusal text and
                    // the retry button.
                    if (failureError == 409) {
                        mFetchingTips.setVisibility(View.GONE);
                        title.setText(R.string.hue_config_not_allowed);
                        desc.setText(R.string.hue_lock_fail_tile);
                        mFailAndRetry.setVisibility(View.VISIBLE);
                        mConfigContent.setVisibility(View.GONE);
                        mSaveChange.setVisibility(View.GONE);
                        AnalyticsUtils.traceToGA("ambilight_hue_retry_for_configuration_fail", null,
                                null, "ambilight_hue_config_error_1");
                    } else {
                        // Any other code only logs the analytics event; the UI stays as it was.
                        AnalyticsUtils.traceToGA("ambilight_hue_retry_for_configuration_fail", null,
                                null, "ambilight_hue_config_error_2");
                    }
                }
            });
        }
    }

    /**
     * Applies the configuration received from the TV, switching to the TV's
     * bridge when it differs from the cached one.
     *
     * @param bridgeId
     * @param immersion
     * @param lamps
     */
    private void OnconfigReceived(final String bridgeId, final int immersion,
            final List<Lamp> lamps) {
        // Works on local copies because the "null" string case below reassigns the bridge.
        String bridge = bridgeId;
        List<Lamp> configuredLamps = lamps;

        // The immersion value is applied to both the editable and the TV copy only when it is
        // positive; 0 or a negative value keeps the current immersion.
        if (immersion > 0) {
            mAmbilightHue.setImmersion(immersion);
            mHueDataManager.getAmbilightHueTvConfig().setImmersion(immersion);
        }
        // Username stored under this key, for example by mIAmbilightDataListeners after decrypting
        // the TV identifier. If it is missing, the fragment leaves for bridge selection.
        String username = JeevesPreferences
                .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);
        // The TV may report the text "null" as its bridge; that is treated the same as no bridge.
        if (!TextUtils.isEmpty(bridge) && "null".equalsIgnoreCase(bridge)) {
            bridge = "";
        }
        TLog.d(TAG, " bridgeId = " + bridge + " , username "
                + (TextUtils.isEmpty(username) ? "empty" : "set"));

        // With no username or no bridge, this fragment is popped and the bridge list opens. An
        // exception from popBackStack is only printed, so the launch still happens.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(bridge)) {
            if (mActivity != null) {
                try {
                    getFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.launchHueBridgesFragment();
            }

        } else {
            // An empty cached MAC sends the flow to initialLocalConfigData instead of comparing
            // bridges.
            String bridgeCacheMac = JeevesPreferences
                    .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC);
            if (!TextUtils.isEmpty(bridge) && !TextUtils.isEmpty(bridgeCacheMac)) {
                // When the bridge equals this literal, initialLocalConfigData runs and no access
                // point is matched or connected.
                if ("00:00:00:00:00:00".equals(bridge)) {
                    initialLocalConfigData();
                } else {
                    // The TV uses another bridge. The code connects to the discovered access point
                    // with the same MAC (case-insensitive), caches that MAC, clears the selected
                    // light set and fetches again, so the next reply takes the same-bridge branch.
                    // If no discovered access point matches, nothing changes.
                    if (!bridge.equalsIgnoreCase(bridgeCacheMac)) {
                        if (mHueDataManager != null) {
                            List<PHAccessPoint> accessPoints = mAHBridgeManager.getAccessPointsFound();

                            if (accessPoints != null && !accessPoints.isEmpty()) {
                                if (bridge != null) {
                                    for (PHAccessPoint accessPoint : accessPoints) {
                                        Log.d(TAG, "accessPoint=" + accessPoint.getMacAddress());
                                        if (bridge.equalsIgnoreCase(accessPoint.getMacAddress())) {
                                            Log.d(TAG, "connectToTvConfigBridge:" + bridge);
                                            mAHBridgeManager.connectToBridge(accessPoint);
                                            JeevesPreferences.setString(
                                                    JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC, bridge);
                                            // new brigde,clear set first each
                                            // time
                                            JeevesPreferences.setStringSet(
                                                    JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET,
                                                    new HashSet<String>());
                                            if (mHueDataManager != null) {
                                                mHueDataManager.getAmbilightHueInstance()
                                                        .setBridge(bridge);
                                            }
                                            // The listener is registered again before every fetch
                                            // because other requests in this class also replace
                                            // it.
                                            mHueDataManager.setCurrentListener(mTvAmbilightHueConfigListener);
                                            mHueDataManager.getConfiguration();
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // Same bridge as the cached one: the TV's lamps become the baseline,
                        // unless the TV has none, in which case local defaults are used.
                        if (!configuredLamps.isEmpty()) {

                            // store the configured lamp ids when no selection is stored yet
                            Set<String> preSelectedLampIDs = JeevesPreferences
                                    .getStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET);
                            if (preSelectedLampIDs != null && preSelectedLampIDs.size() == 0) {
                                Set<String> selectValues = new HashSet<String>();
                                for (Lamp lamp : configuredLamps) {
                                    selectValues.add(lamp.getId());
                                    TLog.i(TAG, "add bulbId:" + lamp.getId() + " to Set");
                                }
                                TLog.i(TAG, "setStringSet:selectedBulbIdSet.size="
                                        + selectValues.size());
                                JeevesPreferences.setStringSet(
                                        JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET, selectValues);
                            }

                            // The TV copy keeps the received list. setAmbilightHueTvConfig then
                            // recomputes isHigh for each of its lamps.
                            setAmbilightHueTvConfig(bridge, immersion, configuredLamps);
                            List<Lamp> tempList = new ArrayList<Lamp>();

                            // The editable list becomes the result of AppUtils.deepCopy. If that
                            // throws IOException or ClassNotFoundException, the editable list is
                            // the empty ArrayList created above.
                            try {
                                tempList = AppUtils.deepCopy(configuredLamps);

                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            // reconfigLocalLamps derives isHigh for every editable lamp and
                            // rebuilds the bridge light maps, which can append default lamps. The
                            // result is then saved to preferences.
                            mAmbilightHue.setLamps(tempList);
                            reconfigLocalLamps();
                            AppUtils.setLampsToPreference(mAmbilightHue.getLamps());
                            // Only later passes redraw here; on the first pass the global layout
                            // listener draws once the lights are known.
                            if (!isJustEnter) {
                                displayBulbs();
                            }
                            isJustEnter = false;
                            checkConfigChange();
                        } else {
                            initialLocalConfigData();
                        }

                    }
                }
            } else {
                initialLocalConfigData();
            }
        }
    }

    /**
     * If no LOCAL_HUE_CONFIG_DATA preference exists, the editable list is replaced with one
     * default Lamp per bridge light (LEFT_SIDE_UP, screen plane, low, brightness 10) and saved. If
     * the preference exists, the list loaded in ambilightOffDisplay is kept. Both paths finish
     * with drawing (except on the first pass) and a save bar check.
     */
    private void initialLocalConfigData() {
        if (JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCAL_HUE_CONFIG_DATA) == null) {
            List<Lamp> selectedLamp = new ArrayList<Lamp>();
            List<PHLight> phLightList = mAHBridgeManager.getAllLights();
            for (PHLight phLamp : phLightList) {
                Lamp lamp = new Lamp();
                lamp.setId(phLamp.getIdentifier());
                lamp.setAngle(HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP.getTitle());
                lamp.setDistance(HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN.getTitle());
                lamp.setIsHigh(false);
                lamp.setBrightness(MAX_BRIGHTNESS);
                selectedLamp.add(lamp);
            }
            // The previous editable list is replaced, so any placements loaded from preferences
            // are dropped on this path.
            mAmbilightHue.setLamps(selectedLamp);
            initLocalAndTvLamps();
            AppUtils.setLampsToPreference(mAmbilightHue.getLamps());
            if (!isJustEnter) {
                displayBulbs();
            }
            isJustEnter = false;
            checkConfigChange();
        } else {

            if (!isJustEnter) {
                displayBulbs();
            }
            isJustEnter = false;
            checkConfigChange();
        }
    }

    /**
     * Stores the lamps in the TV copy and then derives isHigh for each of them with setHeight.
     * This is the same rule reconfigLocalLamps applies to the editable list, so compareConfigs
     * compares values produced the same way.
     */
    private void setAmbilightHueTvConfig(String bridgeId, int immersion, List<Lamp> lamps) {
        TLog.d(TAG, "Configuration received BridgeId:" + bridgeId + " Immersion:" + immersion
                + " lamps:" + lamps.size());

        mHueDataManager.getAmbilightHueTvConfig().setLamps(lamps);
        reconfigTvLamps();
    }

    @Override
    public void startIntentSenderForResult(IntentSender intentSender, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask,
                flagsValues, extraFlags, options);
    }

    /**
     * Factory that puts the initial lamp id in the fragment arguments, which Android keeps when
     * the fragment is recreated. Pass an empty string rather than null when no bulb should start
     * selected.
     */
    public static LampConfigure getInstance(String selectedLampId) {
        LampConfigure lampConfigureFrag = new LampConfigure();

        Bundle bundle = new Bundle();
        bundle.putString(INITIAL_BUNDLE_ARG, selectedLampId);
        lampConfigureFrag.setArguments(bundle);

        return lampConfigureFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        Bundle args = getArguments();
        // The arguments exist only if the fragment was built through getInstance; otherwise
        // getArguments returns null and this line throws.
        mSelectedLampId = args.getString(INITIAL_BUNDLE_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the content of the fragment (for later manipulation of it)
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.lamp_configure_layout, container,
                false);

        mFetchingTips = (LinearLayout) frameLayout.findViewById(R.id.fetching_layout);
        fetchingTitle = (TextView) mFetchingTips.findViewById(R.id.title_text);
        fetchingDesc = (TextView) mFetchingTips.findViewById(R.id.desc_text);
        fetchingTitle.setText(R.string.hue_update_title);
        fetchingDesc.setText(R.string.hue_update_msg_des);
        mConfigContent = (RelativeLayout) frameLayout.findViewById(R.id.rl_config_content);
        mFailAndRetry = (LinearLayout) frameLayout.findViewById(R.id.fail_and_retry);
        title = (TextView) frameLayout.findViewById(R.id.hue_lock_fail_title);
        desc = (TextView) frameLayout.findViewById(R.id.hue_lock_fail);
        mFeatureNotSupport = (LinearLayout) frameLayout.findViewById(R.id.feature_not_support);
        tvNotFeatureSupport = (TextView) frameLayout.findViewById(R.id.tv_feature_not_support);

        // The overlay callback is connected before any bulb exists, so the first taps and drops
        // are already handled.
        mBulbOverlay = (HueBulbPlacementOverlay) frameLayout.findViewById(R.id.scroll_container);
        mBulbOverlay.setBulbConfigChangeListener(mBulbOverlayCallback);
        mBackgroundImage = (ImageView) frameLayout.findViewById(R.id.list);
        // This listener removes itself once the bulbs are drawn; see
        // mBgImageOnGlobalLayoutListener.
        mBackgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(
                mBgImageOnGlobalLayoutListener);
        mBrightnessContainer = (RelativeLayout) frameLayout.findViewById(R.id.brightness_container);
        mBrightnessSeekBar = (SeekBar) frameLayout.findViewById(R.id.brightness_seekbar);
        mBrightnessSeekBar.setOnSeekBarChangeListener(mBrightnessSeekBarListener);

        mHeightContainer = (RelativeLayout) frameLayout.findViewById(R.id.height_container);
        mHeightStatus = (TextView) frameLayout.findViewById(R.id.lbl_height_value);
        mHeightToggleButton = (Switch) frameLayout.findViewById(R.id.item_file_sharing_toggle_button);
        mHeightToggleButton.setOnCheckedChangeListener(mHeightSwitchListener);

        mSaveChange = (RelativeLayout) frameLayout.findViewById(R.id.rl_save_change);

        // save change button
        mSaveChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before the Wi-Fi check, so a click with Wi-Fi off still allows
                // the save bar to appear. With Wi-Fi on, the configuration is sent, the lamp
                // values are logged, and the brightness and height panels are hidden.
                isNoFirstSaveChangeVisible = true;

                // With Wi-Fi off nothing is sent, and the edits stay in the editable list until
                // the next click.
                if (SingletonProxy.isWifiEnabled()) {
                    commitConfigs();
                    logConfigToGA();
                    mBrightnessContainer.setVisibility(View.GONE);
                    mHeightContainer.setVisibility(View.GONE);
                } else {
                    if (mActivity != null) {
                        mActivity.checkAndShowConnectiondialog();
                    }
                }
            }
        });

        // retry button
        mBtnRetry = (Button) frameLayout.findViewById(R.id.btn_retry);
        mBtnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "LampConfigure:retry.acquireLock()");
                // Replaces the fail panel with the progress panel and asks for the lock again. The
                // outcome normally arrives through the lock callbacks.
                mFailAndRetry.setVisibility(View.GONE);
                mFetchingTips.setVisibility(View.VISIBLE);
                // When acquireLock returns 2, the configuration area is shown at once without
                // waiting for a callback.
                if (mHueDataManager.acquireLock() == 2) {
                    mFailAndRetry.setVisibility(View.GONE);
                    mConfigContent.setVisibility(View.VISIBLE);
                }

            }
        });
        // back button
        btn_back = (Button) frameLayout.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the activity again instead of using the field, which onDetach may have set
                // to null.
                JeevesLauncherActivity mActivity = (JeevesLauncherActivity) LampConfigure.this
                        .getActivity();
                if (mActivity != null) {
                    mActivity.onBackPressed();
                }

            }
        });

        // After LAST_DISPLAY_APPLY_TIME the save bar no longer waits for a lock or TV reply.
        mMessageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isNoFirstSaveChangeVisible = true;
            }
        }, LAST_DISPLAY_APPLY_TIME);
        return frameLayout;

    }

    /**
     * Sends four events per lamp (angle, distance, brightness and height), so three lamps produce
     * twelve events.
     */
    private void logConfigToGA() {
        List<Lamp> lamps = mAmbilightHue.getLamps();
        for (Lamp lamp : lamps) {
            AnalyticsUtils.traceToGA("ambilight_hue_set_angle", null, null, getAngleStringForGA(lamp));
            AnalyticsUtils.traceToGA("ambilight_hue_set_distance", null, null, getDistanceStringForGA(lamp));
            AnalyticsUtils.traceToGA("ambilight_hue_set_brightness", null, null,
                    String.valueOf(lamp.getBrightness()));
            AnalyticsUtils.traceToGA("ambilight_hue_set_height", null, null, lamp.getIsHigh() ? "high"
                    : "low");
        }
    }

    /**
     * Maps a stored angle, compared case-insensitively, to a short code; for example LEFT_SIDE_UP
     * becomes "LSU". An angle that is not listed gives null. The lamp's angle must not be null.
     */
    private String getAngleStringForGA(Lamp lamp) {
        String ambilight_hue_conf_angle_type = null;

        if (lamp.getAngle().equalsIgnoreCase("BOTTOM_SIDE_LEFT")) {
            ambilight_hue_conf_angle_type = "BSL";
        } else if (lamp.getAngle().equalsIgnoreCase("LEFT_SIDE_DOWN")) {
            ambilight_hue_conf_angle_type = "LSD";
        } else if (lamp.getAngle().equalsIgnoreCase("LEFT_SIDE_UP")) {
            ambilight_hue_conf_angle_type = "LSU";
        } else if (lamp.getAngle().equalsIgnoreCase("TOP_SIDE_LEFT")) {
            ambilight_hue_conf_angle_type = "TSL";
        } else if (lamp.getAngle().equalsIgnoreCase("TOP_SIDE_MIDDLE")) {
            ambilight_hue_conf_angle_type = "TSM";
        } else if (lamp.getAngle().equalsIgnoreCase("TOP_SIDE_RIGHT")) {
            ambilight_hue_conf_angle_type = "TSR";
        } else if (lamp.getAngle().equalsIgnoreCase("RIGHT_SIDE_UP")) {
            ambilight_hue_conf_angle_type = "RSU";
        } else if (lamp.getAngle().equalsIgnoreCase("RIGHT_SIDE_DOWN")) {
            ambilight_hue_conf_angle_type = "RSD";
        } else if (lamp.getAngle().equalsIgnoreCase("BOTTOM_SIDE_RIGHT")) {
            ambilight_hue_conf_angle_type = "BSR";
        }

        return ambilight_hue_conf_angle_type;
    }

    /**
     * Maps a stored distance, compared case-insensitively, to a short code; for example
     * SAME_PLANE_AS_SCREEN becomes "SPAS". A distance that is not listed gives null.
     */
    private String getDistanceStringForGA(Lamp lamp) {
        String ambilight_hue_conf_distance_type = null;

        if (lamp.getDistance().equalsIgnoreCase("BEHIND_THE_VIEWER")) {
            ambilight_hue_conf_distance_type = "BTV";
        } else if (lamp.getDistance().equalsIgnoreCase("SAME_PLANE_AS_VIEWER")) {
            ambilight_hue_conf_distance_type = "SPAV";
        } else if (lamp.getDistance().equalsIgnoreCase("BETWEEN_VIEWER_AND_SCREEN")) {
            ambilight_hue_conf_distance_type = "BVAS";
        } else if (lamp.getDistance().equalsIgnoreCase("SAME_PLANE_AS_SCREEN")) {
            ambilight_hue_conf_distance_type = "SPAS";
        }

        return ambilight_hue_conf_distance_type;
    }

    /**
     * Decides which view the screen starts with. Without Hue support it shows the not-supported
     * text. With ambilight on, ambilightOffDisplay loads the configuration; with ambilight off,
     * ambilightOnDisplay shows the prompt.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");
        mActivity = (JeevesLauncherActivity) getActivity();
        if (mActivity != null) {
            // Without Hue support the managers are never loaded, so most later methods find
            // mHueDataManager null.
            if (AppUtils.isHueSupportable()) {
                AmbilightHelper ambilightHelper = null;
                if (getEngine() != null) {
                    ambilightHelper = getEngine().getAmbilightHelper();
                    // When the activity flag is set, the flag is cleared and ambilight is switched
                    // on, and the settings are downloaded from the TV rather than read from the
                    // database.
                    if (((JeevesLauncherActivity) getActivity()).getIsUnOpenAmbilight()) {
                        ((JeevesLauncherActivity) getActivity()).setIsUnOpenAmbilight(false);
                        ambilightHelper.setAmbilightOn(true);
                        ((TvDataManager) (getSelectedDevice()
                                .getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER)))
                                .downloadAmbilightDataFromTv();
                        // Waits 1000 ms after the download request before reading the settings and
                        // choosing the view.
                        final AmbilightHelper helper = ambilightHelper;
                        mMessageHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                helper.fetchAmbilightSettings();
                                if (helper.isAmbilightOn()) {
                                    ambilightOffDisplay();
                                } else {
                                    ambilightOnDisplay();
                                }
                            }
                        }, 1000);
                    } else {
                        ((TvDataManager) (getSelectedDevice()
                                .getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER)))
                                .fetchAmbilightDatasFromDb();
                        // The settings come from the database, so the view is chosen immediately.
                        ambilightHelper.fetchAmbilightSettings();
                        if (ambilightHelper.isAmbilightOn()) {
                            ambilightOffDisplay();
                        } else {
                            ambilightOnDisplay();
                        }
                    }

                }
            } else {
                // Hides the configuration area, which also keeps the save bar hidden in
                // checkConfigChange.
                tvNotFeatureSupport.setText(R.string.hue_not_support);
                mFeatureNotSupport.setVisibility(View.VISIBLE);
                mConfigContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the text asking the user to turn ambilight on, in place of the configuration area.
     */
    private void ambilightOnDisplay() {
        tvNotFeatureSupport.setText(R.string.hue_turn_on_al_msg);
        mFeatureNotSupport.setVisibility(View.VISIBLE);
        mConfigContent.setVisibility(View.GONE);
    }

    /**
     * Reverses ambilightOnDisplay: clears the text and shows the configuration area again.
     */
    private void ambilightOffView() {
        tvNotFeatureSupport.setText("");
        mFeatureNotSupport.setVisibility(View.GONE);
        mConfigContent.setVisibility(View.VISIBLE);
    }

    /**
     * Loads both managers, asks for the TV identifier, registers the listener and asks for the
     * power state. It then fills the editable instance from preferences and the cached bridge MAC,
     * and ends with the reachability check that leads to the lock.
     */
    private void ambilightOffDisplay() {
        if (getEngine() != null) {
            mHueDataManager = getEngine().getHueDataManager();
            mAHBridgeManager = getEngine().getAHBridgeManager();

            if (mHueDataManager != null) {
                mHueDataManager.getTVIdentifier();
                mHueDataManager.setCurrentListener(mTvAmbilightHueConfigListener);
                mHueDataManager.getHuePowerState(mHuePowerStateCallBack);

                // mAmbilightHue is assigned only here, so methods that use it depend on this path
                // having run.
                mAmbilightHue = mHueDataManager.getAmbilightHueInstance();
                mAmbilightHue.setLamps(AppUtils.getLocalLampsFromPreference());
                mAmbilightHue.setBridge(JeevesPreferences
                        .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC));

                // Heights and the bridge light maps are rebuilt only when stored lamps exist. With
                // none stored, the maps stay empty until a configuration reply or a cache update
                // arrives.
                if (mAmbilightHue.getLamps() != null && !mAmbilightHue.getLamps().isEmpty()) {
                    initLocalAndTvLamps();
                }

                // check is tv reachable
                AppDevice appDevice = getEngine().getSelectedDevice();
                // Without a selected device, neither the lock nor the local fallback display
                // starts from here.
                if (appDevice != null) {
                    checkTvReachable(appDevice);
                }
            }
        }
    }

    private void initLocalAndTvLamps() {
        reconfigLocalLamps();
    }

    /**
     * The device is checked up to three times: the first attempt plus two retries, with
     * mTryReachTvCount going 0 to 1 to 2. If it is reachable, the lock is requested. If it stays
     * unreachable, the counter resets and the local configuration is drawn on the handler.
     */
    private void checkTvReachable(final AppDevice device) {
        TLog.d(TAG, "checkTvReachable:mTryReachTvCount=" + mTryReachTvCount);
        // The value 300 is passed straight to AppUtils.checkIsTVRechableInTime.
        AppUtils.checkIsTVRechableInTime(device, 300,
                new TvReachability.TVReachabilityCallBack() {

                    @Override
                    public void isTvReachable(boolean isReachable) {
                        TLog.d(TAG, "onActivityCreated:checkIsTVRechable:isReachable = "
                                + isReachable);
                        if (mActivity != null) {
                            if (!isReachable) {
                                // Each retry calls this method again with the same device and
                                // callback logic.
                                if (mTryReachTvCount < 2) {
                                    mTryReachTvCount++;
                                    checkTvReachable(device);
                                } else {
                                    mTryReachTvCount = 0;
                                    mMessageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isJustEnter) {
                                                displayBulbs();
                                            }
                                            isJustEnter = false;
                                            checkConfigChange();

                                        }
                                    });
                                }
                            } else {
                                // Reachable: the lock result comes back through onLockSuccess or
                                // onLockFailure.
                                mTryReachTvCount = 0;
                                Log.d(TAG, "LampConfigure:reachable");
                                mHueDataManager.acquireLock();
                            }
                        }
                    }
                });

    }

    /**
     * Builds a dialog with only an OK button whose message includes the device name. Every button
     * handler navigates back and dismisses the dialog.
     */
    private void UnReachableDialogShow(final AppDevice device) {
        new PTaDialogBuilder(getResources().getString(R.string.connection_to_fail_title))
        .setContent(
                String.format(
                        getResources().getString(
                                R.string.connection_offline_n_wowlan_disabled_msg),
                                device.getDbDevice().getDeviceName())).setPositiveButtonText(
                                        getResources().getString(R.string.button_ok))
                                        .setNegativeButtonText(null).setCloseViewOnTopRight(false)
                                        .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {

                                            @Override
                                            public void onPositiveButtonClick(Dialog dialog, View v) {
                                                if (mActivity != null) {
                                                    mActivity.onBackPressed();
                                                }
                                                dialog.dismiss();

                                            }

                                            @Override
                                            public void onNegativeButtonClick(Dialog dialog, View v) {
                                                mActivity.onBackPressed();
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onCrossButtonClick(Dialog dialog, View v) {
                                                mActivity.onBackPressed();
                                                dialog.dismiss();

                                            }
                                        }).showDialog(this.getContext());
    }

    /**
     * Does nothing when the editable list is null or empty. Otherwise it derives isHigh for each
     * lamp and rebuilds the bridge light maps, which may append default lamps.
     */
    private void reconfigLocalLamps() {
        if (mAmbilightHue.getLamps() != null && !mAmbilightHue.getLamps().isEmpty()) {
            for (Lamp lamp : mAmbilightHue.getLamps()) {
                setHeight(lamp);
            }
            resetSelectedLamps();
        }
    }

    /**
     * Derives isHigh for every lamp in the TV copy.
     */
    private void reconfigTvLamps() {
        AmbilightHue ambi = mHueDataManager.getAmbilightHueTvConfig();
        if (ambi.getLamps() != null && !ambi.getLamps().isEmpty()) {
            for (Lamp lamp : ambi.getLamps()) {
                setHeight(lamp);
            }
        }
    }

    /**
     * Clears and refills both light collections from the bridge SDK, in order. For each light
     * missing from a non-empty TV copy, it appends a default Lamp to the editable list unless that
     * list already has it. Example: lights 1, 2 and 3, TV copy with 1 and 2, editable list with 1
     * gives a default Lamp for 3. Lamp 2 is not added here; checkLocalMoreLamps adds it at commit
     * time.
     */
    private synchronized void resetSelectedLamps() {
        if (mHueDataManager != null) {
            mSelectedLampIdList.clear();
            mSelectedLampList.clear();

            List<PHLight> selectLights = new ArrayList<PHLight>();
            if (mAHBridgeManager != null) {
                // The light list is read from the SDK on every call, so a cache update message
                // yields the current set of lights.
                selectLights = mAHBridgeManager.refreshLightsFromSDK();
                Log.i(TAG, "selectLights=" + selectLights.size());
                for (PHLight light : selectLights) {

                    mSelectedLampIdList.add(light.getIdentifier());
                    mSelectedLampList.put(light.getIdentifier(), light);
                    boolean isHueLampsContain = false;

                    // When the TV copy is null or empty, no default lamps are added for any light.
                    List<Lamp> localLamps = mHueDataManager.getAmbilightHueTvConfig().getLamps();
                    if (localLamps != null && localLamps.size() > 0) {
                        for (Lamp lamp : localLamps) {
                            // Ids are compared case-sensitively against the TV copy but
                            // case-insensitively against the editable list below.
                            if (lamp.getId().equals(light.getIdentifier())) {
                                isHueLampsContain = true;
                                break;
                            }
                        }

                        if (!isHueLampsContain) {
                            Lamp lamp = new Lamp();
                            lamp.setId(light.getIdentifier());
                            lamp.setAngle(HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP.getTitle());
                            lamp.setDistance(HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN.getTitle());
                            lamp.setIsHigh(false);
                            lamp.setBrightness(MAX_BRIGHTNESS);

                            // only add the lamp when the local config doesn't have it yet
                            boolean isLocalLampsContain = false;
                            // The editable list must not be null here, because it is iterated
                            // without a check.
                            for (Lamp localLamp : mAmbilightHue.getLamps()) {
                                if (localLamp.getId().equalsIgnoreCase(lamp.getId())) {
                                    isLocalLampsContain = true;
                                    break;
                                }
                            }
                            TLog.i(TAG, "isHueLampsContain=" + isLocalLampsContain);
                            if (!isLocalLampsContain) {
                                TLog.i(TAG, "add new lamp :" + light.getIdentifier());
                                mAmbilightHue.getLamps().add(lamp);
                            }
                        }
                    }
                }
            } else {
                if (mActivity != null) {
                    if (AppUtils.isHueSupportable()) {
                        if (mAHBridgeManager != null) {
                            mAHBridgeManager.recheckConfigCacheUpdate();
                        }
                    }
                }
            }

            // The data manager receives the same light list, or an empty list when there is no
            // bridge manager.
            mHueDataManager.setSelectedLampList(selectLights);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        if (mActivity != null) {
            if (AppUtils.isHueSupportable()) {
                // The message handler is registered on resume for the ids in MESSAGES, only while
                // Hue is supported, and removed again on pause.
                MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
                // Asks the bridge manager to check its configuration cache again each time the
                // fragment resumes.
                if (mAHBridgeManager != null) {
                    mAHBridgeManager.recheckConfigCacheUpdate();
                }
            }
        }

    }

    /**
     * The save bar is shown only when the configurations differ, at least one of these holds (the
     * data manager has a non-null mToken, the visibility flag is set, Wi-Fi is off), and the
     * configuration area is not GONE. For example, right after entering with differing lists and
     * no token, the bar stays hidden until a callback or the 60-second timer sets the flag.
     */
    private void checkConfigChange() {
        AmbilightHueDataManager mDataMananger = getEngine().getHueDataManager();

        // With Wi-Fi off the bar is shown, and clicking it opens the connection dialog instead of
        // sending.
        if (compareConfigs()
                && (mDataMananger.mToken != null || isNoFirstSaveChangeVisible || !SingletonProxy
                        .isWifiEnabled()) && mConfigContent.getVisibility() != View.GONE) {
            mSaveChange.setVisibility(View.VISIBLE);
        } else {
            mSaveChange.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the editable and TV lamp lists differ. It returns false when no lights are
     * known or when both lists are null.
     */
    private boolean compareConfigs() {
        // With no bridge lights, nothing counts as changed, so the save bar stays hidden.
        if (mSelectedLampIdList.size() <= 0)
            return false;

        AmbilightHue tvConfig = mHueDataManager.getAmbilightHueTvConfig();
        // If only one side has a list, that counts as a difference.
        if (mAmbilightHue.getLamps() == null && tvConfig.getLamps() != null) {
            Log.d(TAG, "2 compareConfigs: lamps size not same");
            return true;
        }

        if (mAmbilightHue.getLamps() != null && tvConfig.getLamps() == null) {
            Log.d(TAG, "3 compareConfigs: lamps size not same");
            return true;
        }

        // Lists of different sizes differ. With equal sizes, each editable Lamp needs a TV Lamp
        // with the same toString text, so any field that toString leaves out is not compared.
        if (mAmbilightHue.getLamps() != null && tvConfig.getLamps() != null) {
            if (mAmbilightHue.getLamps().size() != tvConfig.getLamps().size()) {
                Log.d(TAG, "4 compareConfigs: lamps size not same: "
                        + mAmbilightHue.getLamps().size() + " VS " + tvConfig.getLamps().size());
                return true;
            }
            // Matching only looks from editable to TV. Two identical editable lamps can both match
            // a single TV lamp.
            for (Lamp ambiLamp : mAmbilightHue.getLamps()) {
                boolean lampExist = false;
                for (Lamp tvLamp : tvConfig.getLamps()) {
                    Log.d(TAG, "compareConfigs:" + ambiLamp.toString() + " VS " + tvLamp.toString());
                    if (ambiLamp.toString().equals(tvLamp.toString())) {
                        lampExist = true;
                        break;
                    }
                }

                if (!lampExist) {
                    Log.d(TAG, "5 compareConfigs: lamps not same");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void handleTopBarChanges(TopBar topbar) {
    }

    /**
     * Also called on every bulb tap, so the top bar is set up again each time.
     */
    @Override
    public void handleTopBar() {
        super.handleTopBar();
        TopBar topBar = ((JeevesLauncherActivity) getActivity()).getTopBar();
        topBar.setTitle(getResources().getString(R.string.home_ambilight_hue));
        topBar.hideAllIcon();
        topBar.setupLeftButton(false);
        topBar.showRemoteIcon();
        topBar.showMoreMenuIcon();
    }

    /**
     * This screen turns off automatic scrolling and the toolbar.
     */
    @Override
    public boolean isAllowAutoScroll() {
        return false;
    }

    @Override
    public boolean isToolbarRequired() {
        return false;
    }

    /**
     * Adds the bridge and lamp menu entries. They are enabled only when the engine exists,
     * ambilight is on, the fragment is attached and Hue is supported; otherwise both are greyed
     * out.
     */
    @Override
    public void fillPopupItems(List<PopupWindowHelper.PopupItem> items) {
        new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.DIVIDER);

        final PopupWindowHelper.PopupItem selectHueBridge = new PopupWindowHelper.PopupItem(getContext(),
                PopupWindowHelper.CC_POPUP_ITEM.SELECT_BRIDGE);
        final PopupWindowHelper.PopupItem selectHueLamp = new PopupWindowHelper.PopupItem(getContext(),
                PopupWindowHelper.CC_POPUP_ITEM.SELECT_LAMP);
        // getAmbilightHelper is called after getEngine is checked for null, so only the engine may
        // be missing here.
        if (getEngine() != null && getEngine().getAmbilightHelper().isAmbilightOn()
                && mActivity != null && AppUtils.isHueSupportable()) {
            selectHueBridge.setGrayOut(false);
            selectHueLamp.setGrayOut(false);
        } else {
            selectHueBridge.setGrayOut(true);
            selectHueLamp.setGrayOut(true);
        }
        items.add(selectHueBridge);
        items.add(selectHueLamp);
    }

    /**
     * Both entries launch another fragment through mActivity, which must still be attached.
     */
    @Override
    public void handleOptionMenuSelect(PopupWindowHelper.CC_POPUP_ITEM item) {
        switch (item) {
            case SELECT_LAMP:
                AnalyticsUtils.traceToGA("Ambilight+Hue", "select_lamps", null, null);
                // The argument is the localized ambilight string followed by a fixed suffix.
                mActivity.launchHueBulbFragment(getString(R.string.home_ambilight) + "LmapConfigure");
                break;
            case SELECT_BRIDGE:
                AnalyticsUtils.traceToGA("Ambilight+Hue", "select_bridge", null, null);
                mActivity.launchHueBridgesFragmentFromMenu();
                break;
            default:
                break;
        }
    }

    /**
     * The host must be a JeevesLauncherActivity, otherwise the cast throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach()");
        mActivity = (JeevesLauncherActivity) context;
    }

    /**
     * With Hue supported, this detaches the data listener, sets mActivity to null, and records
     * each light in the activity's static storeLampConfigure as id, angle, distance and brightness
     * joined with commas. An existing entry whose first field is the same id is removed and the
     * new one appended, so it moves to the end.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        TLog.i(TAG, "onDetach()");
        // Cleared on every detach, so a later attach starts without the save bar until the next
        // callback or timer.
        isNoFirstSaveChangeVisible = false;
        if (mActivity != null) {
            if (AppUtils.isHueSupportable()) {
                if (mHueDataManager != null) {
                    mHueDataManager.setCurrentListener(null);
                }

                mActivity = null;

                // mAmbilightHue must be set whenever ids exist, because getLamps is called on it
                // here.
                if (!mSelectedLampIdList.isEmpty() && mAmbilightHue.getLamps() != null) {
                    for (String strLamp : mSelectedLampIdList) {
                        boolean isHueLampsContain = false;
                        if (JeevesLauncherActivity.storeLampConfigure.size() > 0) {
                            for (int i = 0; i < JeevesLauncherActivity.storeLampConfigure.size(); i++) {
                                String[] config = JeevesLauncherActivity.storeLampConfigure.get(i)
                                        .split(",");
                                // The first comma-separated field of each stored entry is compared
                                // with the light id exactly, case included.
                                if (strLamp.equals(config[0])) {
                                    isHueLampsContain = true;
                                    // Removing inside the loop is allowed only because the loop
                                    // breaks right after.
                                    JeevesLauncherActivity.storeLampConfigure.remove(i);
                                    JeevesLauncherActivity.storeLampConfigure.add(strLamp + ","
                                            + getAngleConfig(strLamp) + ","
                                            + getDistatnceConfig(strLamp) + ","
                                            + getBrightness(strLamp));
                                    break;
                                }
                            }

                            if (!isHueLampsContain) {
                                JeevesLauncherActivity.storeLampConfigure.add(strLamp + ","
                                        + getAngleConfig(strLamp) + ","
                                        + getDistatnceConfig(strLamp) + ","
                                        + getBrightness(strLamp));
                            }
                        } else {
                            JeevesLauncherActivity.storeLampConfigure.add(strLamp + ","
                                    + getAngleConfig(strLamp) + "," + getDistatnceConfig(strLamp)
                                    + "," + getBrightness(strLamp));
                        }

                    }
                }
            }
        }
    }

    /**
     * Unregisters the same message set that onResume registered, so messages stop while the
     * fragment is not resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
    }

    /**
     * onDestroy runs before onDetach, so mActivity is still set here. Unsaved edits are discarded,
     * and message listening and the lock are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // When the fragment is destroyed without having been attached, no revert or lock release
        // happens.
        if (mActivity != null) {

            if (AppUtils.isHueSupportable()) {
                revertChanges();
                if (mHueDataManager != null) {
                    mHueDataManager.stopListeningToMessages();
                    Log.d(TAG, "LampConfigure: onDestroy() releaseLock()");
                    mHueDataManager.releaseLock();
                }
            }

        }
    }

    /**
     * Restores the editable immersion and lamps from the TV copy, so unsaved edits do not survive
     * leaving the screen.
     */
    private void revertChanges() {
        if (mHueDataManager != null) {
            if (mAmbilightHue != null) {
                mAmbilightHue.setImmersion(mHueDataManager.getAmbilightHueTvConfig().getImmersion());
                // If the copy throws, the editable lamps stay as edited.
                try {
                    mAmbilightHue.setLamps(AppUtils.deepCopy(mHueDataManager.getAmbilightHueTvConfig()
                            .getLamps()));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the SDK light by id and asks the bridge manager to blink it.
     */
    private void blinkBulb(String lampId) {
        PHLight lamp = mAHBridgeManager.getBulbById(lampId);
        mAHBridgeManager.blinkBulbById(lamp);
    }

    /**
     * Inflates a bulb for one light, using its identifier as text and tag and its brightness,
     * distance and angle from the editable configuration or the defaults. Returns null once
     * detached, and displayBulbs then skips that id.
     */
    private HueBulb createLampView(PHLight lamp) {
        if (mActivity != null) {

            String bulbId = lamp.getIdentifier();
            HueBulb huebulb = (HueBulb) mActivity.getLayoutInflater().inflate(
                    R.layout.hue_bulb_view, mBulbOverlay, false);
            huebulb.setText(bulbId);
            // The identifier is parsed as an integer for the view id, so a non-numeric identifier
            // makes this throw NumberFormatException.
            huebulb.setId(Integer.valueOf(bulbId));
            huebulb.setTag(bulbId);
            huebulb.setPHLight(lamp);
            // Each value falls back when the lamp is not in the editable list: brightness to 10,
            // and angle and distance to the data manager's defaults.
            huebulb.setBrightness(getBrightness(bulbId));
            huebulb.setDistanceConfig(getDistatnceConfig(bulbId));
            huebulb.setAngleConfig(getAngleConfig(bulbId));
            // View.setElevation takes pixels.
            huebulb.setElevation(15);
            return huebulb;

        } else {
            return null;
        }
    }

    /**
     * Clears the overlay and adds one view per light id in list order. It does nothing unless all
     * three collections are non-empty.
     */
    private void addLampsViewToOverlay() {
        if (mBulbOverlay != null) {
            // Removing all views first lets the later getParent check pass for views that were
            // already added earlier.
            mBulbOverlay.removeAllViews();

            if (!mSelectedLampViewList.isEmpty() && !mSelectedLampIdList.isEmpty()
                    && !mSelectedLampList.isEmpty()) {
                for (String lampId : mSelectedLampIdList) {
                    HueBulb lampView = mSelectedLampViewList.get(lampId);
                    PHLight lamp = mSelectedLampList.get(lampId);
                    PHLightState state = lamp.getLastKnownLightState();
                    TLog.d(TAG, "PHLight:name=" + lamp.getName() + ",State=" + state.isReachable());
                    lampView.setEnabled(true);
                    if (!mSelectedLampId.isEmpty() && lampId.equalsIgnoreCase(mSelectedLampId)) {
                        lampView.setSelected(true);
                    }

                    final Lamp l = getLampById(lampId);
                    final int lampHeightState = getLampHeightState(l);
                    // The switch listener is removed while the height UI is refreshed, so
                    // setChecked does not run mHeightSwitchListener and rewrite angles. The panel
                    // ends up showing the state of the last lamp in the loop.
                    mHeightToggleButton.setOnCheckedChangeListener((Switch.OnCheckedChangeListener) null);
                    refreshLampHeightStateUI(lampId, lampHeightState);
                    mHeightToggleButton.setOnCheckedChangeListener(mHeightSwitchListener);
                    // Views fresh from createLampView have no parent and are always added.
                    if (lampView.getParent() == null) {
                        mBulbOverlay.addBulbView(lampId, lampView);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every bulb view, adds them to the overlay, then blinks the selected bulb and shows
     * its height and brightness controls. With an empty selected id, both panels are hidden.
     * Finally the overlay is enabled.
     */
    private void displayBulbs() {
        for (String lampId : mSelectedLampIdList) {
            PHLight lamp = mSelectedLampList.get(lampId);
            HueBulb lampView = createLampView(lamp);
            if (lampView != null) {
                mSelectedLampViewList.put(lampId, lampView);
            }
        }
        addLampsViewToOverlay();

        // Refreshing the height UI for the selected lamp here overrides the state left by the last
        // lamp in addLampsViewToOverlay.
        if (!mSelectedLampId.isEmpty()) {
            if (mAHBridgeManager != null) {
                blinkBulb(mSelectedLampId);
            }
            mSelectedLampView = mSelectedLampViewList.get(mSelectedLampId);
            Lamp l = getLampById(mSelectedLampId);
            final int lampHeightState = getLampHeightState(l);
            refreshLampHeightStateUI(mSelectedLampId, lampHeightState);

            mBrightnessContainer.setVisibility(View.VISIBLE);
            mBrightnessSeekBar.setProgress(getBrightness(mSelectedLampId));
        } else {
            mBrightnessContainer.setVisibility(View.GONE);
            mHeightContainer.setVisibility(View.GONE);
        }

        enableOverLayView(true);
    }

    /**
     * Returns the stored brightness of the lamp, or 10 when the id is null or not in the editable
     * list.
     */
    private int getBrightness(String selectedLampId) {
        if (selectedLampId != null) {
            Lamp lamp = getLampById(selectedLampId);
            if (lamp != null) {
                return lamp.getBrightness();
            }
        }
        return MAX_BRIGHTNESS;
    }

    /**
     * Writes the value into every lamp whose id equals the selected id exactly, case included.
     * Nothing changes if no lamp matches.
     */
    private void setBrightness(int brightness) {
        for (Lamp lamp : mAmbilightHue.getLamps()) {
            if (lamp.getId().equals(mSelectedLampId)) {
                lamp.setBrightness(brightness);
            }
        }
    }

    /**
     * Returns the angle enum for a lamp. It starts from the data manager's default, converted by
     * constant name, then takes the first lamp with a case-insensitively matching id whose angle
     * equals an enum title. A matching lamp with an unknown angle lets the search continue to
     * later lamps with the same id.
     */
    private HueBulbPlacementOverlay.BULB_ANGLE getAngleConfig(String selectedLampId) {
        // valueOf by name requires the two enums to share constant names, otherwise it throws
        // IllegalArgumentException.
        HueBulbPlacementOverlay.BULB_ANGLE retAngle = HueBulbPlacementOverlay.BULB_ANGLE.valueOf(mHueDataManager.getDefaultBulbAngle().name());

        if (selectedLampId != null && mAmbilightHue != null && mAmbilightHue.getLamps() != null) {
            boolean isAngleEnum = false;

            for (Lamp hueLamp : mAmbilightHue.getLamps()) {
                if (hueLamp.getId().equalsIgnoreCase(selectedLampId)) {
                    HueBulbPlacementOverlay.BULB_ANGLE[] angleVals = HueBulbPlacementOverlay.BULB_ANGLE.values();
                    for (int i = 0; i < angleVals.length; i++) {
                        // Titles are compared case-insensitively with the stored angle string.
                        if (angleVals[i].getTitle().equalsIgnoreCase(hueLamp.getAngle())) {
                            retAngle = angleVals[i];
                            isAngleEnum = true;
                            break;
                        }
                    }

                    if (isAngleEnum) {
                        break;
                    }
                }
            }
        }

        return retAngle;
    }

    /**
     * Same search as getAngleConfig, but for distance, using the data manager's default distance
     * and the BULB_DISTANCE titles.
     */
    private HueBulbPlacementOverlay.BULB_DISTANCE getDistatnceConfig(String selectedLampId) {
        HueBulbPlacementOverlay.BULB_DISTANCE retDistance = HueBulbPlacementOverlay.BULB_DISTANCE.valueOf(mHueDataManager.getDefaultBulbDistance().name());
        if (selectedLampId != null && mAmbilightHue != null && mAmbilightHue.getLamps() != null) {
            boolean isDistanceEnum = false;

            for (Lamp hueLamp : mAmbilightHue.getLamps()) {
                if (hueLamp.getId().equalsIgnoreCase(selectedLampId)) {
                    HueBulbPlacementOverlay.BULB_DISTANCE[] distanceVals = HueBulbPlacementOverlay.BULB_DISTANCE.values();
                    for (int i = 0; i < distanceVals.length; i++) {
                        if (distanceVals[i].getTitle().equalsIgnoreCase(hueLamp.getDistance())) {
                            retDistance = distanceVals[i];
                            isDistanceEnum = true;
                            break;
                        }
                    }

                    if (isDistanceEnum) {
                        break;
                    }
                }
            }
        }

        return retDistance;
    }

    /**
     * Sends the edits in this order: copy the immersion into the TV copy, pad the editable list
     * with defaults for lights it lacks, replace the TV copy with a copy of that list, then send
     * through the data manager with the commit flag set. Because the TV copy changes before the TV
     * answers, compareConfigs reports no difference right away.
     */
    private void commitConfigs() {
        mHueDataManager.getAmbilightHueTvConfig().setImmersion(
                mHueDataManager.getAmbilightHueInstance().getImmersion());
        List<Lamp> lampList = mHueDataManager.getAmbilightHueInstance().getLamps();
        // Pads the list in place, so the editable instance itself gains the default lamps.
        checkLocalMoreLamps(lampList);
        if (lampList != null) {
            for (Lamp lamp : lampList) {
                Log.d(TAG, "originList:Lamp=" + lamp.toString());
            }
            List<Lamp> tempLamps = new ArrayList<Lamp>();

            // If the copy fails, the TV copy becomes an empty list.
            try {
                tempLamps = AppUtils.deepCopy(lampList);
            } catch (Exception e) {
                Log.d(TAG, "error in deep copy list:" + e);
            }

            for (Lamp lamp : tempLamps) {
                Log.d(TAG, "tempLamps:Lamp=" + lamp.toString());
            }
            // This becomes the new baseline that revertChanges restores and compareConfigs
            // compares against.
            mHueDataManager.getAmbilightHueTvConfig().setLamps(tempLamps);
        }

        if (mAmbilightHue != null) {
            if (getEngine() != null) {
                AmbilightHueDataManager newDataMananger = getEngine().getHueDataManager();

                if (newDataMananger != null) {
                    // Set before the send, so onConfigurationError reports a send failure instead
                    // of fetching again.
                    isCommiting = true;
                    newDataMananger.setCurrentListener(mTvAmbilightHueConfigListener);
                    newDataMananger.getAmbilightHueInstance().setLamps(mAmbilightHue.getLamps());
                    mMessageHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mFetchingTips.setVisibility(View.VISIBLE);
                        }
                    });
                    TLog.i(TAG, "setConfiguration");
                    newDataMananger.setConfiguration(mAmbilightHue.getImmersion(),
                            mAmbilightHue.getLamps());
                }
            }
        }
    }

    /**
     * Appends a default Lamp (LEFT_SIDE_UP, screen plane, low, brightness 10) for each light id
     * not in the list, but only when the list is shorter than the id list. Example: lamps 1 and 2
     * with ids 1, 2 and 3 gives a default for 3. Lists of equal length with different ids are left
     * as they are.
     */
    private void checkLocalMoreLamps(List<Lamp> lampList) {

        // The list must not be null, because size is called on it.
        if (lampList.size() < mSelectedLampIdList.size()) {
            for (String id : mSelectedLampIdList) {
                boolean isExist = false;
                for (Lamp lamp : lampList) {
                    if (lamp.getId().equalsIgnoreCase(id)) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    Lamp lamp = new Lamp();
                    lamp.setId(id);
                    lamp.setAngle(HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP.getTitle());
                    lamp.setDistance(HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN.getTitle());
                    lamp.setIsHigh(false);
                    lamp.setBrightness(MAX_BRIGHTNESS);

                    lampList.add(lamp);
                }
            }
        }
    }

    /**
     * Sends the requested power state to the TV. It returns early when there is no selected device
     * or the device lacks JSON_NOTIFICATION.
     */
    private void handleAmbilightPlusHue(final boolean state) {

        final AppDevice tvDevice = getSelectedDevice();
        // Without the capability, no request is sent and no state is recorded.
        if (tvDevice == null || !tvDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            return;
        }

        if (getEngine() != null) {
            AmbilightHueDataManager mDataMananger = getEngine().getHueDataManager();

            TvHuePowerState.ITvHuePowerStateReceived handlerCallBack = new TvHuePowerState.ITvHuePowerStateReceived() {

                @Override
                public void onSuccess() {
                    // On success the requested state is recorded; when the TV reports a state,
                    // that reported value is recorded instead.
                    mHueDataManager.updateCurrentHuePowerState(state);
                }

                @Override
                public void onError(int errorcode) {
                }

                @Override
                public void onTvHuePowerStateReceived(boolean State) {
                    mHueDataManager.updateCurrentHuePowerState(State);
                }
            };
            if (mDataMananger != null) {
                mDataMananger.setHuePowerState(handlerCallBack, state);
            }
        }
    }

    /**
     * Enables every bulb view that has a known light, whatever its reachability (reachability is
     * only logged), and then sets the overlay's enabled flag. It does nothing while the id list or
     * the view map is empty.
     */
    private void enableOverLayView(boolean enabled) {
        TLog.i(TAG, "enableOverLayView:enable=" + enabled);
        if (!mSelectedLampIdList.isEmpty() && !mSelectedLampViewList.isEmpty()) {
            int childCount = mBulbOverlay.getChildCount();
            int lampCount = mSelectedLampIdList.size();
            for (String lampId : mSelectedLampIdList) {
                PHLight lamp = mSelectedLampList.get(lampId);
                if (lamp != null) {
                    PHLightState state = lamp.getLastKnownLightState();
                    if (state != null) {
                        TLog.d(TAG, "PHLight:name=" + lamp.getName() + ",State="
                                + state.isReachable());
                    }
                    HueBulb hueView = mSelectedLampViewList.get(lampId);
                    if (hueView != null) {
                        // Reachability only affects the bulb's alpha in checkAndSetBulbGrayout,
                        // never whether it can be touched.
                        hueView.setEnabled(true);
                    }
                }
            }

            mBulbOverlay.setEnabled(enabled);
        }
    }

    /**
     * Handles pump messages delivered through mMessageHandler. A cache update rebuilds the light
     * maps and re-enables the bulbs, but does not redraw them.
     */
    @Override
    public boolean handleMessage(Message msg) {
        MessagePumpEngine.MessageID type = MessagePumpEngine.MessageID.getID(msg.what);

        switch (type) {
            case HUE_CONFIG_CACHE_UPDATE:
                TLog.d(TAG, "HUE_CONFIG_CACHE_UPDATE");

                resetSelectedLamps();
                enableOverLayView(true);
                break;
            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * Data listener whose callbacks mostly just set the save bar flag. The identifier callback
     * stores the raw username, then either the decrypted username or null under the key
     * OnconfigReceived reads, and updates the client key the same way.
     */
    private DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners mIAmbilightDataListeners = new DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners() {
        @Override
        public void onSuccess() {
            isNoFirstSaveChangeVisible = true;
        }

        @Override
        public void onTvAmbilightHueConfigReceived(final String bridgeId, final int immersion,
                final List<Lamp> lamps) {
        }

        @Override
        public void onTvHueIdentifierReceived(String username, String password, String clientKey) {
            TLog.d(TAG, "getTVHueIdentifiers received");
            // The raw value is stored first, even when it is empty.
            JeevesPreferences.setString(
                    JeevesPreferences.SHAREDPREFERENCE_KEY.STORE_STRING_HUE_LAST_CONNECTED_USERNAME, username);
            TLog.d(TAG, "userName store in STORE_STRING_HUE_LAST_CONNECTED_USERNAME success");
            // An empty username clears the stored username and leaves the client key untouched.
            if (TextUtils.isEmpty(username)) {
                JeevesPreferences.setString(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, null);
            } else {
                String decryptedUsername = AppUtils.decryptJsonResponse(username);
                TLog.i(TAG, "decrypted username from TV");
                JeevesPreferences.setString(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, decryptedUsername);

                // The decrypted client key is stored only when it is non-empty. An empty input key
                // clears the stored one.
                if (!TextUtils.isEmpty(clientKey)) {
                    String decryptedClientKey = AppUtils.decryptJsonResponse(clientKey);
                    TLog.i(TAG, "decrypted clientKey from TV");
                    if (!TextUtils.isEmpty(decryptedClientKey)) {
                        JeevesPreferences.setString(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY,
                                decryptedClientKey);
                    }
                } else {
                    JeevesPreferences.setString(
                            JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, null);
                }
            }

            return;

        }

        @Override
        public void onError(int errorCode) {
            TLog.e(TAG, "getTVHueIdentifiers onError errorCode:" + errorCode);
            isNoFirstSaveChangeVisible = true;
        }

        @Override
        public void onIdentifiError(int errorCode) {
            TLog.e(TAG, "getTVHueIdentifiers onIdentifiError errorCode:" + errorCode);
            isNoFirstSaveChangeVisible = true;
        }

        @Override
        public void onLockFailure(int errorCode) {
            isNoFirstSaveChangeVisible = true;
        }

        @Override
        public void onLockSuccess(String lockToken) {
            isNoFirstSaveChangeVisible = true;
        }

    };

    /**
     * Area angles become concrete side angles depending on the lamp's isHigh: AREA_B_RIGHT_SIDE on
     * a low lamp becomes RIGHT_SIDE_DOWN. Any other angle is stored unchanged. A String switch
     * throws on null, so callers pass a non-empty angle.
     */
    private static void setRealAngle(Lamp lamp, String selectedAngle) {
        switch (selectedAngle) {
            case "AREA_B_LEFT_SIDE":
                if (lamp.getIsHigh()) {
                    selectedAngle = "LEFT_SIDE_UP";
                } else {
                    selectedAngle = "LEFT_SIDE_DOWN";
                }
                break;
            case "AREA_B_RIGHT_SIDE":
                if (lamp.getIsHigh()) {
                    selectedAngle = "RIGHT_SIDE_UP";
                } else {
                    selectedAngle = "RIGHT_SIDE_DOWN";
                }
                break;
        }
        lamp.setAngle(selectedAngle);
    }

    /**
     * Returns the first editable Lamp whose id matches case-insensitively, or null for a null or
     * empty id, a missing list or no match.
     */
    private Lamp getLampById(String selectedLampId) {
        Lamp retLamp = null;
        if (selectedLampId != null && !selectedLampId.isEmpty() && mAmbilightHue != null
                && mAmbilightHue.getLamps() != null && mAmbilightHue.getLamps().size() > 0) {

            for (Lamp lamp : mAmbilightHue.getLamps()) {
                if (lamp.getId().equalsIgnoreCase(selectedLampId)) {
                    retLamp = lamp;
                    break;
                }
            }
        }
        return retLamp;
    }

    /**
     * Shows the height panel, switch and label for the given lamp and sets the bulb's background.
     * It requires both a bulb view and a bridge light for the id, otherwise nothing changes. Every
     * call updates the single shared panel, so the lamp handled last decides what the panel shows.
     */
    private void refreshLampHeightStateUI(String lampId, int lampHeightState) {
        if (mSelectedLampViewList == null)
            return;
        final HueBulb hueView = mSelectedLampViewList.get(lampId);
        PHLight lamp = mSelectedLampList.get(lampId);
        if (lamp != null && hueView != null) {
            // Hidden and unknown states both hide the panel and use the low background; only
            // HEIGHT_IS_HIGH uses the high background.
            switch (lampHeightState) {
                case HIDE_HEIGHT_TOGGLE:
                    mHeightContainer.setVisibility(View.GONE);
                    if (hueView != null) {
                        hueView.setBackground(getResources().getDrawable(
                                R.drawable.hue_bulb_configured_selector_low));
                    }
                    break;
                case HEIGHT_IS_LOW:
                    mHeightContainer.setVisibility(View.VISIBLE);
                    mHeightToggleButton.setChecked(false);
                    mHeightStatus.setText(getResources().getString(R.string.hue_height_low));
                    if (hueView != null) {
                        hueView.setBackground(getResources().getDrawable(
                                R.drawable.hue_bulb_configured_selector_low));
                    }
                    break;
                case HEIGHT_IS_HIGH:
                    mHeightContainer.setVisibility(View.VISIBLE);
                    mHeightToggleButton.setChecked(true);
                    mHeightStatus.setText(getResources().getString(R.string.hue_height_high));
                    if (hueView != null) {
                        hueView.setBackground(getResources().getDrawable(
                                R.drawable.hue_bulb_configured_selector_high));
                    }
                    break;
                default:
                    mHeightContainer.setVisibility(View.GONE);
                    if (hueView != null) {
                        hueView.setBackground(getResources().getDrawable(
                                R.drawable.hue_bulb_configured_selector_low));
                    }
                    break;
            }
            checkAndSetBulbGrayout(lamp, hueView);
        }
    }

    /**
     * Derives isHigh from the placement. A lamp on the screen plane is low; otherwise LEFT_SIDE_UP
     * and RIGHT_SIDE_UP are high and every other angle is low. For example, BEHIND_THE_VIEWER with
     * LEFT_SIDE_UP gives high, and with TOP_SIDE_MIDDLE gives low.
     */
    private static void setHeight(final Lamp lamp) {
        final String angle = lamp.getAngle();
        final String distance = lamp.getDistance();
        TLog.d(TAG, "Lamp configs:lampid =" + lamp.getId() + "; angle = " + angle + " ;distance= "
                + distance);
        boolean isHigh = true;
        // The screen plane is checked against the enum title. The switch below throws on a null
        // angle, so any lamp off the screen plane needs an angle.
        if (HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN.getTitle().equals(distance)) {
            isHigh = false;
        } else {
            switch (angle) {
                case "RIGHT_SIDE_UP":
                case "LEFT_SIDE_UP":
                    isHigh = true;
                    break;
                case "LEFT_SIDE_DOWN":
                case "RIGHT_SIDE_DOWN":
                default: // for other planes you can't set the icon high.
                    isHigh = false;
                    break;
            }
        }
        lamp.setIsHigh(isHigh);
    }

    /**
     * Maps a lamp to a height state: null or on the screen plane gives HIDE_HEIGHT_TOGGLE,
     * otherwise isHigh picks high or low.
     */
    private static int getLampHeightState(final Lamp lamp) {
        if (lamp != null) {
            if ("SAME_PLANE_AS_SCREEN".equals(lamp.getDistance())) {
                return HIDE_HEIGHT_TOGGLE;
            }
            return lamp.getIsHigh() ? HEIGHT_IS_HIGH : HEIGHT_IS_LOW;
        }
        return HIDE_HEIGHT_TOGGLE;
    }

    /**
     * Sets the bulb background alpha from the light's last known reachability: 255 (fully opaque)
     * when reachable, 110 otherwise. The light must have a last known state.
     */
    private static void checkAndSetBulbGrayout(final PHLight lamp, final HueBulb bulb) {
        final PHLightState state = lamp.getLastKnownLightState();
        // The alpha is set on the current background drawable, so it has to be applied again after
        // each setBackground call.
        boolean isReachable = state.isReachable();
        if (isReachable) {
            if (bulb != null) {
                bulb.getBackground().setAlpha(255);
            }
        } else {
            if (bulb != null) {
                bulb.getBackground().setAlpha(110);
            }
        }

    }

}
