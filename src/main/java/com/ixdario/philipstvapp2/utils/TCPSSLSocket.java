package com.ixdario.philipstvapp2.utils;

import android.os.Build;

import com.ixdario.philipstvapp2.SingletonProxy;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds a TLS socket that verifies the server against the bundled trust store and presents a
 * client certificate from the bundled key store.
 */
public class TCPSSLSocket {
    /**
     * Creates an SSL socket using the bundled trust store and client key store.
     *
     * @param address host to connect to
     * @param receivedPort port to connect to
     * @return the connected SSL socket
     * @throws Exception if the key stores cannot be loaded or the connection fails
     */
    public static SSLSocket createSocket(String address, int receivedPort) throws Exception {
        // Both bundled files must be in the platform's default key store format.
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore ts = KeyStore.getInstance(keyStoreType);
        KeyStore ks = KeyStore.getInstance(keyStoreType);

        InputStream mTruststreamCertificate = SingletonProxy.getAppContext().getAssets().open("server.cert.bks");
        InputStream mStreamKeyCertificate = null;
        try {
        mStreamKeyCertificate = SingletonProxy.getAppContext().getAssets().open("android.bks");

        ts.load(mTruststreamCertificate, "TRUSTSTORE_PASSWORD".toCharArray());
        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("X509");
        trustFactory.init(ts);

        ks.load(mStreamKeyCertificate, "KEYSTORE_PASSWORD".toCharArray());
        KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("X509");
        // The key store password also unlocks the private keys inside it.
        keyFactory.init(ks, "KEYSTORE_PASSWORD".toCharArray());

        SSLContext context;
        // The protocol name is chosen by API level: TLSv1.3 from Q, TLSv1.2 from Jelly Bean up to
        // Q, and TLSv1 below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context = SSLContext.getInstance("TLSv1.3");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            context = SSLContext.getInstance("TLSv1.2");
        } else {
            context = SSLContext.getInstance("TLSv1");
        }
        // A null SecureRandom lets the context use its default source.
        context.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), null);

        // The socket is connected here; the TLS handshake runs on first I/O or on startHandshake.
        return (SSLSocket) context.getSocketFactory().createSocket(address, receivedPort);
        } finally {
            if (mStreamKeyCertificate != null) mStreamKeyCertificate.close();
            mTruststreamCertificate.close();
        }
    }
}
