/*
 * Implements HTTP Digest authentication in two steps. isValidAuthChallengeAndSetParams parses a
 * Digest challenge header into realm, nonce, qop and opaque. getAuthHeader then builds an
 * Authorization value from those fields and the stored credentials. The challenge fields and the
 * nonce counter are shared mutable state, so every public method is synchronized, and
 * getAuthHeader returns null until a challenge carrying realm, nonce and qop has been parsed.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.ModelUtils;

import java.io.Serializable;
import java.net.URL;
import java.util.Locale;

public class DigestAuthenticator implements DownloadRequestInfo.IAuthenticator, Serializable
{
    private static final long serialVersionUID = 4644L;
    private static final String DIGEST_STRING = "Digest ";

    private final String mUsername;
    private final String mPassword;
    /**
     * Nonce count. Each parsed challenge resets it to zero and each built header raises it by one,
     * so the first header after a challenge sends nc=00000001.
     */
    private int mNcValue = 0;
    private String mRealm = null;
    private String mNonce = null;
    private String mQop = null;
    private String mOpaque = null;

    public DigestAuthenticator(String authUsername, String authPassword) {
        mUsername = authUsername;
        mPassword = authPassword;
    }

    public synchronized String getAuthHeader(URL url, DownloadRequestInfo.RequestType reqType)
    {
        if (!hasValidHeaders()) { return null; }
        if (!hasValidCredentials()) { return null; }

        mNcValue++;
        // Each header gets a fresh client nonce from ModelUtils.getRand, sent as decimal text.
        String cnonce = Integer.toString(ModelUtils.getRand(1, Integer.MAX_VALUE));
        String ncAsHexString = String.format(Locale.ENGLISH, "%08d", mNcValue);
        String methodString = reqType.getRequestString();
        // response = MD5(HA1:nonce:nc:cnonce:qop:HA2), where HA1 hashes user:realm:password and
        // HA2 hashes method:path with its query. The uri sent below must be the same one that went
        // into HA2.
        String hA1 = DeviceUtils.md5Digest(mUsername + ":" + mRealm + ":" + mPassword);
        String hA2 = DeviceUtils.md5Digest(methodString + ":" + url.getFile());
        String hDigestResp = DeviceUtils.md5Digest(hA1 + ":" + mNonce + ":" + ncAsHexString + ":" + cnonce + ":" + mQop + ":" + hA2);

        // Opaque is echoed only when the challenge had one. Qop and nc are sent unquoted, while
        // the other values are quoted.
        return ("Digest username=\"" + mUsername + "\", " +
                "realm=\"" + mRealm + "\", " +
                "nonce=\"" + mNonce + "\", " +
                "uri=\"" + url.getFile() + "\", " +
                "response=\"" + hDigestResp + "\", " +
                "qop=" + mQop + ", " +
                "nc=" + ncAsHexString + ", " +
                "cnonce=\"" + cnonce + "\"" +
                (mOpaque != null ? ", opaque=\"" + mOpaque + "\"" : ""));
    }

    public synchronized boolean isValidAuthChallengeAndSetParams(String authenticateHeader)
    {
        // Only headers that begin with "Digest " (case-sensitive, space included) are parsed. Any
        // other header leaves the earlier fields untouched and returns false.
        if(authenticateHeader.startsWith(DIGEST_STRING))
        {
            parseHttpDigest(authenticateHeader);
            return true;
        }
        else
        {
            return false;
        }
    }


    public synchronized String getAuthUsername()
    {
        return mUsername;
    }

    public synchronized String getAuthPassword()
    {
        return mPassword;
    }

    public synchronized boolean hasValidCredentials()
    {
        return ((mUsername != null) && (mPassword != null));
    }

    public synchronized boolean hasValidHeaders()
    {
        return ((mRealm != null) && (mNonce != null) && (mQop != null));
    }

    private void parseHttpDigest(String header)
    {
        // Clearing first means a new challenge that lacks a field leaves that field null, so
        // hasValidHeaders fails instead of mixing old and new values.
        mNcValue = 0;
        mRealm = null;
        mNonce = null;
        mQop = null;
        mOpaque = null;
        String fieldsString = header.replace(DIGEST_STRING, "");
        int idx = 0;
        while((idx = fieldsString.indexOf('=')) >= 0)
        {
            String name = fieldsString.substring(0, idx).trim();
            int fieldEnd = fieldsString.indexOf(',', idx);
            int quoteStart = fieldsString.indexOf('\"', idx);
            // A quote before the next comma marks a quoted value that may itself contain commas,
            // so the field ends at the first comma after the closing quote. For example, in
            // realm="TV", qop="auth,auth-int" the realm field ends after "TV", and the qop value
            // keeps auth,auth-int whole.
            if(quoteStart >= 0 && (fieldEnd == -1 || quoteStart < fieldEnd))
            {
                int quoteEnd = fieldsString.indexOf('\"', quoteStart + 1);
                if(quoteEnd >= 0) { fieldEnd = fieldsString.indexOf(',', quoteEnd); }
            }
            if(fieldEnd == -1) { fieldEnd = fieldsString.length(); }
            String value = fieldsString.substring(idx + 1, fieldEnd).trim();
            // Surrounding quotes are removed by dropping the first and last characters.
            if(value.charAt(0) == '\"') { value = value.substring(1, value.length() - 1); }
            setPartValue(name, value);
            // The last field ends at the string length; otherwise parsing resumes just past the
            // comma.
            if(fieldEnd == fieldsString.length()) { break; }
            fieldsString = fieldsString.substring(fieldEnd + 1);
        }
    }

    /**
     * Names match case-insensitively. Other names, such as algorithm, are ignored.
     */
    private void setPartValue(String name, String value) {
        if(name.equalsIgnoreCase("realm")) { mRealm = value; }
        else if(name.equalsIgnoreCase("nonce")){ mNonce = value; }
        else if(name.equalsIgnoreCase("qop")){
            mQop = value;
            // A list of qop options collapses to auth when auth is among them, so auth,auth-int
            // becomes auth; otherwise the raw value is kept.
            for(String option : value.split(",")) { if(option.trim().equalsIgnoreCase("auth")) { mQop = "auth"; } }
        }
        else if(name.equalsIgnoreCase("opaque")){ mOpaque = value; }
    }
}
