/*
 * Holds one lounge Ambilight setting as plain mutable data: a base HSB colour, a colour delta, an
 * integer speed and a mode string. No value is checked or defaulted beyond Java's nulls and zero.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight;

public class AmbilightLounge
{
    private HsbColor mColor;

    public HsbColor getColor() {
        return mColor;
    }

    public void setColor(HsbColor mColor) {
        this.mColor = mColor;
    }

    public HsbColor getColorDelta() {
        return mColorDelta;
    }

    public void setColorDelta(HsbColor mColorDelta) {
        this.mColorDelta = mColorDelta;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int mSpeed) {
        this.mSpeed = mSpeed;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mMode) {
        this.mMode = mMode;
    }

    /**
     * Both colours and the mode stay null until set, and the speed stays 0.
     */
    private HsbColor mColorDelta;
    private int mSpeed;
    private String mMode;
}
