/*
 * Holds the fields that describe one UPnP service, each settable from a String or from raw bytes.
 */
package com.ixdario.upnp;

public class UPnPServiceInfo {

    private String udn;
    /**
     * The numeric service type and the string form are set separately; nothing here keeps them
     * consistent.
     */
    private int serviceTypeValue;
    private String serviceTypeString;
    private String presentationUrl;
    private String friendlyName;

    public String getUdn() {
        return udn;
    }

    /**
     * new String(byte[]) decodes the whole array with the platform default charset, keeping any
     * trailing zero bytes; a null array throws NullPointerException. The other byte[] setters
     * behave the same.
     */
    public void setUdn(byte[] udn) {
        this.udn = new String(udn);
    }

    public void setUdn(String udn) {
        this.udn = udn;
    }

    public int getServiceTypeValue() {
        return serviceTypeValue;
    }

    public void setServiceTypeValue(int serviceTypeValue) {
        this.serviceTypeValue = serviceTypeValue;
    }

    public void setServiceTypeString(byte[] serviceTypeString) {
        this.serviceTypeString = new String(serviceTypeString);
    }

    public void setServiceTypeString(String serviceTypeString) {
        this.serviceTypeString = serviceTypeString;
    }

    public String getServiceTypeString() {
        return serviceTypeString;
    }

    public void setPresentationUrl(byte[] presentationUrl) {
        this.presentationUrl = new String(presentationUrl);
    }

    public void setPresentationUrl(String presentationUrl) {
        this.presentationUrl = presentationUrl;
    }

    public String getPresentationUrl() {
        return presentationUrl;
    }

    public void setFriendlyName(byte[] friendlyName) {
        this.friendlyName = new String(friendlyName);
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
