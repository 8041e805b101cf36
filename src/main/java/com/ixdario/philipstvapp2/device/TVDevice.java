/*
 * Holds the description of one discovered TV: service name and source, address and port, identity,
 * versions, region, EPG source, expected certificate and hostname, and feature set, all set once
 * in the constructor. Afterwards only the last response time and the manually-added flag change.
 * Equality compares device id, address and port, so the same TV reached on another address counts
 * as a different device, while hashCode fails through Assert.fail, so instances belong in lists
 * rather than in hash-based sets or maps.
 */
package com.ixdario.philipstvapp2.device;

import android.os.SystemClock;

import com.ixdario.philipstvapp2.dataclass.DeviceFeatures;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.TLog;

import org.junit.Assert;

public class TVDevice {


    private static final int STATIC_HASH_CODE = 128;
    /**
     * Serial number used when the constructor receives null, so getSerialNumber never returns
     * null.
     */
    private static final String STATIC_SL_NO = "NOSLNO";

    private final String mServiceName;
    private final String mName;
    private final String mAddress;
    private final String mPort;
    private final int mJsonVersion;
    private final int mJsonMinorVersion;
    private final int mJsonPatchVersion;
    private final AppUtils.CountryCode mCountry;

    private final String mSerialNumber;
    private final String mDeviceId;

    private final String mPair;
    private final String mSoftwareVersion;
    private final String mNettvVersion;
    private final EpgSource mEpgSource;
    /**
     * Uptime in milliseconds from SystemClock.uptimeMillis, not wall-clock time; compare it only
     * with other uptimeMillis readings.
     */
    private long mLastResponseTime;

    private final DeviceFeatures mDeviceFeatures;
    private final IpDetails.IpServiceSource mIpServiceSource;

    private final String mMenuLangauge;
    private final String mModel;
    private final String mExpectedCertificate;
    private final String mExpectedHostname;
    private final String mNotifyChangeProtocal;
    /**
     * Not a constructor argument; it starts false and only setManualyAdded changes it.
     */
    private boolean mIsManualyAdded = false;

    /**
     * Arguments are positional and most are Strings, so swapped values such as ip and port, or
     * serial number and device id, compile silently; the three ints are the JSON major, minor and
     * patch versions in that order.
     */
    public TVDevice(String serviceName, IpDetails.IpServiceSource ipServiceSource, String name,
                    String ip, String port, String menuLanguage, String countryCode, String sl, String model, String devId, String softwareVersion,
                    String nettvVersion, String epgSource, int jsonversion, int jsonminorversion, int jsonpatchversion,
                    String expectedCertificate, String expectedHostname, DeviceFeatures deviceFeatures, String notifyChangeProtocol, String devicePair)
    {
        mServiceName=serviceName;
        mIpServiceSource=ipServiceSource;
        mName=name;
        mAddress=ip;
        mPort=port;
        mMenuLangauge=menuLanguage;
        mJsonVersion = jsonversion;
        mJsonMinorVersion = jsonminorversion;
        mJsonPatchVersion = jsonpatchversion;
        // The raw country string is kept only in the log line below; the device stores the
        // converted CountryCode.
        mCountry = AppUtils.CountryCode.getCountryCode(countryCode);
        mPair = devicePair;

        TLog.d("TVDevice", "Device: " + name + " country: " + countryCode + ", code: " + mCountry);

        if(mCountry.equals("")) {
            TLog.e("TVDevice", "No CountryCode for " + countryCode);
        }

        if (sl != null) {
            mSerialNumber = sl;
        } else {
            mSerialNumber = STATIC_SL_NO;
        }
        mModel = model;
        mDeviceId = devId;
        mSoftwareVersion = softwareVersion;
        mNettvVersion = nettvVersion;
        // The EPG source string is converted once here, and getEpgSource returns the converted
        // value.
        mEpgSource = EpgSource.getEpgSource(epgSource);
        mExpectedCertificate = expectedCertificate;
        mExpectedHostname = expectedHostname;
        // A new device counts as having just responded, so its response age starts at zero.
        mLastResponseTime = SystemClock.uptimeMillis();
        mDeviceFeatures = deviceFeatures;
        mNotifyChangeProtocal = notifyChangeProtocol;
    }

    @Override
    public boolean equals(Object obj) {
        if(TVDevice.class.isInstance(obj)) {
            TVDevice inComeOBJ=((TVDevice)obj);
            // Each of the three fields must be non-null on this instance, since equals is called
            // on them; name and service name play no part.
            return mDeviceId.equals(inComeOBJ.mDeviceId) &&
                    mAddress.equals(inComeOBJ.mAddress) &&
                    mPort.equals(inComeOBJ.mPort);
        }
        return false;
    }

    @Override
    public String toString() {
        return "["+mServiceName+":"+mAddress+":"+mPort+"]";
    }

    @Override
    public int hashCode() {
        // fail loud if this method is used.
        Assert.fail("TVDevice hashCode should not be called");
        return STATIC_HASH_CODE;
    }

    /**
     * @return the serviceName
     */
    public String getServiceName() {
        return mServiceName;
    }

    public IpDetails.IpServiceSource getServiceSource() {
        return mIpServiceSource;
    }

    /**
     * Reads the same field as getServiceSource.
     */
    public IpDetails.IpServiceSource getIpServiceSource() {
        return mIpServiceSource;
    }
    /**
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * @return the port
     */
    public String getPort() {
        return mPort;
    }

    public String getModel() {
        return mModel;
    }


    public String getMenuLanguage() {
        return mMenuLangauge;
    }


    /**
     * @return the country code
     */
    public AppUtils.CountryCode getCountry() {
        return mCountry;
    }

    /**
     * @return the serial number
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * @return the device id
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDevicePair() {
        return mPair;
    }

    /**
     * @return the softwareVersion
     */
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }



    /**
     * @return the nettvVersion
     */
    public String getNetTvVersion() {
        return mNettvVersion;
    }


    /**
     * @return the Epg Source
     */
    public EpgSource getEpgSource(){
        return mEpgSource;
    }

    /**
     * @return last response time from tv.
     */
    public long getLastResponseTime() {
        return  mLastResponseTime;
    }

    /**
     * on tv responded
     */
    public void onTVResponse() {
        // Refreshes the response time; callers can measure silence as uptimeMillis minus
        // getLastResponseTime.
        this.mLastResponseTime = SystemClock.uptimeMillis();
    }

    /**
     * @return the Json Version
     */
    public int getJsonVersion() {
        return mJsonVersion;
    }

    public int getJsonMinorVersion() {
        return mJsonMinorVersion;
    }

    public int getJsonPatchVersion() {
        return mJsonPatchVersion;
    }

    /**
     * @return expected tv certificate
     */
    public String getExpectedCertificate() {
        return mExpectedCertificate;
    }

    /**
     * @return Tv hostname as string
     */
    public String getExpectedHostname() {
        return mExpectedHostname;
    }

    public DeviceFeatures getDeviceFeatures() {
        return mDeviceFeatures;
    }

    public void setManualyAdded(boolean value) {
        mIsManualyAdded = value;
    }

    public boolean isManualyAdded() {
        return mIsManualyAdded ;
    }

    public String getNotifyChangeProtocal() {
        return mNotifyChangeProtocal;
    }
}
