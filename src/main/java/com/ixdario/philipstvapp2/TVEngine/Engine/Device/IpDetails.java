/*
 * Holds a named IP service, where it was found and its address, which is filled in later through
 * setIpAddress. Identity is based on the service name alone.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device;

public class IpDetails {

    private final String mServiceName;
    private String mIpAddress = null;
    private final IpServiceSource mServiceSource;

    public IpDetails(final String name, final IpServiceSource source) {
        mServiceName = name;
        mServiceSource = source;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public IpServiceSource getServiceSource() {
        return mServiceSource;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    /**
     * Equality ignores address and source, so a second entry with the same name counts as a
     * duplicate in a set.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof IpDetails && ((IpDetails) obj).getServiceName().equals(mServiceName));
    }

    @Override
    public int hashCode() {
        // Needs a non-null name; the mutable address is not part of the hash, so setting it does
        // not change where the object sits in a hash set.
        return mServiceName.hashCode();
    }

    @Override
    public String toString() {
        // Prints "IpDetails[name:null]" until setIpAddress is called.
        return "IpDetails[" + mServiceName + ":" + mIpAddress + "]";
    }

    public enum IpServiceSource {
        PHILIPSTV,
        ANYMOTE,
        DLNA_DMS,
        serviceSource,
        DLNA_DMR
    }
}
