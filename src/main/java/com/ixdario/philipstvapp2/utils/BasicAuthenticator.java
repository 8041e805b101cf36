/*
 * Supplies HTTP Basic credentials for download requests from one final username and password pair.
 * Every method is synchronized on the instance.
 */
package com.ixdario.philipstvapp2.utils;

import android.util.Base64;

import java.io.Serializable;
import java.net.URL;

/**
 * BasicAuth implementation
 */
public class BasicAuthenticator implements DownloadRequestInfo.IAuthenticator, Serializable {
    private static final long serialVersionUID = 4684L;
    private final String mUsername;
    private final String mPassword;

    public BasicAuthenticator(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    @Override
    public synchronized String getAuthHeader(URL url, DownloadRequestInfo.RequestType requestType) {
        // The header depends only on the stored pair, not on url or requestType. NO_WRAP keeps the
        // Base64 text on one line, so username "a" and password "b" give "Basic YTpi".
        String basicCreds = mUsername + ":" + mPassword;
        String creds64 = Base64.encodeToString(basicCreds.getBytes(AppConst.UTF_8), Base64.NO_WRAP);
        return "Basic " + creds64;
    }

    @Override
    public synchronized String getAuthUsername() {
        return mUsername;
    }

    @Override
    public synchronized String getAuthPassword() {
        return mPassword;
    }

    @Override
    public synchronized boolean isValidAuthChallengeAndSetParams(String challenge) {
        return true;
    }

    @Override
    public synchronized boolean hasValidCredentials() {
        return (mUsername != null && mPassword != null);
    }

    @Override
    public synchronized boolean hasValidHeaders() {
        return true;
    }
}
