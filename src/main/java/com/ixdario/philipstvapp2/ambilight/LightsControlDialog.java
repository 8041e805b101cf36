/*
 * Lets the user change ambilight brightness and saturation with two seek bars and passes each drag
 * straight to AmbilightHelper. newInstance creates and shows the dialog at once. onActivityCreated
 * sets the bars from the helper's current values. Only user moves are sent, and OK logs the final
 * values before closing.
 */
package com.ixdario.philipstvapp2.ambilight;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.fragment.app.FragmentManager;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;

public class LightsControlDialog extends BaseDialogFragment implements OnSeekBarChangeListener, OnClickListener {

    private static final String LOG = "LightsControlDialog";
    private SeekBar mBrightnessSeekBar = null;
    private SeekBar mSaturationSeekBar = null;
    private AmbilightHelper mAmbilightHelper = null;
    private int mCurrentBrightness = 0;
    private int mCurrentSaturation = 0;

    /**
     * Unlike ColorWheelDialog.newInstance, this one shows the dialog itself, tagged with LOG.
     */
    public static LightsControlDialog newInstance(FragmentManager fm) {
        LightsControlDialog lightsControlDialog = new LightsControlDialog();
        lightsControlDialog.show(fm, LOG);
        return lightsControlDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Hides the title bar; Window.requestFeature must be called before the window's content is
        // set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.light_controls_dialog_layout, container, false);
        Button dialogOk = (Button) view.findViewById(R.id.lc_ok);
        dialogOk.setOnClickListener(this);

        mBrightnessSeekBar = (SeekBar) view.findViewById(R.id.briteness_seekBar);
        mSaturationSeekBar = (SeekBar) view.findViewById(R.id.saturation_seekBar);

        mBrightnessSeekBar.setOnSeekBarChangeListener(this);
        mSaturationSeekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAmbilightHelper = getEngine().getAmbilightHelper();
        mCurrentBrightness = mAmbilightHelper.getCurrentBrightness();
        mCurrentSaturation = mAmbilightHelper.getCurrentSaturation();

        // The bar uses ten steps per brightness unit, so brightness 4 shows as progress 40.
        mBrightnessSeekBar.setProgress(mAmbilightHelper.getCurrentBrightness() * 10);

        // Saturation is shown one to one, with the bar's maximum taken from the helper.
        mSaturationSeekBar.setMax(mAmbilightHelper.getMaxSaturation());
        mSaturationSeekBar.setProgress(mCurrentSaturation);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips setProgress calls made in onActivityCreated and any move before the helper is set.
        if (mAmbilightHelper == null || !fromUser) {
            return;
        }
        if (mBrightnessSeekBar == seekBar) {
            // Integer division back to helper units, so progress 47 sends brightness 4.
            mAmbilightHelper.onBrightnessChanged(progress / 10, null);
        } else if (mSaturationSeekBar == seekBar) {
            mAmbilightHelper.onSaturationChanged(progress, null);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lc_ok) {
            // Reads the values back from the helper, not from the bars.
            AnalyticsUtils.traceToGA("ambilight_brightness_set", null, null, String.valueOf(mAmbilightHelper.getCurrentBrightness()));
            AnalyticsUtils.traceToGA("ambilight_saturation_set", null, null, String.valueOf(mAmbilightHelper.getCurrentSaturation()));
            dismiss();
        }

    }
}
