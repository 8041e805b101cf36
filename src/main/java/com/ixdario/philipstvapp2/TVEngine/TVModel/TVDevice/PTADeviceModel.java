/*
 * Bundles one TV's state objects under a single device model and routes authentication calls
 * through its own TVAuthentication. The getters hand out the owned objects themselves, so callers
 * edit them in place. resetAuthenticator picks the credential mode from the pairing type in
 * deviceFeatures before delegating. getAuthenticator returns null until resetAuthenticator has run
 * with automatic pairing.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;

/**
 * Device model that owns its attribute objects. Common attributes start from the serial number
 * passed to the constructor, while the feature, channel, ambilight and aurora objects start empty.
 */
public class PTADeviceModel extends DeviceModel {

    private static final String TAG = PTADeviceModel.class.getSimpleName();
    private final TVCommonAttribute tvCommonAttribute;
    private final TVChannel tvChannel;
    private TVAuthentication tvAuthentication;
    private DeviceFeatures deviceFeatures;
    private TVAmbilightAttribute tvAmbilightAttribute;
    private TVAuroraAttribute tvAuroraAttribute;


    public PTADeviceModel(String serialNumber)
    {
        super();
        tvCommonAttribute = new TVCommonAttribute(serialNumber);
        deviceFeatures = new DeviceFeatures();
        tvChannel = new TVChannel();
        tvAuthentication = new TVAuthentication();
        tvAmbilightAttribute = new TVAmbilightAttribute();
        tvAuroraAttribute = new TVAuroraAttribute();
    }

    public TVCommonAttribute getTvCommonAttribute() {
        return tvCommonAttribute;
    }

    public TVChannel getTvChannel() {
        return tvChannel;
    }

    /**
     * The port is read from the common attribute built from the serial number.
     */
    public String getDevicePort() {
        return tvCommonAttribute.getPort();
    }

    public DownloadRequestInfo.IAuthenticator getAuthenticator() {
        return tvAuthentication.getAuthenticator();
    }

    public DeviceFeatures getDeviceFeatures() {
        return deviceFeatures;
    }

    public void resetAuthenticator() {
        // Set default to auto pairing, auto pairing should work even when there is no deviceFeatures
        boolean isPairingTypeAutomatic =
                deviceFeatures == null ||
                        deviceFeatures.getTvPairingType() == DeviceFeatures.TvPairingType.AUTOMATIC;
        // Null features or an AUTOMATIC pairing type give a DigestAuthenticator with the default
        // pairing credentials; any other pairing type leaves no authenticator.
        tvAuthentication.resetAuthenticator(isPairingTypeAutomatic);
    }

    public String getExpectedCertificate()
    {
        // Nothing in this class sets the expected certificate or hostname, so these return
        // whatever TVAuthentication holds, which starts as null.
        return tvAuthentication.getExpectedCertificate();
    }

    public String getExpectedHostname() {return tvAuthentication.getExpectedHostname();}

    public TVAmbilightAttribute getTvAmbilightAttribute() {
        return tvAmbilightAttribute;
    }

    public TVAuroraAttribute getTvAuroraAttribute() {
        return tvAuroraAttribute;
    }
}
