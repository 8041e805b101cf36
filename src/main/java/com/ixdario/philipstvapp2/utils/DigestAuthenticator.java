/*
 * Builds HTTP Digest Authorization headers. isValidAuthChallengeAndSetParams parses a server's
 * Digest challenge into realm, nonce, qop and opaque and resets the nonce counter. getAuthHeader
 * then combines those values with the stored username and password into an MD5 response, so a
 * challenge must be parsed before any header can be produced. The overridden methods are
 * synchronized because they share the parsed challenge and the counter.
 */
package com.ixdario.philipstvapp2.utils;

import com.ixdario.philipstvapp2.SingletonProxy;

import java.io.Serializable;
import java.net.URL;
import java.util.Locale;

public class DigestAuthenticator implements DownloadRequestInfo.IAuthenticator, Serializable
{
    private static final String DIGEST_STRING = "Digest ";
    /**
     * Nonce count. Each new challenge resets it to 0 and each header increments it first, so the
     * first header after a challenge carries nc=00000001.
     */
    private int mNcValue = 0;
    private String mRealm = null;
    private String mNonce = null;
    private String mQop = null;
    private String mOpaque = null;
    private final String mPassword;
    private final String mUsername;
    private static final long serialVersionUID = 4644L;

    public DigestAuthenticator(final String userName, final String password)
    {
        mUsername = userName;
        mPassword = password;
    }

    @Override
    public synchronized String getAuthHeader(final URL url,
            final DownloadRequestInfo.RequestType requestType)
    {
        // Stays null, meaning no header, until a challenge with realm, nonce and qop has been
        // parsed and both credentials are non-null.
        String authenticationHeader = null;

        if (hasValidHeaders() && hasValidCredentials())
        {
            mNcValue++;
            final String cnonce = Integer.toString(SingletonProxy.getRand(1,
                    Integer.MAX_VALUE));

            // Zero-padded to eight digits, so a count of 12 becomes 00000012.
            final String nc = String.format(Locale.ENGLISH, "%08d", mNcValue);

            final String method = requestType.getRequestString();

            final String ha1 = AppUtils.md5Digest(mUsername + ":" + mRealm
                    + ":" + mPassword);

            // The URL path with its query string is hashed and sent as uri.
            final String ha2 = AppUtils.md5Digest(method + ":" + url.getFile());

            // response = MD5(HA1:nonce:nc:cnonce:qop:HA2). HA1 covers username, realm and
            // password, and HA2 covers method and URI.
            final String response = AppUtils.md5Digest(ha1 + ":" + mNonce + ":"
                    + nc + ":" + cnonce + ":" + mQop + ":" + ha2);

            authenticationHeader =
                    "Digest username=\"" + mUsername + "\", realm=\""
                            + mRealm + "\", nonce=\"" + mNonce + "\", uri=\""
                            + url.getFile() + "\", response=\"" + response
                            + "\"" + ", qop=" + mQop + ", nc=" + nc
                            + ", cnonce=\"" + cnonce + "\""
                            + (mOpaque != null ? ", opaque=\"" + mOpaque + "\"" : "");

        }

        return authenticationHeader;
    }

    @Override
    public synchronized boolean isValidAuthChallengeAndSetParams(
            final String authHeader)
    {

        boolean authRetryValid = false;

        // The prefix check is case-sensitive and includes the trailing space. Any other scheme
        // returns false and leaves the stored challenge untouched.
        if (authHeader.startsWith(DIGEST_STRING))
        {
            parseHttpDigest(authHeader);

            // Returns true as soon as the prefix matches, even if the parsed challenge lacks
            // realm, nonce or qop. In that case getAuthHeader still returns null.
            authRetryValid = true;
        }

        return authRetryValid;
    }

    @Override
    public synchronized String getAuthUsername()
    {
        return mUsername;
    }

    @Override
    public synchronized String getAuthPassword()
    {
        return mPassword;
    }

    @Override
    public synchronized boolean hasValidCredentials()
    {
        boolean rc = false;

        if (mUsername != null && mPassword != null)
        {
            rc = true;
        }

        return rc;
    }

    @Override
    public synchronized boolean hasValidHeaders()
    {
        boolean rc = false;

        if (mRealm != null && mNonce != null && mQop != null)
        {
            rc = true;
        }

        return rc;
    }

    private void parseHttpDigest(final String httpDigest)
    {

        // Clearing first means a field missing from the new challenge, such as opaque, is not
        // carried over from the previous one.
        mNcValue = 0;
        mRealm = null;
        mNonce = null;
        mQop = null;
        mOpaque = null;

        String parseDigest = httpDigest.replace(DIGEST_STRING, "");

        while (true)
        {
            final int equalsIndex = parseDigest.indexOf('=');
            if (equalsIndex < 0)
            {
                break;
            }
            final String name = parseDigest.substring(0, equalsIndex).trim();
            String value;
            // Each pass reads one name=value pair. If a quote opens before the next comma, the
            // comma search restarts after the closing quote, so a quoted value keeps its commas.
            // In qop="auth,auth-int", nonce="n1" the qop value ends at the comma after auth-int".
            int end = parseDigest.indexOf(',', equalsIndex);
            final int openQuote = parseDigest.indexOf('"', equalsIndex);
            if (openQuote >= 0 && (end == -1 || openQuote < end))
            {
                final int closeQuote = parseDigest.indexOf('"', openQuote + 1);
                end = parseDigest.indexOf(',', closeQuote < 0 ? openQuote : closeQuote);
            }
            if (end == -1)
            {
                end = parseDigest.length();
            }
            value = parseDigest.substring(equalsIndex + 1, end).trim();

            // A value starting with a quote loses its first and last characters, so "tv" becomes
            // tv.
            if (value.charAt(0) == '"')
            {
                value = value.substring(1, value.length() - 1);
            }

            setPartValue(name, value);
            if (end == parseDigest.length())
            {
                break;
            }
            else
            {
                // Parsing continues with the text after the comma. The loop ends when a value runs
                // to the end of the string or no '=' is left.
                parseDigest = parseDigest.substring(end + 1);
            }
        }
    }

    /**
     * Names are matched case-insensitively. Unknown names such as algorithm are dropped.
     */
    private void setPartValue(final String key, final String value)
    {
        if (key.equalsIgnoreCase("realm"))
        {
            mRealm = value;
        }
        else if (key.equalsIgnoreCase("nonce"))
        {
            mNonce = value;
        }
        else if (key.equalsIgnoreCase("qop"))
        {
            mQop = value;
            // From a list such as auth,auth-int only auth is kept. If auth is not offered, the raw
            // value stays in mQop and is sent as is.
            for (final String option : value.split(","))
            {
                if (option.trim().equalsIgnoreCase("auth"))
                {
                    mQop = "auth";
                }
            }
        }
        else if (key.equalsIgnoreCase("opaque"))
        {
            mOpaque = value;
        }
    }

}
