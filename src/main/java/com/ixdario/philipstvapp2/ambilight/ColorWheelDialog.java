/*
 * Hosts a ColorPickerLayout in a pop-up and turns the colors picked on it into ambilight settings
 * sent through AmbilightHelper. The layout reports picks through the IPositionChanged callbacks.
 * Single-color picks (when the dialog type is FOLLOW_COLOR) and two-color picks become a main and
 * a delta HSB value in the shared static mColor/mColorDelta, and sendValues then pushes them to
 * the helper. Per-side changes are forwarded to mModeView for preview. onCreateView must run
 * before onActivityCreated: the latter fetches the helper, restores a missing topology from
 * preferences, and decides from the TV state whether the wheel should push colors to the TV.
 */
package com.ixdario.philipstvapp2.ambilight;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper.AMBILIGHT_BARS;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper.AMBILIGHT_FOLLOW_MODES;
import com.ixdario.philipstvapp2.ambilight.ColorPickerLayout.COLOR_WHEEL_TYPE;
import com.ixdario.philipstvapp2.ambilight.ColorPickerLayout.IPositionChanged;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;
import com.ixdario.philipstvapp2.base.BaseFragmentActivity;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.HsbColor;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences.SHAREDPREFERENCE_KEY;
import com.ixdario.philipstvapp2.utils.SavingCoordinate;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvStateManager;
import com.ixdario.philipstvapp2.utils.TvStateManager.GenericTvState;
import com.ixdario.philipstvapp2.widgets.IColorChangeListener;
import com.ixdario.philipstvapp2.widgets.IColorChangeListener.TVSIDE;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pop up to change the ambilight colors.
 */
public class ColorWheelDialog extends BaseDialogFragment implements IPositionChanged, OnClickListener {

    private static final String LOG = "ColorWheelDialog";
    private static final int MODIFICATION_FACTOR = 256; //range used to wrap the hue values
    /**
     * Brightness scale used by mBrightness; DEFAULT_BRIGHTNESS is half of it, 10 / 2 = 5.
     */
    private static final int MAX_BRIGHTNESS = 10;
    private static final int DEFAULT_BRIGHTNESS = MAX_BRIGHTNESS/2;

    /**
     * Static, so every instance of this dialog shares and overwrites the same main and delta
     * colors on each send.
     */
    private static final HsbColor mColor = new HsbColor();
    private static final HsbColor mColorDelta = new HsbColor();
    private JeevesLauncherActivity mActivity;
    private int mLeftColor;
    private int mRightColor;
    private int mTopColor;
    private int mBottomColor;
    /**
     * Never sent as is: it always goes through ColorPickerLayout.mapBrightnessRange first.
     */
    private int mBrightness = DEFAULT_BRIGHTNESS;

    private ColorPickerLayout mColorWheelLayout = null;
    /**
     * Preview target for per-side colors; each side callback does nothing when it is null.
     */
    private IColorChangeListener mModeView = null;

    /**
     * Only constructs the dialog; showing it is left to the caller.
     */
    public static ColorWheelDialog newInstance(FragmentManager fm) {
        return new ColorWheelDialog();
    }
    /**
     * Applied to the layout once in onCreateView and then cleared, so it is used at most one time.
     */
    private SavingCoordinate restoreLastCoordinate;

    private boolean mIsColorSelectedFromGallery = false;
    private AmbilightHelper mAmbilightHelper = null;
    /**
     * Color kept by onSingleColorSelected when the dialog type is not FOLLOW_COLOR; onClick hands
     * it to the helper when a side picker view is clicked.
     */
    private int mCurrentSavedColor = 0;
    /**
     * Decides in onSingleColorSelected whether a picked color is sent at once or only stored.
     */
    private COLOR_WHEEL_TYPE mDialogType = COLOR_WHEEL_TYPE.FOLLOW_COLOR;

    /**
     * Set the type of the dialog
     * 
     * @param dialogType
     */
    public void setDialogType(COLOR_WHEEL_TYPE dialogType) {
        mDialogType = dialogType;
    }

