package com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class offers methods to set up a UrlConnection to a device.
 * For HTTPS connections a certificate file from the assets is expected.
 *
 */
public final class UrlConnectionFactory {

    /**
     * Caches keyed by certificate asset name and by expected hostname. Each certificate is parsed,
     * and each verifier built, at most once per process while it succeeds. Entries are never
     * removed.
     */
    private static final Map<String, SSLSocketFactory> SSL_SOCKET_FACTORY_MAP = new HashMap<String, SSLSocketFactory>();
    private static final Map<String , HostnameVerifier> HOSTNAME_VERIFIER_MAP = new HashMap<String, HostnameVerifier>();
    private static final String TAG = "UrlConnectionFactory";

    /**
     * Hide the constructor.
     */
    private UrlConnectionFactory() {
        // nothing
    }

    /**
     * Returns an established UrlConnection, opened taking in mind the expected certificate.
     * This approach applies if {@code connectionUrl} uses HTTPS protocol, otherwise it has no meaning.
     *
     * @param connectionUrl Connection URL.
     * @param expectedCertificate Expected certificate filename. null to use defaults
     * @param expectedHostname Expected hostname. null keeps the default hostname verification
     *
     * @return connection URL.
     * @throws IOException if connection URL cannot be opened
     *
     * NOTE: The return value can be null in the following cases:
     *
     *  * If has an SSL Exception.(including cases of no certificate for a given hostname).
     *
     *  * If any other exception occurs while
     *      opening connection or retrieving certificate.
     *
     *  * If it Fails to get the certificate
     */
    public static HttpURLConnection setupUrlConnection(final String connectionUrl,
                                                       final String expectedCertificate,
                                                       final String expectedHostname) throws IOException {
        URL url = null;

        // A malformed URL throws MalformedURLException, which is an IOException.
        url = new URL(connectionUrl);

        return setupUrlConnection(url, expectedCertificate, expectedHostname);
    }

    /**
     * Returns established UrlConnection, using provided certificate file for HTTPS
     *
     * @param url {@link URL} instance
     * @param expectedCertificate Expected certificate filename stored in asset. null to use defaults
     * @param expectedHostname Expected hostname. null keeps the default hostname verification
     * @return opened URLConnection
     * @throws IOException
     *
     * NOTE: The return value can be null in the following cases:
     *
     *  * If Its HTTPS Connection with an SSL Exception.(including cases of no certificate for a given hostname).
     *
     *  * If any other exception occurs while
     *      opening connection or retrieving certificate.
     *
     *  * If Its HTTPS Connection and It Fails to get the certificate
     */
    public static HttpURLConnection setupUrlConnection(final URL url,
                                                       final String expectedCertificate,
                                                       final String expectedHostname) throws IOException {
        HttpURLConnection connection = null;
        final String protocol = url.getProtocol();

        // The custom trust applies only when a certificate is named and the scheme is https.
        // Otherwise the platform's default trust and hostname checks apply, and expectedHostname
        // is ignored.
        if (null == expectedCertificate || !"https".equalsIgnoreCase(protocol)) {
            connection = (HttpURLConnection) url.openConnection();
        } else {
            // Returns null if the certificate cannot be loaded or the connection fails to open. No
            // exception reaches the caller in those cases.
            connection = setupPrivateHttpsConnection(url, expectedCertificate, expectedHostname);
        }

        return connection;
    }

