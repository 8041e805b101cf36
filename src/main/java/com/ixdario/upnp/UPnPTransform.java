/*
 * Holds one transform's description (name, unit, type, numeric limits, step, inactive value and
 * value list) behind integer keys. Every field is read and written through two setter/getter pairs
 * rather than named accessors. String keys go through setStringValue/getStringValue and int keys
 * through setIntValue/getIntValue; a key handed to the wrong pair matches no case.
 */
package com.ixdario.upnp;

public class UPnPTransform {
    public static final int TRANSFORM_NAME = 0;
    public static final int TRANSFORM_TYPE = 1;
    public static final int TRANSFORM_UNIT = 2;
    public static final int TRANSFORM_MINIMUM_VALUE = 3;
    public static final int TRANSFORM_MAXIMUM_VALUE = 4;
    public static final int TRANSFORM_STEP_SIZE = 5;
    public static final int TRANSFORM_INACTIVE_VALUE = 6;
    public static final int TRANSFORM_VALUE_LIST = 7;

    /**
     * TRANSFORM_TYPE is stored as this enum but exchanged as its ordinal, where VALUE is 0 and
     * RANGE is 1.
     */
    enum AllowedType {
        VALUE,
        RANGE;
    }

    /**
     * Null until set, unlike mName and mUnit, which start as empty strings.
     */
    private String mValueList;
    private int mStepSize;
    private String mInactiveValue;

    private String mName = "";
    private String mUnit = "";
    private int mMaxValue;
    private int mMinValue = 0;
    private AllowedType mType = AllowedType.VALUE;

    public void setStringValue(int what, String value) {
        switch (what) {
            case TRANSFORM_NAME:
                mName = value;
                break;
            case TRANSFORM_UNIT:
                mUnit = value;
                break;
            case TRANSFORM_INACTIVE_VALUE:
                mInactiveValue = value;
                break;
            case TRANSFORM_VALUE_LIST:
                mValueList = value;
                break;
        }
    }

    public void setIntValue(int what, int value) {
        switch (what) {
            case TRANSFORM_TYPE:
                // Only the exact RANGE ordinal selects RANGE. Any other number, such as 5 or -1,
                // becomes VALUE, so getIntValue(TRANSFORM_TYPE) then returns 0.
                if (value == AllowedType.RANGE.ordinal()) {
                    mType = AllowedType.RANGE;
                } else {
                    mType = AllowedType.VALUE;
                }
                break;
            case TRANSFORM_MINIMUM_VALUE:
                mMinValue = value;
                break;
            case TRANSFORM_MAXIMUM_VALUE:
                mMaxValue = value;
                break;
            case TRANSFORM_STEP_SIZE:
                mStepSize = value;
                break;
        }
    }

    public String getStringValue(int what) {
        switch (what) {
            case TRANSFORM_NAME:
                return mName;
            case TRANSFORM_UNIT:
                return mUnit;
            case TRANSFORM_INACTIVE_VALUE:
                return mInactiveValue;
            case TRANSFORM_VALUE_LIST:
                return mValueList;
        }
        // Reached for int keys such as TRANSFORM_TYPE and for unknown keys.
        return null;
    }

    public int getIntValue(int what) {
        switch (what) {
            case TRANSFORM_TYPE:
                return mType.ordinal();
            case TRANSFORM_MINIMUM_VALUE:
                return mMinValue;
            case TRANSFORM_MAXIMUM_VALUE:
                return mMaxValue;
            case TRANSFORM_STEP_SIZE:
                return mStepSize;
        }
        // Returned for string keys and unknown keys, and it cannot be told apart from a stored 0.
        return 0;
    }
}
