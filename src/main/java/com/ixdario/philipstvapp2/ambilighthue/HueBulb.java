/*
 * Text view that carries one Hue light's placement: its linked PHLight, an angle and a distance
 * choice from the placement overlay's enums, integer X and Y values for angle and distance, and a
 * brightness. It only stores these values and derives nothing from them.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.philips.lighting.model.PHLight;

public class HueBulb extends TextView {

    /**
     * Defaults match those setAmbilightHueConfig gives lamps built from bridge lights: same plane
     * as the screen and left side up.
     */
    private HueBulbPlacementOverlay.BULB_DISTANCE mDistConfig = HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN;

    private HueBulbPlacementOverlay.BULB_ANGLE mAngleConfig = HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP;

    /**
     * Null until setPHLight is called; nothing in this class checks it.
     */
    private PHLight mPHLight = null;

    /**
     * Coordinates start at 0 and are neither validated nor computed from the enums here.
     */
    private int mAngleX = 0;

    private int mAngleY = 0;

    private int mDistanceX = 0;

    private int mDistanceY = 0;

    /**
     * Starts at 0 and setBrightness accepts any int without a range check.
     */
    private int mBrightness = 0;

    public HueBulb(Context context) {
        super(context);
    }

    public HueBulb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HueBulb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HueBulbPlacementOverlay.BULB_DISTANCE getDistConfig() {
        return mDistConfig;
    }

    public void setDistConfig(HueBulbPlacementOverlay.BULB_DISTANCE distConfig) {
        this.mDistConfig = distConfig;
    }

    /**
     * Alias of getDistConfig: both pairs read and write mDistConfig, so a value set through either
     * setter is seen by both getters.
     */
    public HueBulbPlacementOverlay.BULB_DISTANCE getDistanceConfig() {
        return mDistConfig;
    }

    public void setDistanceConfig(HueBulbPlacementOverlay.BULB_DISTANCE distanceConfig) {
        this.mDistConfig = distanceConfig;
    }

    public HueBulbPlacementOverlay.BULB_ANGLE getAngleConfig() {
        return mAngleConfig;
    }

    public void setAngleConfig(HueBulbPlacementOverlay.BULB_ANGLE angleConfig) {
        this.mAngleConfig = angleConfig;
    }

    public PHLight getPHLight() {
        return mPHLight;
    }

    public void setPHLight(PHLight bulb) {
        mPHLight = bulb;
    }

    public int getAngleX() {
        return mAngleX;
    }

    public void setAngleX(int angleX) {
        this.mAngleX = angleX;
    }

    public int getAngleY() {
        return mAngleY;
    }

    public void setAngleY(int angleY) {
        this.mAngleY = angleY;
    }

    public int getDistanceX() {
        return mDistanceX;
    }

    public void setDistanceX(int distanceX) {
        this.mDistanceX = distanceX;
    }

    public int getDistanceY() {
        return mDistanceY;
    }

    public void setDistanceY(int distanceY) {
        this.mDistanceY = distanceY;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public void setBrightness(int brightness) {
        this.mBrightness = brightness;
    }


}
