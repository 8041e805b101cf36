package com.ixdario.philipstvapp2.widgets;

/**
 * Receives a packed int color for one TV side; RGB and HSV pickers report through separate methods
 * so implementers can tell the sources apart.
 */
public interface IColorChangeListener {
    public enum TVSIDE {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
    }

    /**
     * Notifies the classes which implement this to get a update for the new color from  Ambiligh RGB tvColor Picker
     * called via view when color is changed
     *
     * @param tvside order of TV side
     * @param color  color which is selected
     */

    void onColorChangeRgb(TVSIDE tvside, int color);


    /**
     * Notifies the classes which implement this to get a update for the new color from  Ambiligh DUALRGB tvColor Picker
     * called via view when color is changed
     *
     * @param tvside order of TV side
     * @param color  color which is selected
     */
    void onColorChangeHsv(TVSIDE tvside, int color);
}
