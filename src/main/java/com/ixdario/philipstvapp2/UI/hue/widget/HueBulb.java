package com.ixdario.philipstvapp2.UI.hue.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.philips.lighting.model.PHLight;

/**
 * Bulb to be shown on placement screen of bulbs
 */
public class HueBulb extends AppCompatTextView {
    /**
     * The distance configuration of this bulb
     */
    private HueBulbPlacementOverlay.BULB_DISTANCE mDistConfig = HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN;

    /* The angle configuration of this bulb */
    private HueBulbPlacementOverlay.BULB_ANGLE mAngleConfig = HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP;

    /* The real PHLight object to which this bulb corresponds */
    private PHLight mPHLight = null;

    /**
     * Plain stored values with no range check; they default to 0 until set.
     */
    private int mAngleX = 0;
    private int mAngleY = 0;
    private int mDistanceX = 0;
    private int mDistanceY = 0;
    /**
     * Boxed, so it can be set to null; unboxing the result of getIsHight() would then throw.
     */
    private Boolean isHight = false;

    /**
     * 亮度信息
     */
    private int mBrightness = 0;

    /**
     * None of the constructors read attributes; placement, light and brightness are only set
     * through the setters.
     */
    public HueBulb(Context context) {
        super(context);
    }

    public HueBulb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HueBulb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gets the distance configuration, needed to place the bulbs on the correct distance
     *
     * @return the distance configuration of the bulb
     */
    public HueBulbPlacementOverlay.BULB_DISTANCE getDistConfig() {
        return mDistConfig;
    }

    /**
     * Sets the distance configuration
     *
     * @param distConfig The distance configuration to set
     */
    public void setDistConfig(HueBulbPlacementOverlay.BULB_DISTANCE distConfig) {
        this.mDistConfig = distConfig;
    }

    /**
     * Same field as getDistConfig(); both names read and write mDistConfig.
     */
    public HueBulbPlacementOverlay.BULB_DISTANCE getDistanceConfig() {
        return mDistConfig;
    }

    public void setDistanceConfig(HueBulbPlacementOverlay.BULB_DISTANCE distConfig) {
        this.mDistConfig = distConfig;
    }

    /**
     * Gets the angle configuration, needed to place the bulb on the correct angle
     *
     * @return the angle configuration of the bulb
     */
    public HueBulbPlacementOverlay.BULB_ANGLE getAngleConfig() {
        return mAngleConfig;
    }

    /**
     * Sets the angle configuration
     *
     * @param angleConfig The angle configuration to set
     */
    public void setAngleConfig(HueBulbPlacementOverlay.BULB_ANGLE angleConfig) {
        this.mAngleConfig = angleConfig;
    }

    /**
     * Get the real PHLight object mapped to this view
     *
     * @return The associated PHLight
     */
    public PHLight getPHLight() {
        return mPHLight;
    }

    /**
     * Set the real PHLight object to be mapped to this view, so we know the identifier for example
     *
     * @param mPHLight the PHLight object to map to this view
     */
    public void setPHLight(PHLight mPHLight) {
        // Stays null until set, so callers of getPHLight() must handle null.
        this.mPHLight = mPHLight;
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
        return this.mBrightness;
    }

    /**
     * Stored as given, with no clamping to any range.
     */
    public void setBrightness(int brightness) {
        this.mBrightness = brightness;
    }

    public void setIsHight(Boolean isHight) {
        this.isHight = isHight;
    }

    public Boolean getIsHight() {
        return this.isHight;
    }

}
