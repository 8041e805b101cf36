/*
 * Stores what the app keeps about one TV so the record can be saved and restored: identity,
 * addresses, version numbers, country, EPG source, feature flags, Ambilight topology and the
 * authenticator used for requests to the TV. copyTvData fills most fields from a discovered
 * TVDevice. The MAC address, DMS/DMR ids, display name, dates and the wake-on-LAN flag come only
 * through their setters. The authenticator depends on the device features: automatic pairing or
 * unknown features get a digest authenticator with the fixed app credentials, and setAuthParams
 * can later replace it with basic, digest or none.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.EpgSource;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.DatabaseManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.IpDetails;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.BasicAuthenticator;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.DigestAuthenticator;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.Serializable;

import org.junit.Assert;

public final class DbDevice implements Serializable {

    /**
     * Fixed id for Java serialization; changing it makes previously serialized DbDevice objects
     * fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 4654L;

    private static final String LOG = "DbDevice";

    private String mSerialNumber = null;
    private String mDmsId = null;
    private String mDmrId = null;
    private String mDeviceId = null;
    private String mMacAddress = null;
    private String mBssId = null;
    private String mDeviceName = null;
    private String mDisplayName = null;
    private String mSoftwareVersion = null;
    private String mNettvVersion = null;
    private int mJsonVersion = 0;
    private int mJsonMinorVersion = 0;
    private int mJsonPatchVersion = 0;
    private String mMenuLanguage = null;
    private String mModelNumber = null;
    private String mFirstDateLogged = null;
    private String mBilledDateLogged = null;
    private long mLastSelectedTime = 0;
    private EpgSource mEpgSource = null;
    /**
     * Country starts as DEFAULT rather than null until copyTvData or setCountry assigns one.
     */
    private AppUtils.CountryCode mCountry = AppUtils.CountryCode.DEFAULT;
    /**
     * Transient, so it is null after deserialization; resetAuthenticator then treats the device as
     * automatically paired.
     */
    private transient DeviceFeatures mDeviceFeatures = null;
    private boolean mIsManualyAdded = false;
    private String mNotifyChangeProtocal;
    private String mIPAddress = null;
    private String mPort = null;
    /**
     * Wake-on-LAN is assumed enabled until setWowLanEnabled says otherwise; copyTvData leaves it
     * unchanged.
     */
    private boolean mWowLanEnabled = true;
    private Topology mAmbilightTopology = null;
    private String mServiceName;

    private IpDetails.IpServiceSource mServiceSource;
    private DownloadRequestInfo.IAuthenticator mAuthenticator = null;
    private String mExpectedCertificate = null;
    private String mExpectedHostname = null;


    public DbDevice() {
    }

    /**
     * Overwrites the TV-derived fields from tvDevice on every call, and tvDevice is dereferenced
     * at once, so it must not be null.
     */
    public void copyTvData(TVDevice tvDevice) {

        mServiceName = tvDevice.getServiceName();
        mServiceSource = tvDevice.getIpServiceSource();
        mJsonVersion = tvDevice.getJsonVersion();
        mJsonMinorVersion = tvDevice.getJsonMinorVersion();
        mJsonPatchVersion = tvDevice.getJsonPatchVersion();
        mSerialNumber = tvDevice.getSerialNumber();
        mDeviceId = tvDevice.getDeviceId();
        TLog.d(LOG, "copyTvData()==> mDeviceId: " + mDeviceId);
        // The BSSID comes from the phone's current Wi-Fi connection through the app context, not
        // from the TV. It therefore records the access point in use when the data is copied.
        mBssId = AppUtils.getBSSID(PTASdk.getPTAContext());
        mDeviceName = tvDevice.getName();
        mSoftwareVersion = tvDevice.getSoftwareVersion();
        mNettvVersion = tvDevice.getNetTvVersion();
        mMenuLanguage = tvDevice.getMenuLanguage();
        mModelNumber = tvDevice.getModel();
        mCountry = tvDevice.getCountry();
        mEpgSource = tvDevice.getEpgSource();
        TLog.d(LOG, "copyTvData()==> mEpgSource: " + mEpgSource);
        mExpectedCertificate = tvDevice.getExpectedCertificate();
        mExpectedHostname = tvDevice.getExpectedHostname();
        mDeviceFeatures = tvDevice.getDeviceFeatures();
        // With no features or with automatic pairing, a new digest authenticator with user "1" and
        // the app password replaces any previous one. For other pairing types the current
        // authenticator is kept, whereas resetAuthenticator clears it in that case.
        if ((mDeviceFeatures == null) || (mDeviceFeatures != null && mDeviceFeatures.getTvPairingType() == DeviceFeatures.TvPairingType.AUTOMATIC)) {
            TLog.d(LOG, "New authentiicator, device featur: " + mDeviceFeatures + "TV pair type: "
                    + (mDeviceFeatures != null ? mDeviceFeatures.getTvPairingType() : null));
            mAuthenticator = new DigestAuthenticator("1", AppConst.AUTH_PASSWORD);
        }

        mIsManualyAdded = tvDevice.isManualyAdded();
        mIPAddress = tvDevice.getAddress();
        mPort = tvDevice.getPort();
        mNotifyChangeProtocal = tvDevice.getNotifyChangeProtocal();
        // An existing topology is kept, so a layout set earlier survives a later copy; only a
        // missing one gets a new default Topology.
        if (mAmbilightTopology == null)
        {
            mAmbilightTopology = new Topology();
        }
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String aSerialNumber) {
        mSerialNumber = aSerialNumber;
    }

    public String getDmsId() {
        return mDmsId;
    }

    public String getDmrId() {
        return mDmrId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String aDeviceId) {
        mDeviceId = aDeviceId;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String aMacAddress) {
        mMacAddress = aMacAddress;
    }

    public String getBssId() {
        return mBssId;
    }

    public void setBssId(String aBssId) {
        mBssId = aBssId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String aDeviceName) {
        mDeviceName = aDeviceName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setSoftwareVersion(String aSoftwareVersion) {
        mSoftwareVersion = aSoftwareVersion;
    }

    public String getNettvVersion() {
        return mNettvVersion;
    }

    public void setNettvVersion(String aNettvVersion) {
        mNettvVersion = aNettvVersion;
    }

    public int getJsonVersion() {
        return mJsonVersion;
    }

    public void setJsonVersion(int aJsonVersion) {
        mJsonVersion = aJsonVersion;
    }

    public int getJsonMinorVersion() {
        return mJsonMinorVersion;
    }

    public void setJsonMinorVersion(int mJsonMinorVersion) {
        this.mJsonMinorVersion = mJsonMinorVersion;
    }

    public int getJsonPatchVersion() {
        return mJsonPatchVersion;
    }

    public void setJsonPatchVersion(int mJsonPatchVersion) {
        this.mJsonPatchVersion = mJsonPatchVersion;
    }

    public String getMenuLanguage() {
        return mMenuLanguage;
    }

    public void setMenuLanguage(String aMenuLanguage) {
        mMenuLanguage = aMenuLanguage;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public void setModelNumber(String aModelNumber) {
        mModelNumber = aModelNumber;
    }

    public String getFirstDateLogged() {
        return mFirstDateLogged;
    }

    public void setFirstDateLogged(String aFirstDateLogged) {
        mFirstDateLogged = aFirstDateLogged;
    }

    public String getBilledDateLogged() {
        return mBilledDateLogged;
    }

    public void setBilledDateLogged(String aBilledDateLogged) {
        mBilledDateLogged = aBilledDateLogged;
    }

    public long getLastSelectedTime() {
        return mLastSelectedTime;
    }

    public void setLastSelectedTime(long aLastSelectedTime) {
        mLastSelectedTime = aLastSelectedTime;
    }

    public AppUtils.CountryCode getCountry() {
        return mCountry;
    }

    public void setCountry(AppUtils.CountryCode country) {
        this.mCountry = country;
    }

    public void setDmsID(String aDmsId) {
        mDmsId = aDmsId;
    }

    public void setDmrID(String aDmrId) {
        mDmrId = aDmrId;
    }

    /**
     * @return the mEpgSource
     */
    public EpgSource getEpgSource() {
        return mEpgSource;
    }

    /**
     * @param epgSource the mEpgSource to set
     */
    public void setEpgSource(EpgSource epgSource) {
        this.mEpgSource = epgSource;
        TLog.d(LOG, "setEpgSource()==> mEpgSource: " + mEpgSource);
    }


    /**
     * Writes the same field as setFirstDateLogged; setBilledLoggedDate likewise shares its field
     * with setBilledDateLogged.
     */
    public void setFirstLoggedDate(String aFirstLoggedDate) {
        mFirstDateLogged = aFirstLoggedDate;
    }

    public void setBilledLoggedDate(String aBilledLoggedDate) {
        mBilledDateLogged = aBilledLoggedDate;
    }

    public DeviceFeatures getDeviceFeatures() {
        return mDeviceFeatures;
    }

    public void setDeviceFeatures(DeviceFeatures deviceFeatures) {
        this.mDeviceFeatures = deviceFeatures;
    }

    public boolean isManualyAdded() {
        return mIsManualyAdded;
    }

    public void setIsManualyAdded(boolean isManualyAdded) {
        mIsManualyAdded = isManualyAdded;
    }

    public String getIPAddress()
    {
        return mIPAddress;
    }

    public void setIPAddress(String iPAddress)
    {
        mIPAddress = iPAddress;
    }

    public String getPort() {
        return mPort;
    }

    public void setPort(String aPort) {
        this.mPort = aPort;
    }

    public String getExpectedCertificate() {
        return mExpectedCertificate;
    }

    public void setExpectedCertificate(String expectedCertificate) {
        // Null and empty strings are both stored as null, so a null check alone tells that no
        // certificate is expected; setExpectedHostname does the same for the hostname.
        if (TextUtils.isEmpty(expectedCertificate)) {
            mExpectedCertificate = null;
        } else {
            mExpectedCertificate = expectedCertificate;
        }
    }

    public String getExpectedHostname() {
        return mExpectedHostname;
    }

    public void setExpectedHostname(String expectedHostname) {
        if (TextUtils.isEmpty(expectedHostname)) {
            mExpectedHostname = null;
        } else {
            mExpectedHostname = expectedHostname;
        }
    }

    /**
     * Logs an error when no authenticator is set but still returns null, so callers must handle a
     * null result, which also follows setAuthParams with NONE.
     */
    public DownloadRequestInfo.IAuthenticator getAuthenticator() {
        if(mAuthenticator == null){
            TLog.e(LOG, "getAuthenticator()==> mAuthenticator is NULL");
        }
        return mAuthenticator;
    }

    /**
     * Applies the same rule as copyTvData, except that a non-automatic pairing type clears the
     * authenticator instead of keeping it.
     */
    public void resetAuthenticator() {
        if ((mDeviceFeatures == null) || (mDeviceFeatures != null && mDeviceFeatures.getTvPairingType() == DeviceFeatures.TvPairingType.AUTOMATIC)) {
            mAuthenticator = new DigestAuthenticator("1", AppConst.AUTH_PASSWORD);
        } else {
            mAuthenticator = null;
        }
    }

    /**
     * A null authType fails the JUnit assertion with an AssertionError before anything changes.
     * NONE clears the authenticator, and any type without a case leaves the previous one in place.
     * The error log fires whenever the result is null, including after NONE.
     */
    public void setAuthParams(DatabaseManager.AuthenticationType authType, String authUsername, String authPassword) {
        Assert.assertNotNull("authType cannot be null", authType);

        TLog.d(LOG, "setAuthParams : authType " + authType +
                "authUsername: " + authUsername);
        switch (authType) {
            case NONE:
                mAuthenticator = null;
                break;
            case BASIC_ACCESS_AUTH:
                mAuthenticator = new BasicAuthenticator(authUsername, authPassword);
                break;
            case DIGEST_ACCESS_AUTH:
                mAuthenticator = new DigestAuthenticator(authUsername, authPassword);
                break;
            default:
                break;
        }
        if(mAuthenticator == null){
            TLog.e(LOG, "setAuthParams("+authType+")==> mAuthenticator is NULL");
        }
    }

    public String getNotifyChangeProtocal() {
        return mNotifyChangeProtocal;
    }


    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        this.mServiceName = serviceName;
    }

    public IpDetails.IpServiceSource getIpServiceSource() {
        return mServiceSource;
    }

    public void setIpServiceSource(IpDetails.IpServiceSource serviceSource) {
        this.mServiceSource = serviceSource;
    }

    public void setWowLanEnabled(boolean wowLanEnabled) {
        mWowLanEnabled = wowLanEnabled;
    }

    public boolean getWowLanEnabled() {
        return mWowLanEnabled;
    }

    /**
     * Stores the given object itself and accepts null, after which getAmbilightTopology returns
     * null until copyTvData or the int overload creates one.
     */
    public void setAmbilightTopology(Topology topology)
    {

        mAmbilightTopology = topology;
    }

    /**
     * Replaces any topology with a fresh one and then sets only its layout, so nothing else set on
     * the previous Topology object is carried over.
     */
    public void setAmbilightTopology(int layout)
    {
        mAmbilightTopology = new Topology();
        TLog.i(LOG, "setAmbilightTopology: layout = " + layout);
        mAmbilightTopology.setTopologyLayout(layout);
    }

    public Topology getAmbilightTopology()
    {
        return mAmbilightTopology;
    }
}