    /**
     * Helper method to get SSLSocketFactory.
     *
     * @param expectedCertificate The certificate loaded from assets.
     * @return The SSLSocketFactory instance
     *
     * NOTE: The return value can be null in the following cases:
     *
     *  * If expected certificate passed is null.
     *
     *  * If It Fails to get the certificate
     *
     */
    public static SSLSocketFactory getSslSocketFactory(final String expectedCertificate) {
        SSLSocketFactory sslSocketFactory = null;

        // A null certificate gives null, not a default factory.
        if (null == expectedCertificate) {
            return sslSocketFactory;
        }

        // On a cache hit the asset is not read again.
        sslSocketFactory = SSL_SOCKET_FACTORY_MAP.get(expectedCertificate);
        if (null != sslSocketFactory) {
            return sslSocketFactory;
        }
        SSLContext sslContext;
        try {
            // Load CAs from an InputStream
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // generateCertificate reads one certificate, so only the first one in the asset
            // becomes trusted.
            final InputStream caInput = new BufferedInputStream(
                     PTASdk.getPTAContext().getAssets().open(expectedCertificate));
            final Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            final String keyStoreType = KeyStore.getDefaultType();
            final KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store, which then holds only this CA under the
            // alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManagerFactory for the CAs in our KeyStore
            final String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLSv1.2");

            // With no key managers, the client presents no certificate. The trust managers accept
            // only the loaded CA, not the system CAs.
            sslContext.init(null, tmf.getTrustManagers(), null);
            // Wrapped so that its sockets enable every supported TLS protocol, whatever the
            // connection requests.
            sslSocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
            // Cached only on success, so a failed certificate is tried again on the next call.
            SSL_SOCKET_FACTORY_MAP.put(expectedCertificate, sslSocketFactory);
        } catch (final Exception e) { // NOSONAR: Intercept and release exception (caught generic Exception)
            TLog.e(TAG, "Failed to create SSLSocketFactory:" + e.toString());
            // Any failure, such as a missing asset or an unparsable certificate, is logged and
            // yields null.
            return null;
        }

        return sslSocketFactory;
    }

    /**
     * The HostNameVerifier Helper Method.
     *
     * @param expectedHostname The expected hostname, used as cache key
     * @return The hostnameverifier instance.
     *
     * NOTE: The return value is null if expected hostname passed is null.
     */
    public static HostnameVerifier getHostnameVerifier(final String expectedHostname) {
        HostnameVerifier hostnameVerifier = null;

        if (null == expectedHostname) {
            return hostnameVerifier;
        }

        hostnameVerifier = HOSTNAME_VERIFIER_MAP.get(expectedHostname);
        if (null != hostnameVerifier) {
            return hostnameVerifier;
        }

        // The check uses expectedHostname instead of the host actually connected to. A server is
        // accepted when its certificate names expectedHostname, even if it was reached by IP
        // address.
        hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(final String hostname, final javax.net.ssl.SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(expectedHostname, sslSession);
            }
        };

        // One verifier per expected hostname, reused by later calls.
        HOSTNAME_VERIFIER_MAP.put(expectedHostname, hostnameVerifier);

        return hostnameVerifier;
    }

    /**
     * Helper method for opening HTTPS connection taking into account provided certificate.
     *
     * @param url {@link URL} to open
     * @param expectedCertificate Expected certificate filename stored in asset. null to use defaults
     * @param expectedHostname Expected hostname. null keeps the default hostname verification
     *
     * @return The UrlConnection instance
     * NOTE: The return value can be null in the following cases:
     *
     *  * If Its HTTPS Connection with an SSL Exception.(including cases of no certificate for a given hostname).
     *
     *  * If any other exception occurs while
     *      opening connection or retrieving certificate.
     *
     *  * If Its HTTPS Connection and It Fails to get the certificate
     */
    public static HttpsURLConnection setupPrivateHttpsConnection(final URL url,
                                                                 final String expectedCertificate,
                                                                 final String expectedHostname) {
        final SSLSocketFactory sslSocketFactory = getSslSocketFactory(expectedCertificate);
        if (null == sslSocketFactory) {
            return null;
        }

        HttpsURLConnection connection = null;
        try {
            // openConnection does not connect yet, so the factory and verifier set below take
            // effect on the first connect. A non-https URL makes this cast throw, which is caught
            // below and returns null.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(sslSocketFactory);

            // With a null hostname, the default hostname verifier stays in place.
            if (null != expectedHostname) {
                connection.setHostnameVerifier(getHostnameVerifier(expectedHostname));
            }
            TLog.d(TAG, "urlConnection opened for " + url);
        } catch (final Exception e) { // NOSONAR: Intercept and release exception (caught generic Exception)
            TLog.e(TAG, "Failed to establish SSL connection to server: " + e.toString());
            return null;
        }

        return connection;
    }
}
