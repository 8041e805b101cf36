/*
 * Opens HttpURLConnections; for HTTPS URLs given a certificate asset, it trusts only the one
 * certificate loaded from that app asset. setupUrlConnection chooses the path, and
 * setupPrivateHttpsConnection builds the restricted connection from getSslSocketFactory and, when
 * a hostname is given, getHostnameVerifier. Both factories are cached in static maps keyed by
 * asset name and hostname, so each is built once per key for the life of the process.
 */
package com.ixdario.philipstvapp2.utils;

import android.os.Build;

import com.ixdario.philipstvapp2.SingletonProxy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class UrlConnectionFactory {
    private static final String TAG = "UrlConnectionFactory";
    /**
     * Only factories that were built successfully are stored; a failed build is retried on the
     * next call.
     */
    private static final Map<String, SSLSocketFactory> SSL_SOCKET_FACTORY_MAP = new HashMap<>();
    private static final Map<String, HostnameVerifier> HOSTNAME_VERIFIER_MAP = new HashMap<>();

    private UrlConnectionFactory () {
    }

    public static HttpURLConnection setupUrlConnection(
            String urlSpec,
            String certificationAsset,
            String hostname
    ) throws IOException {
        URL url = new URL(urlSpec);
        return setupUrlConnection(url, certificationAsset, hostname);
    }

    /**
     * Without a certificate asset, or for non-https schemes, this returns the platform's default
     * connection. The restricted path may return null, so callers must check the result.
     */
    public static HttpURLConnection setupUrlConnection(
            URL url,
            String certificationAsset,
            String hostname)
            throws IOException
    {
        String protocol = url.getProtocol();
        if ((certificationAsset != null) &&
                "https".equalsIgnoreCase(protocol)) {
            return setupPrivateHttpsConnection(url,
                    certificationAsset,
                    hostname);
        } else {
            return (HttpURLConnection) url.openConnection();
        }
    }

    /**
     * Builds a socket factory whose trust store holds only the certificate in the named asset.
     * Returns null for a null name or on any failure, such as a missing asset, an unparseable
     * certificate or an unsupported protocol, and logs the error.
     */
    public static SSLSocketFactory getSslSocketFactory(String certAsset)
    {
        if (certAsset == null) {
            return null;
        }
        SSLSocketFactory sslSocketFactory = SSL_SOCKET_FACTORY_MAP.get(certAsset);
        if (sslSocketFactory != null) {
            return sslSocketFactory;
        }
        // Loading CAs from an InputStream
        CertificateFactory cf;
        InputStream caInput;
        try {
            cf = CertificateFactory.getInstance("X.509");
            caInput = new BufferedInputStream(SingletonProxy.getAppContext().getAssets().open(certAsset));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Creating a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null initialises an empty in-memory store; entries can only be added
            // after load.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Creating a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Creating an SSLSocketFactory that uses our TrustManager
            SSLContext sslContext ;
            // SDK 16 and newer request TLSv1.2, older ones TLSv1; the context's factory is then
            // wrapped in Tls12SocketFactory.
            if (Build.VERSION.SDK_INT >= 16)
                sslContext = SSLContext.getInstance("TLSv1.2");
            else
                sslContext = SSLContext.getInstance("TLSv1");

            sslContext.init(null,
                    tmf.getTrustManagers(),
                    null);
            SSLSocketFactory socketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
            SSL_SOCKET_FACTORY_MAP.put(certAsset, socketFactory);
            return socketFactory;
        } catch (Exception ex) {
            TLog.e(TAG, "Failed to create SSLSocketFactory:" + ex.toString());
            return null;
        }
    }

    /**
     * Returns a cached verifier per expected hostname. It accepts the session when the default
     * verifier accepts the host actually connected to or, failing that, the expected hostname. For
     * instance, a connection made to an IP address passes if the server certificate is valid for
     * the expected name.
     */
    public static HostnameVerifier getHostnameVerifier(String hostname)
    {
        if (hostname == null) {
            return null;
        }
        HostnameVerifier hostnameVerifier = HOSTNAME_VERIFIER_MAP.get(hostname);
        if (hostnameVerifier != null) {
            return hostnameVerifier;
        } else {
            // Verifier that accepts the connected host or the expected host name
            final String expectedHost = hostname;
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HostnameVerifier verifier = new HostnameVerifier() {
                @Override
                public boolean verify(String host, SSLSession session) {
                    return defaultVerifier.verify(host, session)
                            || defaultVerifier.verify(expectedHost, session);
                }
            };
            HOSTNAME_VERIFIER_MAP.put(hostname, verifier);
            return verifier;
        }
    }


    /**
     * Returns null when no factory can be built or the connection cannot be opened. A URL whose
     * connection is not HTTPS fails the cast, which the catch also turns into null. Without a
     * hostname, the connection keeps its default verifier.
     */
    public static HttpsURLConnection setupPrivateHttpsConnection(URL url,
                                                                 String certAsset,
                                                                 String hostname)
    {
        SSLSocketFactory sslSocketFactory = getSslSocketFactory(certAsset);
        if (sslSocketFactory == null) {
            return null;
        }
        try {
            HttpsURLConnection https =
                    (HttpsURLConnection)url.openConnection();
            https.setSSLSocketFactory(sslSocketFactory);
            if (hostname != null) {
                https.setHostnameVerifier(getHostnameVerifier(hostname));
            }
            TLog.d(TAG, "urlConnection opened for " + url);
            return https;
        } catch (Exception ex) {
            TLog.e(TAG,
                    "Failed to establish SSL connection to server: " +
                            ex.toString());
            return null;
        }
    }
}
