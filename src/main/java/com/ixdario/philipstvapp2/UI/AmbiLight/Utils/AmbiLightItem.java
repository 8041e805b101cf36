/*
 * Holds one ambilight preset entry for a list: its name and custom-mode flag are fixed at
 * construction, while the selection flag can be changed later through setSelected.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight.Utils;

public class AmbiLightItem {

	private final static String TAG = AmbiLightItem.class.getName();

	private final String presetName;

	private final boolean isCustomMode;

	private boolean isSelected;

	public String getPresetName() {
		return presetName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isCustomMode() {
		return isCustomMode;
	}

	public AmbiLightItem(String presetName, boolean isSelected, boolean isCustomMode) {
		super();
		this.presetName = presetName;
		this.isCustomMode = isCustomMode;
		this.isSelected = isSelected;

	}

}
