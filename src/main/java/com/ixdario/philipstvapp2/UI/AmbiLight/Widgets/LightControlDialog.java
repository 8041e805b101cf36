/*
 * Dialog with brightness and saturation sliders for a TV's ambilight. Every constructor sets the
 * content view, and onCreate sizes the window. When the window is attached, the slider ranges, end
 * labels and starting positions are read from the device's ambilight attribute. Releasing a slider
 * sends its value to the TV, and updateData moves the sliders to values supplied from outside. OK
 * only logs the slider positions to analytics and hides the dialog.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight.Widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.TVAmbilightAttribute;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

public class LightControlDialog extends Dialog {

	private final static String TAG = LightControlDialog.class.getSimpleName();
	/**
	 * Only the two-argument constructor sets this, and initView reads it.
	 */
	private PTADeviceModel ptaDeviceModel;

	/**
	 * Progress here is the TV brightness minus the minimum brightness.
	 */
	private SeekBar brightness;
	private SeekBar saturation;
	// The TV's answer needs no handling here; the new values come back through updateData.
	private final ResultCallback ignoreResult = new ResultCallback() {
		@Override
		public void onSuccess(String message) {
		}

		@Override
		public void onError(String error) {
		}
	};
	public LightControlDialog(Context context, PTADeviceModel ptaDeviceModel) {
		super(context);
		this.ptaDeviceModel = ptaDeviceModel;
		init();
	}
	
	public LightControlDialog(Context context) {
		super(context);
		init();
		
	}

	public LightControlDialog(Context context, int theme) {
		super(context, theme);
		init();

	}


	protected LightControlDialog(Context context, boolean cancelable,
                                 DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	private void init() {
		TLog.d(TAG, "init()");
		// The background drawable is applied to the window before the layout is set.
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		setContentView(R.layout.dialog_light_control);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TLog.d(TAG, "onCreate()");
		resizeDialog();
	}

	@Override
	public void onAttachedToWindow() {
		TLog.d(TAG, "onAttachedToWindow");
		initView();
	}

	/**
	 * resize the width of the dialog
	 */
	private void resizeDialog() {
		TLog.d(TAG, "resizeDialog()");
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

		// The width is the screen width minus 19dp on each side. For example, 1080px at density 3
		// gives 1080 - 57 * 2 = 966.
		layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - (convertDpToPixels(19) * 2);
		getWindow().setAttributes(layoutParams);
		// Touching outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
	}

	private void initView() {
		TVAmbilightAttribute ambilightAttribute = ptaDeviceModel.getTvAmbilightAttribute();

		brightness = (SeekBar)findViewById(R.id.bright_seekbar);
		saturation = (SeekBar)findViewById(R.id.saturation_seekbar);

		// Unsupported rows are hidden, but their sliders are still configured below.
		if(!ptaDeviceModel.getTvAmbilightAttribute().isBrightnessSupport()){
			findViewById(R.id.brightness_view).setVisibility(View.GONE);
		}

		if(!ptaDeviceModel.getTvAmbilightAttribute().isSaturationSupport()){
			findViewById(R.id.saturation_view).setVisibility(View.GONE);
		}

		((TextView)findViewById(R.id.bright_max)).setText(String.valueOf(ambilightAttribute.getMaxBrightness()));
		((TextView)findViewById(R.id.bright_min)).setText(String.valueOf(ambilightAttribute.getMinBrightness()));

		((TextView)findViewById(R.id.saturation_max)).setText(String.valueOf(ambilightAttribute.getMaxSaturation()));
		((TextView)findViewById(R.id.saturation_min)).setText(String.valueOf(ambilightAttribute.getMinSaturation()));

		// Slider range is 0..max-min, e.g. min 0, max 10 gives 0..10. Brightness progress is offset
		// by min when going to and from the TV; the engine already keeps saturation relative to min.
		brightness.setMax(ambilightAttribute.getMaxBrightness() - ambilightAttribute.getMinBrightness());
		saturation.setMax(ambilightAttribute.getMaxSaturation() - ambilightAttribute.getMinSaturation());


		brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends only on release rather than on every progress change, so one drag produces
				// one request.
				handleBrightnessSelected(seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});


		saturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handleSaturationSelected(seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		findViewById(R.id.light_control_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleOKClick();

			}
		});

		// These initial positions are set programmatically, so onStopTrackingTouch does not fire
		// and nothing is sent to the TV.
		setBrightnessValue(ptaDeviceModel.getTvAmbilightAttribute().getBrightness());
		setSaturationValue(ptaDeviceModel.getTvAmbilightAttribute().getSaturation());

	}

	/**
	 * Converts the given dp value to px
	 */
	private int convertDpToPixels(int dp) {
		// Truncates rather than rounds. For example, 19dp at density 2.625 gives 49.875, which
		// becomes 49.
		return (int) (dp * getContext().getResources().getDisplayMetrics().density);
	}

	private void handleBrightnessSelected(int value){

		// Adds the minimum back. For example, with min 1 and slider 4, the TV receives 5.
		PTASdk.getInstance().changeAmbilightBrightness(ptaDeviceModel.getDeviceID(), value + ptaDeviceModel.getTvAmbilightAttribute().getMinBrightness(), ignoreResult);
	}

	private void handleSaturationSelected(int value){
		// The progress is sent without an offset.
		PTASdk.getInstance().changeAmbilightSaturation(ptaDeviceModel.getDeviceID(), value, ignoreResult);

	}


	public void setBrightnessValue(int value){
		// For example, TV value 5 with min 1 gives progress 4.
		brightness.setProgress(value - ptaDeviceModel.getTvAmbilightAttribute().getMinBrightness());
	}

	public void setSaturationValue(int value){
		saturation.setProgress(value);
	}

	private void handleOKClick(){
		// Logs slider progress, which for brightness is offset by the minimum rather than being
		// the TV's value.
		AnalyticsUtils.traceToGA("ambilight_brightness_set", null, null, String.valueOf(brightness.getProgress()));
		AnalyticsUtils.traceToGA("ambilight_saturation_set", null, null, String.valueOf(saturation.getProgress()));
		// hide keeps the dialog instance and its views, so it can be shown again.
		hide();
	}

	/**
	 * initView must have run first, because that is where the slider fields are looked up.
	 */
	public void updateData(int brightVal, int saturationVal){
		setBrightnessValue(brightVal);
		setSaturationValue(saturationVal);
	}

}
