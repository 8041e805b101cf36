/*
 * Shared string keys for UI code; each constant holds the same text as its own name.
 */
package com.ixdario.philipstvapp2.UIUtils;

public class UIConst {
    public static String BACK_TO_HOME = "BACK_TO_HOME";
    public static String REQUIRED_WIFI_PERMISSION = "REQUIRED_WIFI_PERMISSION";
    public static String REQUIRED_CAMERA_PERMISSION = "REQUIRED_CAMERA_PERMISSION";
    public static String SCHEME_DATA = "SCHEME_DATA";
}