    /**
     * Before onCreateView has created the layout this call is ignored.
     */
    public void setToUpdateColorToTV(boolean update) {
        if(mColorWheelLayout != null) {
            mColorWheelLayout.setToUpdateColorToTV(update);
        }
    }

    /**
     * Reports false while the layout does not exist yet.
     */
    public boolean isUpdateColorToTV() {
        boolean updateToTV = false;
        if(mColorWheelLayout != null) {
            updateToTV = mColorWheelLayout.isUpdateColorToTV();
        }
        return updateToTV;
    }

    /**
     * Refresh the ambilight system state of the color wheel.
     */
    public void refreshAmbilightSystem() {
        if(mColorWheelLayout != null) {
            mColorWheelLayout.refreshAmbilightSystemAtStartUp();
        }
    }

    /**
     * Set Tv topology to this wheel color picker.
     * 
     * @param aTvTopology
     *            the aTvTopology to set
     */
    public void setTopology(Topology aTvTopology) {
        // Ignored until the layout exists, which is why onActivityCreated calls it only after the
        // view is built.
        if (mColorWheelLayout != null) {
            TLog.i(LOG,"setTopology "+aTvTopology);
            mColorWheelLayout.setTopology(aTvTopology);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a JeevesLauncherActivity.
        mActivity = (JeevesLauncherActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on a BaseFragmentActivity host, because getEngine returns null for any other
        // activity.
        mAmbilightHelper = getEngine().getAmbilightHelper();

        // If the saved topology is null then get topology from back up
        initialTopOlogy();

        // Runs after initialTopOlogy so that a topology restored from preferences also reaches the
        // layout.
        setTopology(mAmbilightHelper.getTopology());

        GenericTvState currentTvState = TvStateManager.getInstance().getTvState();
        TLog.d(LOG, "onActivityCreated: state=" + currentTvState);
        // Pushing colors to the TV is enabled only when the TV is Active or StandbyKeep and the
        // helper is both in custom mode and on; every other state, including unlisted ones, turns
        // it off.
        switch (currentTvState) {
            case Standby:
            case NetworkStandby:
                mColorWheelLayout.setToUpdateColorToTV(false);
                break;
            case StandbyKeep:
            case Active:
                if (mAmbilightHelper.isCurrentCustomMode() && mAmbilightHelper.isAmbilightOn()) {
                    mColorWheelLayout.setToUpdateColorToTV(true);
                } else {
                    mColorWheelLayout.setToUpdateColorToTV(false);
                }
                break;
            default:
                mColorWheelLayout.setToUpdateColorToTV(false);
                break;
        }
    }

    /**
     * Method will update the topology with the backed-up preference data
     */
    private void initialTopOlogy() {
        // Only acts when the helper has no topology; an existing one is left untouched.
        Topology mTvAmbilightTopology = mAmbilightHelper.getTopology();
        if (mTvAmbilightTopology == null) {
            {
                TLog.i(LOG, "mTopOlogy=null");
                String topOlogyJs = JeevesPreferences.getString(SHAREDPREFERENCE_KEY.AL_TOPOLOGY_VALUE);
                // With no backup stored there is nothing to restore and the topology stays null.
                if (topOlogyJs != null) {
                    TLog.i(LOG, "topOlogyJs=" + topOlogyJs);
                    try {
                        JSONObject topologyJson = new JSONObject(topOlogyJs);
                        mTvAmbilightTopology = AmbilightParsingUtility.parseTopology(topologyJson);
                        // A null parse result is not stored, so the helper keeps having no
                        // topology.
                        if (mTvAmbilightTopology != null) {
                            mAmbilightHelper.setTvTopology(mTvAmbilightTopology);
                        }
                    } catch (JSONException e) {
                        // Malformed backup JSON is only printed; the method returns and the
                        // topology stays null.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.as_follow_color_dialog_layout, container, false);
        TLog.i(LOG, " onCreateView :");
        mColorWheelLayout = (ColorPickerLayout) view.findViewById(R.id.colorwheel_layout);
        // Restores the picker positions kept before the view was rebuilt.
        if (restoreLastCoordinate != null) {
            mColorWheelLayout.setLastCoordinate(restoreLastCoordinate);
            restoreLastCoordinate = null;
        }
        // Registers this dialog for the layout's color callbacks, which drive the methods below.
        mColorWheelLayout.setPositionChangeListener(this);

        Button save = (Button) view.findViewById(R.id.mode_save);
        save.setOnClickListener(this);
        Button cancel = (Button) view.findViewById(R.id.mode_cancel);
        cancel.setOnClickListener(this);

        mColorWheelLayout = (ColorPickerLayout) view.findViewById(R.id.colorwheel_layout);

        return view;
    }

    public void setDarken(boolean enable) {
    }

    @Override
    public void onPrimaryColorChanged(int aColor) {
        // The picked color goes to the LEFT side. Outside custom mode the other three sides are
        // first re-sent from the layout's current pickers, so the preview gets all four; in custom
        // mode only the changed side is sent.
        TLog.i(LOG, "onPrimaryColorChanged: " + "color = " + String.format("%08X", aColor) + " view = " + mModeView);
        if (null != mModeView) {
            if (!mAmbilightHelper.isCurrentCustomMode()) {
                mModeView.onColorChangeRgb(TVSIDE.RIGHT, mColorWheelLayout.getRightPickerColor());
                mModeView.onColorChangeRgb(TVSIDE.TOP, mColorWheelLayout.getTopPickerColor());
                mModeView.onColorChangeRgb(TVSIDE.BOTTOM, mColorWheelLayout.getBottomPickerColor());
            }
            mModeView.onColorChangeRgb(TVSIDE.LEFT, aColor);
        }
    }

    @Override
    public void onSecondaryColorChanged(int aColor) {
    }

    @Override
    public void onRightColorChanged(int aColor) {
        // Same pattern as the primary callback, with the picked color on the RIGHT side.
        TLog.i(LOG, "onRightColorChanged: " + "color = " + String.format("%08X", aColor) + " view = " + mModeView);
        if (null != mModeView) {
            if (!mAmbilightHelper.isCurrentCustomMode()) {
                mModeView.onColorChangeRgb(TVSIDE.LEFT, mColorWheelLayout.getPrimaryPickerColor());
                mModeView.onColorChangeRgb(TVSIDE.TOP, mColorWheelLayout.getTopPickerColor());
                mModeView.onColorChangeRgb(TVSIDE.BOTTOM, mColorWheelLayout.getBottomPickerColor());
            }
            mModeView.onColorChangeRgb(TVSIDE.RIGHT, aColor);
        }
    }

    @Override
    public void onTopColorChanged(int aColor) {
        // Same pattern, with the picked color on the TOP side.
        TLog.i(LOG, "onTopColorChanged: " + "color = " + String.format("%08X", aColor) + " view = " + mModeView);
        if (null != mModeView) {
            if (!mAmbilightHelper.isCurrentCustomMode()) {
                mModeView.onColorChangeRgb(TVSIDE.LEFT, mColorWheelLayout.getPrimaryPickerColor());
                mModeView.onColorChangeRgb(TVSIDE.RIGHT, mColorWheelLayout.getRightPickerColor());
                mModeView.onColorChangeRgb(TVSIDE.BOTTOM, mColorWheelLayout.getBottomPickerColor());
            }
            mModeView.onColorChangeRgb(TVSIDE.TOP, aColor);
        }
    }

    @Override
    public void onBottomColorChanged(int aColor) {
        // Same pattern, with the picked color on the BOTTOM side; the other sides are re-sent in
        // the order top, left, right.
        TLog.i(LOG, "onBottomColorChanged: " + "color = " + String.format("%08X", aColor) + " view = " + mModeView);
        if (null != mModeView) {
            if (!mAmbilightHelper.isCurrentCustomMode()) {
                mModeView.onColorChangeRgb(TVSIDE.TOP, mColorWheelLayout.getTopPickerColor());
                mModeView.onColorChangeRgb(TVSIDE.LEFT, mColorWheelLayout.getPrimaryPickerColor());
                mModeView.onColorChangeRgb(TVSIDE.RIGHT, mColorWheelLayout.getRightPickerColor());
            }
            mModeView.onColorChangeRgb(TVSIDE.BOTTOM, aColor);
        }
    }

    @Override
    public void onlastCoordinateOfPicker(Point lLastCoord, Point rLastCoord, Point tLastCoord, Point bLastCoord, int primaryLastColor,
            int rightLastColor, int topLastColor, int bottomLastColor) {
    }

    @Override
    public void onSingleColorSelected(int aColor, boolean loop, AMBILIGHT_BARS currentSelectedBar) {
        TLog.d(LOG, "onSingleColorSelected: color=" + String.format("%08X", aColor) + " isLooping=" + loop + " " + currentSelectedBar);
        
        //if type is follow color send the selected color to the TV else keep this color as received from the color picker 
        if (mDialogType == COLOR_WHEEL_TYPE.FOLLOW_COLOR) {  
            // Keeps hue and saturation from the pick, but brightness comes from mBrightness rather
            // than from the picked color.
            HsbColor selectedColor = AmbilightUtils.colorToHsb(aColor);
            mColor.setHue(selectedColor.getHue());
            mColor.setSaturation(selectedColor.getSaturation());
            mColor.setBrightness(ColorPickerLayout.mapBrightnessRange(mBrightness));
            mColor.setOriginalColor(aColor);
            
            // A single color has no spread, so the whole delta is zero.
            mColorDelta.setHue(0);
            mColorDelta.setSaturation(0);
            mColorDelta.setBrightness(0);

            // Skipped once onDestroyView has cleared the helper.
            if(mAmbilightHelper != null){
                mAmbilightHelper.setCurrentSelectedBar(currentSelectedBar);
            }
            sendValues();
        } else {
            // Not sent here; onClick applies it when a side picker view is clicked.
            mCurrentSavedColor = aColor;
        }
    }

    @Override
    public void onTwoColorSelected(int aMainColor, int aDeltaColor, boolean isFromImage) {
        mIsColorSelectedFromGallery = false;
        TLog.i(LOG, "onTwoColorSelected:" + aMainColor + " - " + aDeltaColor + ",loop:" + isFromImage);
        
        // Both colors get the same mapped brightness, so the delta carries no brightness
        // difference of its own.
        final int brightness = ColorPickerLayout.mapBrightnessRange(mBrightness);
        HsbColor selectedLeft = AmbilightUtils.colorToHsb(aMainColor);
        HsbColor selectefRight = AmbilightUtils.colorToHsb(aDeltaColor);
        HsbColor mainColor = new HsbColor();
        HsbColor deltaColor = new HsbColor();

        // Hues wrap at 256. Example: left 250, right 10 differ by 240, more than 128, so right
        // becomes 266 and the pair is treated as 16 apart across the wrap. Only a left hue that is
        // larger by more than half the range is adjusted: left 10, right 250 stays as is.
        if (selectedLeft.getHue() - selectefRight.getHue() > MODIFICATION_FACTOR / 2) {
            selectefRight.setHue(selectefRight.getHue() + MODIFICATION_FACTOR);
        }

        // Midpoint taken back into range: (250 + 266) / 2 = 258, and 258 % 256 = 2.
        mainColor.setHue((selectedLeft.getHue() + selectefRight.getHue()) / 2 % MODIFICATION_FACTOR);
        // Half the hue gap: |250 - 266| / 2 = 8, so the main hue plus or minus 8 spans both picks.
        deltaColor.setHue(Math.abs(selectedLeft.getHue() - selectefRight.getHue()) / 2);
        mainColor.setSaturation((selectedLeft.getSaturation() + selectefRight.getSaturation()) / 2);
        // Signed difference, so it is negative when the right saturation is higher: left 100,
        // right 200 gives -50, while the main value is 150.
        deltaColor.setSaturation((selectedLeft.getSaturation() - selectefRight.getSaturation()) / 2);
        mainColor.setBrightness(brightness);
        deltaColor.setBrightness(brightness);

        // Copied field by field into the static holders that sendValues forwards.
        mColor.setHue(mainColor.getHue());
        mColor.setSaturation(mainColor.getSaturation());
        mColor.setBrightness(mainColor.getBrightness());

        mColorDelta.setHue(deltaColor.getHue());
        mColorDelta.setSaturation(deltaColor.getSaturation());
        mColorDelta.setBrightness(deltaColor.getBrightness());

        TLog.i(LOG, "onTwoColorSelected: generated color " + "primary:h: " + mColor.getHue() + " s: " + mColor.getSaturation() + " b: " + mColor.getBrightness()
                + " secondary: h: " + mColorDelta.getHue() + " s: " + mColorDelta.getSaturation() + " b: " + mColorDelta.getBrightness());
        // Sends on every two-color pick, whatever the dialog type.
        sendValues();
    }

    /**
     * Sends the HSB(main,delta) values to the ambilight helper and sets the mode to Follow Color
     * 
     **/
    private void sendValues() {
        TLog.d(LOG, "sendValues: curr mode = " + mAmbilightHelper.getCurrentMode());

        // Posts FOLLOW_COLOR mode unless ambilight is already on and that mode is active, so a
        // mode request is not sent for every pick.
        if (!(mAmbilightHelper.isAmbilightOn() && (mAmbilightHelper.getCurrentActiveNode() == AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()))) {
            mAmbilightHelper.postMode(AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()); // Post request to Set the mode to Follow Color
        }

        // After any send the wheel keeps pushing later picks to the TV.
        if (!mColorWheelLayout.isUpdateColorToTV()) {
            mColorWheelLayout.setToUpdateColorToTV(true);
        }
        // Update the preset index.
        mAmbilightHelper.setCustomPresetIndex();
        // Needs mAmbilightHelper and the layout to be non-null, so it only works between
        // onActivityCreated and onDestroyView.
        mAmbilightHelper.onColorSettingsChanged(mColor, mColorDelta);
    }

    @Override
    protected AppEngine getEngine() {
        // getActivity is null when detached, which also leads to the null branch.
        FragmentActivity act = getActivity();
        if (act instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) act).getEngine();
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mode_save) {

            // Only a target of type ASFollowColorFragmentMk2 is asked to open its new-mode dialog;
            // for any other target save just logs and dismisses.
            if (getTargetFragment() instanceof ASFollowColorFragmentMk2) {
                ((ASFollowColorFragmentMk2) getTargetFragment()).openNewModeDialog();
            }

            // Logs the top, left and right picker colors as decimal ints.
            AnalyticsUtils.traceToGA("ambilight_custom_top_color_set", null, null, String.valueOf(mColorWheelLayout.getTopPickerColor()));
            AnalyticsUtils.traceToGA("ambilight_custom_left_color_set", null, null, String.valueOf(mColorWheelLayout.getPrimaryPickerColor()));
            AnalyticsUtils.traceToGA("ambilight_custom_right_color_set", null, null, String.valueOf(mColorWheelLayout.getRightPickerColor()));

            dismiss();

        } else if (id == R.id.left_color_picker_view || id == R.id.right_color_picker_view || id == R.id.top_color_picker_view || id == R.id.bottom_color_picker_view) {
            // Hands over the color stored by onSingleColorSelected, which stays 0 if nothing was
            // stored.
            if(mAmbilightHelper != null) {
                mAmbilightHelper.setCurrentSelectedColor(mCurrentSavedColor); 
            }
        } else if (id == R.id.mode_cancel) {
            // Only dismisses; colors already sent stay as sent.
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the references when the view goes; the helper-guarded paths then skip their work.
        mActivity = null;
        mAmbilightHelper = null;
        super.onDestroyView();
    }

}
