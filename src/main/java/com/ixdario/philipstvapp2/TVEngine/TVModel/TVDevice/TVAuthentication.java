/*
 * Holds the authenticator used for requests to a TV, plus an expected certificate and hostname.
 * resetAuthenticator replaces the authenticator with either the default digest pairing credentials
 * or none. setAuthParams replaces it with a Basic or Digest authenticator built from the given
 * credentials. Null is a valid state meaning no authentication, and both getAuthenticator and
 * setAuthParams log an error when they see it.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class TVAuthentication{

    public enum AuthenticationType {
        NONE,
        BASIC_ACCESS_AUTH,
        DIGEST_ACCESS_AUTH
    }
    private final static String TAG = TVAuthentication.class.getSimpleName();
    private String mExpectedCertificate = null;
    /**
     * This class has no setter for the hostname, so it stays null here.
     */
    private String mExpectedHostname = null;
    private DownloadRequestInfo.IAuthenticator mAuthenticator = null;

    public String getExpectedCertificate() {
        TLog.d(TAG, "get excepted certificate:" + mExpectedCertificate);
        return mExpectedCertificate;
    }

    public void setExpectedCertificate(String expectedCertificate) {
        TLog.d(TAG, "set expected certificate: " + expectedCertificate);
        mExpectedCertificate = expectedCertificate;
    }

    public String getExpectedHostname() {
        return mExpectedHostname;
    }

    /**
     * Returns null until a reset with automatic pairing, or a Basic or Digest setAuthParams, has
     * run; callers must handle null.
     */
    public DownloadRequestInfo.IAuthenticator getAuthenticator() {
        if (mAuthenticator == null) {
            TLog.e(TAG, "getAuthenticator()==> mAuthenticator is NULL");
        }
        return mAuthenticator;
    }

    public void resetAuthenticator(boolean isPairingTypeAutomatic) {
        if (isPairingTypeAutomatic)
        {
            // Use default auto pairing credentials
            mAuthenticator = new DigestAuthenticator(DeviceUtils.AUTH_ID, DeviceUtils.AUTH_PASSWORD);
        }
        else
        {
            // Not supporting any authentication, uses null authenticator.
            mAuthenticator = null;
        }
    }

    public void setAuthParams(AuthenticationType authType, String authUsername, String authPassword)
    {
        // Only the username is logged; the password is left out.
        TLog.d(TAG, "setAuthParams : authType " + authType +
                "authUsername: " + authUsername);

        switch(authType)
        {
            case NONE:
                mAuthenticator = null;
                break;

            // Extend switch case for each supported authentication type
            case BASIC_ACCESS_AUTH:
                mAuthenticator = new BasicAuthenticator(authUsername, authPassword);
                break;

            case DIGEST_ACCESS_AUTH:
                mAuthenticator = new DigestAuthenticator(authUsername, authPassword);
                break;

            default:
                break;

        }
        // NONE also reaches this check, so choosing no authentication still logs an error.
        if (mAuthenticator == null)
        {
            TLog.e(TAG, "setAuthParams(" + authType + ")==> mAuthenticator is NULL");
        }
    }
}
