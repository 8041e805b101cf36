/*
 * Plain mutable holder for a device's identity and status fields, all kept as strings, including
 * power status, power-switch support and online state. Only the ID getter and setter log, through
 * TLog at debug level, on each call; the other accessors just read or write. PTADeviceModel
 * extends it with TV-specific attribute objects.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class DeviceModel {
    private final static String TAG = DeviceModel.class.getSimpleName();

    private String deviceID;
    private String deviceType;
    private String  deviceName;
    private String devicePicture;
    private String devicePowerStatus;
    /**
     * Switch support and online state are stored as text, not booleans, so callers compare
     * strings; nothing here parses them.
     */
    private String deviceSupportPowerSwitch;
    private String isDeviceOnline;

    /**
     * Logs on every read, so callers that read the ID often add one debug line per call.
     */
    public String getDeviceID() {
        TLog.d(TAG, "device ID: " + deviceID);
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        TLog.d(TAG, "set device ID: " + deviceID);
        this.deviceID = deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDevicePicture() {
        return devicePicture;
    }

    public void setDevicePicture(String devicePicture) {
        this.devicePicture = devicePicture;
    }

    public String getDevicePowerStatus() {
        return devicePowerStatus;
    }

    public void setDevicePowerStatus(String devicePowerStatus) {
        this.devicePowerStatus = devicePowerStatus;
    }

    public String getDeviceSupportPowerSwitch() {
        return deviceSupportPowerSwitch;
    }

    public void setDeviceSupportPowerSwitch(String deviceSupportPowerSwitch) {
        this.deviceSupportPowerSwitch = deviceSupportPowerSwitch;
    }

    public String getIsDeviceOnline() {
        return isDeviceOnline;
    }

    public void setIsDeviceOnline(String isDeviceOnline) {
        this.isDeviceOnline = isDeviceOnline;
    }
}
