/*
 * Holds one name/value string pair, read and written either through the constructor or through
 * integer keys.
 */
package com.ixdario.upnp;

public class UPnPTransformSetting {
    public static final int TRANSFORM_SETTING_NAME = 0;
    public static final int TRANSFORM_SETTING_VALUE = 1;

    private String mName = "";
    private String mValue = "";

    public UPnPTransformSetting() {
        // default empty constructor
    }

    public UPnPTransformSetting(final String name, final String value) {
        mName = name;
        mValue = value;
    }

    /**
     * Keys other than the two constants are ignored, and a null value is stored as given.
     */
    public void setStringValue(final int what, final String value) {
        switch (what) {
            case TRANSFORM_SETTING_NAME:
                mName = value;
                break;
            case TRANSFORM_SETTING_VALUE:
                mValue = value;
                break;
        }
    }

    public String getStringValue(int what) {
        switch (what) {
            case TRANSFORM_SETTING_NAME:
                return mName;
            case TRANSFORM_SETTING_VALUE:
                return mValue;
        }
        // Returned for any key other than name or value.
        return null;
    }
}
