/*
 * Holds constants for the presenter layer: a default brightness, string result codes for pairing
 * and channel operations, the four ambilight sides, and integer pairing outcomes.
 */
package com.ixdario.philipstvapp2.Presenter.Utils;

/**********************************************
 *    PTA -> PTA Layer
 *    PTA.Utils -> utils functions in PTA layer
 *    APIConst ->  PTA layer constant
 **********************************************/
public class APIConst {

    public static final int DEFAULT_BRIGHTNESS = 5;

    public static final String CONCURRENT_PAIRING = "CONCURRENT_PAIRING";
    /**
     * Error codes are strings, so leading zeros such as "001" are part of the value.
     */
    public static final String PAIR_ERROR_DEVICE_ALREADY_PAIRED = "001";
    public static final String PAIR_ERROR_INCORRECT_PIN_CODE = "002";
    public static final String PAIR_ERROR_NETWORK_ERROR = "003";
    public static final String PAIR_ERROR_PAIR_FAIL = "004";
    public static final String CHANNEL_TV_CONTEXT_ERROR = "201";
    public static final String CHANNEL_FAV_SYNC_ERROR = "401";
    public static final String CHANNEL_FAV_SYNC_SUCCESS = "402";

    /**
     * PresenterUtils.getAmbilightBars maps each side to the matching ambilight bar and stores the
     * given color for it.
     */
    public enum AmbiLightPosition {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
    }

    /**
     * Outcome values run 0 to 3, then 5; no constant here uses 4.
     */
    public static final int REQUIRE_PIN_SUCCESS = 0;
    public static final int REQUIRE_FAIL = 1;
    public static final int PAIR_SUCCESS = 2;
    public static final int PAIR_FAIL = 3;
    public static final int REQUIRE_CONCURRENT_PAIRING = 5;
}
