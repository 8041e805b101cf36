/*
 * Bottom dialog that lists the ambilight sides a TV reports and tracks a color for each. When
 * attached to a window, it rebuilds the side list from the device topology, sends yellow (#ffff00)
 * to each present side and records it in colorMap. It then gives the list to a ColorCustomAdapter
 * together with this dialog. OK logs the side colors to analytics, dismisses, and asks for a
 * preset name; a non-empty name saves the custom mode on the TV, while cancel shows this dialog
 * again.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight.Widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.APIConst.AmbiLightPosition;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.AmbiLight.Adapter.ColorCustomAdapter;
import com.ixdario.philipstvapp2.UI.AmbiLight.Fragment.ALPresetFragment;
import com.ixdario.philipstvapp2.UI.Widget.BottomDialog;
import com.ixdario.philipstvapp2.UI.Widget.InputDialog;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomiseColorDialog extends BottomDialog {

	private final static String TAG = CustomiseColorDialog.class.getSimpleName();

	private PTADeviceModel ptaDeviceModel;

	/**
	 * Sides shown in the grid, always in the order TOP, LEFT, RIGHT, BOTTOM.
	 */
	private List<AmbiLightPosition> list = new ArrayList<AmbiLightPosition>();
	/**
	 * Latest color per side, read only when building analytics hex strings. Entries are never
	 * removed.
	 */
	private HashMap<AmbiLightPosition, Integer> colorMap = new HashMap<AmbiLightPosition, Integer>();

	/**
	 * Must be an ALPresetFragment, because notifyColorChange casts it. Only the three-argument
	 * constructor sets it.
	 */
	private Fragment fragment;

	public CustomiseColorDialog(Context context) {
		super(context);
		init();
	}

	public CustomiseColorDialog(Context context, int theme) {
		super(context, theme);
		init();

	}

	public CustomiseColorDialog(Context context, PTADeviceModel ptaDeviceModel, ALPresetFragment fragment) {
		super(context);
		this.ptaDeviceModel = ptaDeviceModel;
		this.fragment = fragment;
		init();
	}

	@Override
	public void onAttachedToWindow() {
		TLog.d(TAG, "onAttachedToWindow");
		// Each attach rebuilds the list and resends the default colors, so colors chosen earlier
		// are replaced.
		initView();
	}

	protected CustomiseColorDialog(Context context, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	private void init() {
		setContentView(getLayoutInflater().inflate(R.layout.dialog_custom_color,
				null));
	}

	private void initView() {
		GridView gridView = (GridView) findViewById(R.id.color_list);

		handleTopology();
		gridView.setAdapter(new ColorCustomAdapter(list, getContext(), ptaDeviceModel, this));

		findViewById(R.id.custom_color_ok).setOnClickListener(v -> showSaveCustomDialog());

		findViewById(R.id.custom_color_cancel).setOnClickListener(v -> dismiss());
	}

	private void handleTopology() {
		// The list is cleared first so that repeated attaches do not add the same sides twice.
		list.clear();
		// ptaDeviceModel is set only by the three-argument constructor, so the other constructors
		// leave this call without a model.
		Topology topology = ptaDeviceModel.getTvAmbilightAttribute().getTopology();
		// With no topology, the grid stays empty and no colors are sent.
		if(topology == null){
			return;
		}

		// Each side with at least one light is added, set to yellow on the TV, and recorded, so
		// colorMap matches what was sent.
		if(topology.getTop() > 0){
			list.add(AmbiLightPosition.TOP);

			PTASdk.getInstance().sendAmbilightCustomColor(ptaDeviceModel.getDeviceID(), Color.parseColor("#ffff00"), AmbiLightPosition.TOP);
			colorMap.put(AmbiLightPosition.TOP,Color.parseColor("#ffff00"));
		}

		if(topology.getLeft() > 0){
			list.add(AmbiLightPosition.LEFT);

			PTASdk.getInstance().sendAmbilightCustomColor(ptaDeviceModel.getDeviceID(), Color.parseColor("#ffff00"), AmbiLightPosition.LEFT);
			colorMap.put(AmbiLightPosition.LEFT, Color.parseColor("#ffff00"));

		}

		if(topology.getRight() > 0){
			list.add(AmbiLightPosition.RIGHT);

			PTASdk.getInstance().sendAmbilightCustomColor(ptaDeviceModel.getDeviceID(), Color.parseColor("#ffff00"), AmbiLightPosition.RIGHT);
			colorMap.put(AmbiLightPosition.RIGHT,Color.parseColor("#ffff00"));

		}

		if(topology.getBottom() > 0) {
			list.add(AmbiLightPosition.BOTTOM);

			PTASdk.getInstance().sendAmbilightCustomColor(ptaDeviceModel.getDeviceID(), Color.parseColor("#ffff00"), AmbiLightPosition.BOTTOM);
			colorMap.put(AmbiLightPosition.BOTTOM, Color.parseColor("#ffff00"));

		}
	}

	private void showSaveCustomDialog() {
		// Analytics is logged before the name prompt, so colors are reported even if the user then
		// cancels.
		logColorToGA();
		dismiss();
		InputDialog inputDialog = new InputDialog(getContext());
		inputDialog.setInputTitle(getContext().getString(R.string.pta_button_save_as));
		inputDialog.show();
		inputDialog.setPromptMessage(getContext().getString(R.string.pta_ambilight_name_custom_colour_mode_label));
		inputDialog.setupOptionHandle(new InputDialog.DialogOptionHandle() {

			@Override
			public void onOkClick(String name) {
				// An empty name keeps the input dialog open and saves nothing.
				if(!name.isEmpty()){
					AnalyticsUtils.traceToGA("ambilight_custom_color_save", null, null, null);
					handleSaveCustomMode(name);
					inputDialog.dismiss();

				}
			}

			@Override
			public void onCancelClick() {
				inputDialog.dismiss();
				// Reshowing this dialog goes through onAttachedToWindow again, which resets every
				// side to yellow.
				CustomiseColorDialog.this.show();

			}
		});
	}

	private void handleSaveCustomMode(String name) {
		PTASdk.getInstance().saveAmbilightCustomColor(ptaDeviceModel.getDeviceID(), name);
	}

	/**
	 * Notifies the fragment first, then records the side's new color for the analytics strings.
	 */
	public void notifyColorChange(AmbiLightPosition position, int color){
		((ALPresetFragment) fragment).notifyCustomColorChange();
		colorMap.put(position, color);
	}

	public void logColorToGA(){
		// TOP, LEFT and RIGHT are always logged. Any side missing from colorMap falls back to
		// ffff00.
		AnalyticsUtils.traceToGA("ambilight_custom_top_color_set", null, null, getColorInHex(AmbiLightPosition.TOP));
		AnalyticsUtils.traceToGA("ambilight_custom_left_color_set", null, null, getColorInHex(AmbiLightPosition.LEFT));
		AnalyticsUtils.traceToGA("ambilight_custom_right_color_set", null, null, getColorInHex(AmbiLightPosition.RIGHT));
		// BOTTOM is logged only when all four sides are in the list.
		if(list.size() == 4){
			AnalyticsUtils.traceToGA("ambilight_custom_bottom_color_set", null, null, getColorInHex(AmbiLightPosition.BOTTOM));
		}
	}

	private String getColorInHex(AmbiLightPosition position) {
		Integer color = colorMap.get(position);
		if(color == null){
			return "ffff00";
		}else{
			// Integer.toHexString keeps the alpha byte, so opaque yellow becomes ffffff00.
			return Integer.toHexString(color);
		}
	}
}
