/*
 * Holds a colour as hue, saturation and brightness integers, plus the source colour value it came
 * from. Equality and emptiness look only at the three HSB components, never at the original
 * colour.
 */
package com.ixdario.philipstvapp2.dataclass;

public class HsbColor {

    private int mHue;
    private int mBrightness;
    private int mSaturation;
    /**
     * Source colour kept alongside the HSB parts; it takes no part in equals or isEmpty.
     */
    private int mOriginalColor;
    private static final int STATIC_HASH_CODE = 15397;

    public int getHue() {
        return mHue;
    }

    public void setHue(int hue) {
        mHue = hue;
    }

    public int getSaturation() {
        return mSaturation;
    }

    public void setSaturation(int saturation) {
        mSaturation = saturation;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public void setBrightness(int brightness) {
        mBrightness = brightness;
    }

    public int getOriginalColor() {
        return mOriginalColor;
    }

    public void setOriginalColor(int originalColor) {
        mOriginalColor = originalColor;
    }

    public boolean isEmpty() {
        // All-zero HSB counts as empty whatever the original colour is. For example, hue 0,
        // saturation 0 and brightness 0 with original colour 5 is still empty.
        return (mHue == 0 && mSaturation == 0 && mBrightness == 0);
    }

    @Override
    public boolean equals(Object obj) {
        super.equals(obj);
        // A non-HsbColor argument returns false here. A null argument gets past this check and is
        // rejected by the null test in the return below.
        if (obj != null && !(obj instanceof HsbColor)) {
            return false;
        }
        HsbColor comparedItem = (HsbColor) obj;
        return comparedItem == null ? false : mHue == comparedItem.getHue()
                && mSaturation == comparedItem.getSaturation()
                && mBrightness == comparedItem.getBrightness();
    }

    @Override
    public int hashCode() {
        // Same constant for every instance, so colours that are equal by HSB always share a hash
        // code.
        return STATIC_HASH_CODE;
    }

    @Override
    public String toString() {
        return "[Hue:" + mHue + ",Saturation:" + mSaturation + ",Brightness:" + mBrightness + "]";
    }
}
