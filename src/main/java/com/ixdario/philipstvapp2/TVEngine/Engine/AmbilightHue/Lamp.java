/*
 * Serializable holder for one lamp's id, brightness, angle, distance and high flag, exchanged with
 * the lamp configuration read and write calls. It has no logic beyond getters, setters and a debug
 * string.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue;

import java.io.Serializable;

/**
 * Lamp object used for get/set Lamp Configuration
 */
public class Lamp implements Serializable {
    private String mId = null;
    /**
     * Starts at 10 until set; the setter takes any int without a range check.
     */
    private int mBrightness = 10;
    /**
     * Angle and distance are free strings; nothing here ties them to the HueBulbConst titles.
     */
    private String mAngle = null;
    private String mDistance = null;
    private boolean mIsHigh = false;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public void setBrightness(int brightness) {
        this.mBrightness = brightness;
    }

    public String getAngle() {
        return mAngle;
    }

    public void setAngle(String angle) {
        this.mAngle = angle;
    }

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public boolean getIsHigh() {
        return mIsHigh;
    }

    public void setIsHigh(boolean isHigh) {
        this.mIsHigh = isHigh;
    }

    /**
     * Includes every field, so the lamp list that setConfiguration logs shows each lamp's full
     * state.
     */
    @Override
    public String toString() {
        return "Lamp{" +
                "mId='" + mId + '\'' +
                ", mBrightness=" + mBrightness +
                ", mAngle='" + mAngle + '\'' +
                ", mDistance='" + mDistance + '\'' +
                ", mIsHigh=" + mIsHigh +
                '}';
    }
}
