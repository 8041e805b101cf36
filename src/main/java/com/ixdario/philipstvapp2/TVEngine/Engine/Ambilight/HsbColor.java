/*
 * A mutable hue, saturation and brightness triple, plus an extra original colour int. Emptiness
 * and equality look only at the three HSB parts.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight;

public class HsbColor
{
    public HsbColor()
    {

    }

    public int getHue()
    {
        return mHue;
    }

    public void setHue(int hue)
    {
        mHue = hue;
    }

    public int getSaturation()
    {
        return mSaturation;
    }

    public void setSaturation(int saturation)
    {
        mSaturation = saturation;
    }

    public int getBrightness()
    {
        return mBrightness;
    }

    public void setBrightness(int brightness)
    {
        mBrightness = brightness;
    }

    public int getOriginalColor() {
        return mOriginalColor;
    }

    public void setOriginalColor(int mOriginalColor) {
        this.mOriginalColor = mOriginalColor;
    }

    /**
     * Empty only when hue, saturation and brightness are all zero; mOriginalColor is ignored, so a
     * colour holding only an original value still counts as empty.
     */
    public boolean isEmpty()
    {
        return ((mHue == 0) && (mSaturation == 0) && (mBrightness == 0));
    }

    public boolean equals(Object object)
    {
        // The result of super.equals is discarded and has no effect on the answer.
        super.equals(object);

        // A null argument returns false below, while an argument of any other type throws
        // ClassCastException at this cast.
        HsbColor that = (HsbColor) object;
        if (that == null)
        {
            return false;
        }
        return ((this.mHue == that.getHue()) && (this.mSaturation == that.getSaturation()) && (this.mBrightness == that.getBrightness()));
    }

    public String toString()
    {
        return "[" + "Hue:" + this.mHue + "," + "Saturation:" + this.mSaturation + "," + "Brightness:" + this.mBrightness + "]";
    }

    public int hashCode()
    {
        // Every instance returns the same constant. That keeps it consistent with equals, but
        // every colour falls into one hash bucket.
        return HSB_COLOR_HASH_CODE;
    }

    private static final int HSB_COLOR_HASH_CODE = 15397;

    private int mHue;

    private int mSaturation;

    private int mBrightness;

    private int mOriginalColor;
}
