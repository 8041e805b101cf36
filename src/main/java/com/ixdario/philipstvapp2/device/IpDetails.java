package com.ixdario.philipstvapp2.device;

/**
 * Identifies a discovered service by name. The IP address is stored separately and can change.
 */
public class IpDetails {

    public enum IpServiceSource {
        PHILIPSTV,ANYMOTE,DLNA_DMS,serviceSource,DLNA_DMR
    }

    private final String mServiceName;
    private final IpServiceSource mServiceSource;
    private String mIpAddress = null;

    public IpDetails(final String serviceName, IpServiceSource serviceSource) {
        mServiceName = serviceName;
        mServiceSource = serviceSource;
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

    public void setIpAddress(String mIpAddress) {
        this.mIpAddress = mIpAddress;
    }

    /**
     * A null service name on either side makes equals or hashCode throw.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IpDetails) {
            // 'name' might be the same even though the IP number might be different since there can be two networks with the same name
            // therefore, name shall be the key of equality
            return ((IpDetails)obj).getServiceName().equals(mServiceName);
        }
        return false;
    }

    /**
     * Hashes on the name alone, matching equals, so updating the IP address keeps the hash stable.
     */
    @Override
    public int hashCode() {
        return mServiceName.hashCode();
    }

    @Override
    public String toString() {
        return "IpDetails[" + mServiceName + ":" + mIpAddress + "]";
    }
}
