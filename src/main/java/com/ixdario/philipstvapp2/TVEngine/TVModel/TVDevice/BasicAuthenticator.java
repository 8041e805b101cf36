/*
 * Builds an HTTP Basic Authorization value from a fixed username and password. The URL and request
 * type passed to getAuthHeader are ignored, so every request gets the same header. The challenge
 * and header checks always return true, so only a null credential makes hasValidCredentials fail.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import android.util.Base64;

import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.ModelUtils;

import java.io.Serializable;
import java.net.URL;

public class BasicAuthenticator implements DownloadRequestInfo.IAuthenticator, Serializable
{
    private static final long serialVersionUID = 4684L;

    private final String mUsername;
    private final String mPassword;

    public BasicAuthenticator(String authUsername, String authPassword) {
        mUsername = authUsername;
        mPassword = authPassword;
    }

    public synchronized String getAuthHeader(URL url, DownloadRequestInfo.RequestType reqType){
        String authToEncode = mUsername + ":" + mPassword;
        // The user:password text is turned into UTF-8 bytes and then Base64 with NO_WRAP, which
        // keeps line breaks out of the header. For example, user 1 and password x give "Basic
        // MTp4".
        return ("Basic " + Base64.encodeToString(authToEncode.getBytes(ModelUtils.UTF_8), Base64.NO_WRAP));
    }

    public synchronized String getAuthUsername()
    {
        return mUsername;
    }

    public synchronized String getAuthPassword()
    {
        return mPassword;
    }

    /**
     * Basic needs no server parameters, so any challenge is accepted and nothing is stored.
     */
    public synchronized boolean isValidAuthChallengeAndSetParams(String authenticateHeader)
    {
        return true;
    }

    public synchronized boolean hasValidCredentials() {
        return ((mUsername != null) && (mPassword != null));
    }

    public synchronized boolean hasValidHeaders() {
        return true;
    }
}
