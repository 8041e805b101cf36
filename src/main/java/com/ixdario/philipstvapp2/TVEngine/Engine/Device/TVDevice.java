/*
 * Holds what is known about one discovered TV: its address and port, identity, software and JSON
 * API versions, certificate expectations, features and notify protocol, all fixed at construction.
 * Some inputs are normalised on the way in: the country string becomes a CountryCode, the usage
 * type becomes an EpgSource, and a null serial number becomes a placeholder. Only two values
 * change later: the last response time, which onTVResponse refreshes, and the manually-added flag.
 * Two instances are equal when device id, address and port match, and hashCode throws, so
 * instances are compared in lists but cannot be hashed.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device;

import android.os.SystemClock;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.junit.Assert;

/**
 * This class represents the tv device.
 */
public class TVDevice {
    /**
     * Stored instead of a null serial number, so getSerialNumber never returns null.
     */
    private static final String STATIC_SL_NO = "NOSLNO"; //$NON-NLS-1$
    /**
     * The return using this value is never reached, because Assert.fail always throws
     * AssertionError before it.
     */
    private static final int STATIC_HASH_CODE = 128;

    private final String mAddress;
    private final String mPort;
    private final String mMenuLangauge;
    private final String mModel;
    private final String mName;
    private final int mJsonVersion;
    private final int mJsonMinorVersion;
    private final int mJsonPatchVersion;
    private final AppUtils.CountryCode mCountry;
    private final String mSerialNumber;
    private final String mDeviceId;
    private final String mSoftwareVersion;
    private final String mNettvVersion;
    private final EpgSource mEpgSource;
    private final String mServiceName;
    private final String mExpectedCertificate;
    private final String mExpectedHostname;
    /**
     * A SystemClock.uptimeMillis reading, which counts milliseconds since boot without deep sleep,
     * so it is only comparable with other uptime readings.
     */
    private long mLastResponseTime;
    private final IpDetails.IpServiceSource mIpServiceSource;
    private final DeviceFeatures mDeviceFeatures;
    private final String mNotifyChangeProtocal;
    private final String mPair;
    /**
     * Starts as false and changes only through setManualyAdded; equals ignores it.
     */
    private boolean mIsManualyAdded = false;

    /**
     * The JSON version arrives as three separate ints, for example 6, 1 and 0, and is stored
     * without any validation.
     */
    public TVDevice(String serviceName, IpDetails.IpServiceSource pIpServiceSource, String name, String address,
            String port, String menu, String country, String serialNumber, String model, String udi,
            String swVersion, String pNettvVersion, String pUsageType, int jsonVersion, int minorVersion,
            int patchVersion, String pExpectedCertificate, String pExpectedHostname,
            DeviceFeatures pDeviceFeatures, String pNotifyChangeProtocal, String pPair) {
        mServiceName = serviceName;
        mIpServiceSource = pIpServiceSource;
        mName = name;
        mAddress = address;
        mPort = port;
        mMenuLangauge = menu;
        mJsonVersion = jsonVersion;
        mJsonMinorVersion = minorVersion;
        mJsonPatchVersion = patchVersion;
        mCountry = AppUtils.CountryCode.getCountryCode(country);
        mPair = pPair;

        TLog.d("TVDevice", "Device: "+name+" country: "+country+", code: "+mCountry);
        // A country that maps to the same code as an empty string is only logged as an error; that
        // code is still kept.
        if(mCountry == AppUtils.CountryCode.getCountryCode("")) {
            TLog.e("TVDevice", "No CountryCode for "+country);
        }


        /* Get the Serial no is ok, else assign static Serial No (STATIC_SL_NO) */
        if (serialNumber != null) {
            mSerialNumber = serialNumber;
        } else {
            mSerialNumber = STATIC_SL_NO;
        }
        mModel = model;
        mDeviceId = udi;
        mSoftwareVersion = swVersion;
        mNettvVersion = pNettvVersion;
        mEpgSource = EpgSource.getEpgSource(pUsageType);

        mExpectedCertificate = pExpectedCertificate;
        mExpectedHostname = pExpectedHostname;

        // Be optimistic and assume we have a valid response already.
        mLastResponseTime = SystemClock.uptimeMillis();

        mDeviceFeatures = pDeviceFeatures;

        mNotifyChangeProtocal = pNotifyChangeProtocal;
    }

    @Override
    public boolean equals(Object obj) {
        // Null and objects of other types give false. Service name, name, model and serial are not
        // compared, so one TV seen with a different service name is still equal. Calling equals on
        // an instance whose device id, address or port is null throws NullPointerException.
        if (obj instanceof TVDevice) {
            TVDevice other = (TVDevice) obj;

            if (this.mDeviceId.equals(other.mDeviceId)
                    && this.mAddress.equals(other.mAddress)
                    && this.mPort.equals(other.mPort)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "[" + mServiceName + ":" + mAddress + ":" + mPort + "]";
    }

    @Override
    public int hashCode() {
        // Not supposed to be calling TVDevice.hashCode(); TVDevice is not meant to be used as a key.
        Assert.fail("TVDevice hashCode should not be called");
        return STATIC_HASH_CODE;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public IpDetails.IpServiceSource getServiceSource() {
        return mIpServiceSource;
    }

    /**
     * Returns the same field as getServiceSource.
     */
    public IpDetails.IpServiceSource getIpServiceSource() {
        return mIpServiceSource;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPort() {
        return mPort;
    }

    public String getModel() {
        return mModel;
    }

    public String getMenuLanguage() {
        return mMenuLangauge;
    }

    public AppUtils.CountryCode getCountry() {
        return mCountry;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDevicePair() {
        return mPair;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public String getNetTvVersion() {
        return mNettvVersion;
    }

    public EpgSource getEpgSource() {
        return mEpgSource;
    }

    /**
     * Get the last time stamp at which a valid response from the TV was received
     * @return The last time stamp at which a valid response from the TV was received
     */
    public long getLastResponseTime() {
        // Callers can get the age of the last reply as SystemClock.uptimeMillis() minus this
        // value.
        return mLastResponseTime;
    }

    /**
     * Indicate that a valid response from the TV has been received.
     * As a result the {@code #getLastResponseTime()} will return the current time.
     */
    public void onTVResponse() {
        // Later uptime readings only grow, so each call moves the stored time forward.
        mLastResponseTime = SystemClock.uptimeMillis();
    }

    public int getJsonVersion() {
        return mJsonVersion;
    }

    public int getJsonMinorVersion() {
        return mJsonMinorVersion;
    }

    public int getJsonPatchVersion() { return mJsonPatchVersion; }

    public String getExpectedCertificate() {
        return mExpectedCertificate;
    }

    public String getExpectedHostname() {
        return mExpectedHostname;
    }

    public DeviceFeatures getDeviceFeatures() {
        return mDeviceFeatures;
    }

    /**
     * Only this flag is stored; nothing else on the device changes.
     */
    public void setManualyAdded(boolean pIsManualyAdded) {
        this.mIsManualyAdded = pIsManualyAdded;
    }

    public boolean isManualyAdded() {
        return this.mIsManualyAdded;
    }

    public String getNotifyChangeProtocal() {
        return mNotifyChangeProtocal;
    }
}
