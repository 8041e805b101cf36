package com.ixdario.philipstvapp2.ambilighthue;

import java.io.Serializable;

/**
 * Serializable holder for one lamp's settings. Brightness starts at 10 and the high flag at false.
 * Id, angle and distance stay null until set.
 */
public class Lamp implements Serializable {

    private String mId = null;
    private int mBrightness = 10;
    private String mAngle = null;
    private String mDistance = null;
    private boolean mIsHigh = false;

    /**
     * @return the id
     */
    public String getId() {
        return mId;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * @return the brightness
     */
    public int getBrightness() {
        return mBrightness;
    }

    /**
     * @param brightness the brightness to set
     */
    public void setBrightness(int brightness) {
        this.mBrightness = brightness;
    }

    /**
     * @return the angle
     */
    public String getAngle() {
        return mAngle;
    }

    /**
     * @param angle the angle to set
     */
    public void setAngle(String angle) {
        this.mAngle = angle;
    }

    /**
     * @return the distance
     */
    public String getDistance() {
        return mDistance;
    }

    /**
     * @param distance the distance to set
     */
    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    /**
     * @return the high
     */
    public boolean getIsHigh() {
        return mIsHigh;
    }

    /**
     * @param isHigh the isHigh to set
     */
    public void setIsHigh(boolean isHigh) {
        this.mIsHigh = isHigh;
    }

    /**
     * Null strings print as 'null' inside the quotes.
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
