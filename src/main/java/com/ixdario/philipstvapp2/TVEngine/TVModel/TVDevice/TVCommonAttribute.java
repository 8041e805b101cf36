/*
 * Mutable holder for one TV's identity, network endpoint, JSON API version and its pairing,
 * selection and online flags. Only the serial number is fixed, set once in the constructor. Every
 * other field keeps its Java default (null, 0 or false) until its setter runs, and setters store
 * values as given with no checks. The accessors from getSerialNumber through setMacAddress write
 * each read or write to TLog; those from getJsonMinorVersion onward do not log.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class TVCommonAttribute {

    private static final String TAG = TVCommonAttribute.class.getSimpleName();
    // system attributes
    private String port;
    private String modelName;
    private String macAddress;

    private boolean bLinuxTV;
    private boolean bPair;
    /**
     * Final and without a setter, so this is the one attribute that cannot change after
     * construction; a null passed to the constructor is stored as is.
     */
    private final String serialNumber;
    private String displayName;
    /**
     * Major and minor JSON API versions are held in separate fields, and both read as 0 until
     * their setters are called.
     */
    private int jsonVersion;
    private int jsonMinorVersion;
    private String TVSWVersion;
    private String ipAddress;
    private boolean selected;
    /**
     * bPair and isPairNeeded are independent flags: setting one never updates the other, so
     * callers must keep them consistent themselves.
     */
    private boolean isPairNeeded;
    private String pair;
    private boolean isOnline;
    private String SSID;


    public TVCommonAttribute(final String serialNumber) {
        TLog.d(TAG, "create TV attribute for TV: " + serialNumber);
        this.serialNumber = serialNumber;
    }


    public String getSerialNumber() {
        TLog.d(TAG, "serial number: " + serialNumber);
        return serialNumber;
    }


    public String getDisplayName() {
        TLog.d(TAG, "display name: " + displayName);
        return displayName;
    }

    public void setDisplayName(String displayName) {
        // String concatenation renders a null name as the text null, so the first rename of a new
        // instance logs a change from null.
        TLog.d(TAG, "set display name from: " + this.displayName + "to: " + displayName);
        this.displayName = displayName;
    }

    public int getJsonVersion() {
        TLog.d(TAG, "json version: " + jsonVersion);
        return jsonVersion;
    }

    public void setJsonVersion(int version) {
        TLog.d(TAG, "set display name from: " + this.jsonVersion + "to: " + version);
        this.jsonVersion = version;
    }

    public boolean isLinuxTV() {
        TLog.d(TAG, "is linux TV: " + bLinuxTV);
        return bLinuxTV;
    }

    public void setLinuxTV(boolean bLinuxTV) {
        TLog.d(TAG, "set TV as linux: " + bLinuxTV);
        this.bLinuxTV = bLinuxTV;
    }

    public String getModelName() {
        TLog.d(TAG, "model name is: " + modelName);
        return modelName;
    }

    public String getMacAddress() {
        TLog.d(TAG, "device mac address is: " + macAddress);
        return macAddress;
    }

    /**
     * The port is kept as a String, so no numeric range or format is enforced when it is set.
     */
    public String getPort() {
        TLog.d(TAG, "xtv port is: " + port);
        return port;
    }

    public void setPort(String port) {
        TLog.d(TAG, "set xtv port: " + port);
        this.port = port;
    }

    public String getIpAddress() {
        TLog.d(TAG, "get ip address of TV: " + ipAddress);
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        TLog.d(TAG, "set ip address of TV: " + ipAddress);
        this.ipAddress = ipAddress;
    }


    public void setModelName(String modelName) {
        TLog.d(TAG, "set model name:" + modelName);
        this.modelName = modelName;
    }

    public void setMacAddress(String macAddress) {
        TLog.d(TAG, "set mac address:" + macAddress);
        this.macAddress = macAddress;
    }

    public int getJsonMinorVersion() {
        return jsonMinorVersion;
    }

    public void setJsonMinorVersion(int jsonMinorVersion) {
        this.jsonMinorVersion = jsonMinorVersion;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isbPair() {
        return bPair;
    }

    public void setbPair(boolean bPair) {
        this.bPair = bPair;
    }

    public boolean isPairNeeded() {
        return isPairNeeded;
    }

    public void setPairNeeded(boolean pairNeeded) {
        isPairNeeded = pairNeeded;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }
}
